/*
 * Builds and caches one shared shadow bitmap that is drawn behind launcher icons, along with the
 * padding values that size it. createGlowingOutline is the setup entry: it reads the theme's
 * shadow switch and padding, measures the mask padding from the theme mask bitmap, and then either
 * renders the shadow with getShadow(Context, float) or clears it. resetSize redoes the sizing with
 * the device icon scale, but only while the switch is on. All state lives in static fields, so the
 * getters return whatever the last of these two calls left, which is zero, false or null before
 * either has run.
 */
package com.lenovo.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.lenovo.launcher.activeicon.ActiveIconApps;
import com.lenovo.launcher.customui.Debug;

public class ShadowUtilites {
    /**
     * Padding in pixels added on each side of the icon square. It comes from the theme when
     * positive, otherwise from R.dimen.shadow_length, and resetSize scales it by the icon scale.
     */
    private static int mPadding;
    /**
     * Icon edge in pixels. Together with mPadding it gives the shadow side, mWidth + 2 * mPadding.
     */
    private static int mWidth;
    private static Bitmap mShortcutViewShadow;
    /**
     * Obtained once when the shadow is enabled, and set back to null when createGlowingOutline
     * finds it disabled.
     */
    private static HolographicOutlineHelper mOutlineHelper = null;

    /**
     * True only when the theme supplied a positive padding in the last createGlowingOutline call.
     * resetSize leaves it unchanged.
     */
    private static boolean isThemePadding = false;
    /**
     * Set by updateMaskPadding and read directly by other code.
     */
    public static int mMaskPadding = 0;

    /**
     * Private constructor, because the class holds only static members.
     */
    private ShadowUtilites(){}
    /** Create necessary shadow bitmap of the selected/focused items. 
     * 
     * @param context
     */
    public static void createGlowingOutline(Context context){
        final LauncherAppState app = LauncherAppState.getInstance();

	int isAddShadow = app.getLauncherContext().getIntegerByDefault(R.integer.config_same_shape,
		R.integer.default_config_same_shape);
        mPadding = ActiveIconApps.getFontSizeFromZipPkg(context,R.dimen.config_shadow_padding,
		R.dimen.default_config_shadow_padding);
	// Runs whether or not the shadow is enabled, so mMaskPadding is refreshed on every call.
	updateMaskPadding(context);
        if (mPadding > 0) {
        	isThemePadding = true;
        } else {
        	isThemePadding = false;
        }
        Debug.R5.echo("createGlowingOutline isAddShadow = " + isAddShadow);
        if(isAddShadow!=0){
            if(mOutlineHelper == null){
                mOutlineHelper = HolographicOutlineHelper.obtain(context);
            }
            // A positive theme padding is kept. Otherwise the default dimension replaces the zero
            // or negative value.
            if(!isThemePadding){
                mPadding = context.getResources().getDimensionPixelOffset(R.dimen.shadow_length);
            }
            mWidth = app.getDynamicGrid().getDeviceProfile().iconSizePx;
            mShortcutViewShadow = getShadow(context, 1.0f);
        }else {
            // Only the helper and bitmap are cleared. mPadding keeps the theme value read above,
            // so getPadding may still be nonzero.
            mOutlineHelper = null;
            mShortcutViewShadow = null;
        }
    }
    
    private static void updateMaskPadding(Context context){
	LauncherAppState app = LauncherAppState.getInstance();
	Bitmap bgBitmap = app.getLauncherContext().getMaskThemeBg();
	// Without a usable mask bitmap, a fixed resource dimension is used instead.
	if (bgBitmap == null || bgBitmap.isRecycled()) {
	   mMaskPadding = context.getResources().getDimensionPixelOffset(R.dimen.show_string_maskpadding);
            return;
	}
	int w = bgBitmap.getWidth();
	int tempRgb;
	int rgb = bgBitmap.getPixel(0, 0);
	// walk the anti-diagonal until the colour differs from the top-left pixel
	for(int i = 0; i < Math.min(w, bgBitmap.getHeight()); i++){
	  // The walk starts at the top-right pixel and moves down-left. If (w-1,0) and (w-2,1) match
	  // the top-left pixel but (w-3,2) differs, mMaskPadding becomes 2. If every checked pixel
	  // matches, the field keeps its previous value.
	  tempRgb = bgBitmap.getPixel(w - 1 - i, i);
	  if(rgb != tempRgb){
             mMaskPadding = i;
             return;
	   }
	}

    }
    
