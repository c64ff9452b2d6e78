/*
 * Replaces the reflective path with a direct Throwable.addSuppressed call, after null arguments
 * are rejected.
 */
package core.errors;

import kotlin.jvm.internal.Intrinsics;

public class JdkThrowableSuppressor extends ThrowableSuppressor {
   @Override
   public void addSuppressed(Throwable cause, Throwable exception) {
      Intrinsics.checkParameterIsNotNull(cause, "cause");
      Intrinsics.checkParameterIsNotNull(exception, "exception");
      cause.addSuppressed(exception);
   }
}
