package com.zendalia.search.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class HjKeyWordsUtils {

	static {
		// Runs when the class is first initialised; if the native library cannot be loaded, every
		// native method below is unusable.
		System.loadLibrary("hjkeywords");
	}

	public native void deleteKeyWords(Context paramContext, SQLiteDatabase paramSQLiteDatabase, String paramString);

	public native void addKeyWords(Context paramContext, SQLiteDatabase paramSQLiteDatabase, String paramString1, String paramString2, String paramString3);

	public native String getKeyWordsBySearchID(Context paramContext, String paramString1, String paramString2);

	public native String getKeyWords(Context paramContext, String paramString);

	public native String getKeyWordSearchID(Context paramContext, String[] paramArrayOfString);
}
