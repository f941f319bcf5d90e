/*
 * Stand-in for androidx.preference's PreferenceManager: names the SharedPreferences file that a
 * PreferenceFragmentCompat's preferences read and write.
 */
package androidx.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    private final Context context;
    private String name;
    private int mode = Context.MODE_PRIVATE;

    PreferenceManager(Context context) {
        this.context = context;
        this.name = context.getPackageName() + "_preferences";
    }

    public void setSharedPreferencesName(String name) { this.name = name; }

    public void setSharedPreferencesMode(int mode) { this.mode = mode; }

    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(name, mode);
    }
}
