package com.lenovo.launcher.interpolator;

import android.graphics.PointF;
import android.view.animation.Interpolator;

/**
 * Timing curve given by a cubic Bézier from (0,0) to (1,1) with two control points, as in CSS
 * cubic-bezier(x1, y1, x2, y2). For an input time x the curve parameter t with Bx(t) = x is
 * found by Newton steps (bisection as a fallback) and By(t) is returned.
 */
public class LenovoCubicBezierInterpolator implements Interpolator {

	private static final float EPSILON = 1e-5f;
	private static final int NEWTON_ITERATIONS = 8;

	private final float mX1;
	private final float mY1;
	private final float mX2;
	private final float mY2;

	public LenovoCubicBezierInterpolator(PointF control1, PointF control2) {
		mX1 = control1.x;
		mY1 = control1.y;
		mX2 = control2.x;
		mY2 = control2.y;
	}

	/** One coordinate of the curve: 3(1-t)²t·p1 + 3(1-t)t²·p2 + t³. */
	private static float bezier(float t, float p1, float p2) {
		final float u = 1 - t;
		return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
	}

	/** Derivative of {@link #bezier} with respect to t. */
	private static float bezierSlope(float t, float p1, float p2) {
		final float u = 1 - t;
		return 3 * u * u * p1 + 6 * u * t * (p2 - p1) + 3 * t * t * (1 - p2);
	}

	private float solveT(float x) {
		float t = x;
		for (int i = 0; i < NEWTON_ITERATIONS; i++) {
			final float err = bezier(t, mX1, mX2) - x;
			if (Math.abs(err) < EPSILON) {
				return t;
			}
			final float slope = bezierSlope(t, mX1, mX2);
			if (Math.abs(slope) < 1e-6f) {
				break;
			}
			t -= err / slope;
		}
		// Newton did not settle (flat slope or left [0,1]): bisect, Bx is monotonic for x1,x2 in
		// [0,1].
		float lo = 0f;
		float hi = 1f;
		t = x;
		while (hi - lo > EPSILON) {
			final float v = bezier(t, mX1, mX2);
			if (Math.abs(v - x) < EPSILON) {
				break;
			}
			if (v < x) {
				lo = t;
			} else {
				hi = t;
			}
			t = (lo + hi) / 2;
		}
		return t;
	}

	@Override
	public float getInterpolation(float input) {
		if (input <= 0f) {
			return 0f;
		}
		if (input >= 1f) {
			return 1f;
		}
		return bezier(solveT(input), mY1, mY2);
	}
}
