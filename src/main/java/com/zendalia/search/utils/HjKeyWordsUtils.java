package com.zendalia.search.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class HjKeyWordsUtils {

	static {
		// Runs when the class is first initialised; if the native library cannot be loaded, every
		// native method below is unusable.
		System.loadLibrary("hjkeywords");
	}

	public native void deleteKeyWords(Context context, SQLiteDatabase db, String word);

	public native void addKeyWords(Context context, SQLiteDatabase db, String word, String seId, String weight);

	public native String getKeyWordsBySearchID(Context context, String paramString1, String paramString2);

	public native String getKeyWords(Context context, String word);

	public native String getKeyWordSearchID(Context context, String[] segments);
}
