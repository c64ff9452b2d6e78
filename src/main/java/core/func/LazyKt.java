package core.func;

import o1.a_2;
import p1.g_2;

abstract class LazyKt {
    public static Lazy lazy(a_2 initializer){
        g_2.f(initializer, "initializer");
        // Mask bit 2 discards the lock argument, so the LazyImpl locks on itself.
        return new LazyImpl(initializer, null, 2, null);
    }

}
