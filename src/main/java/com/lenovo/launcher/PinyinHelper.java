/*
 * Turns a char into its pinyin readings and keeps every result in an in-memory map for the life of
 * the process. The public static entry delegates to the eagerly created singleton. That singleton
 * splits the stored record on commas. On a cache miss the record is fetched from the shared
 * PinYinManager held by LauncherApplication.
 */
package com.lenovo.launcher;

import java.util.HashMap;

public class PinyinHelper {
    private static PinyinHelper instance = new PinyinHelper();
    /**
     * Keyed by the uppercase hex code point, for example 'A' -> "41". Values are records already
     * normalised for "u:".
     */
    private HashMap<String, String> mPinYinMap = new HashMap<String, String>();
    private PinyinHelper() {
       initResource();
    }
    public static PinyinHelper getInstance() {
        return instance;
    }
    
    public static String[] getUnformattedHanyuPinyinStringArray(char ch, boolean useV) {
    	return(getInstance().getHanyuPinyinStringArray(ch, useV));
    }
    
    private void initResource() {
    }
    
    private String[] getHanyuPinyinStringArray(char ch, boolean useV) {
    	// A char with no record yields "", which String.split turns into a one-element array
    	// holding an empty string, not an empty array.
    	return(getHanyuPinyinRecordFromChar(ch, useV).split(Field.COMMA));
    	
    }
    
    class Field {
    	static final String LEFT_BRACKET = "(";
    	static final String RIGHT_BRACKET = ")";
    	static final String COMMA = ",";
    }
    
    /**
     * Get the record of one character.
     * 
     * @param ch
     * @return record
     */
    private String getHanyuPinyinRecordFromChar(char ch, boolean useV) {
    	int codePointOfChar = ch;
    	String record = "";
    	String hexString = Integer.toHexString(codePointOfChar).toUpperCase();
    	// Misses are cached as well, including empty records, so the database is queried at most
    	// once per character. The cached form reflects the useV of the first lookup for that
    	// character.
    	if (mPinYinMap.containsKey(hexString)) {
    		record = mPinYinMap.get(hexString);
    	}
    	else {
    		// The hex code point string, not the character itself, is the key passed to getPinYin.
    		record = LauncherApplication.mPinYinManager.getPinYin(hexString);
    		if (record == null) {
    			record = "";
    		}
    		else {
    			
    			// "u:" is rewritten to "v" when useV is set and to plain "u" otherwise, before the
    			// record is cached.
    			if(record.contains("u:")){
    				if(useV){
    					record = record.replace("u:", "v");
    				}else{
    					record = record.replace("u:", "u");
    				}
    			}
    		}
    		mPinYinMap.put(hexString, record);
    	}
    	return record;
    }
    
}
