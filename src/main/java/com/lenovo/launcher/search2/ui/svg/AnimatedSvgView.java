package com.lenovo.launcher.search2.ui.svg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Draws a logo given as SVG path strings (one per glyph) in two phases: first each glyph's
 * outline is traced from its start to its end (a short bright trace head followed by a faint
 * residue line), glyphs starting one after another; then the glyphs are filled, fading in.
 * The state goes STATE_NOT_STARTED → STATE_TRACE_STARTED → STATE_FILL_STARTED → STATE_FINISHED.
 * The paths are fitted, centred, into the view.
 */
public class AnimatedSvgView extends View {
	public static final int STATE_NOT_STARTED = 0;
	public static final int STATE_TRACE_STARTED = 1;
	public static final int STATE_FILL_STARTED = 2;
	public static final int STATE_FINISHED = 3;

	private static final long TRACE_TIME = 2000;
	private static final long TRACE_TIME_PER_GLYPH = 1000;
	private static final long FILL_START = 1200;
	private static final long FILL_TIME = 1000;
	/** Length of the bright trace head, as a fraction of the glyph's outline. */
	private static final float MARKER_LENGTH_FRACTION = 0.04f;

	public interface OnStateChangeListener {
		void onStateChange(int state);
	}

	private static final Interpolator INTERPOLATOR = new DecelerateInterpolator();

	private String[] mGlyphStrings;
	private Path[] mGlyphPaths;
	private Path[] mScaledPaths;
	private float[] mPathLengths;
	private int[] mFillAlphas;
	private int[] mFillReds;
	private int[] mFillGreens;
	private int[] mFillBlues;
	private int[] mTraceColors;
	private int[] mTraceResidueColors;

	private final Paint mTracePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mStrokeWidth;

	private long mStartTime;
	private int mState = STATE_NOT_STARTED;
	private OnStateChangeListener mOnStateChangeListener;

	public AnimatedSvgView(Context context) {
		this(context, null);
	}

