/*
 * Loads every setting from Prefs into observable state holders once at construction and writes
 * changes back to SharedPreferences, after which a running BeatService is asked to re-read them.
 * Each setter persists with apply, so the write is asynchronous, then calls applyPrefsToService.
 * State holders are read from Prefs only in the constructor, and serviceRunning is a snapshot
 * taken at that moment.
 */
package unnamed;

import io.github.alranex.rgbbeat.data.Prefs;
import io.github.alranex.rgbbeat.service.BeatService;
import io.github.alranex.rgbbeat.ui.MainActivity;

/**
 * 设置状态持有类。
 *
 * 修改设置时写入 SharedPreferences（经 Prefs）并通知运行中的 BeatService 重新应用。
 */
public final class SettingsStore {

    public final Prefs prefs;

    public final ObjectState vibrationEnabled;
    public final ObjectState animEnabled;
    public final ObjectState particleMode;
    public final ObjectState highlightEnabled;
    public final ObjectState musicAutoEnabled;
    public final ObjectState carsickEnabled;
    public final ObjectState autoStart;
    public final ObjectState appTriggerEnabled;
    public final ObjectState dataMode;
    public final ObjectState mode;
    public final ObjectState audioSource;
    public final ObjectState particleQuality;
    public final ObjectState highlightEffect;
    public final ObjectState highlightKeyMode;
    public final ObjectState highlightTint;
    public final IntStateHolder    brightness;
    public final IntStateHolder    speed;
    public final IntStateHolder    sensitivity;              // 灵敏度 ×10
    public final IntStateHolder    cooldownMs;
    public final IntStateHolder    vibrationIntensity;
    public final FloatStateHolder  lightColorHue;
    public final ObjectState serviceRunning;

    public SettingsStore(MainActivity context) {
        prefs = new Prefs(context);

        vibrationEnabled = booleanPref(true, "vibration_enabled");
        animEnabled = booleanPref(true, "anim_enabled");
        particleMode = booleanPref(false, "particle_mode");
        highlightEnabled = booleanPref(true, "highlight_enabled");
        musicAutoEnabled = booleanPref(false,"music_auto_enabled");
        carsickEnabled = booleanPref(true,"carsick_enabled");
        booleanPref(true, "motion_trigger_enabled");
        booleanPref(true, "carsick_toast");
        autoStart = booleanPref(true,"auto_start");
        appTriggerEnabled = booleanPref(false, "app_trigger_enabled");
        dataMode= StateFactory.create(prefs.dataMode());
        mode= StateFactory.create(prefs.mode());
        audioSource= StateFactory.create(prefs.audioSource());
        particleQuality= StateFactory.create(prefs.particleQuality());
        highlightEffect= StateFactory.create(prefs.highlightEffect());
        highlightKeyMode= StateFactory.create(prefs.highlightKeyMode());
        highlightTint= StateFactory.create(prefs.highlightTint());
        brightness=new IntStateHolder(prefs.brightness());
        speed=new IntStateHolder((int)prefs.speed());
        // Scales the stored float by ten and truncates, so 1.5 becomes 15 and 0.25 becomes 2.
        sensitivity=new IntStateHolder((int)(prefs.sensitivity() *10.0F));
        cooldownMs = new IntStateHolder((int)prefs.cooldownMs());
        vibrationIntensity = new IntStateHolder(prefs.vibrationIntensity());
        lightColorHue=new FloatStateHolder(prefs.lightColorHue());
        serviceRunning= StateFactory.create(BeatService.isRunningNow());
    }

    /**
     * 读取 boolean 配置并包装为状态。
     */
    public final ObjectState booleanPref(boolean value, String key) {
        // value is the default returned when key has no stored entry.
        return StateFactory.create(
                prefs.sp().getBoolean(key, value));
    }
    /**
     * Persists only the preference; unlike setBooleanPref it does not update any state holder, so
     * the caller must keep the matching state in step.
     */
    public final void putIntPref(int intValue,String key) {
        prefs.sp().edit().putInt(key,intValue).apply();
        applyPrefsToService();
    }

    public final void putStringPref(String key,String stringValue) {
        prefs.sp().edit().putString(key,stringValue).apply();
        applyPrefsToService();
    }

    public final void setBooleanPref(TextState state, String key, boolean v) {
        // The state changes before the write, so observers see the new value even though apply
        // persists it later.
        state.setValue(v);
        prefs.sp().edit().putBoolean(key, v).apply();
        applyPrefsToService();
    }


    /**
     * 让运行中的 BeatService 重新应用设置；服务未运行时不处理。
     */
    public static void applyPrefsToService() {
        // Throwable is caught, so any failure inside the lookup or applyPrefs, errors included, is
        // dropped, and a null instance skips the call.
        try {
            BeatService s = BeatService.instance();
            if (s != null)s.applyPrefs();
        } catch (Throwable ignored) {
            // 忽略所有异常
        }
    }
    /**
     * serviceRunning must hold a Boolean, otherwise the cast throws; the value reflects the
     * constructor's snapshot unless something else sets it.
     */
    public final boolean isServiceRunning() { return (Boolean) serviceRunning.getValue() ; }
}
