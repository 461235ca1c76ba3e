/*
 * Holds at most one current subscription inside an immutable state object that is swapped by
 * compare-and-set loops. a(s) replaces the held subscription, and once the holder is unsubscribed
 * it unsubscribes s immediately. b() marks the state unsubscribed and then unsubscribes whatever
 * subscription it held.
 */
package j.n;

import j.f_2;

import java.util.concurrent.atomic.AtomicReference;

public final class c_2 implements f_2 {
    /**
     * The initial state holds a fresh action-less subscription from d_2.a(), so b() always has
     * something to unsubscribe.
     */
    final AtomicReference<a_2> f = new AtomicReference<a_2>(new a_2(false, d_2.a()));

    public void a(f_2 s) {
        if (s == null) {
            throw new IllegalArgumentException("Subscription can not be null");
        }
        AtomicReference<a_2> localState = f;
        for (; ; ) {
            a_2 oldState = localState.get();
            if (oldState.a) {
                s.b();
                return;
            } else {
                // The previously held subscription is dropped from the state without being
                // unsubscribed.
                a_2 newState = oldState.a(s);

                // A failed compare-and-set means another thread changed the state, so the loop
                // rereads it and retries.
                if (localState.compareAndSet(oldState, newState)) {
                    return;
                }
            }
        }
    }

    @Override
    public boolean a() {
        return f.get().a;
    }

    @Override
    public void b() {
        AtomicReference<a_2> localState = f;
        for (; ; ) {
            a_2 oldState = localState.get();
            if (oldState.a) {
                return;
            } else {
                a_2 newState = oldState.a();
                if (localState.compareAndSet(oldState, newState)) {
                    // Only the thread whose compare-and-set succeeded reaches this, so the held
                    // subscription is unsubscribed once even under concurrent calls.
                    oldState.b.b();
                    return;
                }
            }
        }
    }

    /**
     * Immutable pair of the unsubscribed flag and the held subscription. Each change builds a new
     * pair, so a single compare-and-set updates both values together.
     */
    private static final class a_2 {
        final boolean a;
        final f_2 b;

        a_2(boolean unsubscribed, f_2 subscription) {
            this.a = unsubscribed;
            this.b = subscription;
        }

        a_2 a() {
            return new a_2(true, b);
        }

        a_2 a(f_2 next) {
            return new a_2(a, next);
        }
    }
}
