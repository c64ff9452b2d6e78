/*
 * Attaches one throwable to another as suppressed by calling Throwable.addSuppressed through
 * reflection, and does nothing when the runtime has no such method. The methods are looked up
 * once, when ThrowableMethods is first used, and every call shares them. Any failure, null
 * arguments included, is thrown again unchanged without being declared.
 */
package core.errors;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

public class ThrowableSuppressor {
   public void addSuppressed(Throwable cause, Throwable exception) {
      try {
         Intrinsics.checkNotNullParameter(cause, "cause");
         Intrinsics.checkNotNullParameter(exception, "exception");
         Method method = ThrowableMethods.addSuppressed;
         if (method != null) {
            // invoke wraps an exception from addSuppressed, such as suppressing a throwable into
            // itself, in InvocationTargetException, and that wrapper is what gets thrown again.
            method.invoke(cause, exception);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public kotlin.random.Random defaultPlatformRandom() {
      return new kotlin.random.FallbackThreadLocalRandom();
   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   // Throwable's suppression methods, looked up by reflection; null where the runtime lacks them
   private static final class ThrowableMethods {
      public static final ThrowableMethods INSTANCE = new ThrowableMethods();
      public static final Method addSuppressed;
      public static final Method getSuppressed;

      static {
         Method[] methods = Throwable.class.getMethods();
         Intrinsics.checkNotNullExpressionValue(methods, "throwableMethods");
         int length = methods.length;
         int i = 0;
         Method found;
         Method candidate;
         while (true) {
            found = null;
            // Running off the end of the array sets candidate to null, while a break on a match
            // with one Throwable parameter keeps that method.
            if (i >= length) {
               candidate = null;
               break;
            }
            candidate = methods[i];
            if (Intrinsics.areEqual(candidate.getName(), "addSuppressed")) {
               Class[] parameterTypes = candidate.getParameterTypes();
               Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
               if (Intrinsics.areEqual(kotlin.collections.ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                  break;
               }
            }
            i++;
         }
         addSuppressed = candidate;
         // getSuppressed is matched by name alone, and the first one found wins.
         for (Method method : methods) {
            if (Intrinsics.areEqual(method.getName(), "getSuppressed")) {
               found = method;
               break;
            }
         }
         getSuppressed = found;
      }
   }
}