    private static Bitmap getShadow(Bitmap bitmap, Context context, float iconScale){
        	if(bitmap == null || bitmap.isRecycled()){
        		return null;
        	}
        	
         	Canvas canvas = new Canvas();
                // The result is a square. With mWidth 48 and mPadding 6 it is 60 by 60.
                Bitmap result = Bitmap.createBitmap(mWidth + (mPadding * 2), mWidth + (mPadding * 2), Bitmap.Config.ARGB_8888);
                if(result == null) {
                        return null;
                } 
	
		canvas.setBitmap(result);
		Paint paint = new Paint();
		// The bitmap is drawn inset by mPadding, so the border stays transparent before the fade
		// is applied.
		canvas.drawBitmap(bitmap, mPadding, mPadding, paint);
		canvas.setBitmap(null);
		
		// The fade changes result in place, and that same bitmap is returned.
		return getFadeInSmallerBitmap(result);
        }
    /** Create necessary shadow bitmap of the selected/focused items. 
     * 
     * @param context current context
     * @return shadow bitmap  the newly create shadow bitmap.
     */
   private static Bitmap getShadow(Context context, float iconScale){
	Canvas canvas = new Canvas();
        Bitmap result = Bitmap.createBitmap(mWidth + (mPadding * 2), mWidth + (mPadding * 2), Bitmap.Config.ARGB_8888);
	canvas.setBitmap(result);
	// A theme-supplied shadow is preferred over the bundled drawable. Either one is stretched to
	// fill the whole square.
	Drawable shadow = LauncherAppState.getInstance().getLauncherContext().getShadowBg();
	if (null==shadow) {
	  shadow = context.getResources().getDrawable(R.drawable.shadow);
	}
	shadow.setBounds(0, 0, mWidth + (mPadding * 2), mWidth + (mPadding * 2));
	shadow.draw(canvas);
	canvas.setBitmap(null);
	return result;
    }
    
    /**
     * Fades the bitmap's alpha in place and returns the same object. Each DST_IN pass keeps the
     * existing pixels and multiplies their alpha by the gradient's alpha, so the three passes
     * stack.
     */
    private static Bitmap getFadeInSmallerBitmap(Bitmap bitmap){
        Canvas bitmapCanvas = new Canvas(bitmap);
        Paint paint = new Paint();

        int h = bitmap.getHeight();
        int w = bitmap.getWidth();

        bitmapCanvas.drawRect(0, h, w, h, paint);



	paint = new Paint();
        // Vertical mask: fully transparent at the top, rising to alpha 0xF0 at the bottom.
        Shader shader = new LinearGradient(0, 0, 0, h,
                new int[] { 0x00FFFFFF, 0xF0FFFFFF }, null,
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        bitmapCanvas.drawRect(0, 0, w, h, paint);

	paint = new Paint();
        // The gradient runs from opaque at x = w/4 to transparent at x = 0. CLAMP keeps everything
        // right of w/4 opaque, so only the left quarter fades; for w = 60 that is x 0 to 15.
        shader = new LinearGradient(w/4.0f, 0, 0, 0,
                new int[] { 0xFFFFFFFF, 0x00FFFFFF }, null,
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	bitmapCanvas.drawRect(0, 0, w, h, paint);


	paint = new Paint();
        // Mirror of the left pass. The right quarter, x 45 to 60 for w = 60, fades out toward the
        // right edge.
        shader = new LinearGradient(w*3.0f/4.0f, 0, w, 0,
                new int[] { 0xFFFFFFFF, 0x00FFFFFF }, null,
                Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        bitmapCanvas.drawRect(0, 0, w, h, paint);

        return bitmap;
    }
    /** Get shortcut(icon) Shadow.
     * 
     * @return
     */
    public static Bitmap getShortcutViewShadow(){
        // Null until createGlowingOutline or resetSize has built a shadow, and null again after
        // the shadow is disabled.
        return mShortcutViewShadow;
    }
    /** Get shortcut(icon) View Padding.
     * 
     * @return
     */
    public static int getPadding(){
	return mPadding;
    }
    
    public static boolean isThemePadding(){
    	return isThemePadding;
    }
    public static void resetSize(Context context){
        final LauncherAppState app = LauncherAppState.getInstance();
        int isAddShadow = app.getLauncherContext().getIntegerByDefault(R.integer.config_same_shape,
		R.integer.default_config_same_shape);
        Debug.R5.echo("createGlowingOutline isAddShadow = " + isAddShadow);
        // When the switch is zero, nothing is cleared here, unlike in createGlowingOutline.
        if(isAddShadow!=0){
            if(mOutlineHelper==null){
                mOutlineHelper = HolographicOutlineHelper.obtain(context);
            }
            // Theme padding is ignored here, and the product is truncated. For example, 10 px
            // times a scale of 0.85 gives 8.
            mPadding =(int)(context.getResources().getDimensionPixelOffset(R.dimen.shadow_length)*app.getDynamicGrid().getDeviceProfile().getIconScale(context));
            mWidth = app.getDynamicGrid().getDeviceProfile().getIconSize(context);
            mShortcutViewShadow = getShadow(context, 1.0f);
        }
    }
}
