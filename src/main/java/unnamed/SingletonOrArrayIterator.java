/*
 * Iterates either an array slice or one value behind the same IteratorBase cursor, with kind
 * choosing how next and previous read data.
 */
package unnamed;

public final class SingletonOrArrayIterator extends IteratorBase {
    /**
     * 0 means data is an Object[] indexed by the cursor; 1 means data is the single element and
     * the size is 1, so the cursor only moves between 0 and 1.
     */
    public final byte kind;
    
    public final Object data;
    
    public SingletonOrArrayIterator(Object[] arrayData, int index, int size) {
        super(index, size);
        this.kind = 0;
        this.data = arrayData;
    }
    
    public SingletonOrArrayIterator(int index, Object singleValue) {
        super(index, 1);
        this.kind = 1;
        this.data = singleValue;
    }
    
    @Override
    public final Object next() {
        Object obj = null;
        switch (this.kind) {
            case 0:
                if (this.hasNext()) {
                    // Reads before incrementing, so next at index 2 returns element 2 and leaves
                    // the cursor at 3; previous decrements first, so it then returns that same
                    // element.
                    obj = ((Object[])this.data)[this.index++];
                } else {
                    ErrorHandler.noSuchElement();
                }
                break;
            default:
                if (this.hasNext()) {
                    ++this.index;
                    obj = this.data;
                } else {
                    ErrorHandler.noSuchElement();
                }
                break;
        }
        return obj;
    }
    
    @Override
    public final Object previous() {
        Object obj = null;
        switch (this.kind) {
            case 0:
                if (this.hasPrevious()) {
                    obj = ((Object[])this.data)[--this.index];
                } else {
                    ErrorHandler.noSuchElement();
                }
                break;
            default:
                if (this.hasPrevious()) {
                    --this.index;
                    obj = this.data;
                } else {
                    ErrorHandler.noSuchElement();
                }
                break;
        }
        return obj;
    }
}
