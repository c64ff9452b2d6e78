/*
 * Computes the last value a stepped int range actually reaches, so a loop from start toward end by
 * step can stop on it.
 */
package core.errors;

public abstract class ProgressionUtilsKt {
   private static final int differenceModulo(int a, int b, int c) {
      return mod(mod(a, c) - mod(b, c), c);
   }

   public static final int getProgressionLastElement(int start, int end, int step) {
      int last;
      if (step > 0) {
         if (start >= end) {
            return end;
         }

         // Start 0, end 10 and step 3 give 10 minus 1, so 9; start 10, end 0 and step -3 give 0
         // plus 1, so 1.
         last = end - differenceModulo(end, start, step);
      } else {
         if (step >= 0) {
            throw new IllegalArgumentException("Step is zero.");
         }

         if (start <= end) {
            return end;
         }

         last = end + differenceModulo(start, end, -step);
      }

      return last;
   }

   private static final int mod(int a, int b) {
      a %= b;
      return a >= 0 ? a : a + b;
   }
}
