/*
 * Renders an object to text through the overridable b, turning an interruption or any other
 * throwable into a fallback string built from the object's class name.
 */
package j.l;

public abstract class a_2 {
    public final String a(Object obj) {
        try {
            return b(obj);
        } catch (InterruptedException e) {
            // Re-sets the interrupt flag so code further up still sees the interruption.
            Thread.currentThread().interrupt();
        } catch (Throwable e) {
            j.h.b_2.b(e);
        }
        // Fallback text when rendering failed or was interrupted
        return obj.getClass().getName() + ".errorRendering";
    }

    public void a(Throwable t) {
    }

    protected String b(Object value) throws InterruptedException {
        // Subclasses that leave this default make a return null.
        return null;
    }
}
