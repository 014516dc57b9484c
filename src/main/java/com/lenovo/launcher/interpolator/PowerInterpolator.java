package com.lenovo.launcher.interpolator;

import android.view.animation.Interpolator;

/**
 * Easing by a power of t in one of three modes (IN, OUT, INOUT), like {@link QuadInterpolator}:
 * IN is t^p, OUT 1 - (1 - t)^p, and INOUT runs IN over the first half and OUT over the second.
 */
public class PowerInterpolator implements Interpolator {

	public static final byte IN     =   0x00;
	public static final byte OUT    =   0x01;
	public static final byte INOUT  =   0x02;

	byte _mode = 0x00;
	private final int mPower;

	protected PowerInterpolator(byte mode, int power) {
		if (mode <= -1 || mode >= 3) {
			throw new IllegalArgumentException(
					"The mode must be 0, 1 or 2. See the doc");
		}
		_mode = mode;
		mPower = power;
	}

	@Override
	public float getInterpolation(float t) {
		switch (_mode) {
			case 0x00:
				return (float) Math.pow(t, mPower);
			case 0x01:
				return 1 - (float) Math.pow(1 - t, mPower);
			default:
				t *= 2;
				if (t < 1) {
					return 0.5f * (float) Math.pow(t, mPower);
				}
				return 1 - 0.5f * (float) Math.pow(2 - t, mPower);
		}
	}
}
