/*
 * Quadratic easing curve for Android animations, picked by a mode byte: ease-in, ease-out, or
 * ease-in-out. Every mode maps 0 to 0 and 1 to 1.
 */
package com.lenovo.launcher.interpolator;

import android.view.animation.Interpolator;

public  class QuadInterpolator  implements Interpolator {

    public static final byte IN     =   0x00;
    public static final byte OUT    =   0x01;
    public static final byte INOUT  =   0x02;
    
    byte _mode = 0x00;

    public QuadInterpolator(byte mode) {
        // Only the modes 0, 1 and 2 are accepted; any other byte throws IllegalArgumentException.
        if (mode <= -1 || mode >= 3) {
            throw new IllegalArgumentException(
                    "The mode must be 0, 1 or 2. See the doc");
        }
        _mode = mode;
    }
    
    @Override
    public float getInterpolation(float input) {
        return   getFloatValue(input);
    }
    private float getFloatValue(float input){
        switch (_mode) {
            case 0x00 :
                input *= input;
                break;
            case 0x01 :
                // Ease-out is -t(t-2); for example, 0.5 gives -0.5 × -1.5 = 0.75.
                input =- input *(input-2);
                break;
            case 0x02 :
                // The input is doubled. The first half then eases in, so 0.25 gives 0.5 × 0.5² =
                // 0.125. The second half eases out, so 0.75 gives 1.5, then 0.5, then -0.5 × (-1.5
                // × 0.5 - 1) = 0.875.
                input *= 2;
                if (input < 1) {
                    input = 0.5F * input * input;
                } else {
                    --input;
                    input = -0.5F * ((input - 2) * (input) - 1);
                }
                break;
        }
        return input;
    }

}
