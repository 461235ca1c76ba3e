/*
 * Factory methods for subscriptions: a() gives one with no action, a(action) gives one that runs
 * the action on its first unsubscribe, and b() returns one shared instance.
 */
package j.n;

import j.f_2;

public final class d_2 {
    private static final a_2 a = new a_2();

    public static f_2 a() {
        return j.n.a_2.c();
    }

    public static f_2 a(j.i.a_2 unsubscribe) {
        return j.n.a_2.a(unsubscribe);
    }

    public static f_2 b() {
        return a;
    }

    /**
     * Always reports itself unsubscribed, and its b() does nothing.
     */
    static final class a_2 implements f_2 {

        @Override
        public boolean a() {
            return true;
        }

        @Override
        public void b() {
        }
    }
}
