package core.errors;

import p1.g_2;

/**
 * Calls Throwable.addSuppressed directly rather than through the superclass's reflective lookup.
 */
public class JdkThrowableSuppressor extends ThrowableSuppressor {
   @Override
   public void addSuppressed(Throwable cause, Throwable exception) {
      g_2.g(cause, "cause");
      g_2.g(exception, "exception");
      cause.addSuppressed(exception);
   }
}
