package core.func;

import kotlin.internal.PlatformImplementationsKt;
import kotlin.jvm.internal.Intrinsics;

abstract class ExceptionsKt {
    /**
     * Adds the exception as suppressed by the receiver unless both are the same.
     */
    public static void addSuppressed(Throwable receiver, Throwable exception) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        Intrinsics.checkNotNullParameter(exception, "exception");

        // The standard library does not allow a throwable to suppress itself, so identical
        // instances return without change.
        if (receiver != exception) {
            PlatformImplementationsKt.IMPLEMENTATIONS.addSuppressed(receiver, exception);
        }
    }
}
