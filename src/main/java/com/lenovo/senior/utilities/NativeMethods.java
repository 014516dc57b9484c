package com.lenovo.senior.utilities;

import android.graphics.Bitmap;

/**
 * Wrapper class of native code
 */
public class NativeMethods {

    /**
     * fast blur algorithm, to blur a bitmap.
     * 
     * @param bitmap_in
     * @param bitmap_out
     * @param width
     * @param height
     * @param radius
     *            blur radius
     */
    public native static void fastBlur(Bitmap bitmap_in, Bitmap bitmap_out,
            int width, int height, int radius);

    /**
     * algorithm to blur a bitmap pixel array
     * 
     * @param input_array
     * @param output_array
     * @param width
     * @param height
     * @param radius
     */
    public native static void nBlur(int[] input_array, int[] output_array,
            int width, int height, int radius);
    
    /**
     * A stack box blur algorithm.
     * 
     * @param input_array
     * @param width
     * @param height
     * @param radius
     */
    public native static void stackBoxBlur(int[] input_array,
            int width, int height, int radius);    
}
