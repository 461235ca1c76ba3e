/*
 * A subscription that holds one optional action in an AtomicReference and runs it on the first
 * unsubscribe. After that the shared marker g stays stored, so a() reports unsubscribed and later
 * b() calls return early.
 */
package j.n;

import j.f_2;

import java.util.concurrent.atomic.AtomicReference;

public final class a_2 implements f_2 {

    // Marker action stored once this subscription has been unsubscribed
    static final j.i.a_2 g = new j.i.a_2() {
        @Override
        public void call() {
        }
    };

    final AtomicReference<j.i.a_2> f;

    public a_2() {
        f = new AtomicReference<j.i.a_2>();
    }

    private a_2(j.i.a_2 action) {
        f = new AtomicReference<j.i.a_2>(action);
    }

    public static a_2 a(j.i.a_2 action) {
        return new a_2(action);
    }

    /**
     * Starts with a null action, so unsubscribing only stores g and runs nothing.
     */
    public static a_2 c() {
        return new a_2();
    }

    @Override
    public boolean a() {
        return f.get() == g;
    }

    @Override
    public final void b() {
        j.i.a_2 action = f.get();
        j.i.a_2 empty = g;
        if (action != empty) {
            // getAndSet lets just one of several racing callers receive the real action. The
            // others get g back and skip the call.
            j.i.a_2 emptyAction = f.getAndSet(empty);
            if (emptyAction != null && emptyAction != empty) {
                emptyAction.call();
            }
        }
    }
}
