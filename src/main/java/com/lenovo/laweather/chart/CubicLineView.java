package com.lenovo.laweather.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lenovo.laweather.R;
import com.lenovo.laweather.widget.WeatherChartInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws the daily maximum and minimum temperatures as two smooth filled areas across five fixed
 * columns, with a point bitmap on each day's value.
 */
public class CubicLineView extends View {

    private boolean debug_e = true;
    private Context mContext;

    // mHotPoint/mColdPoint denotes the bitmap of hot(maximum) temperate point/
    // cold(minimum) temperate point
    private static Bitmap mHotPoint;
    private static Bitmap mColdPoint;

    // hotPointRadius/coldPointRadius denotes half of the hot point/ cold point
    // bitmap's width,
    // they are used to offset hot point / cold pint's x&y axis partly which are
    // used to draw points on chart
    private float hotPointRadius;
    private float coldPointRadius;

    private Paint mPaint;

    /**
     * list used to store the days' weather data shown in the chart
     */
    private List<WeatherChartInfo> mWeatherInfoList = new ArrayList<WeatherChartInfo>();

    // chart max/min used to store the maximal and minimal temperature in all
    // days
    private double mChartMax = -100;
    /**
     * Sentinels reset by initChart() before every scan, so any day with a maximum above -100 or a
     * minimum below 100 replaces them.
     */
    private double mChartMin = 100;

    // the float array used to store the absolutely coordinates in view of hot
    // points
    private float[] maxPoints = new float[10];
    // the float array used to store the absolutely coordinates in view of cold
    // points
    private float[] minPoints = new float[10];

    // start/end max/min points used to store the first point and last point in
    // chart
    private float[] startMaxPoints = new float[2];
    /**
     * The end points sit at the right edge, at the same heights as the start points, so both
     * curves run flat off the chart.
     */
    private float[] endMaxPoints = new float[2];
    private float[] startMinPoints = new float[2];
    private float[] endMinPoints = new float[2];

    // to calculate position value in onDraw()
    // boolean denotes whether need to re-init value or not, true means need,
    // else is not
    private boolean mIsNeedReinit = true;

    /**
     * the lock object.
     */
    private final Object _lock = new Object();

