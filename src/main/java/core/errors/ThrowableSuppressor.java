package core.errors;

import java.lang.reflect.Method;

import p1.g_2;

/**
 * Attaches one throwable to another as suppressed by calling Throwable's method through
 * reflection.
 */
public class ThrowableSuppressor {
   public void addSuppressed(Throwable cause, Throwable exception) {
      try {
         g_2.f(cause, "cause");
         g_2.f(exception, "exception");
         // When the lookup found no such method, the call does nothing and the exception is not
         // recorded.
         Method method = ThrowableMethods.addSuppressed;
         if (method != null) {
            method.invoke(cause, exception);
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   public q1.c_2 createStrategy() {
      return new q1.b_2();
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
         g_2.e(methods, "throwableMethods");
         int length = methods.length;
         int i = 0;
         Method found;
         Method candidate;
         while (true) {
            // found is cleared on every pass so that it is null when the getSuppressed loop finds
            // nothing.
            found = null;
            if (i >= length) {
               // If the loop runs out, addSuppressed stays null.
               candidate = null;
               break;
            }
            candidate = methods[i];
            if (g_2.a(candidate.getName(), "addSuppressed")) {
               Class[] parameterTypes = candidate.getParameterTypes();
               g_2.e(parameterTypes, "it.parameterTypes");
               if (g_2.a(h1.a_2.g(parameterTypes), Throwable.class)) {
                  break;
               }
            }
            i++;
         }
         addSuppressed = candidate;
         // Matches getSuppressed by name alone.
         for (Method method : methods) {
            if (g_2.a(method.getName(), "getSuppressed")) {
               found = method;
               break;
            }
         }
         getSuppressed = found;
      }
   }
}
