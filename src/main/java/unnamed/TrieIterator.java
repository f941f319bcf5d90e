/*
 * Walks a bitmap trie depth first, with one NodeCursor per level. Each node buffer holds its data
 * entries first, two slots per bit set in dataMap, followed by its child nodes. The constructor
 * points cursor 0 at the root and calls advance. advance leaves cursorIndex on the level whose
 * cursor holds the next entry, or it clears hasMore. next takes the entry from that cursor and
 * then calls advance again.
 */
package unnamed;

import java.util.Iterator;
import java.util.Objects;

public abstract class TrieIterator implements Iterator, Sized {
    /**
     * One cursor per depth. findLeaf writes cursors[level + 1], so when level 6 descends the array
     * needs an index 7.
     */
    public final NodeCursor[] cursors;
    public boolean hasMore;
    public int cursorIndex;

    public TrieIterator(TrieNode trieNode, NodeCursor[] cursors) {
        this.cursors = cursors;
        this.hasMore = true;
        // dataSize is bitCount(dataMap) * 2; for example, dataMap 0b1011 gives 6 data slots before
        // the first child slot.
        cursors[0].reset(trieNode.buffer, Integer.bitCount(trieNode.dataMap) * 2, 0);
        this.cursorIndex = 0;
        advance();
    }

    // Walks back up the cursor path until a level with remaining data is found.
    public final void advance() {
        int level = this.cursorIndex;
        NodeCursor[] cursors = this.cursors;
        if (cursors[level].index < cursors[level].dataSize) {
            return;
        }
        while (-1 < level) {
            int found = findLeaf(level);
            // findLeaf returns -1 with index still inside the buffer when the child at index
            // yields nothing, so stepping past that child gives one more try at this level.
            if (found == -1 && cursors[level].index < cursors[level].buffer.length) {
                NodeCursor cursor = cursors[level];
                Object[] buffer = cursor.buffer;
                int length = buffer.length;
                cursor.index++;
                found = findLeaf(level);
            }
            if (found != -1) {
                this.cursorIndex = found;
                return;
            }
            // This level is exhausted, so the parent moves past the child slot it descended
            // through before the loop climbs to it.
            if (level > 0) {
                NodeCursor parent = cursors[level - 1];
                int parentIndex = parent.index;
                Object[] parentBuffer = parent.buffer;
                int parentLength = parentBuffer.length;
                parent.index = parentIndex + 1;
            }
            Object[] emptyBuffer = TrieNode.EMPTY.buffer;
            // Exhausted levels get an empty buffer with zero data, so a stale cursor cannot report
            // entries later.
            cursors[level].reset(emptyBuffer, 0, 0);
            level--;
        }
        this.hasMore = false;
    }

    // Descends from the given level to the first cursor that still has data; -1 if none.
    public final int findLeaf(int level) {
        NodeCursor[] cursors = this.cursors;
        if (cursors[level].index < cursors[level].dataSize) {
            return level;
        }
        NodeCursor cursor = cursors[level];
        if (cursor.index >= cursor.buffer.length) {
            return -1;
        }
        Object[] buffer = cursor.buffer;
        int length = buffer.length;
        Object child = buffer[cursor.index];
        // requireNonNull throws NullPointerException on a null slot, and any slot past the data must be
        // a TrieNode or the cast fails.
        Objects.requireNonNull(child);
        TrieNode trieNode = (TrieNode) child;
        // A child reached from level 6 gets dataSize equal to its whole buffer length, so it is
        // read as all data and has no children.
        if (level == 6) {
            NodeCursor next = cursors[level + 1];
            Object[] nodeBuffer = trieNode.buffer;
            next.reset(nodeBuffer, nodeBuffer.length, 0);
        } else {
            cursors[level + 1].reset(trieNode.buffer, Integer.bitCount(trieNode.dataMap) * 2, 0);
        }
        return findLeaf(level + 1);
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.hasMore;
    }

    @Override // java.util.Iterator
    public Object next() {
        if (this.hasMore) {
            Object next = this.cursors[this.cursorIndex].next();
            advance();
            return next;
        }
        // The null return is reached only if noSuchElement returns normally.
        ErrorHandler.noSuchElement();
        return null;
    }

    @Override // java.util.Iterator
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
