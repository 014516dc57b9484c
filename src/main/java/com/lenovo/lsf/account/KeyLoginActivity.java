/*
 * Shows a short untitled screen after a key login, with the name from the "uname" extra and a
 * button that opens the account page. A handler finishes it after 5 seconds, the back key is
 * ignored, and onDestroy hands the activity to a static listener. getIdentifier resolves the
 * resource names that the layout lookups here use.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KeyLoginActivity extends Activity {
    
    /**
     * A single static listener shared by every instance; setLisener must be called before any
     * instance is destroyed, because onDestroy calls it without a check.
     */
    private static OnFinishLisener mLisener;
    
    private LinearLayout mainUI;
    private TextView mName;
    private Button mAccountManager;
    private Context mContext;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent and then set as the content view, so its views are looked up
        // through mainUI.
        mainUI = (LinearLayout) inflater.inflate(getIdentifier(this, "layout", "sso_suss"), null);
        setContentView(mainUI);
        String name = getIntent().getStringExtra("uname");
        mName = (TextView) mainUI.findViewById(getIdentifier(this, "id", "keylogin_name"));
        mName.setText(name);
        mAccountManager = (Button) mainUI.findViewById(getIdentifier(this, "id", "account_manager"));
        mAccountManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the account page with an empty string as the second argument.
                PsAuthenServiceL.showAccountPage(mContext,"");
            }
        });
        // close automatically after five seconds
        new Handler().postDelayed(new Runnable() {
            
            public void run() {
                finish();
            }
        }, 5000);
        
    }
    
    static void setLisener(OnFinishLisener lisener){
        mLisener = lisener;
    }
    
    /**
     * Resolves a resource id; every type except "id" carries the "com_lenovo_lsf_" prefix.
     */
    public static int getIdentifier(Context ctx, String defType, String value) {
        // A null context returns -1 rather than resolving anything.
        if (ctx == null) {
            return -1;
        }
        
        String realValue = value;
        
        // ("layout", "sso_suss") looks up "com_lenovo_lsf_sso_suss", while ("id", "keylogin_name")
        // and a null type keep the plain name. The platform's getIdentifier returns 0 when no
        // resource matches.
        if (defType != null && !defType.equals("id")) {
            realValue = "com_lenovo_lsf_" + value;
        }

        return ctx.getResources().getIdentifier(realValue, defType, ctx.getPackageName());
    }
    
    public interface OnFinishLisener{
        public void onfinish(Activity activity);
    }
    
    
    @Override
    protected void onDestroy() {
        // The listener receives this activity before the platform's own destroy runs.
        mLisener.onfinish(this);
        super.onDestroy();
    }
    
    /**
     * Left empty so the back key does nothing; the screen closes through the 5-second timer or
     * another finish call.
     */
    @Override
    public void onBackPressed() {
    }
    
}
