/*
 * Hosts the city list screen as a single CityListFragment placed in R.id.content. The activity
 * forwards the back key and the action bar home button to that fragment, and closes itself only
 * when the fragment reports it did not handle back. It also closes on any configuration change
 * delivered to it, and on a font-change broadcast caught by an inner receiver. That receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.lenovo.laweather.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.lenovo.laweather.R;
import com.lenovo.weather.utlis.Logging;

public class CityListActivity extends FragmentActivity {

    /**
     * Public keys for intent extras that other screens can share when talking to this one.
     */
    public static final String KEY_ID = "KEY_ID";
    public static final String KEY_IS_CHANGE_CITY = "KEY_IS_CHANGE_CITY";

    /**
     * Set by a back key-down and consumed by the matching key-up, so a back release is acted on
     * only if its press also reached this activity.
     */
    private boolean mIsOnBackKeyDown = false;
    private CityListFragment mCityListFragment;

    /**
     * Becomes 1 when the activity is started with the AddCity action, and can also be changed
     * through setWhichActionShow.
     */
    private int whichActionToShow=0;
    private ConfigChangeReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_ACTION_BAR);//must be called before super.onCreate
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_list_activity);

        receiver = new ConfigChangeReceiver(this);
        receiver.registerAction();

        String action=getIntent().getAction();
        Log.e("_TW_","CityListActivity onCreate action = " + action);
        // Checks action for null first, because an intent with no action returns null from
        // getAction.
        if(action!= null && action.equals("lenovo.weather.action.AddCity")){
            whichActionToShow=1;
        }


        // Below API 19 the action bar gets a plain light background (0xfa in each channel, near
        // white). On APIs 19 and 20 the status bar is made translucent. From API 21 the window is
        // left as is.
        if (Build.VERSION.SDK_INT < 19) {
            getActionBar().setBackgroundDrawable(new ColorDrawable(Color.rgb(0xfa, 0xfa, 0xfa)));
        } else if (Build.VERSION.SDK_INT < 21) {
            Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }



        initContent();
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("_TW_","CityListActivity ========= onConfigurationChanged");
        // Closes the screen instead of adapting it when the system hands the configuration change
        // to this activity rather than recreating it.
        finish();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    public boolean onPrepareOptionsMenu(Menu menu){
        // Clears the menu on every prepare, so no option items ever show; only the home button
        // reaches onOptionsItemSelected.
        menu.clear();
        return super.onPrepareOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem tw_item) {
        boolean handled = true;
        // Home is handled like back: the fragment is told about the click and gets a chance to
        // consume it, and the activity finishes only if the fragment returns false. Other items
        // report false so the framework can handle them.
        if (tw_item.getItemId() == android.R.id.home) {
            mCityListFragment.onMenuClick(android.R.id.home);
            if (!mCityListFragment.onKeycodeBack()) {
                finish();
            }
        } else {
            handled = false;
        }
        return handled;
    }

    private void initContent() {
        mCityListFragment = CityListFragment.newInstance(this);
        FragmentTransaction tw_ft = getSupportFragmentManager().beginTransaction();
        tw_ft.replace(R.id.content, mCityListFragment);
        tw_ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // commitAllowingStateLoss does not throw if instance state has already been saved, at the
        // cost of losing this transaction if the activity is later restored.
        tw_ft.commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Logging.d("onKeyDown KEYCODE_BACK");
                mIsOnBackKeyDown = true;
                break;
            default:
                // Only the back key is claimed here; every other key keeps the default handling.
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mIsOnBackKeyDown) {
                    mIsOnBackKeyDown = false;
                    // When the fragment consumes back, for example to leave an inner mode, the
                    // key-up goes to the superclass instead of closing the activity.
                    if (!mCityListFragment.onKeycodeBack()) {
                        finish();
                        return true;
                    }
                    return super.onKeyUp(keyCode, event);
                }
                // A back release with no recorded press is swallowed, because the method then
                // returns true without acting.
                break;
            default:
                return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    public void setWhichActionShow(int i){
        whichActionToShow=i;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerAction in onCreate, which registered on this same activity context;
        // skipping this would leak the receiver.
        unregisterReceiver(receiver);

    }


    /**
     * Non-static inner class, so finish in onReceive closes the enclosing activity.
     */
    class ConfigChangeReceiver extends BroadcastReceiver {
        Context context;

        public ConfigChangeReceiver(Context context) {
            this.context = context;
        }

        public void registerAction() {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
            context.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("zsp","ConfigChangeReceiver onReceive" + intent.getAction());
            if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
                // Only a configuration broadcast with the font_changed extra set to true closes
                // the screen; a missing extra defaults to false.
                if(intent.getBooleanExtra("android.intent.extra.configuration.font_changed", false)) {
                    Log.e("zsp","ConfigChangeReceiver onReceive font change");
                    finish();
                }
            }
        }
    }
}
