/*
 * Static helpers that invert a bitmap's colors, judge whether a bitmap is mostly white or mostly
 * transparent by sampling its pixels, test single colors for near-white or near-black, and write a
 * bitmap to a PNG file. The white tests use the same rule for a bitmap's pixels and for a single
 * color: each RGB channel above 235. A process-wide atomic flag records whether colors need
 * updating, and the callback interface lets a caller supply a new text color, bitmap or drawable
 * in place of an old one. None of the helpers share state apart from that flag.
 */
package com.lenovo.laweather.widget.theme_script1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class AutoColorHelper {
	
	public interface UpdateColorCallback {
		int  updateTextColor (int oldColor);
		
		Bitmap 		  updateBitmap (Bitmap oldBitmap);
		
		BitmapDrawable updateDrawable (BitmapDrawable oldDrawable);
	}
	
    /**
     * Returns a new mutable ARGB_8888 copy in which each RGB channel becomes 255 minus its value
     * and alpha is kept; bmSrc itself is not changed. For example, a pixel (r 200, g 30, b 0,
     * alpha 128) becomes (55, 225, 255, alpha 128).
     */
    public static Bitmap convertToNegative (Bitmap bmSrc) { 
    	// Convert to negative: 255-r, 255-g, 255-b    	
    	ColorMatrix cMatrix = new ColorMatrix();
    	cMatrix.set(new float[] { -1, 0, 0, 0, 255, 
    							0, -1, 0, 0, 255, 
    							0, 0, -1, 0, 255, 
    							0, 0, 0, 1, 0 }); 
        
        // Create ColorMatrix filter  
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cMatrix); 
        
        // Create target bitmap 
        Bitmap bmDest = bmSrc.copy(Bitmap.Config.ARGB_8888, true);        
        
        // Apply color filter  
        Paint paint = new Paint(); 
        paint.setColorFilter(colorFilter); 
        
        // Draw with paint 
        Canvas canvas = new Canvas(bmDest); 
        // The copy already holds the source pixels, so it is cleared first; otherwise the filtered
        // source would be drawn over the originals and blended with them wherever alpha is
        // partial.
        bmDest.eraseColor(Color.TRANSPARENT);
        canvas.drawBitmap(bmSrc, 0, 0, paint); 
                
        return bmDest; 
    }
    
    /**
     * Starts false and is only read or written through the two accessors below; AtomicBoolean lets
     * different threads set and read it without extra locking.
     */
    private static final AtomicBoolean NEED_UPDATE_COLOR = new AtomicBoolean(false);
    public static void setNeedUpdateColor (boolean need) {
    	NEED_UPDATE_COLOR.set(need);
    }
    
    public static boolean isNeedUpdateColor () {
    	return NEED_UPDATE_COLOR.get();
    }
    
    public static boolean isBitmapWhite (BitmapDrawable drawable) {
    	if (drawable == null)
    		return false;
    	else {
    		return isBitmapWhite(drawable.getBitmap());
    	}
    }
    
    /**
     * Scales the bitmap to 15 pixels wide, keeping the aspect ratio, and counts each sample as
     * white or non-white. A 300x100 bitmap gives 15x5, so 75 samples. Pixels equal to 0 or with
     * alpha below 55 are counted in neither group, so a fully clear bitmap returns false.
     */
    public static boolean isBitmapWhite (Bitmap bitmap) {
    	if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() < 1 || bitmap.getHeight() < 1)
    		return false;
    	
    	int maxSample = 15;
    	int desiredWidth  = maxSample;
    	// keep at least one row for very wide bitmaps
    	int desiredHeight = Math.max(1, (int)(maxSample / (float)bitmap.getWidth() * bitmap.getHeight()));
    	
    	Bitmap newBitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(newBitmap);
    	canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(0, 0, newBitmap.getWidth(), newBitmap.getHeight()), new Paint());
    	int whiteCount = 0;
    	int nonWhiteCount = 0;
    	
    	for (int i = 0; i < newBitmap.getWidth(); ++ i) {
    		for (int j = 0; j < newBitmap.getHeight(); ++ j) {
    			int pixel = newBitmap.getPixel(i, j);
    			if (pixel != 0x00000000) {
    				if (Color.alpha(pixel) >= 55) {
		    			if (Color.red(pixel) > 235 && Color.green(pixel) > 235 && Color.blue(pixel) > 235) {
		    				++ whiteCount;
		    			} else {
		    				++ nonWhiteCount;
		    			}
    				}
    			}
    		}
    	}
    	
    	// White must exceed non-white by more than half: 40 white against 26 non-white gives 40 >
    	// 39, so true, but 39 against 26 is false, and 0 against 0 is false.
    	boolean result = whiteCount > nonWhiteCount * 1.5f;
    	
    	Log.d("", "Robin isBitmapWhite is " + result);
    	
    	return result;
    }
    
    /**
     * Samples about a 10x10 grid. A 250x40 bitmap steps 25 columns and 4 rows for 100 samples; any
     * side under 20 pixels steps by 1, so every pixel along it is read. The answer depends on an
     * absolute count, not a share: more than 20 non-zero samples means not transparent.
     */
    public static boolean isBitmapTransparent (Bitmap bitmap) {
    	boolean result = true;
    	
    	if (bitmap.getWidth() < 1 || bitmap.getHeight() < 1)
    		return result;
    	
    	Log.d("", "Robin - isBitmapTransparent - bitmap width=" + bitmap.getWidth() + "|height=" + bitmap.getHeight());
    	
    	int maxSample = 10;
    	int widthInterval  = bitmap.getWidth() / maxSample;
    	int heightInterval = bitmap.getHeight() / maxSample;
    	
    	int notTransparentCount = 0;
    	
    	// sample pixels
    	for (int i = 0; i < bitmap.getWidth(); i += (widthInterval  > 1 ? widthInterval : 1)) {
    		for (int j = 0; j < bitmap.getHeight(); j += (heightInterval > 1 ? heightInterval : 1)) {
    			int pixel = bitmap.getPixel(i, j);
    			// Only the exact value 0 counts as transparent; a pixel with alpha 0 but any color
    			// bits set counts as visible.
    			if (pixel != 0x00000000) {
    				++ notTransparentCount;
    			}
    		}
    	}
    	
    	if (notTransparentCount > 20) {
    		result = false;
    	}
    	
    	Log.d("", "Robin isBitmapTransparent is " + result);
    	
    	return result;
    }
    
    /**
     * Creates missing parent directories, replaces any existing file and writes lossless PNG,
     * where the quality of 100 has no effect. Any failure while preparing or writing is rethrown
     * as a RuntimeException; the stream is still closed in finally, and errors on close are
     * ignored.
     */
    public static void saveBitmap (Bitmap bitmap, File filePath) {
    	FileOutputStream fos = null;
    	try {
    		File parent = filePath.getParentFile();
    		if (parent != null && !parent.exists())
    			parent.mkdirs();
    		if (filePath.exists())
    			filePath.delete();
    		filePath.createNewFile();
    		
    		fos = new FileOutputStream(filePath);
    		if (fos != null) {
    			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
    			fos.flush();
    		}
    	} catch (Exception e) {
    		throw new RuntimeException(e);
    	} finally {
    		if (fos != null) {
    			try {
    				fos.close();
    			} catch (IOException e) {
    				// NOP
    			}
    		}
    	}
    }
    
	/**
	 * Alpha is ignored; the test is strict, so 0xFFF0F0F0 (240 per channel) is white but
	 * 0xFFEBEBEB (235) is not.
	 */
	public static boolean isColorWhite(int color) {
		boolean result = false;

		if (Color.red(color) > 235 && Color.green(color) > 235
				&& Color.blue(color) > 235) {
			result = true;
		}

		Log.d("", "Robin - isColorWhite - red=" + Color.red(color)
				+ "|green=" + Color.green(color) + "|blue=" + Color.blue(color));

		return result;
	}
	
	/**
	 * Alpha is ignored; each RGB channel must be below 20, so 0xFF131313 (19) is black while
	 * 0xFF141414 (20) is not.
	 */
	public static boolean isColorBlack(int color) {
		boolean result = false;

		if (Color.red(color) < 20 && Color.green(color) < 20
				&& Color.blue(color) < 20) {
			result = true;
		}

		Log.d("", "Robin - isColorBlack - red=" + Color.red(color)
				+ "|green=" + Color.green(color) + "|blue=" + Color.blue(color));

		return result;
	}
}
