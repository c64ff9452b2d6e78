package i1;

import o1.l_2;

import p1.g_2;

/**
 * A key that also matches its base key and narrows elements through [safeCast].
 */
public abstract class b_2 implements e_2.c_2 {
  private final l_2 safeCast;
  private final e_2.c_2 baseKey;

  public b_2(e_2.c_2 baseKey, l_2 safeCast) {
    g_2.f(baseKey, "baseKey");
    g_2.f(safeCast, "safeCast");
    this.safeCast = safeCast;
    // A key built on another such key shares that key's base key.
    this.baseKey = baseKey instanceof b_2 ? ((b_2) baseKey).baseKey : baseKey;
  }

  /**
   * Checks that the given key is this key or its base key.
   */
  public final boolean a(e_2.c_2 key) {
    g_2.f(key, "key");
    // Identity check, not equals. Since baseKey is flattened, a key built on K1 (base B) matches
    // itself and B, but never K1.
    return key == this || baseKey == key;
  }

  /**
   * Returns safeCast(element).
   */
  public final e_2.b_2 b(e_2.b_2 element) {
    g_2.f(element, "element");
    // The result is whatever safeCast returns.
    return (e_2.b_2) safeCast.e(element);
  }
}
