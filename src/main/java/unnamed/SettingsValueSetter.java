/*
 * A slider's label and finish callbacks, by tag: 5 shows the sensitivity (stored times ten), 7 the
 * cooldown in ms, 3 the vibration strength; 4, 6 and 8 finish a drag, which the change callback has
 * already stored.
 */
package unnamed;

import java.util.Locale;

public final class SettingsValueSetter implements StateSetter {
    public final byte tag;

    public SettingsValueSetter(byte tag) {
        this.tag = tag;
    }

    @Override
    public Object apply(Object input) {
        float value = ((Number) input).floatValue();
        switch (tag) {
            case 5: return String.format(Locale.ROOT, "%.1f", value / 10f);
            case 7: return Math.round(value) + " ms";
            case 3: return String.valueOf(Math.round(value));
            default: return Unit.INSTANCE;
        }
    }
}