    /**
     * XML constructor: the chart stays empty until setWeatherChartInfo() is called, and onDraw()
     * then shows placeholder days.
     */
    public CubicLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        init();

    }

    /**
     * constructor
     * 
     * @param context
     */
    public CubicLineView(Context context, List<WeatherChartInfo> list) {
        super(context);

        mContext = context;
        init();
        // Called after init() so the bitmaps and paint already exist when the first invalidate()
        // triggers a draw.
        setWeatherChartInfo(list);
    }

    public CubicLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init value and other items
     */
    private void init() {
        setBackgroundColor(getResources().getColor(android.R.color.transparent));
        // These fields are static, so each new view decodes the bitmaps again and replaces the
        // ones shared with every other instance.
        mHotPoint = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_point_yellow);
        mColdPoint = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_point_white);

        // Half the width, used for both x and y when centring the bitmap, so it is centred only if
        // the bitmap is as tall as it is wide.
        hotPointRadius = (float) ((double) mHotPoint.getWidth() / 2);
        coldPointRadius = (float) ((double) mColdPoint.getWidth() / 2);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
    }

    /**
     * store the given weather data in the local list
     * 
     * @param list weather data to show
     */
    public final void setWeatherChartInfo(List<WeatherChartInfo> list) {
        // Shares the lock with onDraw(). The list's elements are copied in, so later changes to
        // the caller's list are not seen. A null list throws from addAll() after clear() has
        // already emptied the chart.
        synchronized (_lock) {
            mWeatherInfoList.clear();
            mWeatherInfoList.addAll(list);
            // Makes the next onDraw() recompute the extremes and coordinates for the new data.
            mIsNeedReinit = true;
            invalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        synchronized (_lock) {
            mIsNeedReinit = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        synchronized (_lock) {
            // With no data, five placeholder days (max 20, min 10) are stored in the list itself,
            // so they stay until new data is set.
            if (mWeatherInfoList == null || mWeatherInfoList.size() == 0) {
                if (mWeatherInfoList == null) {
                    mWeatherInfoList = new ArrayList<WeatherChartInfo>();
                }
                mWeatherInfoList.add(new WeatherChartInfo(1, 20, 10));
                mWeatherInfoList.add(new WeatherChartInfo(2, 20, 10));
                mWeatherInfoList.add(new WeatherChartInfo(3, 20, 10));
                mWeatherInfoList.add(new WeatherChartInfo(4, 20, 10));
                mWeatherInfoList.add(new WeatherChartInfo(5, 20, 10));
            }

            int width = getWidth();
            int height = getHeight();

            // Coordinates are computed after new data or a resize, using the view size at that draw.
            if (mIsNeedReinit) {
                mIsNeedReinit = false;
                initChart();
                initPoints(width, height);
                initStartEndPoints(width, height);
            }

            // Walks each list item once. Keying by getIndex() means a duplicate index keeps only
            // the last item.
            final int size = mWeatherInfoList.size() * 2;
            Map<Integer, WeatherChartInfo> map = new HashMap<Integer, WeatherChartInfo>();
            for (int i = 0; i < size; i = i + 2) {
                WeatherChartInfo info = mWeatherInfoList.get(i / 2);
                map.put(info.getIndex(), info);
            }

            // draw max area;
            Paint paintArea = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintArea.setColor(getResources().getColor(R.color.area_cubicline_max_new));
            // Overrides the colour's own alpha: 38/255 is about 15% opacity.
            paintArea.setAlpha(38);
            Path areaPath = new Path();
            final float strokeLine = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, mContext.getResources()
                    .getDisplayMetrics());
            paintArea.setStrokeWidth(strokeLine);
            paintArea.setStyle(Paint.Style.FILL_AND_STROKE);
            // Each area starts at the bottom-left corner. A quadTo whose control point equals its
            // start is a straight line up to the start point.
            areaPath.moveTo(0, height);
            areaPath.quadTo(0, height, startMaxPoints[0], startMaxPoints[1]);

            // draw min area;
            Paint paintArea2 = new Paint(Paint.ANTI_ALIAS_FLAG);
            paintArea2.setColor(getResources().getColor(R.color.area_cubicline_min_new));
            paintArea2.setAlpha(38);
            Path areaPath2 = new Path();
            paintArea2.setStrokeWidth(strokeLine);
            paintArea2.setStyle(Paint.Style.FILL);
            areaPath2.moveTo(0, height);
            areaPath2.quadTo(0, height, startMinPoints[0], startMinPoints[1]);
            // missing counts the slots among 1..5 that have no data so far.
            int missing = 0;
            // prev is the latest slot with data before i; last is the final slot with data.
            int prev = -1;
            int last = -1;
            for (int j = 0; j < 5; j++) {
                if (map.containsKey(j + 1)) {
                    last = j;
                }
            }
            for (int i = 0; i < 5; i++) {
                if (!map.containsKey(i + 1)) {
                    missing++;
                } else {
                    // Taken only when at least one earlier slot has data. The curve then continues
                    // from the point in the previous slot with data. Both control points use the
                    // mid x, with each end's y, so the curve is flat at every point.
                    if (i >= missing + 1) {
                        float x = maxPoints[i * 2];
                        float prevX = maxPoints[2 * prev];
                        float prevY = maxPoints[2 * prev + 1];
                        float y = maxPoints[2 * i + 1];
                        areaPath.cubicTo((x + prevX) / 2, prevY, (x + prevX) / 2, y, x, y);
                    } else {
                        final float middleX = (startMaxPoints[0] + maxPoints[2 * i]) / 2;
                        areaPath.cubicTo(middleX, startMaxPoints[1], middleX, maxPoints[2 * i + 1], maxPoints[2 * i],
                                maxPoints[2 * i + 1]);
                    }

                    // The area closes through the end point to the bottom-right corner only in
                    // the last slot with data.
                    if (i == last) {

                        final float x = maxPoints[2 * i];
                        final float y = maxPoints[2 * i + 1];

                        areaPath.cubicTo((x + endMaxPoints[0]) / 2, y, (x + endMaxPoints[0]) / 2,
                                endMaxPoints[1], endMaxPoints[0], endMaxPoints[1]);

                        areaPath.quadTo(endMaxPoints[0], endMaxPoints[1], width, height);
                    }

                    if (i >= missing + 1) {
                        final float prevX = minPoints[2 * prev];
                        final float prevY = minPoints[2 * prev + 1];
                        final float x = minPoints[2 * i];
                        final float y = minPoints[2 * i + 1];
                        areaPath2.cubicTo((prevX + x) / 2, prevY, (prevX + x) / 2, y, x, y);

                    } else {
                        final float middleX = (startMinPoints[0] + minPoints[2 * i]) / 2;
                        areaPath2.cubicTo(middleX, startMinPoints[1], middleX, minPoints[2 * i + 1], minPoints[2 * i],
                                minPoints[2 * i + 1]);
                    }

                    if (i == last) {
                        final float x = minPoints[2 * i];
                        final float y = minPoints[2 * i + 1];

                        areaPath2.cubicTo((x + endMinPoints[0]) / 2, y, (x + endMinPoints[0]) / 2,
                                endMinPoints[1], endMinPoints[0], endMinPoints[1]);

                        areaPath2.quadTo(endMinPoints[0], endMinPoints[1], width, height);
                    }
                    prev = i;

                }
            }

            // The minimum area is drawn second, so it covers the maximum area where they overlap.
            canvas.drawPath(areaPath, paintArea);
            canvas.drawPath(areaPath2, paintArea2);

            // Bitmaps are drawn after both areas so they sit on top. Each is shifted by half its
            // width to centre it on its point.
            for (int i = 0; i < 5; i++) {
                if (map.containsKey(i + 1)) {
                    canvas.drawBitmap(mHotPoint, maxPoints[2 * i] - hotPointRadius, maxPoints[2 * i + 1]
                            - hotPointRadius, mPaint);
                    canvas.drawBitmap(mColdPoint, minPoints[2 * i] - coldPointRadius, minPoints[2 * i + 1]
                            - coldPointRadius, mPaint);
                }
            }
        }
    }

    /**
     * init points
     */
    private void initPoints(int width, int height) {

        if (mWeatherInfoList != null) {

            // Points are laid out above a reserved bottom strip.
            final int offset = getResources().getDimensionPixelOffset(R.dimen.cubic_line_view_bottom_space);
            height -= offset;

            final int size = mWeatherInfoList.size();
            for (int i = 0; i < size; i++) {
                WeatherChartInfo info = mWeatherInfoList.get(i);
                double max = info.getTempMax();
                double min = info.getTempMin();
                int index = info.getIndex();
                // 20% of the temperature range is used as padding: one increment above the top,
                // 1.2 increments below the bottom. With the placeholders (max 20, min 10):
                // increment 2, denominator 14.4, maxY = 2/14.4 ≈ 0.14 of the height, minY =
                // 12/14.4 ≈ 0.83. If every value is equal, both the numerator and the denominator
                // are 0 and the coordinates are NaN.
                double chartIncrement = (mChartMax - mChartMin) * 0.2;
                double maxY = (mChartMax - max + chartIncrement) / (mChartMax - mChartMin + 2.2 * chartIncrement) * 1.0f
                        * height;
                double minY = (mChartMax - min + chartIncrement) / (mChartMax - mChartMin + 2.2 * chartIncrement) * 1.0f
                        * height;
                // Centres of five equal columns: index 1 gives 0.1 of the width, index 5 gives
                // 0.9.
                double x = (index * 2 - 1) / 10.0 * width;

                // Stored by index-1, not list position. The arrays hold five (x, y) pairs, so an
                // index outside 1..5 throws.
                maxPoints[(index - 1) * 2] = (float) x;
                maxPoints[(index - 1) * 2 + 1] = (float) maxY;
                minPoints[(index - 1) * 2] = (float) x;
                minPoints[(index - 1) * 2 + 1] = (float) minY;

            }
        }

    }

    /**
     * init start end points, for those parts not in 5-day chart
     */
    private void initStartEndPoints(int width, int height) {
        final int offset = getResources().getDimensionPixelOffset(R.dimen.cubic_line_view_bottom_space);
        height -= offset;
        startMaxPoints[0] = 0;
        // Height here excludes the bottom strip. The max curve enters at one third of it and the
        // min curve at two thirds.
        startMaxPoints[1] = height * 0.33333333f;
        endMaxPoints[0] = width;
        endMaxPoints[1] = startMaxPoints[1];
        startMinPoints[0] = 0;
        startMinPoints[1] = height * 0.66666667f;
        endMinPoints[0] = width;
        endMinPoints[1] = startMinPoints[1];
    }

    /**
     * init chart value
     */
    private void initChart() {
        // Reset first so extremes from earlier data never carry over.
        mChartMax = -100;
        mChartMin = 100;

        final int size = mWeatherInfoList.size();
        for (int i = 0; i < size; i++) {
            WeatherChartInfo info = mWeatherInfoList.get(i);
            double tempMax = info.getTempMax();
            if (mChartMax < tempMax) {
                mChartMax = tempMax;
            }
            double tempMin = info.getTempMin();
            if (mChartMin > tempMin) {
                mChartMin = tempMin;
            }
        }
    }
}
