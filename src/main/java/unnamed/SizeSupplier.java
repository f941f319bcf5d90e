/*
 * Supplies a count from `source.metrics` as a boxed Float. Kind 0 reads `primary`, and every other
 * kind reads `secondary`; the value is taken with `intValue` and then widened to float.
 */
package unnamed;

public final class SizeSupplier implements Supplier {
   public final byte kind;
   public final DataSource source;

   public SizeSupplier(DataSource source, byte kind) {
      this.kind = kind;
      this.source = source;
   }

   @Override
   public final Object invoke() {
      byte kind = this.kind;
      DataSource source = this.source;
      int count;
      switch (kind) {
         case 0:
            count = source.metrics.primary.intValue();
            break;
         default:
            count = source.metrics.secondary.intValue();
            break;
      }
      return (float) count;
   }
}
