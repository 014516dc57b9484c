/*
 * Copies the launcher's screen table to and from lists of ScreenInfo objects, each carrying a
 * screenId and a rank attribute as strings. backup reads every row of the Screens content URI into
 * that form. restore parses the attributes back into ContentValues for _id and screenRank and
 * hands them to the launcher provider in one bulk insert. Both methods depend on the Context
 * passed to newInstance.
 */
package com.lenovo.launcher.backup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LauncherProvider;
import com.lenovo.launcher.customui.Debug;

import java.util.ArrayList;
import java.util.List;

public class BackupableScreenDB {

	/**
	 * Supplies the content resolver and shared preferences; it is set once by the constructor.
	 */
	private Context mContext = null;

	private BackupableScreenDB(Context context){
		this.mContext = context;
	}
	
    public static BackupableScreenDB newInstance(Context context){
    	
    	BackupableScreenDB instance = new BackupableScreenDB(context);
    	
    	return instance;
    }
    
    /**
     * Returns false only when the bulk insert reports zero rows or throws; a list with no usable
     * entries inserts nothing and still returns true.
     */
    public boolean restore(List<InfoFactory.ScreenInfo> screens){
    	
    	Debug.R2.echo("-----------BackupableScreenDB.restore----screens size:"+screens.size());
    	
    	AttributesManager atm = new AttributesManager();
    	
    	int end = screens.size();
    	
    	ArrayList<ContentValues> valueList = new ArrayList<>();
    	
    	for(int i=0;i<end;i++){
    		InfoFactory.ScreenInfo info = screens.get(i);
    		String screenIdStr;
    		String rankStr;
    		try
    		{
    			screenIdStr = atm.getAttributeByName(info, "screenId").getAttrValue();
    			 rankStr = atm.getAttributeByName(info, "rank").getAttrValue();
    			Debug.R2.echo("BackupableScreenDB.restore----screen id:"+screenIdStr+", rankStr:"+rankStr);
    		
    			// An entry is kept only if both strings are non-empty and parse as int; e.g.
    			// screenId "2" with rank "" is skipped.
    			if(screenIdStr == null || screenIdStr.equals("")){
    				continue;
    			}
    		
    			int  screenId = Integer.parseInt(screenIdStr);
    		
    			if(rankStr == null || rankStr.equals("")){
    				continue;
    			}
    		
    			int rank = Integer.parseInt(rankStr);
    		
    			ContentValues v = new ContentValues();
			
				v.put("_id", screenId);
				v.put("screenRank", rank);
			
				valueList.add(v);
    		} catch (Exception e) {
    			continue;
    		}
    	}
    	
    	try {
    		Debug.R2.echo("BackupableScreenDB.restore-------valueList size:"+valueList.size());
        	if (valueList.size() > 0 && !surelyAddScreenItemInDatabase(mContext, valueList.toArray(new ContentValues[] {}))) {
        		Debug.R2.echo("BackupableScreenDB.restore return false");
        		return false;
        	}
        	
		} catch (Exception e) {
			Debug.R2.echo("BackupableScreenDB.restore return false 2");
			return false;
		}
    	
    	return true;
    }
    
    ArrayList<InfoFactory.ScreenInfo> backup(){
    	
    	ArrayList<InfoFactory.ScreenInfo> screens = new ArrayList<>();
    	
    	Debug.R2.echo("BackupableScreenDB.backup");
    	
    	ContentResolver cr = mContext.getContentResolver();

		Cursor c = cr.query(ConstantPasser.Screens.CONTENT_URI, null, null, null, null);
        
        try {
            while (c.moveToNext()) {
            	// Column indexes are looked up again for each row; each row becomes one ScreenInfo
            	// with the two values stored as decimal strings, e.g. 5 becomes "5".
            	int screenIdIndex = c.getColumnIndex("_id");
            	int rankIndex = c.getColumnIndex("screenRank");
            	int screenId = c.getInt(screenIdIndex);
            	int rank = c.getInt(rankIndex);
            	
				InfoFactory.ScreenInfo screenInfo = InfoFactory.INSTANCE.new ScreenInfo();
				screenInfo.attrList.add(InfoFactory.INSTANCE.new Attribute("screenId", ""+screenId));
				screenInfo.attrList.add(InfoFactory.INSTANCE.new Attribute("rank", ""+rank));
				
				screens.add(screenInfo);
				Debug.R2.echo("BackupableScreenDB.backup---srceenInfo screenId:"+screenId);
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        }finally{
        	c.close();
        }

        boolean editMode = mContext.getSharedPreferences(LauncherAppState.getSharedPreferencesKey(), Context.MODE_PRIVATE).getBoolean("key_is_in_editmode", false);
		// in edit mode, leave out the last screen
		if (editMode) {
			// Drops whichever entry came last in the query's row order.
			screens.remove(screens.size() - 1);
		}

		Debug.R2.echo("BackupableScreenDB.backup---screens size:" + screens.size());
    	return screens;
    }

	boolean surelyAddScreenItemInDatabase(Context context, ContentValues[] extraValues) {
		Debug.R2.echo("BackupableScreenDB.surelyAddScreenItemInDatabase-----contentvalues size:" + extraValues.length);
		boolean addNewScreensSuccess = true;
		LauncherProvider cp = LauncherAppState.getLauncherProvider();
		// bulkInsert returns the number of rows inserted; only zero is taken as failure, so any
		// positive count counts as success.
		int r = cp.bulkInsert(ConstantPasser.Screens.CONTENT_URI, extraValues);
		if (r == 0) {
			addNewScreensSuccess = false;
			Debug.R2.echo("BackupableScreenDB.surelyAddScreenItemInDatabase bulkInsert false");
		} else {
			Debug.R2.echo("BackupableScreenDB.surelyAddScreenItemInDatabase bulkInsert true");
		}

		return addNewScreensSuccess;
	}
}
