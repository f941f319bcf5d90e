/*
 * A setting row's switch, by tag: 1 and 6 vibration, 2 and 8 particles, 3 music auto-trigger,
 * 7 animations, 9 highlight effects. A flip stores the value and re-applies the settings.
 */
package unnamed;

public final class SettingsSwitchContent implements Renderable {
    public final SettingsStore store;
    public final byte tag;

    public SettingsSwitchContent(SettingsStore store, byte tag) {
        this.store = store;
        this.tag = tag;
    }

    @Override
    public Object render(Object scope, Object composer, Object changed) {
        ObjectState state;
        String key;
        switch (tag) {
            case 1: case 6: state = store.vibrationEnabled; key = "vibration_enabled"; break;
            case 2: case 8: state = store.particleMode; key = "particle_mode"; break;
            case 3: state = store.musicAutoEnabled; key = "music_auto_enabled"; break;
            case 7: state = store.animEnabled; key = "anim_enabled"; break;
            default: state = store.highlightEnabled; key = "highlight_enabled"; break;
        }
        ComponentsKt.toggle((Boolean) state.getValue(),
                checked -> { store.setBooleanPref((TextState) state, key, (Boolean) checked); return Unit.INSTANCE; },
                (Composer) composer);
        return Unit.INSTANCE;
    }
}
