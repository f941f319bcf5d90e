/*
 * Stand-in for the Xposed framework's API: the package being loaded, as handed to
 * IXposedHookLoadPackage.handleLoadPackage.
 */
package de.robv.android.xposed.callbacks;

public final class XC_LoadPackage {
    private XC_LoadPackage() {}

    public static final class LoadPackageParam {
        public String packageName;
        public ClassLoader classLoader;
    }
}
