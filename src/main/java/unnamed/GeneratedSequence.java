/*
 * A sequence that starts with the seed's value and goes on with the step applied to the previous
 * value, until the step gives null.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class GeneratedSequence implements Iterable<Object> {
    public final Supplier seed;
    public final SequenceStep step;

    public GeneratedSequence(Supplier seed, SequenceStep step, byte kind) {
        this.seed = seed;
        this.step = step;
    }

    @Override
    public Iterator<Object> iterator() {
        return new Iterator<Object>() {
            private Object next;
            private boolean started;

            @Override
            public boolean hasNext() {
                if (next == null) {
                    next = started ? null : seed.invoke();
                    started = true;
                }
                return next != null;
            }

            @Override
            public Object next() {
                if (!hasNext()) throw new NoSuchElementException();
                Object value = next;
                next = step.invoke(value);
                return value;
            }
        };
    }
}
