/*
 * Represents a theme shipped as a separate installed package: init opens that package's context,
 * reads its app_name string as the theme name and reads its config_theme_previews string array as
 * preview drawable names. Preview loading and binding reopen the package context on each call and
 * look the named drawable up at a density chosen from the screen. Applying broadcasts the package
 * name to the launcher, and deleting hands the package to the system uninstall screen. init must
 * run before previews are requested, since it fills the portrait preview list.
 */
package com.lenovo.launcher.theme.data;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.lenovo.launcher.customui.SettingsValue;

import java.util.Arrays;

public class ThemeApk extends ThemeLocal {

    private final String TAG = "APKTheme";

    /**
     * Stays -1 until init finds a readable preview array, then becomes 1.
     */
    private int mSupportMode = -1;
    /**
     * Static, so every instance shares it: the first init that loads a preview sets it, and later
     * themes keep that value.
     */
    private static float mPortraitTimes = -1;
    private static float mLandspaceTimes = -1;

    private final String mPkgName;
    public static final String THEME_PACKAGE_CATEGORY = "android.intent.category.THEMESKIN";
    private static final String APK_RSE_THEME_PREVIEWS = "config_theme_previews";
    private static final String APK_RES_APP_NAME = "app_name";

    private static final String APK_RES_TYPE_STR = "string";
    private static final String APK_RES_TYPE_ARR = "array";
    private static final String APK_RES_TYPE_DRAEABLE = "drawable";

    public ThemeApk(String packageName){
        super(packageName);
        this.mPkgName = packageName;
    }

    @Override
    public boolean init(Context context) {
        // A null context, from a package that cannot be found, skips all lookups but the method
        // still returns true; only a missing app_name string makes it fail.
        Context remoteContext = createAPKContext(context);

        if (remoteContext != null) {

            // get theme name
            final int resIdName = remoteContext.getResources().getIdentifier(APK_RES_APP_NAME, APK_RES_TYPE_STR, mPkgName);
            if (resIdName != 0) {
                mName = remoteContext.getString(resIdName);
            } else {
                if(SettingsValue.THEME_LOG_DEBUG)Log.e(TAG, "Can not find default resID");
                return false;
            }

            // get preview images
            final int resIdPreviews = remoteContext.getResources().getIdentifier(APK_RSE_THEME_PREVIEWS, APK_RES_TYPE_ARR, mPkgName);
            if (resIdPreviews != 0) {
                String [] previews = null;
                try {
                    previews = remoteContext.getResources().getStringArray(resIdPreviews);
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }

                if (previews != null) {
                    mPreviewListPort = Arrays.asList(previews);

                    if (mPortraitTimes == -1) {
                        Drawable d = findDrawableByResourceName(previews[0], remoteContext);
                        if (d != null) {
                            // Height divided by width of the first preview; a 720 by 1280 drawable
                            // gives about 1.78.
                            mPortraitTimes = ((float)d.getIntrinsicHeight()) / d.getIntrinsicWidth();
                        }
                    }

                    mSupportMode = 1;
                }
            }
        }

        return true;
    }

    @Override
    public Bitmap getBitmap(Context context, int mode, int position) {

        // Only the portrait list is read, so mode is ignored and position indexes the names loaded
        // by init; a drawable that is not a bitmap gives null.
        Context remoteContext = createAPKContext(context);
        String imageName = mPreviewListPort.get(position);
        Drawable drawable = findDrawableByResourceName(imageName, remoteContext);

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }

        return null;
    }

    @Override
    public Bitmap getBitmap(Context context, int mode, int position, int previewWidth, int previewHeight) {
        // The requested size is ignored and the full drawable bitmap is returned.
        return getBitmap(context, mode, position);
    }

    private Context createAPKContext(Context context) {
        Context remoteContext = null;

        try {
            // A package that is not installed is logged and gives a null context, which the
            // callers treat as having no resources.
            remoteContext = context.createPackageContext(mPkgName,
                    Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        return remoteContext;
    }

    private Drawable findDrawableByResourceName(String name, Context remoteContext) {
        Drawable drawable = null;

        if (remoteContext != null) {
            int resId = 0;
            try {
                // The lookup uses the remote context's package name, so names resolve only inside
                // the theme package.
                resId = remoteContext.getResources().getIdentifier(name,
                        APK_RES_TYPE_DRAEABLE, remoteContext.getPackageName());
                if (resId != 0) {

                    // pick mdpi/hdpi for low densities, otherwise the launcher icon density
                    ActivityManager am = (ActivityManager)remoteContext.getSystemService(Context.ACTIVITY_SERVICE);
                    float density = remoteContext.getResources().getDisplayMetrics().density;
                    int iconDpi;
                    // A density of 1.0 or below picks mdpi (160), one such as 1.5 picks hdpi
                    // (240), and 2.0 or above uses the launcher's large icon density.
                    if (density <= 1) {
                        iconDpi = DisplayMetrics.DENSITY_MEDIUM;
                    } else if (density > 1 && density < 2) {
                        iconDpi = DisplayMetrics.DENSITY_HIGH;
                    } else {
                        iconDpi = am.getLauncherLargeIconDensity();
                    }
                    drawable = remoteContext.getResources().getDrawableForDensity(
                            resId, iconDpi);
                }

            } catch (Resources.NotFoundException e) {
                // Missing resources and running out of memory while decoding are both logged and
                // give a null drawable.
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }

        return drawable;
    }

    @Override
    public void apply(Context context) {
        final Intent changeIntent = new Intent();
        changeIntent.setAction("action_themecenter_themechange_launcher");
        changeIntent.putExtra("theme_packagename", mPkgName);
        changeIntent.putExtra("ThemeIdentity", mIdentity);
        // The launcher learns which package to use through this broadcast; nothing here waits for
        // the change to take effect.
        context.sendBroadcast(changeIntent);
    }
    
    @Override
    public boolean delete(Context context) {
    	Uri packageURI = Uri.parse("package:"+ mPkgName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
        // Only opens the system uninstall screen, so true is returned before the user confirms or
        // cancels.
        context.startActivity(uninstallIntent);
    	return true;
    }

    @Override
    public void bindImageToView(int mode, int position, ImageView view, int previewWidth, int previewHeight) {
        // Decodes on the calling thread, using the view's context to reach the theme package; a
        // null drawable clears the image.
        Context remoteContext = createAPKContext(view.getContext());
        String imageName = mPreviewListPort.get(position);
        Drawable drawable = findDrawableByResourceName(imageName, remoteContext);

        view.setImageDrawable(drawable);
    }

    public int getSupportMode() {
        return mSupportMode;
    }

    public float getPortraitTimes() {
        return mPortraitTimes;
    }

    public float getLandspaceTimes() {
        return mLandspaceTimes;
    }
}
