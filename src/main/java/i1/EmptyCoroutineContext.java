/*
 * Implements CoroutineContext as a shared, stateless empty value. Lookups find nothing, removal
 * and folding hand back their input unchanged, and plus returns the other context.
 */
package i1;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

/**
 * A context that holds no elements.
 */
public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
  /**
   * The private constructor makes this the only instance.
   */
  public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

  private EmptyCoroutineContext() {
  }

  @Override
  public Object fold(Object initial, Function2 operation) {
    Intrinsics.checkNotNullParameter(operation, "operation");
    // The operation is never invoked because there are no elements to fold.
    return initial;
  }

  @Override
  public CoroutineContext.Element get(CoroutineContext.Key key) {
    Intrinsics.checkNotNullParameter(key, "key");
    return null;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public CoroutineContext minusKey(CoroutineContext.Key key) {
    Intrinsics.checkNotNullParameter(key, "key");
    // With nothing to remove, the same empty instance is returned.
    return this;
  }

  /**
   * Adding a context to the empty one gives that context.
   */
  @Override
  public CoroutineContext plus(CoroutineContext context) {
    Intrinsics.checkNotNullParameter(context, "context");
    return context;
  }

  @Override
  public String toString() {
    return "EmptyCoroutineContext";
  }
}
