package com.lenovo.launcher.interpolator;

/**
 * Quartic easing in one of three modes (IN, OUT, INOUT), like {@link QuadInterpolator} with t⁴:
 * IN at 0.5 gives 0.0625, OUT 0.9375.
 */
public class QuartInterpolator extends PowerInterpolator {

	public QuartInterpolator(byte mode) {
		super(mode, 4);
	}
}
