/*
 * Implements a coroutine context element whose key is fixed at construction. getKey returns that
 * key, while fold, get, minusKey and plus forward to the Element default implementations, so a
 * subclass only has to pass its key in.
 */
package i1;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

/**
 * Base for a context element that stores its own key.
 */
public abstract class AbstractCoroutineContextElement implements CoroutineContext.Element {
  private final CoroutineContext.Key key;

  public AbstractCoroutineContextElement(CoroutineContext.Key key) {
    // A null key is rejected here with an exception, so getKey never returns null.
    Intrinsics.checkNotNullParameter(key, "key");
    this.key = key;
  }

  @Override
  public <R> R fold(R initial, Function2<? super R, ? super CoroutineContext.Element, ? extends R> operation) {
    // The default implementation's result is cast to R without a check; because of erasure, a
    // wrong type only fails where the caller uses it.
    return (R) CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
  }

  @Override
  public <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
    return (E) CoroutineContext.Element.DefaultImpls.get(this, key);
  }

  @Override
  public CoroutineContext.Key getKey() {
    return key;
  }

  @Override
  public CoroutineContext minusKey(CoroutineContext.Key key) {
    return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
  }

  /**
   * This element is passed first and the given context second.
   */
  public CoroutineContext plus(CoroutineContext context) {
    return CoroutineContext.Element.DefaultImpls.plus(this, context);
  }
}
