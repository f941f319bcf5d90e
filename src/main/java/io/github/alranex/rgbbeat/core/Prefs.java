package io.github.alranex.rgbbeat.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Typed accessors for the app's preferences.
 */
public final class Prefs {

    /** SharedPreferences file name. */
    public static final String NAME = "rgbbeat";

    /** Suffix of the legacy default preferences file, migrated once into {@link #NAME}. */
    private static final String LEGACY_SUFFIX = "_preferences";
    /**
     * Starts with "__", so migrateLegacy never copies such markers; it lives in the NAME file.
     */
    private static final String MIGRATED_KEY = "__migrated_prefs_v19";

    /** Navigation / ride-hailing apps treated as carsick triggers. */
    public static final String[] DEFAULT_CARSICK_APPS = {
        "com.autonavi.minimap", "com.baidu.BaiduMap", "com.tencent.map",
        "com.sdu.didi.psnger", "com.didi.fleet.carclient", "com.amap.android.rtbt",
        "com.caocao.motop", "com.t3go.t3go", "com.huaxiaozhu",
        "com.meituan.car", "com.zhugecars.com.cn", "com.shenzhou.chefu",
    };

    private final SharedPreferences sp;

    public Prefs(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        // Runs on every construction; the flag inside makes it a one-time rewrite.
        migrateTintDefault();
    }

    /**
     * One-shot migration of the highlight tint: a stored "heart" tint becomes "whitepink".
     * Runs once per install.
     */
    private void migrateTintDefault() {
        // Any failure is swallowed so construction never throws; if it fails before the flag is
        // set, it retries next time.
        try {
            if (sp.getBoolean("__tint_default_whitepink", false)) return;
            String cur = sp.getString("highlight_tint", null);
            if ("heart".equals(cur)) {
                sp.edit().putString("highlight_tint", "whitepink").apply();
            }
            // The flag is set even when no "heart" was stored, so a later "heart" choice is left
            // as is.
            sp.edit().putBoolean("__tint_default_whitepink", true).apply();
        } catch (Throwable ignored) {
        }
    }

    /**
     * One-shot: copy the legacy default preferences into the stable {@link #NAME} file.
     * Existing new-file values always win; keys starting with "__" are skipped.
     * No-op when already migrated.
     */
    public static void migrateLegacy(Context context) {
        try {
            SharedPreferences dst = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
            // The flag lives in the destination file, so once set the legacy file is never read
            // again.
            if (dst.getBoolean(MIGRATED_KEY, false)) return;
            // packageName + "_preferences" is the file Android uses for default shared
            // preferences.
            SharedPreferences src = context.getSharedPreferences(context.getPackageName() + LEGACY_SUFFIX, Context.MODE_PRIVATE);
            Map<String, ?> old = src.getAll();
            // An empty source is only marked done, so later launches skip reading it.
            if (old.isEmpty()) {
                dst.edit().putBoolean(MIGRATED_KEY, true).apply();
                return;
            }
            SharedPreferences.Editor e = dst.edit();
            for (Map.Entry<String, ?> entry : old.entrySet()) {
                String k = entry.getKey();
                // Null keys and "__" markers are not carried over, so legacy migration flags stay
                // behind.
                if (k == null || k.startsWith("__")) continue;
                // dst is checked before this edit is applied, so only values that already existed
                // win.
                if (dst.contains(k)) continue; // new file wins
                Object v = entry.getValue();
                // Each value keeps its stored type; values of any other type are dropped.
                if (v instanceof Boolean) e.putBoolean(k, (Boolean) v);
                else if (v instanceof Integer) e.putInt(k, (Integer) v);
                else if (v instanceof Float) e.putFloat(k, (Float) v);
                else if (v instanceof Long) e.putLong(k, (Long) v);
                else if (v instanceof String) e.putString(k, (String) v);
                else if (v instanceof Set) e.putStringSet(k, new HashSet<String>((Set<String>) v));
            }
            // The marker goes into the same edit as the copied values, so one apply() stores both;
            // the legacy file is left untouched.
            e.putBoolean(MIGRATED_KEY, true).apply();
        } catch (Throwable ignored) {
        }
    }

    /** Access the underlying prefs for keys without a typed accessor. */
    public SharedPreferences sp() { return sp; }

    public String audioSource() { return sp.getString("audio_source", "auto"); }

    /**
     * Stored as an int in tenths: the default 20 reads as 2.0.
     */
    public float sensitivity() { return sp.getInt("sensitivity", 20) / 10f; }

    public long cooldownMs() { return sp.getInt("cooldown", 280); }

    public int brightness() { return sp.getInt("brightness", 180); }

    public float speed() { return sp.getInt("speed", 40); }

