/*
 * Runs a login and registration screen whose fields and checkboxes are filled from
 * CategoryPreference and written back to it as the user acts. The register button sends a
 * registration request built by registerclientParam. An "ok" result saves the credentials, stores
 * state 2 and starts a login through CategoryUtil.loginclinet using the shared logincallback. The
 * login button logs out when a token is stored and otherwise logs in with the typed credentials.
 * Each request disables its button until its onFinish re-enables it, and logincallback closes the
 * screen on success, after five failures, or when a retry is refused.
 */
package com.lenovo.launcher;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.launcher.category.api.CategoryUtil;
import com.lenovo.launcher.category.db.CategoryPreference;
import com.lenovo.launcher.category.proto.CategorysProto;
import com.lenovo.launcher.category.proto.ConstProtoValue;
import com.lenovo.launcher.networksdk.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryScreenRegisterActivity extends Activity{
	
	private static String TAG=CategoryScreenRegisterActivity.class.getSimpleName();
	private Context mContext=null;
	EditText editusername=null;
	EditText editpw=null;
	CheckBox loginCheckbox=null;
	CheckBox autoCheckbox=null;
	boolean loginchecked=false;
	boolean autologin=false;
	Button registerbutton=null;
	Button loginbutton=null;
	String username=null;
	String pw=null; 
	/**
	 * Counts consecutive failed login results; it is reset to 0 on success, at the fifth failure,
	 * or when a retry is refused.
	 */
	int logincounts=0;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
			 super.onCreate(savedInstanceState);
			 requestWindowFeature(Window.FEATURE_NO_TITLE);
			 setContentView(R.layout.leftscreen_login);
			 mContext=this;
			 logincounts=0;
			 
			 loginbutton=(Button)findViewById(R.id.loginbuttonlog_id);
			 loginbutton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					LogUtil.d(TAG, "loginbutton register state="+CategoryPreference.isRegisterClinet());
					 loginOnClick();
				}
			});
			 registerbutton=(Button)findViewById(R.id.loginchebutton_id);
			 registerbutton.setOnClickListener(new View.OnClickListener() {
												
				@Override
				public void onClick(View v) {
					registerclinet();
				}
			});
			// The button reads "logout" only when the stored state is 2 and a non-empty token
			// exists; getToken must not return null, since equalsIgnoreCase is called on it.
			if (CategoryPreference.isRegisterClinet()==2 && !CategoryPreference.getToken().equalsIgnoreCase("")) {
				 loginbutton.setText(R.string.logout);
			 }else {
				 loginbutton.setText(R.string.login);
			 }
			 loginchecked=CategoryPreference.getRemenberLogInCheck();
			 autologin=CategoryPreference.getAutoLogInCheck();
			 username=CategoryPreference.getUsername();
			 pw=CategoryPreference.getPw();
			 loginCheckbox=(CheckBox)findViewById(R.id.loginchecbox_ele1_id);
			 autoCheckbox=(CheckBox)findViewById(R.id.loginchecbox_ele2_id);
			 loginCheckbox.setChecked(loginchecked);
			 autoCheckbox.setChecked(autologin);
			 loginCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
					CategoryPreference.setRemenberLogInCheck(ischecked);
				}
			});
			 autoCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
					CategoryPreference.setAutoLogInCheck(ischecked);
				}
			});
			 editusername=(EditText)findViewById(R.id.login_user_input_id);
			 // The stored username and password are dereferenced with equals, so they must be
			 // non-null; the password is filled in only when the remember box is checked.
			 if (!username.equals("")) {
				editusername.setText(username);
			}
			 editpw=(EditText)findViewById(R.id.login_pw_input_id);
			 if (loginchecked && !pw.equals("")) {
				editpw.setText(pw);
			}
			 editpw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					LogUtil.d("leftScreenRegisterActivity", "actionId="+actionId);
					// Hides the keyboard on Done or Enter, but returns false so the default editor
					// action still runs.
					if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					return false;
				}
			});
			 // Auto-login needs the auto box checked, both saved credentials non-empty and state
			 // 2; if any check fails, the stored state is reset to -1, even when it was 2.
			 boolean needlogin=true;
			 if (!autologin) {
				needlogin=false;
			}
			 if (username.equals("")) {
				needlogin=false;
			}
			 if (pw.equals("")) {
				needlogin=false;
			}
			 if (CategoryPreference.isRegisterClinet()!=2) {
				 needlogin=false;
			}
			 if (needlogin) {
				 // Disabled so a second tap cannot start a parallel login; logincallback.onFinish
				 // re-enables it.
				 loginbutton.setClickable(false);
				 CategoryUtil.loginclinet(true,logincallback);
			}else {
				CategoryPreference.setRegisterClinet(-1);
			}
	    }
	 private void logOut(final String token){
    	CategorysProto.clinetLogOutReqest(new ConstProtoValue.CategoryHttpRequestCallback() {
			
			@Override
			public void onSuccess(String jsonOrstring) {
				loginbutton.setText(R.string.login);
				// Clearing the token makes the next tap of the button go to logIn instead of
				// logOut.
				CategoryPreference.setToken("");
				loginbutton.setText(R.string.login);
			}
			
			@Override
			public void onFailure(String json) {
				
			}
			
			@Override
			public void onFinish() {
				// Re-enables the button that loginOnClick disabled, whether logout succeeded or
				// failed.
				loginbutton.setClickable(true);
			}
			
			@Override
			public HashMap<String, String> getRequestData() {
				HashMap<String, String> data=new  HashMap<String, String>();
				data.put(ConstProtoValue.prototoken, token);
				return data;
			}
		});
    }
    private void logIn(){
    	if (editusername.getText()!=null) {
			username=editusername.getText().toString();
		}
    	if (editpw.getText()!=null) {
    		pw=editpw.getText().toString();
		}
    	// Both fields must be non-empty; the credentials are saved to preferences before the login
    	// request starts.
    	if (!username.equals("") && !pw.equals("")) {
    		CategoryPreference.setUsername(username);
    		CategoryPreference.setPw(pw);
    		loginbutton.setClickable(false);
    		CategoryUtil.loginclinet(true,logincallback);
		}else {
			Toast.makeText(mContext, R.string.pinputusernamepw, Toast.LENGTH_SHORT).show();
		}
    }
    
    private void loginOnClick(){
    	String token=CategoryPreference.getToken();
    	// A null or empty token selects login; any other token is sent to the logout request.
    	if (token!=null && !token.equals("")) {
    		loginbutton.setClickable(false);
    		logOut(token);
    	}else {
    		logIn();
		}
    }
    /**
     * Shared by auto-login, manual login and the login that follows a successful registration, so
     * all three share logincounts.
     */
    private ConstProtoValue.CategoryLogInCallback logincallback=new ConstProtoValue.CategoryLogInCallback() {
		
		@Override
		public void onResule(boolean result,String jsonOrstring)
		{
			if (result) {
				onResultTrue(jsonOrstring);
			}else {
				onResultFalse();
			}
			
		}
		@Override
		public void onFinish() {
			loginbutton.setClickable(true);
		}
		private void onResultTrue(String jsonOrstring)
		{
			Toast.makeText(mContext, jsonOrstring, Toast.LENGTH_SHORT).show();
			logincounts=0;
			finish();
			
		}
		private void onResultFalse()
		{
			// Example: failures 1 to 4 each ask CategoryUtil.requestAgainLoginClinet to retry, and
			// a false return resets the count and closes the screen; the fifth failure closes it
			// without retrying.
			logincounts++;
			if (logincounts >= 5) {
				logincounts=0;
				finish();
			}else {
				if (!CategoryUtil.requestAgainLoginClinet(true)) {
					logincounts=0;
					finish();
				}
			}
		}
		
	};
	/**
	 * Reads username and password from preferences rather than the fields, so registerclinet must
	 * store them before sending the request.
	 */
	private HashMap<String, String> registerclientParam(){
		HashMap<String, String> data = new HashMap<String, String>();
		data.put(ConstProtoValue.protousername, CategoryPreference.getUsername());
		data.put(ConstProtoValue.protopw, CategoryPreference.getPw());
		data.put(ConstProtoValue.protoaccounttype, "3");
		data.put(ConstProtoValue.protoversionCode, CategoryPreference.getVersionCode());
		data.put(ConstProtoValue.protoversionclinetCode, CategoryPreference.getClinetVersionCode());
		TelephonyManager tm = (TelephonyManager) LauncherAppState.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId throws SecurityException without phone-state permission; in that case
		// CategoryInit.cDeviceId is sent instead.
		try { data.put(ConstProtoValue.protodeviceId, tm. getDeviceId()); } catch (SecurityException e) { data.put(ConstProtoValue.protodeviceId, com.lenovo.launcher.category.api.CategoryInit.cDeviceId); }
		
		return data;
    }
    
    private void registerclinetOnSucess(String res)
    {
    	// Only the result "ok", in any case, counts as success; a null result from a parse error
    	// leaves everything as it was.
    	if(res != null && res.equalsIgnoreCase("ok")){
			CategoryPreference.setUsername(editusername.getText().toString());
    		CategoryPreference.setPw(editpw.getText().toString());
    		CategoryPreference.setRegisterClinet(2);
    		loginbutton.setClickable(false);
    		CategoryUtil.loginclinet(true,logincallback);
    	}
    }
    /**
     * Returns the result field and toasts a non-empty msg; because getString throws on a missing
     * key, a reply without msg also yields null.
     */
    private String registerclinetOnSucessParse(String jsonOrstring)
    {
    	String res=null;
    	try {
    		JSONObject json=new JSONObject(jsonOrstring);
			res=json.getString(ConstProtoValue.protoresult);
			String msg=json.getString(ConstProtoValue.protomsg);
			if (msg!=null && !msg.equals("")) {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			res=null;
		}
    	return res;
    }
    private void registerclinetOnFailueParse(String jsonOrstring)
    {
    	try {
    		JSONObject json=new JSONObject(jsonOrstring);
			String msg=json.getString(ConstProtoValue.protomsg);
			if (msg!=null && !msg.equals("")) {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    private void registerclinet(){
    	// Registration is skipped when the state is already 2, and also while registerbutton is
    	// unclickable, which is how an in-flight request blocks a second one.
    	if (CategoryPreference.isRegisterClinet()!=2) {
    		if (registerbutton.isClickable()) {
    			if (editusername.getText()!=null) {
    				username=editusername.getText().toString();
    			}
    			if (editpw.getText()!=null) {
    				pw=editpw.getText().toString();
    			}
    			if (!username.equals("") && !pw.equals("")) {
    				registerbutton.setClickable(false);
    				// The state is set to -1 before sending; only a later "ok" reply moves it to
    				// 2.
    				CategoryPreference.setRegisterClinet(-1);
    				CategoryPreference.setUsername(username);
        			CategoryPreference.setPw(pw);
    				CategorysProto.registerClinetReqest(new ConstProtoValue.CategoryHttpRequestCallback() {
						
						
						@Override
						public void onSuccess(String jsonOrstring) {
							String res=registerclinetOnSucessParse(jsonOrstring);
							LogUtil.d(TAG, LogUtil.getLineInfo()+"registerclinet onSuccess res="+res);
							registerclinetOnSucess(res);
						}
						
						@Override
						public void onFinish() {
							LogUtil.d(TAG, LogUtil.getLineInfo()+"registerclinet onFinish");
            				registerbutton.setClickable(true);
						}
						
						@Override
						public void onFailure(String jsonsting) {
							LogUtil.d(TAG, LogUtil.getLineInfo()+"registerclinet onFailure jsonsting="+jsonsting);
            				// On failure both fields are cleared, the empty strings are stored as
            				// credentials and the state is reset to -1.
            				editpw.setText("");
            				editusername.setText("");
            				CategoryPreference.setUsername(editusername.getText().toString());
        	    			CategoryPreference.setPw(editpw.getText().toString());
            				CategoryPreference.setRegisterClinet(-1);
            				if (jsonsting!=null) {
            					registerclinetOnFailueParse(jsonsting);
            				}
            				
						}
						
						@Override
						public HashMap<String, String> getRequestData() {
							return registerclientParam();
						}
						});
				}else {
     				Toast.makeText(mContext, R.string.pinputusernamepw, Toast.LENGTH_SHORT).show();
     			}
    		}
		}
     }
	
	
}
