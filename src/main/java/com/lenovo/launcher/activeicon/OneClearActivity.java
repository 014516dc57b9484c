/*
 * Frees memory by killing background app processes and reports how much was gained. When started
 * for ACTION_CREATE_SHORTCUT, it instead returns a shortcut that reopens this activity. In the
 * normal path, onCreate records available memory and the process list. A worker thread then kills
 * those processes and posts message 0. The main-thread handler then measures again, shows a toast
 * and finishes.
 */
package com.lenovo.launcher.activeicon;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lenovo.launcher.R;
import com.lenovo.launcher.Utilities;

import java.util.List;

public class OneClearActivity extends Activity {
	ActivityManager am; 
	PackageManager pm;
	List<ActivityManager.RunningAppProcessInfo> runList; 
	/**
	 * Available memory in MB before killing; the handler subtracts it from the later reading.
	 */
	int perAvailMemory =0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final Intent intent = getIntent();
	        // Shortcut mode hands the target intent, name and icon back to the caller and finishes
	        // without touching any process.
	        if (Intent.ACTION_CREATE_SHORTCUT.equals(intent.getAction())) {
	            Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
	            shortcutIntent.setClassName(this, this.getClass().getName());
	            Intent intentx = new Intent();
	            intentx.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
	            intentx.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.oneclear_memory));
	            Bitmap icon = Utilities.getCustomFolderIconForWidget(R.drawable.onecleardefault, this);
	            intentx.putExtra(Intent.EXTRA_SHORTCUT_ICON,icon);
	            setResult(RESULT_OK, intentx);
	            finish();
	        } else {
			am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
			pm = getPackageManager();
			// Also fills runList, which the worker thread iterates, so this call must come before
			// the thread starts.
			perAvailMemory = upDateMemAndPakInfo();
			new Thread(new Runnable() {//实现Runnable接口 
				@Override
				public void run() {
					killRuningProcess();
					//发送消息让主线程自动更新界面ui资源
					mHandler.sendEmptyMessage(0);
				}
			}).start();
	      }
		  
	}
	private final Handler mHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case 0:
	                	 int AvailMemory = upDateMemAndPakInfo();
	                	int tmp = AvailMemory-perAvailMemory;
	                	// A gain under 5 MB shows the plain message. Otherwise, for example, 800
	                	// MB before and 950 MB after formats 150 and 950 into the message.
	                	if(tmp<5){
	                		 Toast.makeText(OneClearActivity.this,getString(R.string.oneclear_memory_Toast2),Toast.LENGTH_LONG).show();
	                	}else{
	                		 String string = String
									.format(getString(R.string.oneclear_memory_Toast), tmp,
											AvailMemory);
	                		 Toast.makeText(OneClearActivity.this,string,Toast.LENGTH_LONG).show();
	                	}
	                	finish();
	                    break;
	            }
	        }
	};
	
	
	private int upDateMemAndPakInfo(){
		runList = am.getRunningAppProcesses();
		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(memoryInfo);
		// Integer division from bytes to MB: 1,610,612,736 bytes gives 1536.
		int AvailMemory = (int) (memoryInfo.availMem / 1024 / 1024);
		return AvailMemory;
	}
	private void killRuningProcess(){
		for(ActivityManager.RunningAppProcessInfo ra : runList){
			if(ra.processName.equals("system") | ra.processName.equals("com.android")){
				continue;
			}	
			// Each kill is wrapped on its own, so an exception for one process does not end the
			// loop.
			try{
			am.killBackgroundProcesses(ra.processName);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

}
