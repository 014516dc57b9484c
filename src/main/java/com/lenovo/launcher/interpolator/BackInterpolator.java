package com.lenovo.launcher.interpolator;

import android.view.animation.Interpolator;

/**
 * "Back" easing: the value first pulls a little the wrong way (IN), overshoots the end and
 * settles (OUT), or both (INOUT). Modes are the same bytes as {@link QuadInterpolator}.
 */
public class BackInterpolator implements Interpolator {

	public static final byte IN     =   0x00;
	public static final byte OUT    =   0x01;
	public static final byte INOUT  =   0x02;

	/** How far the curve swings past its ends; 1.70158 gives a 10% overshoot. */
	private static final float DEFAULT_OVERSHOOT = 1.70158f;

	byte _mode = 0x00;
	private final float mOvershoot;

	public BackInterpolator(byte mode) {
		this(mode, DEFAULT_OVERSHOOT);
	}

	public BackInterpolator(byte mode, float overshoot) {
		if (mode <= -1 || mode >= 3) {
			throw new IllegalArgumentException(
					"The mode must be 0, 1 or 2. See the doc");
		}
		_mode = mode;
		mOvershoot = overshoot;
	}

	@Override
	public float getInterpolation(float t) {
		final float s = mOvershoot;
		switch (_mode) {
			case 0x00:
				return t * t * ((s + 1) * t - s);
			case 0x01:
				t -= 1;
				return t * t * ((s + 1) * t + s) + 1;
			default:
				// The in-out form uses a larger overshoot so each half swings as far as the
				// single-sided forms.
				final float s2 = s * 1.525f;
				t *= 2;
				if (t < 1) {
					return 0.5f * (t * t * ((s2 + 1) * t - s2));
				}
				t -= 2;
				return 0.5f * (t * t * ((s2 + 1) * t + s2) + 2);
		}
	}
}
