/*
 * Looks up app categories by package name: each name's String.hashCode is binary-searched in a
 * table of 5-byte records, read from an asset when a Context has an AssetManager and from a plain
 * file otherwise, with the path taken from CategoryInit. Every caller clamps a result outside [0,
 * max) to the last ("more") index, where max comes from CategoryUtil's name list or the 11-entry
 * built-in arrays. Names come from that list, string resources or the built-in Chinese arrays,
 * chosen by getCategoryString. generateFolderName joins two apps' categories into one folder
 * title. One shared instance is returned by getInstance.
 */
package com.lenovo.launcher.category.api;

import android.content.Context;
import android.content.res.AssetManager;

import com.lenovo.launcher.R;
import com.lenovo.launcher.networksdk.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class CategoryQuery {
	/**
	 * CPU type
	 */
	public static enum CPU_TYPE {
		/** Unknown type */
		UNKNOWN_TYPE,
		/** ARMv5 */
		ARMV5_CPU_TYPE,
		/** ARMv6 */
		ARMV6_CPU_TYPE,
		/** ARMv7 */
		ARMV7_CPU_TYPE,
		/** X86 cpu */
		X86_CPU_TYPE
	}
	
	/**
	 * Index 0 is the game entry in every name and resource array below.
	 */
	public static final int gameCategoryId = 0;
	
    private static String TAG = CategoryQuery.class.getSimpleName();
    private static CategoryQuery sInstance = null;
    /**
     * Equals the last index (10) of each 11-entry array, the category_more slot;
     * DEFAULTSYSTEMINDEX 7 is the category_system slot.
     */
    public static int DEFAULTINDEX = 10;
    public static int DEFAULTSYSTEMINDEX = 7;
    /**
     * Full names by category index, used when no Context is given and the network list is not used
     * or is empty; must stay index-aligned with CATEGORY_STRING.
     */
    public static final String[] DEFAULT_INDEX_OF_DB = {
        "游戏",
        "休闲阅读",
        "交通导航",
        "新闻资讯",
        "生活服务",
        "社交通讯",
        "影音图像",
        "系统应用",
        "办公理财",
        "教育学习",
        "更多应用"
    };
    /**
     * Short names by the same index, used in two-category folder titles and when isShort is set
     * without a Context.
     */
    public static final String[] DEFAULT_SHORT_INDEX_OF_DB = {
        "游戏",
        "阅读",
        "交通",
        "新闻",
        "生活",
        "社交",
        "影音",
        "工具",
        "办公",
        "教育",
        "更多应用"
    };

    public static final String[] OLD_DEFAULT_INDEX_OF_DB = {
        "阅读教育",
        "系统工具",
        "通讯社交",
        "影音娱乐",
        "生活地图",
        "办公商务",
        "其它"
    };
    
    /**
     * Resource ids of the full names, indexed like DEFAULT_INDEX_OF_DB and used whenever a Context
     * is present.
     */
    public static final int[] CATEGORY_STRING = {
        R.string.category_game,
        R.string.category_reading,
        R.string.category_traffic,
        R.string.category_news,
        R.string.category_life,
        R.string.category_social,
        R.string.category_av,
        R.string.category_system,
        R.string.category_office,
        R.string.category_education,
        R.string.category_more,
    };
    public static final int[] CATEGORY_SHORT_STRING = {
        R.string.category_short_game,
        R.string.category_short_reading,
        R.string.category_short_traffic,
        R.string.category_short_news,
        R.string.category_short_life,
        R.string.category_short_social,
        R.string.category_short_av,
        R.string.category_short_system,
        R.string.category_short_office,
        R.string.category_short_education,
        R.string.category_short_more,
    };
    private CategoryQuery() {
    }
    /**
     * Creates the instance on first call and returns the same object afterwards.
     */
    public static CategoryQuery getInstance() {
        if (sInstance == null) {
            synchronized (CategoryQuery.class) {
                sInstance = new CategoryQuery();
            }
        }
        return sInstance;
    }

    private static void closeInputStream(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    	
    /**
     * Resolves a display name for categoryid; an id outside the accepted range yields the empty
     * string, not null.
     */
    public String getCategoryString(Context c,int categoryid,boolean isShort,boolean isusenet){
    	  String name = "";
    	  List<String> data = null;
    	  if(! isShort){
    		  data = CategoryUtil.getDefaultCollectionNames();  
    	  } else {
    		  data = CategoryUtil.getDefaultCollectionShortNames();
    	  }
    	  // len is the last index of the list in use: the CategoryUtil list only when isusenet is
    	  // set and that list is non-empty (tag marks this), else 10 from the built-in arrays.
    	  int len = 0;
    	  boolean tag = false;
    	  if(isusenet){
    		  if(data != null && data.size() > 0){
        		  tag = true;
        		  len = data.size()-1;
        	  }else{
        		  len = DEFAULT_INDEX_OF_DB.length-1;
        	  }
    	  }else{
    		  len = DEFAULT_INDEX_OF_DB.length-1;
    	  }
    	  // The bound is exclusive, so the last index itself gets no name: with the built-in
    	  // arrays ids 0..9 resolve and id 10 returns "".
    	  if(categoryid >= 0 && categoryid < len){
    		  if(isShort){
    			  // When tag is set the name is taken straight from the CategoryUtil list chosen
    			  // by isShort, ignoring the Context and the resource arrays.
    			  if(tag){
    				  name = data.get(categoryid);
    			  }else {
    				  if(c != null){
    					  name = c.getResources().getString(CATEGORY_SHORT_STRING[categoryid]);
    				  }else{
    					  name = DEFAULT_SHORT_INDEX_OF_DB[categoryid];
    				  }
    			  }
    		  }else{
    			  if(tag){
    				  name = data.get(categoryid);
    			  }else{
    				  if(c != null){
    					  name = c.getResources().getString(CATEGORY_STRING[categoryid]); 
    				  }else{
    					  name = DEFAULT_INDEX_OF_DB[categoryid];
    				  }
    			  }
    		  }
    	  }
    	  return name;
    }
    /**
     * Last index of the full-name CategoryUtil list, or 10 when that list is null or empty;
     * callers use it as the catch-all "more" category.
     */
    private int getAppsCategorysId(){
        List<String> data = CategoryUtil.getDefaultCollectionNames();
        int maxCategory = 0;
        if(data != null && data.size() > 0){
            maxCategory = data.size()-1; 
        }else{
            maxCategory = DEFAULT_INDEX_OF_DB.length-1;
        }
        return maxCategory;
    }
    
    /**
     * Returns null when the lookup finds no table (missing path, unreadable file); otherwise a
     * name taken with isusenet set. A clamped result equals the bound in getCategoryString and so
     * comes back as "".
     */
    public String getAppsCategoryByPackageName(Context c,String packageName) {
        int maxCategory = getAppsCategorysId();
        CategoryQuery query = CategoryQuery.getInstance();
        int[] p = new int[1];
        p[0] = packageName.hashCode();
        String filepath = CategoryInit.getInstance().getCategoryFilePath();
        int[] categorys = query.getAllCategorysByPackageNames(c,filepath,p);
        String categoryStr = null;
        if(categorys == null){
            LogUtil.d(TAG,LogUtil.getLineInfo()+"not match in outbin packageName="+packageName+"; apps[0]="+p[0]);
        }else{
            int indean = maxCategory;
            if(categorys[0] < maxCategory && categorys[0] >= 0){
                indean = categorys[0]; 
            }
            categoryStr = getCategoryString(c,indean, false,true);
        }
        return categoryStr;
    }
    /**
     * Returns one category per input name, in input order; a null array or null element throws
     * here before any lookup.
     */
    public int[] getAppsCategoryByPackageNames(Context c,String[] packageName){
    	int maxCategory = getAppsCategorysId();
    	String filepath = CategoryInit.getInstance().getCategoryFilePath();
    	LogUtil.d(TAG,LogUtil.getLineInfo()+"begin cutime="+System.currentTimeMillis()+";filepath="+filepath);
    	CategoryQuery query = CategoryQuery.getInstance();
    	int[] p = new int[packageName.length];
    	for(int i = 0; i < packageName.length;i++){
    		p[i] = packageName[i].hashCode();
    	}
    	int[] categorys = query.getAllCategorysByPackageNames(c,filepath,p);
    	LogUtil.d(TAG,LogUtil.getLineInfo()+"end cutime="+System.currentTimeMillis());
    	// No table means every app falls into the catch-all category.
    	if(categorys == null){
    		categorys = new int[packageName.length];
    		for(int i =0; i < packageName.length; i++){
    			categorys[i] = maxCategory;
    		}
    	}else{
    		// Values outside [0, maxCategory) become maxCategory; this includes hashes copied
    		// through for names missing from the table.
    		for(int i =0; i<categorys.length; i++){
    			int cindean = maxCategory;
    			if(categorys[i] < maxCategory && categorys[i] >= 0){
    				cindean = categorys[i];
    				categorys[i] = cindean; 
    			}else{
    				categorys[i] = maxCategory;
    			}
    		}
    		LogUtil.d(TAG,LogUtil.getLineInfo()+"getAppsCategoryByPackageNames end");
    	}
    	return categorys;
    }
    
    /**
     * Same lookup as above but returns the clamped index, defaulting to the catch-all index when
     * no table is available.
     */
    public int getAppsCategoryByPackage(Context c,String packageName) {
        int maxCategory = getAppsCategorysId();
        CategoryQuery query = CategoryQuery.getInstance();
        int[] p = new int[1];
        p[0] = packageName.hashCode();
        String filepath = CategoryInit.getInstance().getCategoryFilePath();
        int[] categorys = query.getAllCategorysByPackageNames(c,filepath,p);
        int categoryId = maxCategory;
        if(categorys != null){
            if(categorys[0] < maxCategory && categorys[0] >= 0){
                categoryId = categorys[0]; 
            }
        }
        return categoryId;
    }
    /**
     * Case-insensitive match of pname's category name against category; false on a null pname or
     * null category.
     */
    public static boolean appsQueryCategory(String pname,String category){
        boolean tag = false;
        String categoryStr = null;
        if(pname == null){
            return tag;
        }
        CategoryQuery query = CategoryQuery.getInstance();
        if(category != null){
            // A null Context makes the lookup read filepath as a plain file and take names from
            // CategoryUtil or the built-in arrays.
            categoryStr = query.getAppsCategoryByPackageName(null, pname);
        }
        if(categoryStr != null && categoryStr.equalsIgnoreCase(category)){
            tag = true;
        }
        return tag;
    }
    
    /**
     * Builds the title: if one side is max, the other side's full name; two different known
     * categories give "short + and + short"; a matching pair gives one full name.
     */
    private String getName(Context c, int max, boolean isusenet, int scate,
            int dcate) {
        StringBuilder foldername = new StringBuilder();
        if(scate == max && dcate == max){
            foldername.append(getCategoryString(c,max,false,isusenet));
        }else if(scate == max) {
            foldername.append(getCategoryString(c,dcate,false,isusenet));
        }else if(dcate == max) {
            foldername.append(getCategoryString(c,scate,false,isusenet));
        }else if(scate != dcate){
            foldername.append(getCategoryString(c,scate,true,isusenet));
            foldername.append(c.getString(R.string.and));
            foldername.append(getCategoryString(c,dcate,true,isusenet));
        }else{
            foldername.append(getCategoryString(c,scate,false, isusenet));
        }
        return foldername.toString();
    }
    
    /**
     * Like getAppsCategorysId when isusenet is set; otherwise always 10 from the built-in arrays.
     */
    private int getCategoryMax(boolean isusenet){
        List<String> data = null;
        int max = 0;
        if(isusenet){
        	data = CategoryUtil.getDefaultCollectionNames();
        	 if (data != null && data.size() > 0) {
                 max = data.size() - 1;
             } else {
                 max = DEFAULT_INDEX_OF_DB.length - 1;
             }
        }else{
        	max = DEFAULT_INDEX_OF_DB.length - 1;
        }
        return max;
    }
    /**
     * Returns null if either package name is null; identical names reuse the first lookup instead
     * of searching again.
     */
    public String generateFolderName(Context c, String sPackageName,
            String dPackageName,boolean isusenet) {
        String name = null;
        if (sPackageName == null || dPackageName == null) {
            return name;
        }
        int max = getCategoryMax(isusenet);
        // Lookups clamp to unknown (network-list bound), which can differ from max when isusenet
        // is false, so unknown is remapped to max for getName.
        int unknown = getAppsCategorysId();
        CategoryQuery query = CategoryQuery.getInstance();
        int scate = query.getAppsCategoryByPackage(null, sPackageName);
        if(scate == unknown){
            scate = max;
        }
        int dcate = scate;
        if(! sPackageName.equals(dPackageName)){
            dcate = query.getAppsCategoryByPackage(null, dPackageName);
            if(dcate == unknown){
                dcate = max;
            }
        }
        LogUtil.d(TAG, "generateFolderName scate=" + scate + ";dcate="
            + dcate + ";spn=" + sPackageName + ";dpn=" + dPackageName);
        name = getName(c, max, isusenet, scate, dcate);
        return name;
    }
    
    /** Reads until len bytes are in b from off, or the stream ends; returns the count read. */
    private static int readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        int total = 0;
        int read;
        while (total < len && (read = in.read(b, off + total, len - total)) > 0) {
            total += read;
        }
        return total;
    }

    /**
     * Little-endian: bytes {0x10, 0x27, 0x00, 0x00} from start give 0x2710 = 10000.
     */
    public int byte4ToInt(byte[] b ,int start){
        int aa =  b[start+3] & 0xff;
        int bb = b[start+ 2] & 0xff;
        int cc = b[start+1] & 0xff;
        int dd = b[start] & 0xff;
        
        return aa <<24 | bb<< 16 | cc << 8 | dd;
    }
    
    // Binary search for key in the first length entries of a, sorted as unsigned ints (the two
    // zero header slots come first)
    private boolean binary(int a[], int key,int foundIndex[], int length){
        boolean isFound = false;
        int low = 0;
        int hight = length-1;
        int mid = (low+hight)/2;    
        // Slot 0 holds zero, the smallest unsigned value, so hight never goes below 0; a key of
        // zero matches a header slot with value 0.
        while(low<hight&&a[mid]!=key){
            if (Integer.compareUnsigned(a[mid], key) < 0) {
                low = mid+1;    
            } else if (Integer.compareUnsigned(a[mid], key) > 0) {
                hight = mid-1;
            }
             mid = (low+hight)/2;
        }
        if(a[mid]==key){    
            foundIndex[0]=mid; 
            isFound = true;
        }
        return isFound;
    }

    
    /**
     * Returns one value per allapps entry: the record's category byte on a hit, the hash itself on
     * a miss, or null on any read failure or exception.
     */
    private int[] getAllCategorysByPackageNamesFromAssert(AssetManager as, String filePath, int[] allapps,int len) {
        InputStream in = null;
        byte[] buffer = new byte[10];
        LogUtil.d(TAG,LogUtil.getLineInfo()+"getAllCategorysByPackageNamesFromAssert len="+len);
        try {
            in = as.open(filePath);
            // The first 10 bytes are the header; bytes 5..8 hold the record count.
            int byteread = in.read(buffer);
            if(byteread <= 0){
                LogUtil.d(TAG,LogUtil.getLineInfo()+"getAllCategorysByPackageNamesFromAssert read is fauile!");
                return null;
            }
            // Example: a count of 1000 gives length 5000 and indexLength 1000; 4990 bytes are then
            // read into tempbuff[10..4999].
            int length = byte4ToInt(buffer, 5)*5;
            int indexLength = length/5;
            LogUtil.d(TAG,LogUtil.getLineInfo()+"getAllCategorysByPackageNamesFromAssert length="+length+";byteread="+byteread+";indexLength="+indexLength);
            
            if(indexLength <= 0){
                LogUtil.d(TAG,LogUtil.getLineInfo()+"getAllCategorysByPackageNamesFromAssert indexLength is <=0");
                return null;
            }
            int[] tableoutbinIndex = new int [indexLength];
            int[] tableoutbVauleIndex = new int [indexLength];
            byte[] tempbuff = new byte[length];
            
            // tempbuff[0..9] are left zero, giving records 0 and 1 key 0 and value 0, which keeps
            // the table's unsigned sort order. A short read still goes on, and its unfilled tail
            // holds zero records.
            byteread = readFully(in, tempbuff, 10, length-10);
            if(byteread <= 0){
                LogUtil.d(TAG,LogUtil.getLineInfo()+"getAllCategorysByPackageNamesFromAssert 111 byteread is <=0");
                return null;
            }
            // Record i fills bytes i*5..i*5+4: a little-endian hash key, then an unsigned category
            // byte (0..255).
            for(int i=0;i<indexLength;i++){
                tableoutbinIndex[i] = byte4ToInt(tempbuff,i*5);
                tableoutbVauleIndex[i] = (int)(tempbuff[(i*5)+4]&0xff);
            }
            int[] categtory = new int[len];
            int foundIndex[] = new int[1];
            for(int j=0;j<len;j++){
                if(binary(tableoutbinIndex, allapps[j],foundIndex,indexLength)){
                    int categoryvalue = tableoutbVauleIndex[foundIndex[0]];
                    categtory[j] = categoryvalue;
                }else{
                    // Misses return the raw hash; callers rely on clamping it to the catch-all
                    // index.
                    categtory[j] = allapps[j];
                }
            }
            return categtory;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG,"getAllCategorysByPackageNamesFromAssert e="+e.toString());
            return null;
        } finally {
            closeInputStream(in);
        }
    
    }
    
    /**
     * Same header and record parsing as the asset reader, from a filesystem path; returns null
     * when the file does not exist.
     */
    private int[] getAllCategorysByPackageNamesFromFile(String filename, int[] allapps,int len) {
        byte[] buffer = new byte[10];
        FileInputStream in = null;
        LogUtil.d(TAG,LogUtil.getLineInfo()+"getAllCategorysByPackageNamesFromFile len="+len+";filename="+filename);
        try {
            File file = new File(filename);
            if(file == null || (! file.exists())){
                LogUtil.d(TAG,LogUtil.getLineInfo()+"getAllCategorysByPackageNamesFromFile file is exist!!!");
                return null;
            }
            in = new FileInputStream(file);
            int byteread = in.read(buffer);
            if(byteread <= 0){
                LogUtil.d(TAG,LogUtil.getLineInfo()+"getAllCategorysByPackageNamesFromFile read is fauile!");
                return null;
            }
            int length = byte4ToInt(buffer, 5)*5;
            int indexLength = length/5;
            LogUtil.d(TAG,LogUtil.getLineInfo()+"getAllCategorysByPackageNamesFromFile length="+length+";byteread="+byteread+";indexLength="+indexLength);
            
            if(indexLength <= 0){
                LogUtil.d(TAG,LogUtil.getLineInfo()+"getAllCategorysByPackageNamesFromFile indexLength is <=0");
                return null;
            }
            int[] tableoutbinIndex = new int [indexLength];
            int[] tableoutbVauleIndex = new int [indexLength];
            byte[] tempbuff = new byte[length];
            
            byteread = readFully(in, tempbuff, 10, length-10);
            if(byteread <= 0){
                LogUtil.d(TAG,LogUtil.getLineInfo()+"getAllCategorysByPackageNamesFromFile 111 byteread is <=0");
                return null;
            }
            for(int i=0;i<indexLength;i++){
                tableoutbinIndex[i] = byte4ToInt(tempbuff,i*5);
                tableoutbVauleIndex[i] = (int)(tempbuff[(i*5)+4]&0xff);
            }
            int[] categtory = new int[len];
            int foundIndex[] = new int[1];
            for(int j=0;j<len;j++){
                if(binary(tableoutbinIndex, allapps[j],foundIndex,indexLength)){
                    int categoryvalue = tableoutbVauleIndex[foundIndex[0]];
                    categtory[j] = categoryvalue;
                }else{
                    categtory[j] = allapps[j];
                }
            }
            return categtory;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(TAG,LogUtil.getLineInfo()+"getAllCategorysByPackageNamesFromFile e="+e.toString());
            return null;
        } finally {
            // Java picks the FileInputStream overload here as the more specific match; both
            // overloads close and print any IOException.
            closeInputStream(in);
        }
    }
    
    private void closeInputStream(FileInputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Dispatches on the Context: with an AssetManager filepath is read as an asset name, otherwise
     * as a file path. Returns null for a null or empty hash array or a null path.
     */
    private int[] getAllCategorysByPackageNames(Context c, String filepath,int[] allapps){
        LogUtil.e(TAG,LogUtil.getLineInfo()+"getAllCategorysByPackageNames entry ctime="+System.currentTimeMillis());
        int categorys[] = null;
        if(allapps == null || allapps.length<= 0 || filepath == null){
            return categorys;
        }
        int len = allapps.length;
        AssetManager am = null;
        if(c != null){
        	am = c.getAssets();
        }
        if(am == null){
        	categorys = getAllCategorysByPackageNamesFromFile(filepath, allapps,len);
        }else{
        	categorys = getAllCategorysByPackageNamesFromAssert(am,filepath, allapps, len);
        }
        LogUtil.e(TAG,LogUtil.getLineInfo()+"getAllCategorysByPackageNames end ctime="+System.currentTimeMillis()+";len="+len);
        return categorys;
    }
}
