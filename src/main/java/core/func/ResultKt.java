/*
 * Wraps a non-null exception in Result.Failure so Result.isFailure recognises it.
 */
package core.func;

import kotlin.jvm.internal.Intrinsics;

public abstract class ResultKt {
    
    public static final Object createFailure(Throwable exception) {
        Intrinsics.checkNotNullParameter(exception, "exception");
        return new Result.Failure(exception);
    }
}
