/*
 * Backs up the app's shared preference files as lists of SettingInfo records and writes such
 * records back into shared preferences. newInstance must run first, because it prepares the
 * shared_prefs path under the package directory and stores it in the static WORKING_DIR that
 * backup lists files from. Each record carries type, category, name and value attributes as
 * strings, and a string set is flattened into one record per element, all with the same name and
 * placed next to each other. restore relies on that adjacency to gather those records back into a
 * single set.
 */
package com.lenovo.launcher.backup;

import android.content.Context;
import android.content.SharedPreferences;

import com.lenovo.launcher.customui.Debug;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class BackupableSetting{
  
	private Context mContext = null;
	
	/**
	 * Static, so it is shared by every instance and the most recent newInstance call decides it.
	 */
	private static String WORKING_DIR = null;
	
	private BackupableSetting(Context context, String category){
		this.mContext = context;
	}
	
    public static BackupableSetting newInstance(Context context, String category){
    	
    	Utilities utilities = Utilities.newInstance();
		String strPath = ConstantAdapter.getMyPackageDir(context);
		utilities.ensureDir(strPath);
		
		Utilities sharedPrefsUtilities = Utilities.newInstance();
		strPath += "//shared_prefs"; 
		sharedPrefsUtilities.ensureDir(strPath);
		WORKING_DIR = strPath;
    	
    	BackupableSetting instance = new BackupableSetting(context, category);
    	
    	return instance;
    }

    public void restore(List<InfoFactory.SettingInfo> settings)
    {
    	
    	// Restore runs only when the first_check flag has been stored as false; while the flag is
    	// missing or true, the whole call does nothing.
    	SharedPreferences pref_check =  mContext.getSharedPreferences("first_check", Context.MODE_APPEND);
		 boolean is_first_check = pref_check.getBoolean("first_check", true);
		 if(! is_first_check){
    		AttributesManager atm = new AttributesManager();
        	
        	int end = settings.size();
        	
        	for(int i=0;i<end;i++){
        		InfoFactory.SettingInfo info = settings.get(i);
        		String category;
        		String type;
        		try {
					category = atm.getAttributeByName(info, "category").getAttrValue();
					type = atm.getAttributeByName(info, "type").getAttrValue();
				} catch (Exception e) {
					continue;
				}
        		
        		// The category attribute names the preferences file each value goes into.
        		SharedPreferences pref = mContext.getSharedPreferences(category, Context.MODE_APPEND | Context.MODE_MULTI_PROCESS);
        		
        		String name;
				try {
					name = atm.getAttributeByName(info, "name").getAttrValue();
					String value = atm.getAttributeByName(info, "value").getAttrValue();
					
					// Each value is parsed with the wrapper's valueOf; e.g. Boolean gives false
					// for anything but "true" in any case, and a bad number throws and is caught
					// below, skipping that record. A type matching none of these writes nothing.
					if (String.class.getSimpleName().equals(type)) {
						pref.edit().putString(name, String.valueOf(value)).commit();
					} else if (Boolean.class.getSimpleName().equals(type)) {
						pref.edit().putBoolean(name, Boolean.valueOf(value)).commit();
					} else if (Float.class.getSimpleName().equals(type)) {
						pref.edit().putFloat(name, Float.valueOf(value)).commit();
					} else if (Integer.class.getSimpleName().equals(type)) {
						pref.edit().putInt(name, Integer.valueOf(value)).commit();
					} else if (Long.class.getSimpleName().equals(type)) {
						pref.edit().putLong(name, Long.valueOf(value)).commit();
					} else if (Set.class.getSimpleName().equals(type)) {
						Set<String> set = new HashSet<String>();
						
						String setName = name;
						
						// consecutive entries with the same name make up one string set
						int j;
						// Starting at i, collect values from records while the name stays the
						// same, skipping empty values; e.g. records 4 to 6 named tags and record 7
						// named other end the loop at j = 7.
						for(j=i;j<end;j++){
							try 
							{
								InfoFactory.SettingInfo setInfoNow = settings.get(j);
								String setNameNow = atm.getAttributeByName(setInfoNow, "name").getAttrValue();
								if(! setName.equals(setNameNow)){
									break;
								}
								
								String setValueNow = atm.getAttributeByName(setInfoNow, "value").getAttrValue();
								if(setValueNow == null|| "".equals(setValueNow)){
									continue;
								}
								
								set.add(setValueNow);
							} catch (Exception e) {
								e.printStackTrace();
								continue;
							}
						}
						// Setting i to j - 1 lets the outer loop's i++ resume at the first record
						// of the next name, 7 in that example.
						i = j - 1;
						pref.edit().putStringSet(setName, set).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
    		}
		 }
    }
    
    ArrayList<InfoFactory.SettingInfo> backup(Context context)
    {
    	Debug.R2.echo("BackupableSetting.retrieve");
    	// listFiles returns null when the directory cannot be listed, and backup then returns null
    	// rather than an empty list.
    	File[] prefFiles = (new File(WORKING_DIR)).listFiles(ConstantAdapter.FILE_FILTER_SHARED_PREFS);
    	if(prefFiles==null)
    		return null;
    	
    	Debug.R2.echo("BackupableSetting.retrieve---extract settings");
    	ArrayList<InfoFactory.SettingInfo> settings = handleBackup(prefFiles, mContext);
   	
    	return settings;
    }
    
	private ArrayList<InfoFactory.SettingInfo> handleBackup(File[] prefFiles, Context context) {
		ArrayList<InfoFactory.SettingInfo> settings = new ArrayList<InfoFactory.SettingInfo>();
		
		for(int i=0;i<prefFiles.length;i++) {
			String simpleName = Utilities.newInstance().deSuffix(prefFiles[i].getName(), ".xml");
			// 拿到本地配置文件中所有内容
			SharedPreferences pref = context.getSharedPreferences(simpleName, Context.MODE_PRIVATE);
			// need no backup
			if (pref.getBoolean(ConstantAdapter.EXCLUDED_SETTING_KEY, false)
					|| simpleName.equals("reaper")
					|| simpleName.equals("Msg")) {
				continue;
			}

			Map<String, ?> allPairs = pref.getAll();
			//循环遍历
			for (Map.Entry<String, ?> entry : allPairs.entrySet()) {
				
				InfoFactory.SettingInfo setting = Objects.requireNonNull(InfoFactory.INSTANCE).new SettingInfo();
				setting.name = simpleName;
				setting.setKey(simpleName);
				// 配置文件中属性名称
				String attName = entry.getKey();
				// 配置文件中属性值
				Object value = entry.getValue();
				// filter launcher editmode state
				if("key_is_in_editmode".equals(attName)){
					// Recorded as false whatever is stored, so a restore never brings back the
					// edit mode flag as true.
					value = false;
				}
				// 配置文件中属性值类型
				String type = "";
				if (value instanceof String) {
					type = String.class.getSimpleName();
				} else if (value instanceof Boolean) {
					type = Boolean.class.getSimpleName();
				} else if (value instanceof Integer) {
					type = Integer.class.getSimpleName();
				} else if (value instanceof Long) {
					type = Long.class.getSimpleName();
				} else if (value instanceof Float) {
					type = Float.class.getSimpleName();
				} else if (value instanceof Set) {
					type = Set.class.getSimpleName();
				}
				// 非Set类型的值直接保存
				if (!Set.class.getSimpleName().equals(type)) {
					setting.attrList.add(
							Objects.requireNonNull(InfoFactory.INSTANCE).new Attribute("type", type));
					setting.attrList.add(InfoFactory.INSTANCE.new Attribute("category", setting.name));
					setting.attrList.add(InfoFactory.INSTANCE.new Attribute("name", attName));
					setting.attrList.add(InfoFactory.INSTANCE.new Attribute("value", String.valueOf(value)));
				} else {
					// Set 类型解析出来
					Set<String> valueSet = (Set<String>) value;
					// Each element becomes its own record with the same name, added in a row; an
					// empty set yields none.
					Iterator<String> itTmp = valueSet.iterator();
					while (itTmp.hasNext()) {
						String nowValue = itTmp.next();
						InfoFactory.SettingInfo setInfo = Objects.requireNonNull(InfoFactory.INSTANCE)
								.new SettingInfo();

						setInfo.attrList.add(
								InfoFactory.INSTANCE.new Attribute("type", type));
						setInfo.attrList.add(InfoFactory.INSTANCE.new Attribute("category", setting.name));
						setInfo.attrList.add(InfoFactory.INSTANCE.new Attribute("name", attName));
						setInfo.attrList.add(InfoFactory.INSTANCE.new Attribute("value", nowValue));
						settings.add(setInfo);
					}
				}

				settings.add(setting);
			}
		}
    	return settings;
    }

}
