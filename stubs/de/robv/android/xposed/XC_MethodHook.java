/*
 * Stand-in for the Xposed framework's API: a hook whose afterHookedMethod runs once the hooked
 * method has returned (see XposedHelpers.callMethod).
 */
package de.robv.android.xposed;

import java.lang.reflect.Member;

public abstract class XC_MethodHook {
    protected void beforeHookedMethod(MethodHookParam param) throws Throwable {}

    protected void afterHookedMethod(MethodHookParam param) throws Throwable {}

    public static final class MethodHookParam {
        public Member method;
        public Object thisObject;
        public Object[] args;
        private Object result;

        public Object getResult() { return result; }

        public void setResult(Object result) { this.result = result; }
    }
}
