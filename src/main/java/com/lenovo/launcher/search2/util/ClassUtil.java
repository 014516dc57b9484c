/*
 * Finds every class in an interface's own package that implements that interface and is neither
 * interface, abstract nor final. getAllFromInterface takes the package name from the interface and
 * gets candidate class names from findAllClassNameInPackage. On Dalvik those names come from the
 * app's dex file; elsewhere they come from .class files in class-path directories. Each candidate
 * is loaded with static initialization through the interface's class loader and then filtered by
 * modifiers and assignability. An IOException or ClassNotFoundException is printed, and the
 * classes collected up to that point are returned.
 */
package com.lenovo.launcher.search2.util;

import android.content.Context;

import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Enumeration;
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
		List<Class<? extends FindItemBeanWrapper>> allFromDevice = new ArrayList<Class<? extends FindItemBeanWrapper>>();

		// A non-interface argument skips all scanning and yields an empty list.
		if (whichInterface.isInterface()) {
			final ClassLoader classLoader = whichInterface.getClassLoader();
			final String pkgName = whichInterface.getPackage().getName();
			try {
		        List<String> findClassNames = findAllClassNameInPackage(context, pkgName);
		        for (String findClassName : findClassNames) {
		        	@SuppressWarnings("unchecked")  // using safe check.
					Class<? extends FindItemBeanWrapper> clazz = (Class<? extends FindItemBeanWrapper>) Class.forName(findClassName, true, classLoader);
		            final int modify = clazz.getModifiers();
		            // Loading can succeed for any class in the package, so the cast alone proves
		            // nothing; the isAssignableFrom test is the real type check.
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
	
	private static List<String> findAllClassNameInPackage(Context context, String pkgName) throws IOException {
		// The APK path, read first, is used only by the dex branch.
		final String sourcePath = context.getPackageCodePath();
		// A JVM host (tests) has no dex: its classes are files under the class path.
		final DexFile dexFile = "Dalvik".equals(System.getProperty("java.vm.name"))
				? new DexFile(sourcePath) : null;
		final Enumeration<String> entries = dexFile == null
				? classFilesOnClassPath(pkgName) : dexFile.entries();
		List<String> classNamesInPkg = new ArrayList<String>();
		if (entries != null) {
			while (entries.hasMoreElements()) {
				final String name = entries.nextElement();
				// This is a plain prefix test, so "a.b" also accepts names in "a.bc" and in
				// subpackages of "a.b".
				if (name.startsWith(pkgName)) {
					classNamesInPkg.add(name);
				}
			}
		}
		// Closed only after the enumeration is fully drained, since the entries are read from the
		// open dex.
		if (dexFile != null) {
			dexFile.close();
		}
		
		return classNamesInPkg;
	}

	private static Enumeration<String> classFilesOnClassPath(String pkgName) throws IOException {
		List<String> names = new ArrayList<String>();
		// Every class-path root holding this package directory contributes its top-level files;
		// subdirectories are not walked.
		Enumeration<java.net.URL> dirs = ClassUtil.class.getClassLoader().getResources(pkgName.replace('.', '/'));
		while (dirs.hasMoreElements()) {
			// URL paths are percent-encoded, so they are decoded before use as a file path; a path
			// inside a jar is not a directory, so listFiles returns null and is skipped.
			java.io.File[] files = new java.io.File(java.net.URLDecoder.decode(dirs.nextElement().getFile(), "UTF-8")).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				if (files[i].getName().endsWith(".class")) {
					// Dropping the six characters of ".class" turns "Foo.class" into "pkg.Foo"; a
					// nested "Outer$In.class" becomes "pkg.Outer$In", which forName accepts.
					names.add(pkgName + "." + files[i].getName().substring(0, files[i].getName().length() - 6));
				}
			}
		}
		return java.util.Collections.enumeration(names);
	}
}
