package com.lenovo.launcher.search2.util;

import android.content.Context;

import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 工具类
 * 
 */
public final class ClassUtil {

	private ClassUtil() {
	}

	/**
	 * 获取给定接口生命在相同pkg下的非final/abstract类.
	 * 
	 * @param context
	 * @param whichInterface:
	 *            interface type.
	 * @return
	 */
	public static List<Class<? extends FindItemBeanWrapper>> 
				getAllFromInterface(Context context,
										Class<FindItemBeanWrapper> whichInterface) {
		// Stays empty when the argument is not an interface; an exception mid-scan ends the scan
		// but keeps the classes already added.
		List<Class<? extends FindItemBeanWrapper>> allFromDevice = new ArrayList<Class<? extends FindItemBeanWrapper>>();

		if (whichInterface.isInterface()) {
			final ClassLoader classLoader = whichInterface.getClassLoader();
			final String pkgName = whichInterface.getPackage().getName();
			try {
		        List<String> findClassNames = findAllClassNameInPackage(context, pkgName);
		        for (String findClassName : findClassNames) {
		        	@SuppressWarnings("unchecked")  // using safe check.
					Class<? extends FindItemBeanWrapper> clazz = (Class<? extends FindItemBeanWrapper>) Class.forName(findClassName, true, classLoader);
		            final int modify = clazz.getModifiers();
		            // Keeps only concrete, non-final implementations and excludes the interface
		            // itself.
		            if (!Modifier.isInterface(modify) &&
		            		!Modifier.isAbstract(modify) &&
		            		!Modifier.isFinal(modify) &&
		            		!whichInterface.equals(clazz) &&
		            		whichInterface.isAssignableFrom(clazz)) {  // interface type is kind's of super type of clazz.
		            	allFromDevice.add(clazz);
		            }
		        }
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return allFromDevice;
	}
	
	/**
	 * The item bean classes, listed rather than found by scanning the APK's dex: the scan finds
	 * nothing where the app does not run from its own dex file (JVM tests) and misses renamed
	 * classes. A new item type adds its class here.
	 */
	private static final String[] ITEM_BEAN_CLASS_NAMES = {
			"com.lenovo.launcher.search2.bean.AppItemBean",
			"com.lenovo.launcher.search2.bean.BeautyItemBean",
			"com.lenovo.launcher.search2.bean.FilmItemBean",
			"com.lenovo.launcher.search2.bean.MixItemBean",
			"com.lenovo.launcher.search2.bean.WallpaperContainer$Wallpaper",
			"com.lenovo.launcher.search2.bean.EmptyItemBean" };

	private static List<String> findAllClassNameInPackage(Context context, String pkgName) throws IOException {
		List<String> classNamesInPkg = new ArrayList<String>();
		for (String name : ITEM_BEAN_CLASS_NAMES) {
			if (name.startsWith(pkgName)) {
				classNamesInPkg.add(name);
			}
		}
		return classNamesInPkg;
	}
}
