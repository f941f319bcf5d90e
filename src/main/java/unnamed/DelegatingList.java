/*
 * A base list whose `size()` and `remove(int)` are final and forward to the abstract `computeSize`
 * and `removeAt`, so subclasses supply behaviour only through those two.
 */
package unnamed;

import java.util.AbstractList;
import java.util.List;

public abstract class DelegatingList extends AbstractList implements List, Sized {
   public DelegatingList() {}

   @Override
   public final Object remove(int index) {
      return this.removeAt(index);
   }

   @Override
   public final int size() {
      return this.computeSize();
   }

   public abstract int computeSize();

   public abstract Object removeAt(int i);

   public DelegatingList(int i) {}
}
