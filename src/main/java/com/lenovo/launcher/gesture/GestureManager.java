/*
 * Carries out the launcher's gesture actions: opening the notification shade, starting search, and
 * showing recent tasks. For recent tasks, it first fires the system recents intent. If that fails,
 * it calls the status bar service through reflection. Only if both fail does it build an
 * in-launcher panel from the launcher's own recent-app records. The panel's views sit in shared
 * fields: showRecentDialog sets them and hideRecentDialog clears them. Each panel build refills
 * the items list through getRecetTaskItems before bindData turns it into tappable cells.
 */
package com.lenovo.launcher.gesture;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.AppInfo;
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.LauncherAppState;
import com.lenovo.launcher.LauncherApplication;
import com.lenovo.launcher.R;
import com.lenovo.launcher.ShortcutInfo;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.umeng.RecentAppHelper;
import com.lenovo.launcher.view.RecentAppView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class GestureManager {
	
	/**
	 * Intent action names for the gestures; no method in this class reads them.
	 */
	public static final String ACTION_GESTURE_DOUBLE_CLICK = "com.lenovo.launcher.gesture.Intent.ACTION_DOUBLE_CLICK";
    public static final String ACTION_GESTURE_SCROLL_UP = "com.lenovo.launcher.gesture.Intent.ACTION_SCROLL_UP";
    public static final String ACTION_GESTURE_SCROLL_DOWN = "com.lenovo.launcher.gesture.Intent.ACTION_SCROLL_DOWN";
    public static final String ACTION_GESTURE_DOCK_SCROLL_UP = "com.lenovo.launcher.gesture.Intent.ACTION_DOCK_SCROLL_UP";
    public static final String ACTION_GESTURE_WIDGET_SCROLL_DOWN = "com.lenovo.launcher.gesture.Intent.ACTION_GESTURE_WIDGET_SCROLL_DOWN";
    
    private Launcher mLauncher;
    private IntentFilter mFilter; 
    public GestureManager(Launcher laucher) {
        mLauncher = laucher;
    }
    
    /**
     * Looks up the status bar service by name and expands it through reflection; if the lookup
     * returns null or throws, the method returns without doing anything.
     */
    public void showNotifications(){
        Object service;
        try {
            service = mLauncher.getSystemService("statusbar");
            if (service == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        try {
            // If calling expand throws for any reason, such as the method not existing,
            // expandNotificationsPanel is tried instead, and any failure there is swallowed, so
            // the gesture never raises an error.
            Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
            Method expand = statusbarManager.getMethod("expand");
            if (expand != null) {
                expand.invoke(service);
            }
        } catch (Exception ex) {
            try {
                Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
                Method expand = statusbarManager.getMethod("expandNotificationsPanel");
                if (expand != null) {
                    expand.invoke(service);
                }
            } catch (Exception e) {

            }
        }
    }
    
    public void showSearch(){

        // The intent names only an action, so whichever activity handles it is started; no
        // ActivityNotFoundException is caught here, so it reaches the caller.
        Intent searchIntent = new Intent("com.lenovo.launcher.action.SEARCH_SHORTCUT");
        
        mLauncher.startActivity(searchIntent);        
    }
    
    /**
     * Tries three ways in order, each only when the one before throws: the system recents intent,
     * the status bar service's toggleRecentApps through reflection, and finally the launcher's own
     * panel.
     */
    public void showRecentTask(){
    	Intent intent = new Intent();        
		intent.setAction("com.android.systemui.TOGGLE_RECENTS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		try {
			// A negative request code means no result comes back to onActivityResult, so this
			// behaves like a plain start that still throws ActivityNotFoundException when nothing
			// handles the action.
			mLauncher.startActivityForResult(intent,-99999);
			Log.d("KXX","has found");
		} catch (ActivityNotFoundException e) {
			Log.d("KXX","has not found");
			try {
			//通过反射去调用statusbarservice的方法。
		        Class serviceManagerClass = Class.forName("android.os.ServiceManager");
		    
		        // Gets the raw status bar binder from ServiceManager, loads its interface class by
		        // the binder's descriptor, then calls asInterface on that interface's first public
		        // member class to get a callable proxy.
		        Method getService = serviceManagerClass.getMethod("getService", String.class);
		        IBinder retbinder = (IBinder) getService.invoke(serviceManagerClass, "statusbar");
		        Class<?> statusBarClass = Class.forName(retbinder.getInterfaceDescriptor());
		        Object statusBarObject = statusBarClass.getClasses()[0].getMethod("asInterface", IBinder.class).invoke(null, new Object[] { retbinder });
		    
		        // toggleRecentApps is invoked on that proxy; any exception in this chain,
		        // including a null binder, lands in the catch below.
		        Method clearAll = statusBarClass.getMethod("toggleRecentApps");
		        clearAll.setAccessible(true);
		        clearAll.invoke(statusBarObject);
		        } catch (Exception e1){
		        	
		        	// The fallback panel is built only when none is showing, so repeated gestures
		        	// don't stack a second panel onto the drag layer.
		        	if(mRecentTaskDialog == null || mRecentTaskDialog.getVisibility() != View.VISIBLE)
		        	showRecentDialog();
		        	}
		}
    }
    
    /**
     * Inflates the fallback panel and shows the recent items or, when there are none, the empty
     * message. It then docks the panel at the bottom of the drag layer, recent_dialog_height tall,
     * and slides it in.
     */
    private void showRecentDialog(){
    	int screenHeight = mLauncher.getDisplayHeight();
		int screenWidth = mLauncher.getDisplayWidth();
		mRecentTaskDialog=LayoutInflater.from(mLauncher).inflate(R.layout.show_recent_task, null);
		mNoRecentTask = (TextView) mRecentTaskDialog.findViewById(R.id.no_recent_task);
        mRecentAppView = (RecentAppView) mRecentTaskDialog.findViewById(R.id.recenttasklist);
        mClearImageView = (ImageView) mRecentTaskDialog.findViewById(R.id.clear_all_task);
        mRecentAppView.initData(3, 2);

		List<RecentTaskItem> recentTasks = getRecetTaskItems();
		
		// A null result means the recent-app helper gave no records; an empty list means every
		// record was filtered out. Both show only the message.
		if(recentTasks == null || recentTasks.size() < 1) {
            mNoRecentTask.setVisibility(View.VISIBLE);
            mRecentAppView.setVisibility(View.GONE);
        } else {
            bindData(recentTasks);
        }

        // The clear button only closes the panel; it doesn't touch the stored recent-app records.
        mClearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRecentDialog();
            }
        });
		
		int recentDialogHeight = mLauncher.getResources().getDimensionPixelOffset(R.dimen.recent_dialog_height);
		
		ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,recentDialogHeight);
	    ((FrameLayout.LayoutParams)layoutParams).gravity = Gravity.BOTTOM;        
		mLauncher.getDragLayer().addView(mRecentTaskDialog,layoutParams);
	   
	    Rect dirty = new Rect(0,screenHeight - recentDialogHeight,screenWidth,screenHeight);
	   
	    Animation animation = AnimationUtils.loadAnimation(mLauncher, R.anim.search_in);
	    animation.setInterpolator(new AccelerateInterpolator());
	   
        animation.setAnimationListener(new AnimationListener() {
   
            @Override
            public void onAnimationStart(Animation animation) {
            	// The launcher layout is hidden as the slide-in starts; hideRecentDialog is what
            	// calls showLayout to bring it back.
            	mLauncher.hideLayout();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
	    mRecentTaskDialog.startAnimation(animation);
    }
    
    
    /**
     * Does something only while a panel exists and is visible, so a second call does nothing.
     * Nulling the field lets the next fallback build a fresh panel.
     */
    public void hideRecentDialog(){
    	if(mRecentTaskDialog!=null && (mRecentTaskDialog.getVisibility() == View.VISIBLE)){     
    	mRecentTaskDialog.setVisibility(View.GONE);
        mLauncher.getDragLayer().removeView(mRecentTaskDialog);
        mRecentTaskDialog = null;
        mLauncher.showLayout();      
    	}
    }
    
    /**
     * Returns null whenever no panel is currently attached.
     */
    public View getRecentDialog(){
        return mRecentTaskDialog;
    }
    
    /**
     * Shared result list: getRecetTaskItems clears and refills it on each call and returns this
     * same object.
     */
    List<RecentTaskItem> items = new ArrayList<RecentTaskItem>();
    private RecentAppView mRecentAppView;
    private TextView mNoRecentTask;
    private View                mRecentTaskDialog;
    private ImageView           mClearImageView;
    /**
     * One panel entry. The label comes from the shortcut's title and the icon from the launcher
     * icon cache, keyed by the launch intent. The context's application context must be a
     * LauncherApplication, or the cast throws.
     */
    public class RecentTaskItem {
        CharSequence label_recent;
        Drawable icon_recent;
        Intent baseIntent;
        RecentTaskItem(Context context,PackageManager packageManager,ShortcutInfo info,Intent baseIntent,Boolean flag) {
            label_recent = info.title;
            this.baseIntent = baseIntent;
            LauncherApplication app = ((LauncherApplication)context.getApplicationContext());
            icon_recent = new BitmapDrawable(app.getResources(), LauncherAppState.getInstance().getIconCache().getIcon(baseIntent));
        }
        
        Intent getIntent() {
            return this.baseIntent;
        }
    }
    
    /**
     * Adds one cell per item to the recent-app view. The cell's tag holds its index, so the shared
     * click logic can find its item. A tap launches the app, records the launch, and closes the
     * panel.
     */
    private void bindData(List<RecentTaskItem> items) {        
        for(int i = 0; i < items.size(); i ++) {
            View convertView = View.inflate(mLauncher, R.layout.app_to_category, null);            
            
            TextView textView = (TextView) convertView.findViewById(R.id.category_label);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.category_icon);
            imageView.setImageDrawable(items.get(i).icon_recent);
            textView.setText(items.get(i).label_recent);
            textView.setTextSize(Integer.valueOf(SettingsValue.getIconTextSizeValue(mLauncher)));
            convertView.setTag(i);
            
            convertView.setOnClickListener(new View.OnClickListener() {    
                @Override
                public void onClick(View view) {
                    // The index read back from the tag points into the list passed in, which is
                    // the shared items field when called from showRecentDialog.
                    int position = Integer.parseInt(view.getTag().toString());                    
                    Intent intent = items.get(position).getIntent();

                    boolean sucess = false; 
                    PackageManager packageManager = mLauncher.getPackageManager();
                    if (packageManager != null) {
                        // The stored intent is resolved again and wrapped in an AppInfo, so the
                        // launch goes through the launcher's own startActivity, which reports
                        // success as a boolean.
                        ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);
                        AppInfo info = new AppInfo(packageManager, resolveInfo, LauncherAppState.getInstance().getIconCache(), null);
                        if (info != null) {
                            sucess = mLauncher.startActivity(view, info.intent, null); 
                            if (sucess) {
                                try {
                                    // Only successful launches are recorded in the recent-app
                                    // database; a recording failure, such as an intent without a
                                    // component, is logged rather than thrown.
                                    RecentAppHelper.getInstance().insertDb(intent, intent.getComponent().getPackageName(), intent.getComponent().getShortClassName());
                                } catch(Exception e) {
                                    Log.e("RecentApp","insetDb error :" + e);
                                }
                            }
                        }
                    }
                    // The panel closes whether or not the launch succeeded.
                    hideRecentDialog();
                }
            });    

            mRecentAppView.addView(convertView);            
        }
    }
    
    /**
     * Turns the stored recent-app records into panel items. A record is dropped if it or its
     * intent is null, if the launcher model has no shortcut for it, if it lacks a component or
     * package, or if it is the launcher itself. It is also dropped if no launcher activity of its
     * package exists, or if its shortcut has no title. Returns null only when the helper returns
     * null.
     */
    private List<RecentTaskItem> getRecetTaskItems(){
        PackageManager packageManager = mLauncher.getPackageManager();
         
        Intent baseIntent = new Intent(Intent.ACTION_MAIN, null);
        baseIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        items.clear();
        List<RecentAppHelper.RecentDataInsert> infolist = RecentAppHelper.getInstance().getRecentUseApp(); 
        if(infolist == null)
            return null;
        for (int i=0;i < infolist.size();i++) {          
            RecentAppHelper.RecentDataInsert temp = infolist.get(i);
            if (temp == null) {
                continue;
            }
            
            if (temp.intent == null) {
                continue;
            }           
            String packageName =  temp.pg;
            String className = temp.className;
            Intent checkIntant =temp.intent;
            Log.i("GestureManager", "-----package="+packageName +"  classname="+className +" checkIntant="+ checkIntant);
            
            ShortcutInfo shortcut  = mLauncher.getModel().getShortcutInfo(packageManager, checkIntant, mLauncher);
            if (shortcut == null) {
                continue;
            }
            
            if(temp.intent.getComponent() ==null) {
                continue;
            } 
            if (temp.pg == null){
                continue;
            }
            if(temp.pg.equals(mLauncher.getPackageName())) {
                continue;
            }           
            ResolveInfo info = null;
            // The launcher-activity list is queried again for every record; the scan stops at the
            // first activity whose package matches the record.
            List<ResolveInfo> apps = packageManager.queryIntentActivities(baseIntent, 0);
            Log.i("GestureManager", "-----className is "+className);
            if(apps != null && apps.size() > 0){
                for (ResolveInfo resolveInfo12 : apps) {
                    if (resolveInfo12 == null || resolveInfo12.activityInfo == null
                            || resolveInfo12.activityInfo.applicationInfo == null) {
                        continue;
                    }
                    if(packageName.equals(resolveInfo12.activityInfo.applicationInfo.packageName)){
                        info = resolveInfo12;
                        // For these two packages, the stored intent's class is replaced by the
                        // matching launcher activity's class, so the panel launches the app's
                        // current entry point.
                        if(packageName.equals("com.google.android.googlequicksearchbox")||packageName.equals("com.facebook.katana")){
                            checkIntant.setClassName(packageName,resolveInfo12.activityInfo.name);
                        }
                        break;
                    }
                }
            }
            if(info != null ){
                if(shortcut.title != null) {
                    items.add(new RecentTaskItem(mLauncher, packageManager, shortcut, checkIntant, false));
                }
            }  
        } 
        return items;  
    }
    
}
