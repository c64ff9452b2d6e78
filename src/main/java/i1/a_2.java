package i1;

import o1.p_2;

import p1.g_2;

/**
 * Base for a context element that stores its own key.
 */
public abstract class a_2 implements e_2.b_2 {
  private final e_2.c_2 key;

  public a_2(e_2.c_2 key) {
    g_2.f(key, "key");
    this.key = key;
  }

  @Override
  public <R> R fold(R initial, p_2 operation) {
    return (R) e_2.b_2.a_2.a(this, initial, operation);
  }

  @Override
  public <E extends e_2.b_2> E get(e_2.c_2 key) {
    return (E) e_2.b_2.a_2.b(this, key);
  }

  @Override
  public e_2.c_2 getKey() {
    return key;
  }

  @Override
  public e_2 minusKey(e_2.c_2 key) {
    return e_2.b_2.a_2.c(this, key);
  }

  /**
   * This element is passed first and the given context second.
   */
  public e_2 plus(e_2 context) {
    return e_2.b_2.a_2.d(this, context);
  }
}
