/*
 * Stand-in for the Xposed framework's API (not served by any registry here); the framework
 * supplies the real one at run time, so these classes are left out of the app's jar.
 */
package de.robv.android.xposed;

import de.robv.android.xposed.callbacks.XC_LoadPackage;

public interface IXposedHookLoadPackage {
    void handleLoadPackage(XC_LoadPackage.LoadPackageParam lpparam) throws Throwable;
}
