/*
 * Creates LazyImpl instances; mask 2 drops the lock argument so each one locks on itself.
 */
package core.func;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

abstract class LazyKt {
    public static Lazy lazy(Function0 initializer){
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        return new LazyImpl(initializer, null, 2, null);
    }

}