	public AnimatedSvgView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AnimatedSvgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mStrokeWidth = context.getResources().getDisplayMetrics().density;
		mTracePaint.setStyle(Paint.Style.STROKE);
		mTracePaint.setStrokeWidth(mStrokeWidth);
		mFillPaint.setStyle(Paint.Style.FILL);
	}

	public void setGlyphStrings(String... glyphStrings) {
		mGlyphStrings = glyphStrings;
		int n = glyphStrings == null ? 0 : glyphStrings.length;
		mGlyphPaths = new Path[n];
		for (int i = 0; i < n; i++) {
			mGlyphPaths[i] = SvgPathParser.parse(glyphStrings[i]);
		}
		mScaledPaths = null;
		requestLayout();
		invalidate();
	}

	public void setFillPaints(int[] alphas, int[] reds, int[] greens, int[] blues) {
		mFillAlphas = alphas;
		mFillReds = reds;
		mFillGreens = greens;
		mFillBlues = blues;
	}

	public void setTraceColors(int[] traceColors) {
		mTraceColors = traceColors;
	}

	public void setTraceResidueColors(int[] traceResidueColors) {
		mTraceResidueColors = traceResidueColors;
	}

	public void setOnStateChangeListener(OnStateChangeListener listener) {
		mOnStateChangeListener = listener;
	}

	public int getCurrentState() {
		return mState;
	}

	/** Starts (or restarts) the animation. */
	public void start() {
		mStartTime = SystemClock.uptimeMillis();
		changeState(STATE_TRACE_STARTED);
		postInvalidateOnAnimation();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mScaledPaths = null;
	}

	/** Fits all glyphs together, keeping their proportions, into the padded view area. */
	private void buildScaledPaths() {
		if (mGlyphPaths == null) {
			return;
		}
		int n = mGlyphPaths.length;
		RectF all = new RectF();
		RectF one = new RectF();
		for (int i = 0; i < n; i++) {
			mGlyphPaths[i].computeBounds(one, true);
			if (i == 0) {
				all.set(one);
			} else {
				all.union(one);
			}
		}
		float availW = getWidth() - getPaddingLeft() - getPaddingRight();
		float availH = getHeight() - getPaddingTop() - getPaddingBottom();
		Matrix matrix = new Matrix();
		if (all.width() > 0 && all.height() > 0 && availW > 0 && availH > 0) {
			float scale = Math.min(availW / all.width(), availH / all.height());
			float dx = getPaddingLeft() + (availW - all.width() * scale) / 2f - all.left * scale;
			float dy = getPaddingTop() + (availH - all.height() * scale) / 2f - all.top * scale;
			matrix.setScale(scale, scale);
			matrix.postTranslate(dx, dy);
		}
		mScaledPaths = new Path[n];
		mPathLengths = new float[n];
		for (int i = 0; i < n; i++) {
			Path scaled = new Path();
			mGlyphPaths[i].transform(matrix, scaled);
			mScaledPaths[i] = scaled;
			PathMeasure pm = new PathMeasure(scaled, false);
			float length = 0;
			do {
				length = Math.max(length, pm.getLength());
			} while (pm.nextContour());
			mPathLengths[i] = length;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mGlyphPaths == null || mState == STATE_NOT_STARTED) {
			return;
		}
		if (mScaledPaths == null) {
			buildScaledPaths();
		}
		long t = SystemClock.uptimeMillis() - mStartTime;
		int n = mScaledPaths.length;
		for (int i = 0; i < n; i++) {
			// Trace: glyph i starts a bit after glyph i-1, so all are traced within TRACE_TIME.
			long glyphDelay = n > 1 ? (TRACE_TIME - TRACE_TIME_PER_GLYPH) * i / (n - 1) : 0;
			float phase = constrain((t - glyphDelay) / (float) TRACE_TIME_PER_GLYPH);
			phase = INTERPOLATOR.getInterpolation(phase);
			float length = mPathLengths[i];
			float distance = phase * length;
			if (distance > 0 && length > 0) {
				mTracePaint.setColor(colorAt(mTraceResidueColors, i, Color.argb(50, 0, 0, 0)));
				mTracePaint.setPathEffect(new DashPathEffect(new float[] { distance, length }, 0));
				canvas.drawPath(mScaledPaths[i], mTracePaint);
				if (phase < 1f) {
					float marker = Math.min(distance, length * MARKER_LENGTH_FRACTION);
					mTracePaint.setColor(colorAt(mTraceColors, i, Color.WHITE));
					mTracePaint.setPathEffect(new DashPathEffect(new float[] { 0, distance - marker, marker, length }, 0));
					canvas.drawPath(mScaledPaths[i], mTracePaint);
				}
			}
		}
		if (t > FILL_START) {
			if (mState < STATE_FILL_STARTED) {
				changeState(STATE_FILL_STARTED);
			}
			float fill = constrain((t - FILL_START) / (float) FILL_TIME);
			for (int i = 0; i < n; i++) {
				int a = (int) (fill * valueAt(mFillAlphas, i, 255));
				mFillPaint.setARGB(a, valueAt(mFillReds, i, 0), valueAt(mFillGreens, i, 0), valueAt(mFillBlues, i, 0));
				canvas.drawPath(mScaledPaths[i], mFillPaint);
			}
		}
		if (t < FILL_START + FILL_TIME) {
			postInvalidateOnAnimation();
		} else if (mState < STATE_FINISHED) {
			changeState(STATE_FINISHED);
		}
	}

	private void changeState(int state) {
		if (mState == state) {
			return;
		}
		mState = state;
		if (mOnStateChangeListener != null) {
			mOnStateChangeListener.onStateChange(state);
		}
	}

	private static float constrain(float v) {
		return v < 0 ? 0 : (v > 1 ? 1 : v);
	}

	private static int valueAt(int[] values, int i, int def) {
		return values != null && i < values.length ? values[i] : def;
	}

	private static int colorAt(int[] colors, int i, int def) {
		return colors != null && i < colors.length ? colors[i] : def;
	}
}
