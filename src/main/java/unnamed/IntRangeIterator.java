/*
 * Iterator over an integer progression from first toward last in steps of step, counting up for
 * positive steps and down otherwise. Iterating 1 to 7 with step 3 yields 1, 4, 7.
 */
package unnamed;

import java.util.Iterator;

public final class IntRangeIterator implements Iterator, Sized {

    public final int step;
    public final int last;
    public boolean hasMore;

    public int nextValue;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.last = last;
        boolean hasMore;
        if (step > 0) {
            hasMore = first <= last;
        } else {
            hasMore = first >= last;
        }
        this.hasMore = hasMore;
        // For an empty range, nextValue starts at last with hasMore false, so the first next call
        // goes straight to throwNoSuchElement.
        this.nextValue = !hasMore ? last : first;
    }

    @Override
    public final boolean hasNext() {
        return hasMore;
    }

    @Override
    public final Object next() {
        int value = this.nextValue;
        // The end is detected only by equality with last, so last must be reachable from first in
        // whole steps.
        if (value == this.last) {
            if (!this.hasMore) {
                ErrorHandler.throwNoSuchElement();
                return null;
            } else {
                this.hasMore = false;
            }
        } else {
            this.nextValue = this.step + value;
        }

        return value;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
