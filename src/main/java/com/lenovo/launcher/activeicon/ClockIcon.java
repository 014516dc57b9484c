package com.lenovo.launcher.activeicon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.launcher.R;

import java.util.TimeZone;

/**
 * The live icon of the clock app: a dial with hour and minute hands showing the current time,
 * moved on every minute tick and on time or time-zone changes while the icon is attached.
 * A zip theme may give the dial image ("active_clock_bg") and the hand colours.
 */
public class ClockIcon extends View implements ActiveIconOnClickListener {
	/** Built with the view, so the time receiver runs on the thread that built it. */
	private final Handler mHandler = new Handler();
	private final Paint mHourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mMinutePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Time mCalendar;
	private boolean mAttached;
	private float mHour;
	private float mMinutes;

	private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
				String tz = intent.getStringExtra("time-zone");
				mCalendar = new Time(TimeZone.getTimeZone(tz).getID());
			}
			onTimeChanged();
			invalidate();
		}
	};

	public ClockIcon(Context context) {
		this(context, null);
	}

	public ClockIcon(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClockIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Bitmap dial = ActiveIconApps.loadZipThemeImage(context, "active_clock_bg");
		if (dial == null) {
			setBackgroundResource(R.drawable.clock_bg);
		} else {
			setBackgroundDrawable(new BitmapDrawable(getResources(), dial));
		}
		int hourColor = ActiveIconApps.getColorFromZipPkg(context, R.color.clock_hour_hand_color, R.color.clock_hour_hand_color);
		int minuteColor = ActiveIconApps.getColorFromZipPkg(context, R.color.clock_minute_hand_color, R.color.clock_minute_hand_color);
		mHourPaint.setColor(hourColor);
		mHourPaint.setStrokeCap(Paint.Cap.ROUND);
		mMinutePaint.setColor(minuteColor);
		mMinutePaint.setStrokeCap(Paint.Cap.ROUND);
		mDotPaint.setColor(minuteColor);
		mCalendar = new Time();
		onTimeChanged();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!mAttached) {
			mAttached = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_TIME_TICK);
			filter.addAction(Intent.ACTION_TIME_CHANGED);
			filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
			getContext().registerReceiver(mIntentReceiver, filter, null, mHandler);
		}
		mCalendar = new Time();
		onTimeChanged();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mAttached) {
			getContext().unregisterReceiver(mIntentReceiver);
			mAttached = false;
		}
	}

	/** Reads the time: the hour hand moves on with the minutes (e.g. 3:30 gives 3.5). */
	private void onTimeChanged() {
		mCalendar.setToNow();
		mMinutes = mCalendar.minute + mCalendar.second / 60.0f;
		mHour = mCalendar.hour % 12 + mMinutes / 60.0f;
		setContentDescription(String.format("%02d:%02d", mCalendar.hour, mCalendar.minute));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float cx = getPaddingLeft() + w / 2f;
		float cy = getPaddingTop() + h / 2f;
		float radius = Math.min(w, h) / 2f;
		mHourPaint.setStrokeWidth(Math.max(2f, radius / 9f));
		mMinutePaint.setStrokeWidth(Math.max(1.5f, radius / 14f));

		canvas.save();
		canvas.rotate(mHour / 12.0f * 360.0f, cx, cy);
		canvas.drawLine(cx, cy, cx, cy - radius * 0.45f, mHourPaint);
		canvas.restore();

		canvas.save();
		canvas.rotate(mMinutes / 60.0f * 360.0f, cx, cy);
		canvas.drawLine(cx, cy, cx, cy - radius * 0.7f, mMinutePaint);
		canvas.restore();

		canvas.drawCircle(cx, cy, Math.max(2f, radius / 10f), mDotPaint);
	}

	@Override
	public void onClick(View v) {
	}
}
