/*
 * Walks a 32-way tree of Object[] nodes in both directions, keeping path as the chain from root to
 * the leaf holding index so each step reads the leaf directly and only rebuilds the levels that
 * changed.
 */
package unnamed;

public final class PersistentVectorIterator extends IteratorBase {
    
    public int depth;
    
    public Object[] path;
    
    public boolean atEnd;
    
    public PersistentVectorIterator(Object[] root, int index, int size, int depth) {
        super(index, size);
        this.depth = depth;
        this.path = new Object[depth];
        // Starting at the end makes path point at the last element's leaf and sets atEnd, so the
        // first previous call returns that element without rebuilding.
        int endOffset = index == size ? 1 : 0;
        this.atEnd = endOffset != 0;
        path[0] = root;
        rebuildPath(index - endOffset, 1);
    }
    
    // 当前位置在叶子节点中的元素（每层 32 路）
    public final Object currentElement() {
        int i = this.index & 0x1f;
        Object elem = this.path[this.depth - 1];
        return ((Object[]) elem)[i];
    }
    
    // 从 startLevel 起逐层向下重建到 targetIndex 的路径
    public final void rebuildPath(int targetIndex, int startLevel) {
        int curShift = (this.depth - startLevel) * 5;
        for (; startLevel < this.depth; startLevel++) {
            Object prevNode = this.path[startLevel - 1];
            this.path[startLevel] = ((Object[]) prevNode)[VectorIndex.segment(targetIndex, curShift)];
            curShift -= 5;
        }
    }
    
    public final void advanceLevel(int levelTag) {
        int skipShift;
        // Counts low index segments equal to levelTag, 0 after next and 31 after previous; with
        // depth 3 and one match, skipShift is 5, affected is 1 and only path[2] is rebuilt, while
        // no match rebuilds nothing.
        for (skipShift = 0; VectorIndex.segment(this.index, skipShift) == levelTag; skipShift += 5) {}
        if (skipShift > 0) {
            int affected = this.depth - 1 - skipShift / 5;
            rebuildPath(this.index, affected + 1);
        }
    }
    
    @Override
    public final Object next() {
        if (!this.hasNext()) {
            ErrorHandler.noSuchElement();
            return null;
        }
        Object result = currentElement();
        if (++this.index == this.size) {
            atEnd = true;
            return result;
        }
        advanceLevel(0);
        return result;
    }
    
    @Override
    public final Object previous() {
        if (!this.hasPrevious()) {
            ErrorHandler.noSuchElement();
            return null;
        }
        --this.index;
        if (this.atEnd) {
            atEnd = false;
            return currentElement();
        }
        advanceLevel(31);
        return currentElement();
    }
}
