package core.func;

import p1.g_2;

public abstract class ResultKt {
    
    /**
     * The returned Failure makes Result.isFailure true for this value.
     */
    public static final Object createFailure(Throwable exception) {
        g_2.f(exception, "exception");
        return new Result.Failure(exception);
    }
}
