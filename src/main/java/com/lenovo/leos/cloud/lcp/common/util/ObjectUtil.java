package com.lenovo.leos.cloud.lcp.common.util;

public final class ObjectUtil {
	private ObjectUtil() {
	}

	/** Element-wise equality; two nulls are equal, a null and an array are not. */
	public static boolean isEquals(Object[] a, Object[] b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null || a.length != b.length) {
			return false;
		}
		for (int i = 0; i < a.length; i++) {
			Object x = a[i];
			Object y = b[i];
			if (x == null ? y != null : !x.equals(y)) {
				return false;
			}
		}
		return true;
	}
}
