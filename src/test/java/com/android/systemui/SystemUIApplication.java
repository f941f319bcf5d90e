package com.android.systemui;

import android.app.Application;
import android.content.Context;

/** Test double of the SystemUI application class that XposedInit hooks. */
public class SystemUIApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
