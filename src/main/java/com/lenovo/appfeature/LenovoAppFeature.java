/*
 * Holds one project-name constant; the private constructor prevents creating instances.
 */
package com.lenovo.appfeature;

public final class LenovoAppFeature {
	public static final String mProject = "360Market";

	private LenovoAppFeature() {
	}

}
