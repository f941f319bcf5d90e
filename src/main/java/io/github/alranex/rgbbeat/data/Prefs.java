/*
 * Wraps the private SharedPreferences file NAME with typed getters and setters that hold each
 * setting's key and default. Each construction first runs a one-time tint migration guarded by its
 * own marker key. migrateLegacy is a separate static step that copies settings over from the
 * package's _preferences file. The highlight effect, tint and key mode go through the render
 * classes' normalize methods on read, and the effect also on write. sp() exposes the raw file for
 * code that uses its own keys, as CrashGuard does for its crash counters and safe mode.
 */
package io.github.alranex.rgbbeat.data;

import android.content.Context;
import android.content.SharedPreferences;

import io.github.alranex.rgbbeat.render.EffectKeyMode;
import io.github.alranex.rgbbeat.render.EffectPicker;
import io.github.alranex.rgbbeat.render.EffectTint;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Prefs {

    public static final String NAME = "rgbbeat";
    private final SharedPreferences sp;

    /** 旧 SharedPreferences 文件名后缀：包名 + _preferences */
    private static final String LEGACY_SUFFIX = "_preferences";
    /**
     * Marker kept in the new file; once it is true, migrateLegacy returns at once.
     */
    private static final String MIGRATED_KEY = "__migrated_prefs_v19";

    public Prefs(Context ctx) {
        sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        migrateTintDefault(); // 一次性把高光变色 heart 迁移为 whitepink
    }

    /** 仅执行一次：若高光变色为「爱心」(heart)，则改为「白红」(whitepink)。 */
    private void migrateTintDefault() {
        try {
            // The marker makes this run at most once per file, so if the user picks heart again
            // later, that choice is kept.
            if (sp.getBoolean("__tint_default_whitepink", false)) return;
            if (EffectTint.HEART.equals(sp.getString("highlight_tint", null))) {
                sp.edit().putString("highlight_tint", EffectTint.WHITE_PINK).apply();
            }
            // Written whether or not a rewrite happened, so later constructions skip the check.
            sp.edit().putBoolean("__tint_default_whitepink", true).apply();
        } catch (Throwable ignored) {}
    }

    /** 一次性把旧文件中的设置复制到新文件，不覆盖新文件已有的键，跳过 "__" 开头的内部键。 */
    public static void migrateLegacy(Context ctx) {
        try {
            SharedPreferences current = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
            if (current.getBoolean(MIGRATED_KEY, false)) return;

            String legacyName = ctx.getPackageName() + LEGACY_SUFFIX;
            SharedPreferences legacy = ctx.getSharedPreferences(legacyName, Context.MODE_PRIVATE);
            Map<String, ?> snapshot = legacy.getAll();
            // An empty legacy file still sets the marker, so the scan is not repeated.
            if (snapshot.isEmpty()) {
                current.edit().putBoolean(MIGRATED_KEY, true).apply();
                return;
            }

            SharedPreferences.Editor ed = current.edit();
            for (Map.Entry<String, ?> e : snapshot.entrySet()) {
                String k = e.getKey();
                // Internal keys that start with __, such as these markers, are never copied.
                if (k == null || k.startsWith("__")) continue;
                if (current.contains(k)) continue; // 新格式已写入的为准

                Object v = e.getValue();
                // Each value is written with the put method that matches its stored type; values
                // of other types are skipped.
                if (v instanceof Boolean) ed.putBoolean(k, (Boolean) v);
                else if (v instanceof Integer) ed.putInt(k, (Integer) v);
                else if (v instanceof Float) ed.putFloat(k, (Float) v);
                else if (v instanceof Long) ed.putLong(k, (Long) v);
                else if (v instanceof String) ed.putString(k, (String) v);
                else if (v instanceof Set) {
                    @SuppressWarnings("unchecked")
                    Set<String> set = (Set<String>) v;
                    // The set is copied before storing, so the new file holds its own instance.
                    ed.putStringSet(k, new HashSet<>(set));
                }
            }
            // The copied values and the marker go out in one apply. If an exception stops the loop
            // first, nothing is written and the next call tries again.
            ed.putBoolean(MIGRATED_KEY, true).apply();
            // 老文件保留
        } catch (Throwable ignored) {
            // 迁移失败不影响主流程：用户至少能拿到默认值
        }
    }

    // ---------- 基础 ----------
    public String mode() { return sp.getString("mode", "auto"); }
    public String audioSource() { return sp.getString("audio_source", "auto"); }
    public String dataMode() { return sp.getString("data_mode", "fusion"); }
    /** 灵敏度：存储的整数 /10 */
    public float sensitivity() { return sp.getInt("sensitivity", 20) / 10f; }
    /**
     * Stored as an int and returned as a float; the default 40 becomes 40.0.
     */
    public float speed() { return sp.getInt("speed", 40); }
    public int brightness() { return sp.getInt("brightness", 180); }
    /**
     * Stored as an int and widened to a long; the default is 280.
     */
    public long cooldownMs() { return sp.getInt("cooldown", 280); }
    public boolean animEnabled() { return sp.getBoolean("anim_enabled", true); }
    public boolean autoStart() { return sp.getBoolean("auto_start", true); }

    // ---------- 震动 ----------
    public boolean vibrationEnabled() { return sp.getBoolean("vibration_enabled", true); }
    public int vibrationIntensity() { return sp.getInt("vibration_intensity", 120); }

    // ---------- 灯光颜色 ----------
    public float lightColorHue() { return sp.getFloat("light_color_hue", -1f); }
    /**
     * The getter returns -1 until a hue has been stored.
     */
    public void setLightColorHue(float hue) { sp.edit().putFloat("light_color_hue", hue).apply(); }

    // ---------- 应用触发 ----------
    public boolean triggerEnabled() { return sp.getBoolean("app_trigger_enabled", false); }
    public Set<String> triggerApps() {
        // A missing key returns the immutable empty set, so callers must not add to the result.
        Set<String> s = sp.getStringSet("app_trigger_apps", null);
        return s != null ? s : Collections.emptySet();
    }
    public void saveTriggerApps(Set<String> apps) {
        // Stores a copy, so later changes to the caller's set are not saved.
        sp.edit().putStringSet("app_trigger_apps", new HashSet<>(apps)).apply();
    }

    // ---------- 运动触发 ----------
    public boolean motionTriggerEnabled() { return sp.getBoolean("motion_trigger_enabled", true); }

    // ---------- 晕车模式 ----------
    public boolean carsickEnabled() { return sp.getBoolean("carsick_enabled", true); }
    public boolean carsickToast() { return sp.getBoolean("carsick_toast", true); }

    /** 预置的导航/出行应用包名。 */
    public static final String[] DEFAULT_CARSICK_APPS = {
        "com.autonavi.minimap",
        "com.baidu.BaiduMap",
        "com.tencent.map",
        "com.sdu.didi.psnger",
        "com.didi.fleet.carclient",
        "com.amap.android.rtbt",
        "com.caocao.motop",
        "com.t3go.t3go",
        "com.huaxiaozhu",
        "com.meituan.car",
        "com.zhugecars.com.cn",
        "com.shenzhou.chefu",
    };

    /** 判断某包名是否属于预置的晕车应用。 */
    public static boolean isCarsickApp(String pkg) {
        if (pkg == null) return false;
        // Only the preset list is checked; nothing stored in preferences is consulted.
        for (String s : DEFAULT_CARSICK_APPS) if (s.equals(pkg)) return true;
        return false;
    }

    // ---------- 音乐自动化 ----------
    public boolean musicAutoEnabled() { return sp.getBoolean("music_auto_enabled", false); }
    public void setMusicAutoEnabled(boolean en) { sp.edit().putBoolean("music_auto_enabled", en).apply(); }

    /** 应用黑名单：不触发音乐效果的包名集合（持久化 StringSet）。默认空集 = 不拦截任何应用。 */
    public Set<String> musicBlacklist() {
        Set<String> s = sp.getStringSet("music_blacklist", null);
        return s != null ? s : Collections.emptySet();
    }
    public void saveMusicBlacklist(Set<String> pkgs) {
        sp.edit().putStringSet("music_blacklist", new HashSet<>(pkgs)).apply();
    }

    // ---------- 高光模式 ----------
    public boolean highlightEnabled() { return sp.getBoolean("highlight_enabled", true); }
    /**
     * CrashGuard writes false to this same key when it enters safe mode; the getter defaults to
     * true.
     */
    public void setHighlightEnabled(boolean en) { sp.edit().putBoolean("highlight_enabled", en).apply(); }
    /**
     * The value is normalized here and again on read, so values written straight through sp() are
     * also corrected when read.
     */
    public void setHighlightEffect(String effect) { sp.edit().putString("highlight_effect", EffectPicker.normalize(effect)).apply(); }
    public String highlightEffect() { return EffectPicker.normalize(sp.getString("highlight_effect", EffectPicker.CYCLE)); }
    public String highlightTint() {
        // The default matches the value that the constructor's migration writes.
        return EffectTint.normalize(sp.getString("highlight_tint", EffectTint.DEFAULT));
    }
    public String highlightKeyMode() {
        return EffectKeyMode.normalize(sp.getString("highlight_key_mode", EffectKeyMode.AUTO));
    }

    // ---------- 粒子动画 ----------
    public boolean particleEnabled() { return sp.getBoolean("particle_mode", false); }
    /**
     * CrashGuard clears this same particle_mode key in safe mode; the getter defaults to false.
     */
    public void setParticleEnabled(boolean en) { sp.edit().putBoolean("particle_mode", en).apply(); }
    /**
     * Returned exactly as stored, with no normalization.
     */
    public String particleQuality() { return sp.getString("particle_quality", "high"); }
    public void setParticleQuality(String q) { sp.edit().putString("particle_quality", q).apply(); }

    /** 原生 SharedPreferences */
    public SharedPreferences sp() { return sp; }
}
