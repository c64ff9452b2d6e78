package i1;

import java.io.Serializable;

import o1.p_2;

import p1.g_2;

/**
 * A context that holds no elements.
 */
public final class f_2 implements e_2, Serializable {
  /**
   * Only instance, since the constructor is private; equals is not overridden, so equality is
   * identity.
   */
  public static final f_2 d = new f_2();

  private f_2() {
  }

  @Override
  public Object fold(Object initial, p_2 operation) {
    g_2.f(operation, "operation");
    // operation is never invoked; initial comes back unchanged.
    return initial;
  }

  @Override
  public e_2.b_2 get(e_2.c_2 key) {
    g_2.f(key, "key");
    return null;
  }

  @Override
  public int hashCode() {
    // Constant, matching the single instance.
    return 0;
  }

  @Override
  public e_2 minusKey(e_2.c_2 key) {
    g_2.f(key, "key");
    return this;
  }

  @Override
  public String toString() {
    return "EmptyCoroutineContext";
  }
}
