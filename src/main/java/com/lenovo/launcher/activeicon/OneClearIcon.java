/*
 * Shows the device's used-memory fraction as a water level inside a circle, and on click kills
 * background processes, animates the level down and back up, then toasts how much memory was
 * freed. While the view is attached, mHandler runs two self-rescheduling loops: one repaints every
 * 60 ms and one re-reads memory every 3000 ms. Both loops pause while a click animation runs. A
 * click starts two threads that share runList, mPercent and the static flags: one kills processes,
 * and the other steps the level and calls postInvalidate. WaterWaveAnim paints two sine waves into
 * an offscreen bitmap and masks them to a circle, then adds the percentage text and a ring.
 */
package com.lenovo.launcher.activeicon;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lenovo.launcher.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class OneClearIcon extends View implements ActiveIconOnClickListener {

	Context mContext;
	/**
	 * True only between attach and detach; the handler reschedules its loops only while it is set.
	 */
	boolean iscontinue = false;
	/**
	 * Available memory in MB captured at click time; MSG_SHOW_TOAST compares it with the memory
	 * available afterwards.
	 */
	int perAvailMemory = 0;
	ActivityManager am;
	PackageManager pm;
	List<RunningAppProcessInfo> runList;
	IOneClearAnim ioneClearAnim;
	static final int MSG_ANIMDRAW = 0;
	static final int MSG_UPDATEMEMORY = 1;
	static final int MSG_SHOW_TOAST = 2;
	/**
	 * Static, so it is shared by every instance; a click is ignored while this thread is alive.
	 */
	static Thread RunBackThr;
	/**
	 * False while the click animation runs, so the periodic refresh does not overwrite the level
	 * the animation thread is setting.
	 */
	static boolean isStopOnClickAnim = true;
	/**
	 * False while the kill thread is still working; the rising animation climbs more slowly until
	 * it turns true.
	 */
	static boolean isStopClear = true;
	float mPercent = 0;/*引用内存占比 */

	Drawable defaultbtm;

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ANIMDRAW:
				// Skipped during a click animation, because that thread repaints through
				// postInvalidate itself.
				if (isStopOnClickAnim)
					invalidate();
				
				if (iscontinue)
					mHandler.sendEmptyMessageDelayed(MSG_ANIMDRAW, 60);
				break;
			case MSG_UPDATEMEMORY:
				// A refresh here would reset the level mid-animation, so it only runs when no
				// click animation is active.
				if (isStopOnClickAnim) {
					upDateMemAndPakInfo();
					invalidate();
				}
				if (iscontinue)
					mHandler.sendEmptyMessageDelayed(MSG_UPDATEMEMORY, 3000);
				break;
			case MSG_SHOW_TOAST:
				int AvailMemory = currentMemory();
				// Freed MB. Under 5 MB gives the generic toast; for example, 800 MB before and 830
				// after gives 30, formatted together with 830.
				int tmp = AvailMemory - perAvailMemory;
				if(tmp<5){
					Toast.makeText(
							mContext,
							mContext.getString(R.string.oneclear_memory_Toast2),Toast.LENGTH_LONG)
							.show();	
				}else{
					String string = String.format(mContext.getString(R.string.oneclear_memory_Toast),
							tmp,
							AvailMemory);
					Toast.makeText(mContext,string,Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	public OneClearIcon(Context context) {
		this(context, null);
	}

	public OneClearIcon(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public OneClearIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		loadIcon(context);
		// init reads memory once, so mPercent and the animation are set before the first draw.
		init();
	}

	void init() {
		ioneClearAnim = new WaterWaveAnim();
		am = ((ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE));
		pm = mContext.getPackageManager();
		upDateMemAndPakInfo();
		ioneClearAnim.startAnim();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = measure(widthMeasureSpec, true);
		int height = measure(heightMeasureSpec, false);

		// Uses the smaller side for both dimensions, so 120x100 becomes 100x100.
		if (width < height) {
			setMeasuredDimension(width, width);
		} else {
			setMeasuredDimension(height, height);
		}
	}

	/**
	 * With EXACTLY it returns the spec size. Otherwise it returns the suggested minimum plus
	 * padding, capped at the spec size only for AT_MOST; UNSPECIFIED is left uncapped.
	 */
	private int measure(int measureSpec, boolean isWidth) {
		int result = 0;
		// Decode the measurement specifications.
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int padding = isWidth ? getPaddingLeft() + getPaddingRight()
				: getPaddingTop() + getPaddingBottom();
		if (specMode == MeasureSpec.EXACTLY) {// 明确指定了
			result = specSize;
		} else {
			// 由图片决定的大小
			if (isWidth) {
				result = getSuggestedMinimumWidth();// 父布局没有给控件指定确切的大小
			} else {
				result = getSuggestedMinimumHeight();

			}
			result += padding;
			if (specMode == MeasureSpec.AT_MOST) {// 一般设置为wrap_content
				if (isWidth) {
					result = Math.min(result, specSize);
				} else {
					result = Math.min(result, specSize);
				}

			}
		}
		return result;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// ActiveDraw derives the circle's radius from this width.
		ioneClearAnim.setViewHeight(h);
		ioneClearAnim.setViewWidth(w);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
  		ioneClearAnim.ActiveDraw(canvas);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		iscontinue = true;
		ioneClearAnim.startAnim();
		// Starts both loops; each one re-posts itself until onDetachedFromWindow clears
		// iscontinue.
		mHandler.sendEmptyMessage(MSG_ANIMDRAW);
		mHandler.sendEmptyMessage(MSG_UPDATEMEMORY);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		iscontinue = false;
		// Recycles the bitmaps. Resetting the static flags lets the next attach resume periodic
		// drawing.
		ioneClearAnim.stopAnim();
		mHandler.removeMessages(MSG_ANIMDRAW);
		mHandler.removeMessages(MSG_UPDATEMEMORY);
		isStopOnClickAnim = true;
		isStopClear = true;
	}

	void loadIcon(Context context) {
		defaultbtm = context.getResources().getDrawable(
				R.drawable.onecleardefault);
	}

	@Override
	public void onClick(View v) {
		if (RunBackThr == null || !RunBackThr.isAlive()) {
			// Baseline for the freed-memory toast. The refresh that follows captures the runList
			// that the kill thread iterates.
			perAvailMemory = currentMemory();
			upDateMemAndPakInfo();
			isStopOnClickAnim = false;
			isStopClear = false;
			new Thread(new Runnable() {
				public void run() {
					// Killing can be slow. Afterwards the refresh updates mPercent and runList,
					// which the rising phase reads.
					killRuningProcess();
					upDateMemAndPakInfo();
					isStopClear = true;
				}
			}).start();
			RunBackThr = new Thread(new Runnable() {
				public void run() {
					int size = runList.size();
					float percent = mPercent;
					float tmppercent = percent;
					float dirt = 0.07f;
					// Falling phase: the level drops 0.07 every 100 ms. From 0.6 it draws 0.6,
					// 0.53 … 0.11 and stops near 0.04. The process count passed along is scaled by
					// the same ratio.
					while (tmppercent > dirt) {
						upDateAnim(Math.abs(tmppercent),
								(int) Math.abs((size * tmppercent / percent)));
						postInvalidate();
						tmppercent -= dirt;

						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// Re-reads runList and mPercent, which the kill thread may have updated since
					// the falling phase began.
					size = runList.size();
					percent = mPercent;
					// The target mPercent is read on every pass. The level climbs 0.03 per step
					// while killing continues, and 0.07 once isStopClear is true.
					while (Math.abs(tmppercent) < mPercent) {
						if (isStopClear) {
							upDateAnim(Math.abs(tmppercent),
									(int) Math.abs((size * tmppercent / percent)));
							postInvalidate();
							tmppercent += dirt;
						} else {
							upDateAnim(Math.abs(tmppercent),
									(int) Math.abs((size * tmppercent / percent)));
							postInvalidate();
							tmppercent += 0.03f;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					upDateMemAndPakInfo();
					// The toast is posted to mHandler rather than shown from this background
					// thread.
					mHandler.sendEmptyMessage(MSG_SHOW_TOAST);
					postInvalidate();
					// Set last, so the periodic loops resume only after the final level is in
					// place.
					isStopOnClickAnim = true;
				}
			});
			RunBackThr.start();
		}
	}

	private int currentMemory() {
		MemoryInfo memoryInfo = new MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		// Integer MB from bytes; 1,572,864,000 bytes gives 1500.
		return (int) (memoryInfo.availMem / 1024 / 1024);
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void upDateMemAndPakInfo() {
		runList = am.getRunningAppProcesses();
		MemoryInfo memoryInfo = new MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		long memSize = memoryInfo.availMem;
		long totalSize;
		// MemoryInfo.totalMem exists only from API 16, so older releases parse /proc/meminfo
		// instead.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			totalSize = getTotalMemory();
		}else{
			totalSize = memoryInfo.totalMem;
			}
       
		
		mPercent = (float) ((totalSize - memSize)) / totalSize;/*更新内存比值  */
		ioneClearAnim.setPercent(mPercent);
		ioneClearAnim.setBackgroundNumb(runList.size());
		upDateAnim(mPercent, runList.size());
	}
	
	/**
	 * 获取总内存，供API16以下使用
	 */
	private long getTotalMemory(){
		String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] fields;
        
        long initial_memory = 0;

        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(
                    fileReader, 8192);
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

            fields = firstLine.split("\\s+");
            for (String num : fields) {
                // Logs each field, using the whole line as the tag.
                Log.i(firstLine, num + "\t");
            }
            // 获得系统总内存，单位是KB，乘以1024转换为Byte
            initial_memory = Long.valueOf(fields[1]).longValue() * 1024;
            reader.close();

        } catch (IOException e) {
        }
        return initial_memory;
	}

	private void upDateAnim(float percent, int size) {
		ioneClearAnim.setPercent(percent);
		ioneClearAnim.setBackgroundNumb(size);
	}

	private void killRuningProcess() {
		// 杀进程和获取内存信息比较耗时操作
		for (RunningAppProcessInfo ra : runList) {
			if (!ra.processName.equals("system")
					&& !ra.processName.equals("com.android")) {
				try {
					am.killBackgroundProcesses(ra.processName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Draws the water level as two offset sine waves clipped to a circle, recomputing geometry
	 * from the stored width on each draw.
	 */
	class WaterWaveAnim implements IOneClearAnim {
		PorterDuffXfermode duffXfermode;
		private int mViewWidth;
		private int mViewHeight;
		private int mCircleColor = Color.WHITE;
		private int mRingColor = Color.WHITE;
		private int mRingSTROKEWidth = 2;

		private int mAlpha1 = 153;
		private float mWaterLevel = 0.7f;
		private float mAmplitude = 5.0f; // 振幅
		private float mOmega = 0.3f;     // 角速度

		private final float waveScale = 0.033f;     // 水波水平拉伸系数
		private float mdirtaX = 0.05f;             // 水波前后相差x
		private float mPadding = 10 ;
		private boolean mStarted = false;
		/**
		 * Frame counter advanced on each draw; it shifts both waves horizontally.
		 */
		private long phase = 0;
		Paint mCirclePaint;
		Paint mRingPaint;
		Paint mWavePaint;
		Paint flowPaint;
		Bitmap bmp1, bmp2;
		
		private Path mPath_clip;
		float mCirculX = 0, mCirculY = 0; // 圆心x,y

		Path mWavePath;

		public WaterWaveAnim() {
			super();
			init();
		}

		public void setViewWidth(int mViewWidth) {
			this.mViewWidth = mViewWidth;
		}

		public void setViewHeight(int mViewHeight) {
			this.mViewHeight = mViewHeight;
		}

		private void init() {
			mRingPaint = new Paint();
			mRingPaint.setColor(mRingColor);
			mRingPaint.setAlpha(50);
			mRingPaint.setStyle(Style.STROKE);
			mRingPaint.setAntiAlias(true);
			mRingPaint.setStrokeWidth(mRingSTROKEWidth);
			
			flowPaint = new Paint();
			flowPaint.setColor(mCircleColor);
			flowPaint.setStyle(Style.FILL);
			flowPaint.setAntiAlias(true);
			flowPaint.setTextSize(mContext.getResources()
					.getDimensionPixelSize(R.dimen.app_icon_text_size));

			mWavePaint = new Paint();
			mWavePaint.setStrokeWidth(0);
			mWavePaint.setColor(getColor(mWaterLevel));
			mWavePaint.setAlpha(mAlpha1);
			mWavePaint.setAntiAlias(true);

			mPath_clip = new Path();
			mWavePath = new Path();
			
		}

		@Override
		public void startAnim() {
			if (!mStarted) {
				// Resets phase only on a stopped-to-started transition, so repeated calls keep the
				// current phase.
				phase = 0;
				mStarted = true;
			}
		}

		@Override
		public void setPercent(float percent) {
			mWaterLevel = percent;
			mWavePaint.setColor(getColor(mWaterLevel));
		}

		@Override
		public void setBackgroundNumb(int number) {

		}

		@Override
		public void ActiveDraw(Canvas canvas) {
			// With width 100 and padding 10, the radius is 40 and the centre is (50,50). At level
			// 0.75 the surface sits at y = 80 − 60 + 10 = 30.
			float radius = mViewWidth / 2 - mPadding;
			mCirculX = radius + mPadding;
			mCirculY = radius + mPadding;
			float mlevelY = 2 * radius - 2 * radius * mWaterLevel + mPadding;
			float x_start = mPadding - 2;
			float x_end = mPadding + 2 * radius + 2;

			// The circle mask is built once and rebuilt only after stopAnim recycles it or it is
			// missing.
			if (bmp2 == null || bmp2.isRecycled()) {
				mPath_clip.reset();
				mPath_clip.addCircle(mCirculX, mCirculY, radius, Direction.CCW);
				bmp2 = makeBitmap(mViewWidth, mViewHeight, mPath_clip);
			}
			// A fresh wave bitmap is made every frame and recycled at the end of this method.
			bmp1 = Bitmap.createBitmap(mViewWidth, mViewHeight,
					Bitmap.Config.ARGB_8888);
			Canvas canvasbitmap = new Canvas(bmp1);

			// Wraps the counter before the phase term grows large.
			if (phase >= 8388607) {
				phase = 0;
			}
			phase++;

			mWavePath.reset();
			float x = 0;
			float y = 0;

			boolean isFirst = true;
			// Samples the sine once per pixel across the circle plus 2 px on each side. The path
			// is then closed to the bottom corners so the area below the surface fills.
			for (float i = x_start; i < x_end; i++) {
				y = (float) (mlevelY + mAmplitude * Math.sin(2 * Math.PI
						* mOmega * (phase * radius * waveScale + i) / radius));
				x = i + 1;
				mWavePaint.setAlpha(mAlpha1);
				if (isFirst) {
					mWavePath.moveTo(x, y);
					isFirst = false;
				}
				mWavePath.lineTo(x, y);
			}
			mWavePath.lineTo(mViewWidth, mViewHeight);
			mWavePath.lineTo(0, mViewHeight);
			mWavePath.close();
			canvasbitmap.drawPath(mWavePath, mWavePaint); 

			// 第二波
			mWavePath.reset();
			isFirst = true;
			// The second wave's phase factor is waveScale + mdirtaX, so it moves faster. Where the
			// two translucent fills overlap, the colour looks denser.
			for (float i = mPadding; i < x_end; i++) { 
				y = (float) (mlevelY + mAmplitude
						* Math.sin(2
								* Math.PI
								* mOmega
								* (phase * radius * (waveScale + mdirtaX) + i)
								/ radius));
				x = i + 1;
				mWavePaint.setAlpha(mAlpha1);
				if (isFirst) { 
					mWavePath.moveTo(x, y);
					isFirst = false;
				}
				mWavePath.lineTo(x, y);
			}
			mWavePath.lineTo(mViewWidth, mViewHeight);
			mWavePath.lineTo(0, mViewHeight);
			mWavePath.close();
			canvasbitmap.drawPath(mWavePath, mWavePaint);

			// 控件设置(设置合成模式)
			duffXfermode = new PorterDuffXfermode(Mode.DST_IN);
			Paint paint = new Paint();
			paint.setAntiAlias(false);

			canvas.drawBitmap(bmp1, 0, 0, paint);
			paint.setXfermode(duffXfermode);
			canvas.drawBitmap(bmp2, 0, 0, paint);
			paint.setXfermode(null);
			
			// Truncates, so 0.756 shows as "75%".
			String flowNum = (int) (mWaterLevel * 100) + "%";
			float num = flowPaint.measureText(flowNum);
			float size = flowPaint.getTextSize();
			// Centred horizontally by the measured width; half the text size shifts the baseline
			// down to about the middle.
			canvas.drawText(flowNum, mCirculX - num / 2, mCirculY + size / 2,
					flowPaint);
			canvas.drawCircle(mCirculX, mCirculY, mRingSTROKEWidth + radius,
					mRingPaint);
			recycleBitmap(bmp1);
		}

		@Override
		public void stopAnim() {
			if (mStarted) {
				phase = 0;
				mStarted = false;
			}
			// bmp2 is rebuilt on the next ActiveDraw.
			recycleBitmap(bmp1);
			recycleBitmap(bmp2);
		}

		void recycleBitmap(Bitmap bitmap) {
			if (null != bitmap && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}

		Bitmap makeBitmap(int w, int h, Path path) {
			Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Paint paint1 = new Paint();
			paint1.setAntiAlias(true);
			paint1.setStyle(Style.FILL);
			Canvas canvas = new Canvas(bm);
			canvas.drawPath(path, paint1);
			return bm;
		}

		/**
		 * Returns the third colour regardless of waterLevel; the first two parse results are
		 * discarded.
		 */
		public int getColor(float waterLevel) {
			String color1 = "#e73600";/*红  */
			String color2 = "#ffcc00";// 黄  
			String color3 = "#84be43";// 绿 
			Color.parseColor(color1);
			Color.parseColor(color2);
			return Color.parseColor(color3);
		}

		/**
		 * Upper y of the circle centred at (x,y) with radius R at column mx. It is NaN when mx
		 * lies outside the circle.
		 */
		public float getCircleYmin(float x, float y, float R, float mx) {
			return (float) (-Math.sqrt(R * R - (mx - x) * (mx - x))) + y;
		}

		/**
		 * Lower y at column mx, with the same NaN case.
		 */
		public float getCircleYmax(float x, float y, float R, float mx) {
			return (float) Math.sqrt(R * R - (mx - x) * (mx - x)) + y;
		}

		/**
		 * Right-hand x of the circle at row my.
		 */
		public float getCircleX(float x, float y, float R, float my) {
			return (float) Math.sqrt(R * R - (my - y) * (my - y)) + x;
		}

		/**
		 * Strict comparison, so points exactly on the edge are outside.
		 */
		public boolean isInCircle(float x, float y, float R, float tx, float ty) {
			double ret = Math.sqrt((tx - x) * (tx - x) + (ty - y) * (ty - y));
			return ret < R;
		}

	}

	/**
	 * setViewWidth and setViewHeight must be called before ActiveDraw, which sizes its bitmaps
	 * from them. startAnim and stopAnim bracket attachment.
	 */
	interface IOneClearAnim {
		void ActiveDraw(Canvas canvas);

		void stopAnim();

		void startAnim();

		void setPercent(float percent);

		void setBackgroundNumb(int number);

		void setViewWidth(int mViewWidth);

		void setViewHeight(int mViewHeight);
	}
}
