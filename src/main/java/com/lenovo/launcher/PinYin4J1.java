/*
 * Turns an app name into search keys made of pinyin readings, their initials and phone keypad
 * digits. get splits the name into tokens, and each Han character that has readings becomes its
 * own token whose readings end in a dot. getPinyin1 takes every combination of the token readings,
 * and of their first letters, through paiLie. getPinYin turns those combinations into uppercase
 * strings plus word suffixes, and getNumberLookupKeys maps them to digits through mappings.
 * getPinyin is a separate per-character route to the same two sets, and COLLATOR and mappings are
 * shared statics.
 */
package com.lenovo.launcher;

import android.util.Log;
import android.util.Pair;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PinYin4J1 {
    private String TAG="PinYin4J";
    /**
     * Joins the set with newlines and no trailing newline, in the set's iteration order. An empty
     * set gives an empty string.
     */
    public String makeStringByStringSet(Set<String> stringSet) {
        StringBuilder str = new StringBuilder();
        int i = 0;
        for (String s : stringSet) {
                if (i == stringSet.size() - 1) {
                    str.append(s);
                } else {
                    str.append(s + "\n");
                }
            i++;
        }
        return str.toString();
    }

    /**
     * Passes null tokens, so getPinyin1 tokenizes appName itself.
     */
    public LinkedHashMap<Integer, Set<Pair<Integer,String>>> getNumberLookupKeys(String appName){
        return getNumberLookupKeys(appName, null);
    }

    /**
     * The list starts with appName, then holds each uppercase initials string and, for each
     * spelling, its dot-free form plus every suffix beginning at a later word. If the readings of
     * a two-character name are wei and xin, the spelling "wei.xin" yields "WX", "WEIXIN" and
     * "XIN". Order within each group follows HashSet iteration.
     */
    public ArrayList<String> getPinYin(String appName){
        LinkedHashMap<Integer, Set<String>> stringSet;
        String temp;
        long start=System.currentTimeMillis();
        Log.e("PinYinLog", "start to pinyin:" + start);
        stringSet = getPinyin1(appName, true);
        ArrayList<String> allPinYin = new ArrayList<String>(); 
        allPinYin.add(appName);      
          Iterator<Map.Entry<Integer, Set<String>>> it1 = stringSet.entrySet().iterator();
            while (it1.hasNext()) {
              Map.Entry<Integer, Set<String>> entry = it1.next();
                int key = entry.getKey();
                Set<String> value = entry.getValue();
                if(key == 1){
                    for (String entry1 : value) {
                        temp = entry1.toUpperCase();
                        allPinYin.add(temp);
                    }                    
                }else if(key == 2){
                    for (String entry1 : value) {
                        temp = entry1.toUpperCase();
                        Log.w("PinYinLog","appName:" + appName + "----First temp:" +temp);
                        allPinYin.add(temp.replaceAll("\\.", ""));
                        //split with .
                        String[] strSp = temp.split("\\.");
                        for(int i = 1 ;i< strSp.length;i++){
                            String strSp_1 = "";
                            for(int j = i ;j<strSp.length;j++){
                                strSp_1 = strSp_1 + strSp[j];
                            }
                            allPinYin.add(strSp_1);
                        }                       
                    }               
                }
            }
            for (int i = 0; i < allPinYin.size(); i++) {
            Log.i("PinYinLog", "str:" + allPinYin.get(i));
        }

          long end = System.currentTimeMillis();
          Log.e("PinYinLog", "end to pinyin:" + end);
          return allPinYin;      
    }    
    
    /**
     * Works per character rather than per token: each character gets a row of initials and a row
     * of spellings, with dots marking word breaks, and paiLie expands the rows. v is passed to
     * PinyinHelper for Han characters.
     */
    public LinkedHashMap<Integer, Set<String>> getPinyin(String src, boolean v) {
        char[] srcChar;
        srcChar = src.toCharArray();

        String[][] initials = new String[src.length()][];// 首字母
        String[][] spellings = new String[src.length()][];// 全拼

        boolean isDot = false;// "."
        boolean isChange = false;

        for (int i = 0; i < srcChar.length; i++) {
            char c = srcChar[i];

            if (String.valueOf(c).matches("[\\u4E00-\\u9FA5]+")) {// 汉字
                isChange = true;

                String[] t = PinyinHelper.getUnformattedHanyuPinyinStringArray(c, v);
                Log.i("yycc", Arrays.asList(t).toString());

                spellings[i] = new String[t.length];
                initials[i] = new String[t.length];
                for (int j = 0; j < t.length; j++) { //// 多音字

                    if (t[j].length() > 0) {
                        initials[i][j] = t[j].substring(0, 1);
                    } else {
                        initials[i][j] = "";
                    }

                    // A Han character after the first, not preceded by a dot, gets a leading dot;
                    // otherwise it gets a trailing dot unless it is last. With readings x, y and z
                    // for three characters, i=0 gives "x." and sets isDot, i=1 gives "y." and i=2
                    // gives "z", so the spelling is "x.y.z".
                    if (i != srcChar.length && i != 0 && !isDot) {// 独立新单词
                        spellings[i][j] = "." + t[j].substring(0, t[j].length());
                        isDot = false;
                    } else if (i != srcChar.length - 1) {
                        spellings[i][j] = t[j].substring(0, t[j].length()) + ".";
                        isDot = true;
                    } else {// 最后一个字
                        spellings[i][j] = t[j].substring(0, t[j].length());
                        isDot = false;
                    }

                }
            } else if (c >= 0x61 && c <= 0x7A) {// 小写字母
                if (i == 0) {// 第一个字
                    initials[i] = new String[] { String.valueOf(srcChar[i]) };
                } else {
                    if (isChange && (srcChar[i - 1] < 0x41 || srcChar[i - 1] > 0x5A)) {
                        initials[i] = new String[] { String.valueOf(srcChar[i]) };
                    } else {
                        initials[i] = new String[] { "" };
                    }
                }
                isChange = false;

                spellings[i] = new String[] { String.valueOf(srcChar[i]) };
                isDot = false;

            } else if ((c >= 0x41 && c <= 0x5A)
                        || (c >= 0x30 && c <= 0x39)) {// 大写字母或数字
                isChange = true;
                initials[i] = new String[] { String.valueOf(srcChar[i]) };
                if (i != srcChar.length && i != 0 && !isDot) {// 独立新单词
                    spellings[i] = new String[] { "." + String.valueOf(srcChar[i]) };
                    isDot = false;
                } else if (i != srcChar.length - 1) {
                    spellings[i] = new String[] { String.valueOf(srcChar[i]) + "." };
                    isDot = true;
                } else {// 最后一个字
                    spellings[i] = new String[] { String.valueOf(srcChar[i]) };
                    isDot = false;
                }

            } else {// 其它，字符
                // Other characters give no initial. A '.' is kept and marks a break. Any other
                // such character is dropped at the start, at the end or right after a break, and
                // elsewhere becomes a "." break.
                isChange = true;
                initials[i] = new String[] { "" };
                if (i == srcChar.length - 1 || i == 0 || isDot == true
                            || c == '.') {
                    if (c == '.') {
                        spellings[i] = new String[] { String.valueOf(srcChar[i]) };
                        isDot = true;
                    } else {
                        spellings[i] = new String[] { "" };
                        isDot = false;
                    }
                } else {// 独立新单词
                    spellings[i] = new String[] { "." };
                    isDot = true;
                }
            }
        }

        // Key 1 holds the initials combinations and key 2 the spellings, as in getPinyin1.
        String[] pingyinArray = paiLie(spellings);// 还原所有排列组合
        Set<String> spellingSet = array2Set(pingyinArray);

        String[] pingyinArray1 = paiLie(initials);// 还原所有排列组合
        Set<String> initialSet = array2Set(pingyinArray1);
        LinkedHashMap<Integer, Set<String>> map = new LinkedHashMap<Integer, Set<String>>();
        map.put(1, initialSet);
        map.put(2,spellingSet);
        return map;
    } 

    /**
     * 将求出的排列组合还原成数组
     */
    public String[] paiLie(String[][] str) {
        // Decodes each index i as a mixed-radix number, first row most significant, picking one
        // entry per row. Rows [a,b], [c], [d,e] give max 4, and i=3 picks b by (3/2)%2, c by
        // (3/2)%1 and e by (3/1)%2, giving "bce"; the full order is acd, ace, bcd, bce. A row of
        // length zero makes max 0 and the result empty.
        int max = 1; // 存放排列组合的最大个数

        for (int i = 0; i < str.length; i++) {
            max *= str[i].length;
        }
        String[] result = new String[max];
        for (int i = 0; i < max; i++) {
            String s = "";
            int temp = 1;
            for (int j = 0; j < str.length; j++) {
                temp *= str[j].length;
                s += str[j][(i / (max / temp)) % str[j].length];                
            }
            // Joining rows doubles dots where a trailing dot meets a leading one. replace
            // collapses each ".." to "." and a single trailing dot is then cut, so "wei.xin."
            // becomes "wei.xin".
            result[i] = s.replace("..", ".");
            if (result[i].endsWith(".")) {
                result[i] = result[i].substring(0, result[i].length() - 1);
            }
        }
        return result;
    }


    /**
     * Duplicate combinations, such as readings with the same initial, collapse here. HashSet order
     * is unspecified, so callers get the keys in no fixed order.
     */
    public static <T> Set<T> array2Set(T[] tArray) {
        Set<T> tSet = new HashSet<T>(Arrays.asList(tArray));
        return tSet;
    }    
    
    public LinkedHashMap<Integer, Set<String>> getPinyin1(String src, boolean v) {
        return getPinyin1(src, v, null);
    }

    /**
     * One unit of a tokenized name. type is LATIN, PINYIN or UNKNOWN, source is the original text,
     * target holds the readings used to build keys, and position is the input index of the token's
     * first character.
     */
    public static class Token
    {
        public static final String SEPARATOR = " "; // must be one char

        /**
         * Token type for characters that are neither Latin nor Pinyin.
         */
        public static final int UNKNOWN = 3;

        /**
         * Latin token type. A sequence of {@link #source} Latin characters.
         */
        public static final int LATIN = 1;

        /**
         * Pinyin token type. Pinyin token stores the original {@link #source}
         * Han character, and an array of {@link #target} Pinyin transcriptions
         * of the source Han character.
         */
        public static final int PINYIN = 2;

        /**
         * The token's writing script.
         */
        public int type;

        /**
         * The token's source in the input string.
         */
        public String source;

        /**
         * The token's target transcript. The field's semantics depends on the
         * token's type.
         */
        public String[] target;
        
        public int position;

        /**
         * Constructor.
         * 
         * @param type
         *            the token type.
         * @param source
         *            the token source.
         * @param target
         *            the token target.
         */
        public Token(int type, String source, String[] target)
        {
            this.type = type;
            this.source = source;
            this.target = target;
        }
        
        public Token(int type, String source, String[] target, int position)
        {
            this.type = type;
            this.source = source;
            this.target = target;
            this.position = position;
        }

        public Token()
        {
        }
    }

    /**
     * Splits input into tokens, scanning left to right. Characters below 256 form LATIN runs that
     * break before an uppercase letter or a digit, or after a separator, so "We Chat" gives "We "
     * and "Chat", and "app2go" gives "app" and "2go". Characters from 256 up to FIRST_UNIHAN, and
     * any that getToken marks UNKNOWN, form UNKNOWN runs. Each PINYIN character becomes a token of
     * its own.
     */
    public ArrayList<Token> get(String input)
    {
        ArrayList<Token> tokens = new ArrayList<Token>();

        final int inputLength = input.length();
        final StringBuilder sb = new StringBuilder();
        int tokenType = Token.LATIN; // default to English
        int startPosition = 0;
        char character;
        Token t;
        boolean space = false;

        for (int i = 0; i < inputLength; i++)
        {
            character = input.charAt(i);
            
            // separators are kept inside the current token and end it
            if (character == ' ' || character == '.' || character == '_' || character == '-')
            {
                // A separator before any text, or right after a PINYIN token (which leaves sb
                // empty), is dropped. Otherwise it is kept, and space forces the next character
                // into a new token.
                if (sb.length() > 0)
                {
                    sb.append(character);
                    space = true;
                }
                continue;
            }            
            if (character < 256)
            {
                if ((tokenType != Token.LATIN
                            || Character.isUpperCase(character) || space || 
                                (character < ':' && character > '/')) && sb.length() > 0) {
                    space = false;
                    addToken(sb, tokens, tokenType, startPosition);
                }
                tokenType = Token.LATIN;
                if (sb.length() == 0)
                {
                    startPosition = i;
                }
                sb.append(character);
            }
            else if (character < FIRST_UNIHAN)
            {
                if ((tokenType != Token.UNKNOWN || space) && sb.length() > 0) {
                    space = false;
                    addToken(sb, tokens, tokenType, startPosition);
                }
                tokenType = Token.UNKNOWN;
                if (sb.length() == 0)
                {
                    startPosition = i;
                }
                sb.append(character);
            }
            else
            {
            t = getToken(character);
            // Position is set here because getToken does not set it.
            t.position=i;
            if (t.type == Token.PINYIN)
            {
                    space = false;
                if (sb.length() > 0)
                {
                    addToken(sb, tokens, tokenType, startPosition);
                }
                tokens.add(t);
                tokenType = Token.PINYIN;
            }
            else
            {
                // An UNKNOWN character joins the current run only if the run is also UNKNOWN and
                // no separator came between them.
                if ((tokenType != t.type || space) && sb.length() > 0) {
                    space = false;
                    addToken(sb, tokens, tokenType, startPosition);
                }
                tokenType = t.type;
                if (sb.length() == 0)
                {
                    startPosition = i;
                }
                sb.append(character);
            }
            }
        }

        // Flushes the last run, since the loop flushes only when a new run starts.
        if (sb.length() > 0)
        {
            addToken(sb, tokens, tokenType, startPosition);
        }

        return tokens;
    }

    /**
     * Turns the buffered run into one token whose single target is the run with separators removed
     * and a dot appended, e.g. "We " becomes "We.". It then clears the buffer for the next run.
     */
    private void addToken(
            final StringBuilder sb,
            final ArrayList<Token> tokens,
            final int tokenType,
            final int position)
    {
        String str = sb.toString();
        tokens.add(new Token(tokenType, str,
                new String[] { str.replace(" ", "").replace(".", "").replace("-", "").replace("_", "") +"." }, position));
        sb.setLength(0);
    }

    /**
     * Classifies one character: below 256 it is LATIN, below FIRST_UNIHAN it is UNKNOWN, and
     * otherwise COLLATOR compares it with the two pinyin bounds. A character sorting before the
     * first bound or after the last is UNKNOWN with itself as target. Anything else is PINYIN,
     * with each reading from PinyinHelper given a trailing dot, e.g. "wei" becomes "wei.".
     */
    public Token getToken(char character)
    {
        Token token = new Token();
        String letter = Character.toString(character);
        token.source = letter;
        char c = character;

        if (c < 256)
        {
            token.type = Token.LATIN;
            token.target = new String[] { letter };
        }
        else if (c < FIRST_UNIHAN)
        {
            token.type = Token.UNKNOWN;
            token.target = new String[] { letter };
        }
        else
        {
            int cmp = COLLATOR.compare(letter, FIRST_PINYIN_UNIHAN);
            if (cmp < 0)
            {
                token.type = Token.UNKNOWN;
                token.target = new String[] { letter };
            }
            else
            {
                if (cmp == 0)
                {
                    token.type = Token.PINYIN;
                }
                else
                {
                    cmp = COLLATOR.compare(letter, LAST_PINYIN_UNIHAN);
                    if (cmp > 0)
                    {
                        token.type = Token.UNKNOWN;
                        token.target = new String[] { letter };
                        return token;
                    }
                    else if (cmp == 0)
                    {
                        token.type = Token.PINYIN;
                    }
                }

                // Reached for both bounds and everything between, so the type is PINYIN whichever
                // branch ran above.
                token.type = Token.PINYIN;
                String[] t = PinyinHelper.getUnformattedHanyuPinyinStringArray(c, false);

                for (int i = 0; i < t.length; i++)
                {
                    t[i] = t[i] + ".";
                }
                token.target = t;

            }
        }

        return token;
    }    
    
    /**
     * Builds one row per token: the spellings row is the token's targets, and the initials row is
     * the first character of each target. Targets made by get all end in a dot and so are never
     * empty. For "We Chat" the rows are ["We."] and ["Chat."], giving spelling "We.Chat" and
     * initials "WC".
     */
    public LinkedHashMap<Integer, Set<String>> getPinyin1(String src, boolean v, ArrayList<Token> tokens) {
            
        if(tokens==null) {
            tokens= get(src);
        }
        
        String[][] spellings = new String[tokens.size()][];
        String[][] initials = new String[tokens.size()][];         
        for (int i = 0; i < tokens.size(); i++) {
            spellings[i]= tokens.get(i).target;
            
            initials[i] = new String[spellings[i].length];
            for (int j = 0; j < spellings[i].length; j++) { //// 多音字
                initials[i][j] = spellings[i][j].substring(0, 1);
            }                
        }        
        String[] pingyinArray = paiLie(spellings);// 还原所有排列组合
        Set<String> spellingSet = array2Set(pingyinArray);
        String[] pingyinArray1 = paiLie(initials);// 还原所有排列组合
        Set<String> initialSet = array2Set(pingyinArray1);
        LinkedHashMap<Integer, Set<String>> map = new LinkedHashMap<Integer, Set<String>>();
        map.put(1, initialSet);
        map.put(2,spellingSet);
        return map;
    } 
    /**
     * Maps each key-1 initials string and key-2 spelling, uppercased with Locale.ROOT, to keypad
     * digits letter by letter through mappings. A character found in no mapping value is dropped,
     * and '.' stays. Key 1 pairs are (0, digits). Key 2 pairs are (0, whole string) plus (n,
     * suffix after the n-th dot), so "WEI.XIN" gives "934.946", then (0, "934.946") and (1,
     * "946").
     */
    public LinkedHashMap<Integer, Set<Pair<Integer, String>>> getNumberLookupKeys(String appName,ArrayList<Token> tokens) {
    
        long start;
        long end;
        start=System.currentTimeMillis();
        String temp,str;
        LinkedHashMap<Integer, Set<Pair<Integer, String>>> map = new LinkedHashMap<Integer, Set<Pair<Integer, String>>>();
        LinkedHashMap<Integer, Set<String>> stringSet = getPinyin1(appName, true,tokens);

        Set<String> set = new HashSet<String>();

        Set<Pair<Integer, String>> newSet = new HashSet<Pair<Integer, String>>();
        Set<Pair<Integer, String>> newSet1 = new HashSet<Pair<Integer, String>>();
        Iterator<Map.Entry<Integer, Set<String>>> it1 = stringSet.entrySet().iterator();
        while (it1.hasNext()) {
            Map.Entry<Integer, Set<String>> entry = it1.next();
            int key = entry.getKey();
            Set<String> value = entry.getValue();
            if(key == 1){
                for (String entry1 : value) {
                    temp = entry1.toUpperCase(Locale.ROOT);
                    StringBuilder sb = new StringBuilder();
                    for (int i=0; i<temp.length(); i++) {
                       CharSequence letter = temp.subSequence(i,i+1);
                       Set<Map.Entry<String, String>> entries = mappings.entrySet();
                       Iterator<Map.Entry<String, String>> iterator = entries.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> mapping = iterator.next();
                            final String letters = mapping.getValue();
                                // Each character appears in exactly one mapping value, so the
                                // HashMap's iteration order does not change the digit chosen.
                                if (letters.contains(letter)) {
                                    final String digit = mapping.getKey();
                                    sb.append(digit);
                                    break;
                                }
                            }
                       }
                    set.add(sb.toString());
            		newSet.add(new Pair<Integer, String>(0, sb.toString()));
                }
				 map.put(key, newSet);
            }else if(key == 2){

                for (String entry1 : value) {
                    temp = entry1.toUpperCase(Locale.ROOT);
                    StringBuilder sb = new StringBuilder();
                    for (int i=0; i<temp.length(); i++) {
                        CharSequence letter = temp.subSequence(i,i+1);
                        Set<Map.Entry<String, String>> entries = mappings.entrySet();
                        Iterator<Map.Entry<String, String>> iterator = entries.iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, String> mapping = iterator.next();
                            final String letters = mapping.getValue();
                                if (letters.contains(letter)) {
                                    final String digit = mapping.getKey();
                                    sb.append(digit);
                                    break;
                                }
                            }
                        }
                        str = sb.toString();
                        set.add(str.replace(".", ""));

                    // one key for the whole string, plus one for each suffix after a "."
                    Pattern p = Pattern.compile("\\.");
                    Matcher m = p.matcher(str);
                    newSet1.add(new Pair<Integer, String>( 0, str));
                    int count = 1;
                    // Each dot found adds the text after it with the next count, so the count
                    // tells how many words were skipped.
                    while (m.find()) {
                    String tempStr =  str.subSequence(m.start() + 1, str.length()).toString();
                            newSet1.add(new Pair<Integer, String>( count, tempStr));
                            count++;
                    }
                }
                map.put(key, newSet1);
            }
        }

        end = System.currentTimeMillis();
        System.out.println("用时......" + appName + ":  " + (end - start) + "毫秒....");        
        
        return map;
    }

    
    /**
     * Bounds that COLLATOR compares against in getToken. Only characters sorting between them,
     * inclusive, are looked up in PinyinHelper.
     */
    private static final String FIRST_PINYIN_UNIHAN = "\u963F";
    private static final String LAST_PINYIN_UNIHAN = "\u84D9";

    /**
     * Characters from 256 up to just below this value are UNKNOWN without a collator lookup.
     */
    private static final char FIRST_UNIHAN = 0x3400;
    /**
     * Chinese-locale collator, so the pinyin bounds are tested in Chinese sort order rather than
     * by code point.
     */
    private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);
    
    /**
     * Phone keypad: each digit key maps to its letters plus itself, so digits already in a name
     * map to themselves. "." maps to itself to keep word breaks.
     */
    public final static HashMap<String, String> mappings = new HashMap<String, String>();
    static {
        mappings.put("0","0");
        mappings.put("1","1");
        mappings.put("2","ABC2");
        mappings.put("3","DEF3");
        mappings.put("4","GHI4");
        mappings.put("5","JKL5");
        mappings.put("6","MNO6");
        mappings.put("7","PQRS7");
        mappings.put("8","TUV8");
        mappings.put("9","WXYZ9");
        mappings.put(".",".");
    }
}
