/*
 * A particle quality chip's click: tag 0 stores "high", tag 1 "eco".
 */
package unnamed;

public final class SetModeAction implements Supplier {
    public final SettingsStore store;
    public final byte tag;

    public SetModeAction(SettingsStore store, byte tag) {
        this.store = store;
        this.tag = tag;
    }

    @Override
    public Object invoke() {
        String quality = tag == 0 ? "high" : "eco";
        store.particleQuality.setValue(quality);
        store.putStringPref("particle_quality", quality);
        return Unit.INSTANCE;
    }
}
