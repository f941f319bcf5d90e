/*
 * Immutable holder of a key, value and token; as a KeyValuePair it returns key and value as
 * StateSetter, while the token is reachable only through its field.
 */
package unnamed;

public final class ResolvedKeyPair implements KeyValuePair {
    public final Key key;
    public final Value value;
    public final Token token;
    
    public ResolvedKeyPair(Key k, Value v, Token t) {
        key = k;
        value = v;
        token = t;
    }
    
    @Override
    public final StateSetter getValue() {
        return value;
    }
    
    
    @Override
    public final StateSetter getKey() {
        return key;
    }
}
