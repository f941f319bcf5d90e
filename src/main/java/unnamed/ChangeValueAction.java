/*
 * A chip's click: stores its key as the highlight effect (tag 0), tint (tag 1) or keying mode
 * (tag 2).
 */
package unnamed;

public final class ChangeValueAction implements Supplier {
    public final SettingsStore store;
    public final String key;
    public final byte tag;

    public ChangeValueAction(SettingsStore store, String key, byte tag) {
        this.store = store;
        this.key = key;
        this.tag = tag;
    }

    @Override
    public Object invoke() {
        ObjectState state = tag == 0 ? store.highlightEffect : tag == 1 ? store.highlightTint : store.highlightKeyMode;
        state.setValue(key);
        store.putStringPref(tag == 0 ? "highlight_effect" : tag == 1 ? "highlight_tint" : "highlight_key_mode", key);
        return Unit.INSTANCE;
    }
}
