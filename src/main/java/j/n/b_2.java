/*
 * A composite subscription that keeps child subscriptions in a set guarded by this object's lock,
 * with the volatile flag g marking it unsubscribed. Children added after that are unsubscribed at
 * once. b() flips the flag under the lock, then unsubscribes every child outside it.
 */
package j.n;

import j.f_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class b_2 implements f_2 {
    private Set<f_2> f;
    private volatile boolean g;

    /**
     * Unsubscribes every child even when some throw. The throwables are gathered into a list,
     * which stays null if none threw, and the list is passed to j.h.b_2.a.
     */
    private static void a(Collection<f_2> values) {
        if (values == null) {
            return;
        }
        List<Throwable> es = null;
        for (f_2 s : values) {
            try {
                s.b();
            } catch (Throwable e) {
                if (es == null) {
                    es = new ArrayList<Throwable>();
                }
                es.add(e);
            }
        }
        j.h.b_2.a(es);
    }


    public void a(f_2 s) {
        if (s.a()) {
            return;
        }
        // Checks again under the lock, since b() may set g between the unlocked read and entering
        // the block.
        if (!g) {
            synchronized (this) {
                if (!g) {
                    if (f == null) {
                        // The set is created lazily, so a composite that never receives a child
                        // allocates none. Adding the same child twice keeps one entry.
                        f = new HashSet<f_2>(4);
                    }
                    f.add(s);
                    return;
                }
            }
        }

        // Reached only once the composite is unsubscribed, so a late child is unsubscribed right
        // away instead of being stored.
        s.b();
    }

    @Override
    public boolean a() {
        return g;
    }

    @Override
    public void b() {
        if (g) {
            return;
        }
        Set<f_2> values;
        synchronized (this) {
            if (g) {
                return;
            }
            g = true;
            values = f;
            // The set is detached under the lock, so adds that race this call either land before
            // it or see g and unsubscribe themselves.
            f = null;
        }

        a(values);
    }

    public void b(f_2 s) {
        if (!g) {
            boolean unsubscribe = false;
            synchronized (this) {
                if (g || f == null) {
                    return;
                }

                // A child is unsubscribed only if it was actually in the set, so removing an
                // unknown or already removed child does nothing.
                unsubscribe = f.remove(s);
            }
            if (unsubscribe) {
                s.b();
            }
        }
    }
}
