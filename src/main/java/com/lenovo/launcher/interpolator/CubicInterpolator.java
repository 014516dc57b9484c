package com.lenovo.launcher.interpolator;

/**
 * Cubic easing in one of three modes (IN, OUT, INOUT), like {@link QuadInterpolator} with t³:
 * IN at 0.5 gives 0.125, OUT 0.875.
 */
public class CubicInterpolator extends PowerInterpolator {

	public CubicInterpolator(byte mode) {
		super(mode, 3);
	}
}