    public String mode() { return sp.getString("mode", "auto"); }

    /** Overlay base color hue; -1 when unset. */
    public float lightColorHue() { return sp.getFloat("light_color_hue", -1f); }

    /** Persist the overlay base color hue. */
    public void setLightColorHue(float hue) { sp.edit().putFloat("light_color_hue", hue).apply(); }

    /** Data source mode; default "fusion". */
    public String dataMode() { return sp.getString("data_mode", "fusion"); }

    /** Particle light show toggle, default off. */
    public boolean particleEnabled() { return sp.getBoolean("particle_mode", false); }

    public void setParticleEnabled(boolean on) { sp.edit().putBoolean("particle_mode", on).apply(); }

    /** Particle render quality: "high" (default) or "low". */
    public String particleQuality() { return sp.getString("particle_quality", "high"); }

    /** Persist particle quality ("high" / "low"). */
    public void setParticleQuality(String quality) { sp.edit().putString("particle_quality", quality).apply(); }

    /** Highlight effect master switch, default on. */
    public boolean highlightEnabled() { return sp.getBoolean("highlight_enabled", true); }

    public void setHighlightEnabled(boolean on) { sp.edit().putBoolean("highlight_enabled", on).apply(); }

    /** Chosen highlight effect id, normalized via {@link EffectPicker#normalize}. */
    public String highlightEffect() { return EffectPicker.normalize(sp.getString("highlight_effect", "cycle")); }

    /**
     * Normalized on write and again on read, so older stored values also come back in canonical
     * form.
     */
    public void setHighlightEffect(String effect) { sp.edit().putString("highlight_effect", EffectPicker.normalize(effect)).apply(); }

    /** Key-trigger mode, normalized via {@link EffectKeyMode#normalize}. */
    public String highlightKeyMode() { return EffectKeyMode.normalize(sp.getString("highlight_key_mode", "auto")); }

    /** Highlight tint, normalized; default "whitepink". */
    public String highlightTint() { return EffectTint.normalize(sp.getString("highlight_tint", "whitepink")); }

    /** Carsick mode toggle, default on. See {@link #isCarsickApp}. */
    public boolean carsickEnabled() { return sp.getBoolean("carsick_enabled", true); }

    /** Motion-trigger master switch, default on. */
    public boolean motionTriggerEnabled() { return sp.getBoolean("motion_trigger_enabled", true); }

    /** Whether to show the carsick toast. Default on. */
    public boolean carsickToast() { return sp.getBoolean("carsick_toast", true); }

    /** Music-mode auto-pause on selected foreground apps. Default off. */
    public boolean musicAutoEnabled() { return sp.getBoolean("music_auto_enabled", false); }

    public void setMusicAutoEnabled(boolean on) { sp.edit().putBoolean("music_auto_enabled", on).apply(); }

    /** User-confirmed music blacklist packages. Empty by default. */
    public Set<String> musicBlacklist() {
        Set<String> s = sp.getStringSet("music_blacklist", null);
        // Absent key gives an immutable empty set; callers copy before changing the result.
        return s == null ? Collections.<String>emptySet() : s;
    }

    /** Persist a copy of the music blacklist. */
    public void saveMusicBlacklist(Set<String> apps) {
        // Stores a copy, so later changes to the caller's set do not affect the saved value.
        sp.edit().putStringSet("music_blacklist", new HashSet<String>(apps)).apply();
    }

    /** Whether the package is one of {@link #DEFAULT_CARSICK_APPS}. Null-safe. */
    public static boolean isCarsickApp(String pkg) {
        // Exact, case-sensitive match against the fixed list.
        if (pkg == null) return false;
        for (String a : DEFAULT_CARSICK_APPS) {
            if (a.equals(pkg)) return true;
        }
        return false;
    }

    public boolean vibrationEnabled() { return sp.getBoolean("vibration_enabled", true); }

    public int vibrationIntensity() { return sp.getInt("vibration_intensity", 120); }

    public boolean animEnabled() { return sp.getBoolean("anim_enabled", true); }

    public boolean autoStart() { return sp.getBoolean("auto_start", true); }

    /** App-trigger master switch, default off. */
    public boolean triggerEnabled() { return sp.getBoolean("app_trigger_enabled", false); }

    /** Selected trigger-target packages, empty by default. */
    public Set<String> triggerApps() {
        Set<String> s = sp.getStringSet("app_trigger_apps", null);
        return s == null ? Collections.<String>emptySet() : s;
    }

    /** Persist a copy of the trigger-app set. */
    public void saveTriggerApps(Set<String> apps) {
        sp.edit().putStringSet("app_trigger_apps", new HashSet<String>(apps)).apply();
    }

}
