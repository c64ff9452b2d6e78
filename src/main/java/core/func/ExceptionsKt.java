package core.func;

import core.errors.c_2;
import p1.g_2;

abstract class ExceptionsKt {
    /**
     * Adds the exception as suppressed by the receiver unless both are the same.
     */
    public static void addSuppressed(Throwable receiver, Throwable exception) {
        g_2.f(receiver, "<this>");
        g_2.f(exception, "exception");

        // The standard library does not allow a throwable to suppress itself, so identical
        // instances return without change.
        if (receiver != exception) {
            c_2.a.a(receiver, exception);
        }
    }
}
