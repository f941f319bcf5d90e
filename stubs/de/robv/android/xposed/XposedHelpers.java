/*
 * Stand-in for the Xposed framework's API. findAndHookMethod resolves the method and records the
 * hook; callMethod invokes a method by reflection and, as the framework does for a hooked method,
 * runs the before-hooks first and the after-hooks once it has returned.
 */
package de.robv.android.xposed;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class XposedHelpers {
    private static final Map<Method, List<XC_MethodHook>> HOOKS = new HashMap<>();

    private XposedHelpers() {}

    public static Class<?> findClassIfExists(String className, ClassLoader classLoader) {
        try {
            return Class.forName(className, false, classLoader);
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    public static Object findAndHookMethod(String className, ClassLoader classLoader, String methodName,
            Object... parameterTypesAndCallback) {
        Class<?> cls = findClassIfExists(className, classLoader);
        if (cls == null) throw new IllegalArgumentException("class not found: " + className);
        int n = parameterTypesAndCallback.length - 1;
        if (n < 0 || !(parameterTypesAndCallback[n] instanceof XC_MethodHook)) {
            throw new IllegalArgumentException("no callback defined");
        }
        Class<?>[] types = new Class<?>[n];
        for (int i = 0; i < n; i++) types[i] = (Class<?>) parameterTypesAndCallback[i];
        Method m = findMethod(cls, methodName, types);
        synchronized (HOOKS) {
            HOOKS.computeIfAbsent(m, k -> new ArrayList<>()).add((XC_MethodHook) parameterTypesAndCallback[n]);
        }
        return m;
    }

    public static Object callMethod(Object obj, String methodName, Object... args) throws Throwable {
        Method m = null;
        for (Class<?> c = obj.getClass(); c != null && m == null; c = c.getSuperclass()) {
            for (Method candidate : c.getDeclaredMethods()) {
                if (candidate.getName().equals(methodName) && candidate.getParameterCount() == args.length) {
                    m = candidate;
                    break;
                }
            }
        }
        if (m == null) throw new NoSuchMethodError(obj.getClass().getName() + "#" + methodName);
        m.setAccessible(true);
        List<XC_MethodHook> hooks;
        synchronized (HOOKS) {
            hooks = new ArrayList<>(HOOKS.getOrDefault(m, new ArrayList<>()));
        }
        XC_MethodHook.MethodHookParam param = new XC_MethodHook.MethodHookParam();
        param.method = m;
        param.thisObject = obj;
        param.args = args;
        for (XC_MethodHook h : hooks) h.beforeHookedMethod(param);
        try {
            param.setResult(m.invoke(obj, param.args));
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getCause();
        }
        for (XC_MethodHook h : hooks) h.afterHookedMethod(param);
        return param.getResult();
    }

    private static Method findMethod(Class<?> cls, String name, Class<?>[] types) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredMethod(name, types);
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        throw new NoSuchMethodError(cls.getName() + "#" + name);
    }
}
