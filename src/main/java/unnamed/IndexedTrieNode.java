/*
 * TrieNodeBase subclass that adds nothing and passes its builder and integer to the base
 * constructor.
 */
package unnamed;

public final class IndexedTrieNode extends TrieNodeBase {

    public IndexedTrieNode(TrieBuilder trieBuilder, int i) {
        super(trieBuilder, i);
    }
}
