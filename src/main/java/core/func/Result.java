/*
 * Represents results as plain objects, where a successful value is kept as-is and a failure is
 * wrapped in Failure. Callers tell them apart with isSuccess and isFailure, which only test
 * whether the object is a Failure.
 */
package core.func;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * A discriminated union.
 */
public abstract class Result implements Serializable {
	/**
	 * Success values are not wrapped; the object is returned unchanged.
	 */
	public static Object wrap(Object other) {return other;}
    /**
     * Indicates whether the result is not a {@link Failure}.
     */
    public static final boolean isSuccess(Object value) {
        // Any non-Failure object counts as success, including null.
        return !(value instanceof Failure);
    }
    /**
     * Indicates whether the result is {@link Failure}.
     */
    public static final boolean isFailure(Object value) {
        return value instanceof Failure;
    }
	
	public static final class Failure implements Serializable {
        public final Throwable exception;
	 
        public Failure(Throwable exception) {
            Intrinsics.checkNotNullParameter(exception, "exception");
            this.exception = exception;
		}
        @Override public boolean equals(Object o) {
            // Two failures are equal when their exceptions compare equal through
            // Intrinsics.areEqual.
            return o instanceof Failure && Intrinsics.areEqual(exception, ((Failure)o).exception);
		}
        @Override public int hashCode() {
            return exception.hashCode();
		}
        @Override public String toString() {
            return "Failure(" + exception + ")";
		}
	}
    
	public static final Companion Companion = new Companion(null);
    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) { this(); }
        private Companion() {}
    }
}
