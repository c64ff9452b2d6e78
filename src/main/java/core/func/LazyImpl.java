/*
 * Holds a value computed once on first request by a supplied initializer, sharing it across
 * threads. A volatile field marked UNINITIALIZED_VALUE is read without locking, and only a miss
 * enters the lock, where it is checked again before the initializer runs.
 */
package core.func;

import java.io.Serializable;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

final class LazyImpl implements Lazy, Serializable {
	 
    private Function0 initializer;
    private volatile Object value;
    private final Object lock;
 
    public LazyImpl(Function0 initializer, Object lock) {
        super();
        Intrinsics.checkNotNullParameter(initializer, "initializer");
        this.initializer = initializer;
        this.value = UNINITIALIZED_VALUE.INSTANCE;
        // A null lock falls back to this instance as the monitor.
        this.lock = lock == null ? this : lock;
	}
 
	public LazyImpl(Function0 initializer, Object obj, int mask, DefaultConstructorMarker markerObject) {
		// Bit 2 of mask discards obj, so the lock becomes this instance.
		this(initializer, ((mask & 2) != 0) ? null : obj);
	}
	public boolean isInitialized() {
        return value != UNINITIALIZED_VALUE.INSTANCE;
	}
 
	@Override public Object getValue() {
		Object _v1 = value;
        if (_v1 != UNINITIALIZED_VALUE.INSTANCE) {
			return _v1;
		}
 
		synchronized(lock) {
			Object _v2 = value;
            if (_v2 == UNINITIALIZED_VALUE.INSTANCE) {
                Function0 typedValue = initializer;
                Intrinsics.checkNotNull(typedValue);
                _v2 = typedValue.invoke();
				value = _v2;
				// Dropping the initializer after use lets what it captured be collected.
				initializer = null;
			}
			return _v2;
		}
	}
 
	@Override public String toString() {
        // Checks isInitialized first, so printing never triggers the computation.
        return isInitialized() ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
	}

}
