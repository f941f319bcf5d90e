/*
 * A shared Supplier of random ints of at least 65536. If `nextInt(n)` returns 0 to n-1, the
 * largest result is exactly `Integer.MAX_VALUE`, with no overflow.
 */
package unnamed;

public final class RandomOffset extends Lambda implements Supplier {
   public static final RandomOffset INSTANCE = new RandomOffset(0);

   @Override
   public final Object invoke() {
      return RandomHolder.PLATFORM.current().nextInt(2147418112) + 65536;
   }

   public RandomOffset(int arity) {
      super(arity);
   }
}
