/*
 * Starts BeatService on any received broadcast when the auto-start preference is on, ignoring any
 * exception thrown by the start call.
 */
package io.github.alranex.rgbbeat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.github.alranex.rgbbeat.data.Prefs;

/** 开机自启：若开启「开机自启」则自动拉起渲染服务。 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (new Prefs(context).autoStart()) {
            try { BeatService.start(context); } catch (Exception ignored) {}
        }
    }
}
