/*
 * Shows the game-folder settings screen and manages its recommend-app switch. When the recommend
 * feature is off the switch is removed; otherwise its checked state follows LauncherRecommend, and
 * it is forced off when no game folder exists. Toggling the switch while a folder exists
 * broadcasts the new state and updates the recommendation flags. Turning it on without a folder
 * opens a dialog: OK creates the folder by broadcast, enables recommendations and returns to the
 * launcher, and any other dismissal turns the switch back off. clickOk links the dialog to
 * onPreferenceChange, and activityActive gates the back key.
 */
package com.lenovo.launcher.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.Log;

import com.lenovo.launcher.LauncherRecommend;
import com.lenovo.launcher.R;
import com.lenovo.launcher.apprecommend.api.AppRecommendApi;
import com.lenovo.launcher.apprecommend.db.AppRecommendPreference;

public class GameFolderSettings extends BaseSettingActivty implements Preference.OnPreferenceChangeListener{
    private static final String TAG = "GameFolderSettings";
    
    private Context mContext;
    boolean activityActive = true;
    /**
     * Reset when the dialog opens and set by its OK button; the dismiss listener uses it to tell a
     * confirm from a cancel.
     */
    private boolean clickOk = false;
    
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferences();
        // title and icon belong to the base activity and are checked for null before the header is
        // changed.
        if (title != null && icon != null) {
            title.setText(R.string.more_settings_title); 
            icon.setImageResource(R.drawable.dialog_title_back_arrow);
        }
    }
    
    private void addPreferences() {
        addPreferencesFromResource(R.xml.game_folder);
        mContext = this;
        if(LauncherRecommend.isRecommendEnable()) {
            SwitchPreference rec = (SwitchPreference) findPreference("KEY_SET_RECOMMEND_APP_ENABLE");
            // A negative folder ID means no game folder exists, so the stored enable flag is
            // cleared and the switch starts off.
            if (LauncherRecommend.getFolderID() >= 0) {                
                rec.setChecked(LauncherRecommend.isRecommendAppEnable(mContext));
                rec.setOnPreferenceChangeListener(this);
            } else {
                if (LauncherRecommend.isRecommendAppEnable(mContext)) {
                    LauncherRecommend.setRecommendAppEnable(this, false);
                }         
                rec.setChecked(false);
                rec.setOnPreferenceChangeListener(this);
            }
        } else {
            // With the recommend feature off, the switch leaves the screen and never gets a
            // listener.
            this.getPreferenceScreen().removePreference(findPreference("KEY_SET_RECOMMEND_APP_ENABLE"));
        }
    }
    
    
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Log.i(TAG, "onPreferenceChange(): Preference - " + preference
                + ", newValue - " + newValue + ", newValue type - "
                + String.valueOf(newValue.getClass()));
        if(LauncherRecommend.isRecommendEnable())
        {
        	// Once OK has set clickOk, later changes skip this branch and return false, which
        	// leaves the switch as it is.
        	if (!clickOk && "KEY_SET_RECOMMEND_APP_ENABLE".equals(preference.getKey())) {
        		// The cast assumes the switch always delivers a Boolean.
        		boolean newState = ((Boolean) newValue).booleanValue();
        		if (LauncherRecommend.getFolderID() >= 0) {
        			Intent intent = new Intent("com.kukool.ACTION_SET_RECOMMEND_APP_ENABLE"); 
        			intent.putExtra("KEY_SET_RECOMMEND_APP_ENABLE", newState);
                    mContext.sendBroadcast(intent);
                    
        			// Only enabling sends the extra START_RECOMMEND_APP_RETURN broadcast.
        			if(newState){
        			    Intent intent1 = new Intent("com.kukool.ACTION_START_RECOMMEND_APP_RETURN"); 
        			    mContext.sendBroadcast(intent1);
        			}
        			
        			 // When AppRecommendApi allows it, the game-fetch forbid flag becomes 0 for on
        			 // and 1 for off, and enabling also starts the recommend server by broadcast.
        			 if(AppRecommendApi.isAppRecommendpermmit){
                         if(newState){
                             AppRecommendPreference.setAppsRGetGameForbid(0);
                           Intent intent4 = new Intent("com.lenovo.launcher.intent.ACTION_START_RECOMMEND_SERVER");
                            mContext.sendBroadcast(intent4);
                         } else {
                             AppRecommendPreference.setAppsRGetGameForbid(1);
                         }
                     }
                    LauncherRecommend.processReaper(mContext, "GameFolderRecommendEnable", String
                            .valueOf(newState), 1);
        			
        		} else {
                    // no game folder yet: ask the user to create one first
                    if (newState) {
                        // The true returned below lets the switch show as on while the dialog is
                        // open; the dismiss listener turns it off again unless OK was clicked.
                        showCreateGameFolderDialog();
                    } else {
                        LauncherRecommend.processReaper(mContext,
                                "GameFolderRecommendEnable", String.valueOf(newState), 1);
                    }
                }
        		return true;
        	}
        }
        // False rejects the change for other keys, when the recommend feature is off, or after OK.
        return false;
    }
  
  @Override
  protected void onResume() {
      super.onResume();
      activityActive = true;
  }
  
  @Override
  protected void onPause() {
      super.onPause();
      activityActive = false;
  }

  @Override
  public void onBackPressed() {
      // While the activity is paused, the back key does nothing.
      if(activityActive){
        super.onBackPressed();
      }
  }
  
  @Override
  public void onDestroy() {
      // Dismissing before super.onDestroy keeps the dialog from outliving the activity's window.
      dismissCreateGameFolderDialog();
      super.onDestroy();
  }
  
  private AlertDialog mCreateGameFolderDialog;
  /**
   * Below Lollipop the dialog uses the launcher's own style; from Lollipop on it uses the
   * device-default light dialog theme.
   */
  protected void showCreateGameFolderDialog() {
      clickOk = false;
      AlertDialog.Builder builder;
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
           builder = new AlertDialog.Builder(this, R.style.Theme_LeLauncher_Dialog_Shortcut)
                  .setTitle(R.string.title_create_gamefolder_dialog)
                  .setMessage(R.string.content_create_gamefolder_dialog);
      } else {
           builder = new AlertDialog.Builder(this,
                  android.R.style.Theme_DeviceDefault_Light_Dialog)
                  .setTitle(R.string.title_create_gamefolder_dialog)
                  .setMessage(R.string.content_create_gamefolder_dialog);
      }
      
      builder.setPositiveButton(R.string.btn_ok_create_gamefolder_dialog, new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Must be set first, so that the dismiss listener triggered below leaves the switch
            // checked.
            clickOk = true;
            Intent intent1 = new Intent("com.lenovo.launcher.intent.ACTION_CREATE_GAME_FOLDER_BY_SETTING");
            // The extras ask the receiver to scan for games and to start recommending once the
            // folder is created.
            intent1.putExtra("key_scan_game", true);
            intent1.putExtra("key_start_recommend", true);
            mContext.sendBroadcast(intent1);
            
            SwitchPreference rec = (SwitchPreference) findPreference("KEY_SET_RECOMMEND_APP_ENABLE");
            if (!LauncherRecommend.isRecommendAppEnable(mContext)) {
                LauncherRecommend.setRecommendAppEnable(mContext, true);
            }         
            rec.setChecked(true);
            LauncherRecommend.processReaper(mContext, "GameFolderRecommendEnable", String
                    .valueOf(true), 1);
            
            Intent intent = new Intent("com.kukool.ACTION_SET_RECOMMEND_APP_ENABLE"); 
            intent.putExtra("KEY_SET_RECOMMEND_APP_ENABLE", true);
            mContext.sendBroadcast(intent);
            
            // The dismiss listener runs here and sees clickOk as true, so it does not uncheck the
            // switch.
            mCreateGameFolderDialog.dismiss();

            // Brings the launcher activity to the front, then finish closes this screen.
            Intent it = new Intent(Intent.ACTION_MAIN);
            it.setClassName("com.lenovo.launcher", "com.lenovo.launcher.Launcher");
            it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            mContext.startActivity(it);
            finish();
        }
    });
      builder.setNegativeButton(android.R.string.cancel,
              new DialogInterface.OnClickListener() {
                  @Override
        public void onClick(DialogInterface dialog, int which) {
                    // Only dismisses; the dismiss listener then unchecks the switch because
                    // clickOk is still false, as it does for a back-key cancel.
                    mCreateGameFolderDialog.dismiss();
                  }
              });
      mCreateGameFolderDialog = builder.create();
      mCreateGameFolderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        
        @Override
        public void onDismiss(DialogInterface dialog) {
            // dismissed without confirming: turn the switch back off
            if(!clickOk){
                SwitchPreference rec = (SwitchPreference) findPreference("KEY_SET_RECOMMEND_APP_ENABLE");
                if(LauncherRecommend.isRecommendAppEnable(mContext))
                {
                    LauncherRecommend.setRecommendAppEnable(mContext, false);
                }
                rec.setChecked(false);
            }
        }
    });
      mCreateGameFolderDialog.show();
  }
  
    public void dismissCreateGameFolderDialog() {
        // The reference is cleared whether or not the dialog was showing, so repeated calls do
        // nothing further.
        if (mCreateGameFolderDialog != null && mCreateGameFolderDialog.isShowing()) {
            mCreateGameFolderDialog.dismiss();
        }
        mCreateGameFolderDialog = null;
    }
}
