/*
 * Loads theme resources for launcher active icons from a theme unpacked under the app's files
 * directory in themefolder/res. Colors and font sizes fall back to the app's own resources when no
 * theme is in use, the XML file is missing or the value is empty. Image lookups return null and
 * leave the fallback to the caller. A resource id becomes a key into the theme XML through its
 * entry name, taken from getResNameByResId.
 */
package com.lenovo.launcher.activeicon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.lenovo.launcher.XmlPareserUtil;
import com.lenovo.launcher.customui.SettingsValue;

import java.io.File;

public class ActiveIconApps {
	public static final String PACKAGE_ONECLEAR = "com.lenovo.launcher";
	public static final String CLASS_ONECLEAR = "com.lenovo.launcher.activeicon.OneClearActivity";
	public static final String[] CLOCK_APP = {
		"com.android.deskclock",
		"com.google.android.deskclock",
		"com.lenovo.deskclock",
		"com.sec.android.app.clockpackage"
	};
	public static final String[] CALENDAR_APP = {
		"com.android.calendar",
		"com.google.android.calendar",
		"com.lenovo.android.calendar",
		"com.lenovo.calendar"
	};
	public static final String[] ACTIVE_ICON_APPS = {
		"com.android.deskclock",
		"com.google.android.deskclock",
		"com.lenovo.deskclock",
		"com.sec.android.app.clockpackage",
		"com.android.calendar",
		"com.google.android.calendar",
		"com.lenovo.calendar"
	};
	
	public static final String DRAWABLE_NODPI = "drawable-nodpi";
	public static final String DRAWABLE_XXHDPI = "drawable-xxhdpi";
	public static final String DRAWABLE_XHDPI = "drawable-xhdpi";
	public static final String DRAWABLE_HDPI = "drawable-hdpi";
	/**
	 * Builds <filesDir>/themefolder/res/<drawablepath>/<editName>.png, for example
	 * .../themefolder/res/drawable-hdpi/active_calendar_fg.png.
	 */
	public static String getZipThemeImagePath(Context context,
			String drawablepath, String editName) {
		return context.getApplicationContext().getFilesDir() + "/" + themefolder
				+ "/" + res + "/" + drawablepath + "/" + editName + ".png";
	}
	/**
	 * Returns null when the file is absent or cannot be decoded. Any exception is logged and also
	 * yields null.
	 */
	public static Bitmap loadZipThemeImage(Context context, String relative_path,
			String imageName)
	{
		Bitmap image = null;
		String destFile = getZipThemeImagePath(context, relative_path, imageName);
		try{
			File file = new File(destFile);
			if (file.exists()) {
				image = BitmapFactory.decodeFile(destFile);
			}
		} catch(Exception e){
			Log.e("","Load drawable "+imageName+" from nodpi ...Failed!");
		}
		return image;
	}
	static final String themefolder = "themefolder";
	static final String res = "res";
	/**
	 * Tries the density folders in the order nodpi, xxhdpi, xhdpi, hdpi and returns the first
	 * image that decodes, or null if none does.
	 */
	public static Bitmap loadZipThemeImage(Context context, String image_name)
	{
		Bitmap image = null;
		try{
			image = loadZipThemeImage(context, DRAWABLE_NODPI, image_name);
			if(image == null){
				String lenweatherImage = image_name;
				image = loadZipThemeImage(context, DRAWABLE_XXHDPI, lenweatherImage);
				if(image == null){
					image = loadZipThemeImage(context, DRAWABLE_XHDPI, lenweatherImage);
				}
				if(image == null){
					image = loadZipThemeImage(context, DRAWABLE_HDPI, lenweatherImage);
				}
				if(image == null){
					image = loadZipThemeImage(context, DRAWABLE_NODPI, lenweatherImage);
				}
			}
		} catch(Exception e){
		}
		return image;
	}
	
	public static boolean isFileExist(String destFile)
    {
        File file = new File(destFile);
        return file.exists();
    }
	/**
	 * drawableid supplies the key, its entry name such as calendar_day_color, which is looked up
	 * as a color element in values/colors.xml. defDrawableId is the built-in color used whenever
	 * the theme path is not taken.
	 */
	public static int  getColorFromZipPkg(Context context,int drawableid,int defDrawableId){
		boolean usetheme = SettingsValue.isUsingZipTheme(context);
		if (!usetheme)
		{
			return context.getResources().getColor(defDrawableId);
		}else{
			String key = getResNameByResId(context,drawableid);
			String val = null;
			String destFile = context.getApplicationContext().getFilesDir().getAbsoluteFile()+"/" + themefolder  + "/"+res+"/values/colors.xml";
			if (! isFileExist(destFile))
	        {
				return context.getResources().getColor(defDrawableId);
			}
			val = XmlPareserUtil.gatInstance().parser(destFile , "color", key);
			if(val==null||val.length()==0){
				return context.getResources().getColor(defDrawableId);
			}else{
				// Color.parseColor reads #RRGGBB or #AARRGGBB and throws IllegalArgumentException
				// for anything it cannot read; nothing here catches it.
				return Color.parseColor(val.toLowerCase());
			}
		}
		
	}
	
	public static int  getFontSizeFromZipPkg(Context context,int drawableid,int defDrawableId){
		boolean usetheme = SettingsValue.isUsingZipTheme(context);
		if (!usetheme)
		{

			return context.getResources().getDimensionPixelSize(defDrawableId);
		}else{
			String key = getResNameByResId(context,drawableid);
			String val = null;
			String destFile = context.getApplicationContext().getFilesDir().getAbsoluteFile()+"/" + themefolder  + "/"+res+"/values/dimens.xml";
			if (!isFileExist(destFile)){
				return context.getResources().getDimensionPixelSize(defDrawableId);
			}
			val = XmlPareserUtil.gatInstance().parser(destFile, "dimen", key);
			if(val!=null&&val.length()!=0){
				// Only whole-number dp values parse. "14dp" gives endindex 2 and the number 14. A
				// value without "dp" makes substring(0, -1) throw, and "14.5dp" fails to parse;
				// both return the default.
				int endindex = val.indexOf("dp");
				int textSize;
				try {
					textSize =  Integer.parseInt(val.substring(0,endindex));
				} catch (IndexOutOfBoundsException | NumberFormatException e) {
					return context.getResources().getDimensionPixelSize(defDrawableId);
				}
				
				// Rounds dp to pixels: 14dp at density 3.0 gives 14 * 3 + 0.5 = 42.5, truncated to
				// 42.
				float scale = context.getResources().getDisplayMetrics().density;
				int pixFontSize = (int) (textSize * scale + 0.5f);
				return pixFontSize;
			}
		}
		return context.getResources().getDimensionPixelSize(defDrawableId);
	}
	/**
	 * getResourceName gives package:type/entry, such as
	 * com.lenovo.launcher:color/calendar_day_color. Cutting after the first separator leaves
	 * calendar_day_color. An unknown id returns null.
	 */
	public static String getResNameByResId(Context context,int drawableid){
		String result = null;
		try
		{
			result = context.getResources().getResourceName(drawableid);
			if(result !=null ){
				int index  = result.indexOf(File.separator);
				if(index!=-1){
					result = result.substring(index+1);
				}
			}
			
		} catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
