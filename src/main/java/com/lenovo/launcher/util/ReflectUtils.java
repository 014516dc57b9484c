/*
 * Calls methods by name through reflection, catching every exception into a debug log and
 * returning null instead. Both invoke helpers first check hasMethod, which scans only methods
 * declared directly on the class. As a result, inherited methods give null even though getMethod
 * alone would find inherited public ones.
 */
package com.lenovo.launcher.util;

import com.lenovo.launcher.customui.Debug;

import java.lang.reflect.Method;

public final class ReflectUtils {
	private ReflectUtils() {
	}
	/**
	 * Passes the Class object as the receiver, which Method.invoke ignores for static methods; an
	 * instance method fails here and null is returned.
	 */
	public static Object invokeClass(String classFullPath, String funName,
			Class<?>[] parameterTypes, Object... args) {
		Object ret = null;
		try {
			Class<?> managerClass = Class.forName(classFullPath);
			if (hasMethod(managerClass, funName)) {
				Method method = managerClass
						.getMethod(funName, parameterTypes);
				ret = method.invoke(managerClass, args);
			}
		} catch (Exception e) {
			Debug.printException("ReflectUtils", e);
		}

		return ret;
	}
	public static Object invoke(Object target, String funName,
			Class<?>[] parameterTypes, Object... args) {
		Object ret = null;
		try {
			if (hasMethod(target.getClass(), funName)) {
				Method method = target.getClass().getMethod(funName,
						parameterTypes);
				ret = method.invoke(target, args);
			}
		} catch (Exception e) {
			Debug.printException("ReflectUtils", e);
		}
		return ret;
	}
	/**
	 * Matches by name only, so any overload makes this true; getMethod then needs the exact
	 * parameter types, or the call returns null.
	 */
	public static boolean hasMethod(Class<?> target, String funName) {
		boolean isHasFunction = false;
		try {
			Method[] funs = target.getDeclaredMethods();
			for (Method method : funs) {
				if (funName.equals(method.getName())) {
					isHasFunction = true;
					break;
				}
			}
		} catch (Exception e) {
			Debug.printException("ReflectUtils", e);
		}
		return isHasFunction;
	}
}
