package com.lenovo.launcher.interpolator;

import android.view.animation.Interpolator;

/**
 * Quartic easing in one of three modes (IN, OUT, INOUT), like {@link QuadInterpolator} with t⁴.
 */
public class QuartInterpolator implements Interpolator {

	public static final byte IN     =   0x00;
	public static final byte OUT    =   0x01;
	public static final byte INOUT  =   0x02;

	byte _mode = 0x00;

	public QuartInterpolator(byte mode) {
		if (mode <= -1 || mode >= 3) {
			throw new IllegalArgumentException(
					"The mode must be 0, 1 or 2. See the doc");
		}
		_mode = mode;
	}

	@Override
	public float getInterpolation(float t) {
		switch (_mode) {
			case 0x00:
				// 0.5 gives 0.0625.
				return t * t * t * t;
			case 0x01:
				// 0.5 gives 0.9375.
				t -= 1;
				return -(t * t * t * t - 1);
			default:
				t *= 2;
				if (t < 1) {
					return 0.5f * t * t * t * t;
				}
				t -= 2;
				return -0.5f * (t * t * t * t - 2);
		}
	}
}
