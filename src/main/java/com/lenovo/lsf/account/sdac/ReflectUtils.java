package com.lenovo.lsf.account.sdac;

/**
 * The sign-in screens' name for the launcher's reflection helper: the same calls, handed on to
 * com.lenovo.launcher.util.ReflectUtils (one implementation for the whole app).
 */
public final class ReflectUtils {
	private ReflectUtils() {
	}

	public static Object invokeClass(String classFullPath, String funName,
			Class<?>[] parameterTypes, Object... args) {
		return com.lenovo.launcher.util.ReflectUtils.invokeClass(classFullPath, funName, parameterTypes, args);
	}

	public static Object invoke(Object target, String funName,
			Class<?>[] parameterTypes, Object... args) {
		return com.lenovo.launcher.util.ReflectUtils.invoke(target, funName, parameterTypes, args);
	}
}
