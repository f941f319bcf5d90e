/*
 * Pairs a values array with a nodes array of the same capacity, tied to one owner.
 */
package unnamed;

public final class PathBuffer {
    
    public final PathOwner owner;
    
    public final Object[] values;
    
    public final PathNode[] nodes;
    
    /**
     * Starts at zero; the capacity is fixed at construction.
     */
    public int size;
    
    public PathBuffer(int size, PathOwner owner) {
        this.owner = owner;
        Object[] objArray = new Object[size];
        this.values = objArray;
        PathNode[] nodeArray = new PathNode[size];
        this.nodes = nodeArray;
    }
}
