/*
 * A sequence that may be walked only once; a second iterator() throws IllegalStateException.
 */
package unnamed;

import java.util.Iterator;

public final class ConstrainedSequence implements Iterable<Object> {
    private Iterable<Object> sequence;

    public ConstrainedSequence(Iterable<Object> sequence) {
        this.sequence = sequence;
    }

    @Override
    public Iterator<Object> iterator() {
        Iterable<Object> once = sequence;
        if (once == null) throw new IllegalStateException("This sequence can be consumed only once.");
        sequence = null;
        return once.iterator();
    }
}
