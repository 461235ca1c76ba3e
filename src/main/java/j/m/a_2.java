/*
 * Holds one eagerly built instance with two d_2 schedulers, each taken from the plugin hooks in
 * j.l.d_2 when they supply one, else from e_2's defaults.
 */
package j.m;

import j.d_2;
import app.error.e_2;

public final class a_2 {
    private static final a_2 c = new a_2();

    private final d_2 a;
    private final d_2 b;

    private a_2() {
        e_2 plugins = j.l.d_2.d().c();

        // Use the hooked scheduler if one is set, else the default one
        d_2 io = plugins.a();
        if (io != null) {
            a = io;
        } else {
            a = e_2.d();
        }

        d_2 cpu = plugins.b();
        if (cpu != null) {
            b = cpu;
        } else {
            b = e_2.e();
        }

        // e_2.f() runs only when the third hook is absent, and its result is not kept.
        if (plugins.c() == null) {
            e_2.f();
        }
    }

    public static d_2 a() {
        return c.a;
    }

    public static d_2 b() {
        return c.b;
    }
}
