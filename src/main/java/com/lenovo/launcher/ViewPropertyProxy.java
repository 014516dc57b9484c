/*
 * Applies one animation property value to a View. It first tries the hidden setValue(int, float)
 * on the View's ViewPropertyAnimator, reached by reflection, and otherwise uses the View's own
 * setters. The constructor looks that method up once on the animator's class and caches it. Each
 * setValue call then invokes it on the object returned by target.animate() at that moment. Any
 * failure, including a null cached method after a failed lookup, drops through to setValueByView.
 */
package com.lenovo.launcher;

import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

public class ViewPropertyProxy {
    private static final String TAG = "ViewPropertyProxy";
    
    private View mTarget;
    private Class mClazz;
    private Method mSetValueMethod;
    
    public ViewPropertyProxy(View target) {
        mTarget = target;
        // Only the runtime class is kept, and getDeclaredMethod searches that class alone, not its
        // superclasses, so setValue must be declared directly on it.
        mClazz = target.animate().getClass();
        
        // ViewPropertyAnimator.setValue is hidden, so it is reached through reflection
        try {
            mSetValueMethod = mClazz.getDeclaredMethod("setValue", new Class[]{int.class, float.class});
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getDeclaredMethod error:" + e.getMessage());
        }
        if (mSetValueMethod != null) {
            // Lets invoke reach the method even if it is not public; when the lookup failed the
            // field stays null and this step is skipped.
            mSetValueMethod.setAccessible(true);
        }
    }
    
    /**
     * Single-bit ids passed unchanged as the first argument of the reflected method; the fallback
     * switch maps each one to the matching View setter.
     */
    public static final int NONE          = 0x0000000;
    public static final int TRANSLATION_X = 0x0000001;
    public static final int TRANSLATION_Y = 0x0000002;
    public static final int SCALE_X       = 0x0000004;
    public static final int SCALE_Y       = 0x0000008;
    public static final int ROTATION      = 0x0000010;
    public static final int ROTATION_X    = 0x0000020;
    public static final int ROTATION_Y    = 0x0000040;
    public static final int X             = 0x0000080;
    public static final int Y             = 0x0000100;
    public static final int ALPHA         = 0x0000200;
    
    public void setValue(int propertyNameId, float value) {
        try {
            // The Exception catch covers both the NullPointerException from a failed lookup and
            // any InvocationTargetException thrown inside the call.
            mSetValueMethod.invoke(mTarget.animate(), new Object[]{propertyNameId, value});
        } catch (Exception e) {
            Log.e(TAG, "call setValue error:" + e.getMessage());
            setValueByView(propertyNameId, value);
        }
    }
    
    private void setValueByView(int propertyNameId, float value) {
        // Only exact single values match: SCALE_X (0x04) calls setScaleX, while NONE or a
        // combination such as SCALE_X | SCALE_Y (0x0C) matches no case and changes nothing.
        switch (propertyNameId) {
            case TRANSLATION_X:
                mTarget.setTranslationX(value);
                break;
            case TRANSLATION_Y:
                mTarget.setTranslationY(value);
                break;
            case SCALE_X:
                mTarget.setScaleX(value);
                break;
            case SCALE_Y:
                mTarget.setScaleY(value);
                break;
            case ROTATION:
                mTarget.setRotation(value);
                break;
            case ROTATION_X:
                mTarget.setRotationX(value);
                break;
            case ROTATION_Y:
                mTarget.setRotationY(value);
                break;
            case X:
                mTarget.setX(value);
                break;
            case Y:
                mTarget.setY(value);
                break;
            case ALPHA:
                mTarget.setAlpha(value);
                break;
        }
    }
}
