/*
 * Reads the launcher theme name recorded in a theme-center XML file at
 * data/system/lenovotheme.dat, and derives a theme name from a theme resource path.
 * getCurrentLauncherTheme pulls through the XML with an Android pull parser and closes the stream
 * in finally. getFileName only slices the given string, and neither method keeps state between
 * calls.
 */
package com.lenovo.launcher;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LauncherThemeUtil {
    /**
     * themeCenter配置文件路径。
     */
    public static final String THEMECENTER_CONFIGFILE_PATH_DATA = "data/system";
    public static final String THEMECENTER_CONFIGFILE_DEF_NAME_DATA = "lenovotheme.dat";
    /**
     * 取出当前应用使用的lenovolauncher主题。
     */
    public static String getCurrentLauncherTheme() {
        // Stays null, and is returned as null, when the file is absent, no element matches, or
        // parsing fails before a match.
        String currentTheme = null;
        XmlPullParser parser = Xml.newPullParser();
        InputStream is = null;
        try {
            File file=new File(THEMECENTER_CONFIGFILE_PATH_DATA + "/" + THEMECENTER_CONFIGFILE_DEF_NAME_DATA);
			// Files of 100 bytes or less are not opened. is then stays null and is still handed to
			// setInput, and an exception thrown from that is caught below, giving null.
			if(file.exists()&&file.length()>100){
	            is = new FileInputStream(THEMECENTER_CONFIGFILE_PATH_DATA + "/" + THEMECENTER_CONFIGFILE_DEF_NAME_DATA);
			}
            parser.setInput(is, "utf-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                case XmlPullParser.START_TAG:
                    // The first attribute of a package element is taken as a package name and
                    // compared with three launcher packages. The third attribute of a match
                    // becomes the result, and a later match overwrites an earlier one.
                    if ("package".equals(parser.getName()) && 
                    		(parser.getAttributeValue(0).equals("com.lenovo.launcher")
                    		|| parser.getAttributeValue(0).equals("com.lenovo.xlauncher")
                    		|| parser.getAttributeValue(0).equals("com.lenovo.launcherhd"))) {
                        currentTheme = parser.getAttributeValue(2);
                    }
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
        	 e.printStackTrace();
		} finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return currentTheme;
    }
    
    /* 从主题资源路径中取出主题名：主题套件目录下取第一级目录名，否则取文件名（不含扩展名） */
    public static String getFileName(String path){
		String str = null;
        // Example: "/system/etc/.LenovoTheme/themesuite/blue/x.png" gives "blue". A path with no
        // slash after the prefix gives null. path must not be null.
        if (path.startsWith("/system/etc/.LenovoTheme/themesuite/")) {
            str = path.substring("/system/etc/.LenovoTheme/themesuite/".length());
            int pos = str.indexOf("/");
            if (pos != -1) {
                return str.substring(0, pos);
            } else {
                return null;
            }
        } else {
            // Example: "/sdcard/a/blue.zip" gives "blue". A path lacking a slash, or whose file
            // name lacks a dot, gives null.
            int pos = path.lastIndexOf("/");
            int dot = path.lastIndexOf(".");
            // The dot must lie after the last slash, so in "/a.b/c" the only dot belongs to a
            // directory and the result is null.
            if (pos != -1 && dot > pos) {
                str = path.substring(pos + 1, dot);
            } else {
                return null;
            }
        }
		return str;
	}
    
}
