package com.lenovo.launcher.menu;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap in Java: a box blur run three times in each direction, which comes close to a
 * gaussian blur of the same radius. Used for the "blur wallpaper" item of the wallpaper panel.
 */
public class Blur {

	private static final int PASSES = 3;

	/**
	 * Returns a blurred copy of the bitmap (the source is left as it is); a radius below 1 gives
	 * an unblurred copy.
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] tmp = new int[w * h];
		for (int pass = 0; pass < PASSES; pass++) {
			boxBlurHorizontal(pixels, tmp, w, h, radius);
			boxBlurVertical(tmp, pixels, w, h, radius);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private static void boxBlurHorizontal(int[] in, int[] out, int w, int h, int r) {
		int div = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int p = in[row + clamp(i, 0, w - 1)];
				a += (p >>> 24);
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				out[row + x] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
				int pOut = in[row + clamp(x - r, 0, w - 1)];
				int pIn = in[row + clamp(x + r + 1, 0, w - 1)];
				a += (pIn >>> 24) - (pOut >>> 24);
				red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static void boxBlurVertical(int[] in, int[] out, int w, int h, int r) {
		int div = 2 * r + 1;
		for (int x = 0; x < w; x++) {
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int p = in[clamp(i, 0, h - 1) * w + x];
				a += (p >>> 24);
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int y = 0; y < h; y++) {
				out[y * w + x] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
				int pOut = in[clamp(y - r, 0, h - 1) * w + x];
				int pIn = in[clamp(y + r + 1, 0, h - 1) * w + x];
				a += (pIn >>> 24) - (pOut >>> 24);
				red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
				g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
				b += (pIn & 0xff) - (pOut & 0xff);
			}
		}
	}

	private static int clamp(int v, int min, int max) {
		return v < min ? min : (v > max ? max : v);
	}
}
