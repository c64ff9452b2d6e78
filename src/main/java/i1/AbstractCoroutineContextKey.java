package i1;

import kotlin.jvm.functions.Function1;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

/**
 * A key that also matches its base key and narrows elements through [safeCast].
 */
public abstract class AbstractCoroutineContextKey implements CoroutineContext.Key {
  private final Function1 safeCast;
  private final CoroutineContext.Key baseKey;

  public AbstractCoroutineContextKey(CoroutineContext.Key baseKey, Function1 safeCast) {
    Intrinsics.checkNotNullParameter(baseKey, "baseKey");
    Intrinsics.checkNotNullParameter(safeCast, "safeCast");
    this.safeCast = safeCast;
    // A key built on another such key shares that key's base key.
    this.baseKey = baseKey instanceof AbstractCoroutineContextKey ? ((AbstractCoroutineContextKey) baseKey).baseKey : baseKey;
  }

  /**
   * Checks that the given key is this key or its base key.
   */
  public final boolean isSubKey(CoroutineContext.Key key) {
    Intrinsics.checkNotNullParameter(key, "key");
    // Identity check, not equals. Since baseKey is flattened, a key built on K1 (base B) matches
    // itself and B, but never K1.
    return key == this || baseKey == key;
  }

  /**
   * Returns safeCast(element).
   */
  public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
    Intrinsics.checkNotNullParameter(element, "element");
    // The result is whatever safeCast returns.
    return (CoroutineContext.Element) safeCast.invoke(element);
  }
}
