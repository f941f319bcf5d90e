/*
 * A control's change: tag 4 takes the audio source's index (auto, visualizer, mic), tag 5 the
 * sensitivity times ten, tag 6 the beat cooldown in ms and tag 3 the vibration strength.
 */
package unnamed;

public final class SettingsAction implements StateSetter {
    public final SettingsStore store;
    public final byte tag;

    public SettingsAction(SettingsStore store, byte tag) {
        this.store = store;
        this.tag = tag;
    }

    @Override
    public Object apply(Object input) {
        if (tag == 4) {
            String source = new String[] {"auto", "visualizer", "mic"}[((Number) input).intValue()];
            store.audioSource.setValue(source);
            store.putStringPref("audio_source", source);
            return Unit.INSTANCE;
        }
        int value = Math.round(((Number) input).floatValue());
        IntStateHolder state = tag == 5 ? store.sensitivity : tag == 6 ? store.cooldownMs : store.vibrationIntensity;
        state.setIntValue(value);
        store.putIntPref(value, tag == 5 ? "sensitivity" : tag == 6 ? "cooldown" : "vibration_intensity");
        return Unit.INSTANCE;
    }
}
