/*
 * Draws a text label centred on a background drawable into a new bitmap, scaled by the grid's row
 * count. Three helpers each return a new TipPoint offset from a cell position and clamped to zero
 * or above. The label method returns null for a null or empty string. The helpers share no mutable
 * state.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class TipsUtilities {
    private static final boolean mDebug = false;

    /**
     * Mutable coordinate pair returned by each position helper below.
     */
    public static class TipPoint {
        public int x;
        public int y;
    }

    private TipsUtilities() {
    }

    /**
     * create bitmap with string for Shortcut
     */
    public static Bitmap getTipDrawable(String strTip, Context context) {
        Bitmap tipBg = null;
        if (null != strTip && !strTip.isEmpty()) {
            StringBuffer print = new StringBuffer();
            print.append(strTip);

            // scale relative to a five-row grid
            LauncherAppState app = LauncherAppState.getInstance();
            // A four-row grid gives a scale of 1.25 and a six-row grid gives about 0.83; a scale
            // below 1 selects the row-variant background below.
            float scale = 5.0f / app.getDynamicGrid()
                    .getDeviceProfile().numRows;

            int textSize = context.getResources().getDimensionPixelOffset(
                    R.dimen.show_string_size);
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setTextSize(textSize * scale);
            p.setAntiAlias(true);
            p.setTextAlign(Paint.Align.CENTER);

            Paint.FontMetrics fm = new Paint.FontMetrics();
            p.getFontMetrics(fm);
            float textWidth = p.measureText(print.toString());
            // Full line height from the font's top to bottom extents, used to centre the text
            // vertically.
            float textHeight = fm.bottom - fm.top;
            Drawable d;
            if (scale < 1.0f) {
                d = context.getResources().getDrawable(
                        R.drawable.notify_background_row);
            } else {
                d = context.getResources().getDrawable(
                        R.drawable.notify_background);
            }
            Rect padding = new Rect();
            d.getPadding(padding);

            int tipWidth = padding.left + (int) textWidth + padding.right;
            int tipHeight = (int) (context.getResources()
                    .getDimensionPixelOffset(R.dimen.show_string_height) * scale);
            // Short labels such as one character are widened to at least the height, so the bitmap
            // is never narrower than it is tall.
            if(tipWidth < tipHeight){
                tipWidth = tipHeight;
            }

            float textX = tipWidth / 2.0f;
            // Centres the font box in the bitmap height, then subtracts fm.bottom to move from the
            // box's bottom edge up to the text baseline.
            float textY = tipHeight - (tipHeight - textHeight) / 2 - fm.bottom;

            tipBg = Bitmap.createBitmap(tipWidth, tipHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas();
            c.setBitmap(tipBg);
            d.setBounds(0, 0, tipWidth, tipHeight);
            d.draw(c);
            c.drawText(print.toString(), textX, textY, p);
            // Releases the canvas's reference to the finished bitmap.
            c.setBitmap(null);
        }
        return tipBg;
    }

    public static TipPoint getTipDrawablePaddingParent(int cellX, int cellY,
                                                   Context ctx) {
        TipPoint p = new TipPoint();
        p.x = (ShadowUtilites.mMaskPadding + cellX);
        p.y = (ShadowUtilites.mMaskPadding + cellY);
        // A negative coordinate is clamped to zero; the same clamping is applied in both helpers
        // that follow.
        if (p.x < 0) {
            p.x = 0;
        }
        if (p.y < 0) {
            p.y = 0;
        }
        return p;
    }

    public static TipPoint getDelDrawablePaddingParent(int cellX, int cellY,
                                                   Context ctx) {
        TipPoint p = new TipPoint();
        int extHeight = ctx.getResources().getDimensionPixelOffset(
                R.dimen.show_string_ext_height);
        int extWith = ctx.getResources().getDimensionPixelOffset(
                R.dimen.show_string_height) / 2;
        // The x offset is half the tip height dimension and the y offset is a separate
        // extra-height dimension.
        p.x = (cellX - extWith);
        p.y = (cellY - extHeight);
        if (p.x < 0) {
            p.x = 0;
        }
        if (p.y < 0) {
            p.y = 0;
        }
        return p;
    }

    public static TipPoint getGameTipDrawablePaddingParent(int cellX, int cellY,
                                                          Context ctx){
        TipPoint p = new TipPoint();
        int extWith = ctx.getResources().getDimensionPixelOffset(
                R.dimen.show_game_string_ext_height);
        p.x = (cellX - extWith);
        // One extension value is subtracted from both axes.
        p.y = (cellY - extWith);
        if (p.x < 0){
            p.x = 0;
        }
        if (p.y < 0){
            p.y = 0;
        }
        return p;
    }
}
