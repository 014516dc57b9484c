/*
 * Shows a four-digit PIN pad dialog over the launcher that guards the hidden-apps screen. It
 * either checks the PIN saved in default shared preferences under HIDDENAPPSPW or, when no valid
 * PIN is saved, creates one. Each digit or back press goes through setPassword, which fills or
 * clears one of four dot images and builds mPassword. When the fourth digit lands, mState decides
 * whether to compare, move to the next step or save. An unlock or a saved new PIN posts a switch
 * to HiddenAppsMainFragment, while a failure shows a toast and posts a reset of the entry; if the
 * dialog goes away without that switch, onDestroy asks the launcher to show its layout again.
 */
package com.lenovo.launcher;

import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Implements View.OnClickListener, but its own onClick is empty; the reset, back and digit keys
 * each get their own anonymous listener in init.
 */
public class HiddenAppsPassWordFragment extends DialogFragment implements View.OnClickListener {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    /**
     * Value of the reason extra that FragmentReceiver treats as a home-key press; any other reason
     * leaves the dialog open.
     */
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    /**
     * Preference key for the saved PIN. A value that is missing or not exactly four characters
     * long counts as no PIN and starts the create flow.
     */
    public static final String HIDDENAPPSPW = "hiddenAppsPW";
    /**
     * Value the back key passes to setPassword in place of a digit. It is matched with equals and
     * is never appended to mPassword.
     */
    public final String BACK = "backbutton";
    /**
     * Length of every PIN and also the number of dot images, so changing it needs matching dot
     * fields, images and switch cases in setPassword.
     */
    public static final int PASSWORD_MAX_NUMBER = 4 ;
    
    //password images
    private ImageView mPassword_1 = null;
    private ImageView mPassword_2 = null;
    private ImageView mPassword_3 = null;
    private ImageView mPassword_4 = null;
    private TextView pwTitle = null;
    private TextView pwIntroduce = null;
    
    /**
     * Number of digits entered so far, from 0 to 4; it picks which dot image setPassword fills or
     * clears.
     */
    private int mDigitCount = 0;
    private String mPassword = null;
    /**
     * PIN read from preferences in onCreateView; it is null while the create flow runs.
     */
    private String mCorrectPassWord = null;
    private Launcher mLauncher = null;
    private Toast toast = null;
    /**
     * Stays true unless goToMainView runs, so onDestroy can tell a plain close from a move to the
     * hidden-apps list.
     */
    private boolean isQuit = true;
    /**
     * First entry of a new PIN, kept while the user types it again in CONFIRM_PASSWORD.
     */
    private String mLastPassWord = null;
     
    /**
     * Current step of the flow. onCreateView sets it again each time the view is built.
     */
    State mState = State.NORMAL;
    
    private FragmentReceiver mReceiver = new FragmentReceiver();
    
    /**
     * Paths through the steps: NORMAL alone unlocks; FIRST_SHOW then CONFIRM_PASSWORD creates a
     * PIN; OLD_PASSWORD, NEW_PASSWORD, CONFIRM_PASSWORD changes one.
     */
    private enum State {
        NORMAL,      // normal password
        FIRST_SHOW,  // create new password 
        OLD_PASSWORD,// input old password
        NEW_PASSWORD,//input new password
        CONFIRM_PASSWORD, //confirm password
    }
    
    public static HiddenAppsPassWordFragment newInstance() {
        return new HiddenAppsPassWordFragment();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host activity to be a Launcher; mLauncher is later used for
        // preferences, toasts and showLayout.
        mLauncher = (Launcher) getActivity();
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Drops the window title and makes the background fully transparent (colour 0), so only
        // the inflated layout shows, over an 80 percent dim of the screen behind it.
        Window window = getDialog().getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(0));
        getDialog().getWindow().setDimAmount(0.8f);
        getDialog().setCanceledOnTouchOutside(true);

        
        // For example, a saved value of 1234 gives NORMAL with that PIN, while no value or 12345
        // gives FIRST_SHOW.
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mLauncher);
        String passWord = preference.getString(HIDDENAPPSPW, null);
        if(passWord == null || passWord.length() != PASSWORD_MAX_NUMBER) {
            mCorrectPassWord = null;
            mState = State.FIRST_SHOW;
        }else{
            mCorrectPassWord = passWord;
            mState = State.NORMAL;
        }

        // init relies on mState having been set just above to choose the create-PIN texts.
        View rootView = inflater.inflate(R.layout.hidden_apps_password, null);
        init(rootView);
        return rootView;
    }
    
    private void init(View parentView) {
        mPassword_1 = (ImageView) parentView.findViewById(R.id.password_1);
        mPassword_2 = (ImageView) parentView.findViewById(R.id.password_2);
        mPassword_3 = (ImageView) parentView.findViewById(R.id.password_3);
        mPassword_4 = (ImageView) parentView.findViewById(R.id.password_4);
        pwTitle = (TextView) parentView.findViewById(R.id.pw_title);
        pwIntroduce = (TextView) parentView.findViewById(R.id.pw_introduce);
        
        // In NORMAL the title and introduction texts from the layout are left unchanged.
        if(mState == State.FIRST_SHOW) {
            pwTitle.setText(R.string.input_initial_pw);
            pwIntroduce.setText(R.string.input_hidden_apps_pw);
        }
        
        LinearLayout resetButton = (LinearLayout) parentView.findViewById(R.id.button_reset);
        // Reset starts a PIN change only from NORMAL. In FIRST_SHOW it repeats the prompt to
        // create a PIN, and in the other steps it does nothing.
        resetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
 			    if(mState == State.NORMAL) {
                    mState = State.OLD_PASSWORD;
                    pwTitle.setText(R.string.modify_pw);
                    pwIntroduce.setText(R.string.input_old_pw);
                    // Clears any digits already typed, so the old PIN is entered from scratch.
                    resetPassword();
                }else if(mState == State.FIRST_SHOW) {
                    showMSG(R.string.input_initial_pw);
                }
            }
		});
        
        LinearLayout backButton = (LinearLayout) parentView.findViewById(R.id.button_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                // Sends BACK, so setPassword removes the last dot and character instead of adding
                // one.
                setPassword(BACK);
            }
        });
        
        // Each digit key sends its digit as a one-character string.
        Button button_0 = (Button) parentView.findViewById(R.id.button_0);
        button_0.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                setPassword("0");
            }
        });
        
        Button button_1 = (Button) parentView.findViewById(R.id.button_1);
        button_1.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                setPassword("1");
            }
        });
        
        Button button_2 = (Button) parentView.findViewById(R.id.button_2);
        button_2.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                setPassword("2");
            }
        });
        
        Button button_3 = (Button) parentView.findViewById(R.id.button_3);
        button_3.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                setPassword("3");
            }
        });
        
        Button button_4 = (Button) parentView.findViewById(R.id.button_4);
        button_4.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                setPassword("4");
            }
        });
        
        Button button_5 = (Button) parentView.findViewById(R.id.button_5);
        button_5.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                setPassword("5");
            }
        });
        
        Button button_6 = (Button) parentView.findViewById(R.id.button_6);
        button_6.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                setPassword("6");
            }
        });
        
        Button button_7 = (Button) parentView.findViewById(R.id.button_7);
        button_7.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                setPassword("7");
            }
        });
        
        Button button_8 = (Button) parentView.findViewById(R.id.button_8);
        button_8.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                setPassword("8");
            }
        });
        
        Button button_9 = (Button) parentView.findViewById(R.id.button_9);
        button_9.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                setPassword("9");
            }
        });
    }
    
    /**
     * Called once per key press. It adds or removes one digit and, on reaching four digits, runs
     * the check or transition for mState.
     */
    private void setPassword(String num) {
        boolean isBackFlag = false;
        // Once four digits are in, every press is ignored, back included, until the posted reset
        // or switch has run and set mDigitCount back to 0.
        if(mDigitCount >= PASSWORD_MAX_NUMBER) {
            return ;
        }
        
        if(BACK.equals(num)) {
            isBackFlag = true;
        }
        
        // The case is the count before this press. A digit fills dot count+1 and increments the
        // count; back clears dot count and decrements it. Back at 0 changes nothing.
        switch(mDigitCount) {
            case 0:
                if(!isBackFlag) {
                    mPassword_1.setImageResource(R.drawable.hidden_apps_pw_hight);
                    mDigitCount++;
                }
                break;
            case 1:
                if(isBackFlag) {
                    mPassword_1.setImageResource(R.drawable.hidden_apps_pw);
                    mDigitCount--;
                }else {
                    mPassword_2.setImageResource(R.drawable.hidden_apps_pw_hight);
                    mDigitCount++;
                }
                
                break;
            case 2:
                if(isBackFlag) {
                    mPassword_2.setImageResource(R.drawable.hidden_apps_pw);
                    mDigitCount--;
                }else {
                    mPassword_3.setImageResource(R.drawable.hidden_apps_pw_hight);
                    mDigitCount++;
                }
                
                break;
            case 3:
                if(isBackFlag) {
                    mPassword_3.setImageResource(R.drawable.hidden_apps_pw);
                    mDigitCount--;
                }else {
                    mPassword_4.setImageResource(R.drawable.hidden_apps_pw_hight);
                    mDigitCount++;
                }
                
                break;
            case 4:
                if(isBackFlag) {
                    mPassword_4.setImageResource(R.drawable.hidden_apps_pw);
                    mDigitCount--;
                }
                
                break;
        }
        
        if(isBackFlag) {
            // Back on an empty entry leaves mPassword null. Removing the only digit sets it back
            // to null rather than to an empty string.
            if(mPassword != null) {
                if(mPassword.length() == 1)
                    mPassword = null;
                else {
                    mPassword = mPassword.substring(0, mPassword.length()-1);
                }
            }
        }else {
            // mPassword always has as many characters as mDigitCount, from null at 0 up to four
            // digits at 4.
            if(mPassword == null) {
                mPassword = "" + num;
            }else{
                mPassword = mPassword.concat(num); 
            }
        }
        
        // Reached on the press that adds the fourth digit.
        if(mDigitCount == PASSWORD_MAX_NUMBER) {
            // Creating a PIN: typing 1, 2, 3, 4 stores 1234 in mLastPassWord and moves to
            // CONFIRM_PASSWORD. Typing 1234 again saves it and opens the hidden apps; typing 1235
            // shows the mismatch toast and clears the dots, with the state still CONFIRM_PASSWORD.
            if(mState == State.FIRST_SHOW) {
                if(mPassword != null && mPassword.length() == PASSWORD_MAX_NUMBER) {
                    mLastPassWord = mPassword;
                    mState = State.CONFIRM_PASSWORD;
                    pwIntroduce.setText(R.string.confirm_pw);
                    resetPassword();
                }else {
                    mLastPassWord = null;
                    showMSG(R.string.error_pw);
                    resetPassword();
                }
             
            }else if (mState == State.NORMAL){              
                // A wrong PIN leaves the state at NORMAL, and no count of failed tries is kept, so
                // the user can retry without limit.
                if(mPassword != null && mPassword.equals(mCorrectPassWord)) {
                    goToMainView();
                }else{
                    showMSG(R.string.error_pw);
                    resetPassword();
                }
            }else if(mState == State.OLD_PASSWORD) {
                // The old PIN must match before a new one can be typed; on failure the step stays
                // OLD_PASSWORD.
                if(mPassword != null && mPassword.equals(mCorrectPassWord)) {
                    mState = State.NEW_PASSWORD;
                    pwIntroduce.setText(R.string.input_new_pw);
                    resetPassword();
                }else {
                    showMSG(R.string.error_pw);
                    resetPassword();
                }
            }else if(mState == State.NEW_PASSWORD) {
                if(mPassword != null && mPassword.length() == PASSWORD_MAX_NUMBER) {
                    mLastPassWord = mPassword;
                    mState = State.CONFIRM_PASSWORD;
                    pwIntroduce.setText(R.string.confirm_pw);
                    resetPassword();
                }else {
                    mLastPassWord = null;
                    showMSG(R.string.error_pw);
                    resetPassword();
                }
            }else if(mState == State.CONFIRM_PASSWORD) {
                // On a mismatch mLastPassWord is kept, so only the confirmation is retyped, not
                // the first entry.
                if(mPassword != null && mPassword.length() == PASSWORD_MAX_NUMBER 
                        && mPassword.equals(mLastPassWord)) {
                                     
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mLauncher);
                    // commit writes synchronously, so the PIN is stored before the switch to the
                    // hidden-apps list is posted.
                    preferences.edit().putString(HIDDENAPPSPW, mPassword).commit();
                    
                    goToMainView();
                }else {
                    showMSG(R.string.inconsistent_pw);
                    resetPassword();
                }
            }
        }
    }
    
    /**
     * Keeps one Toast and replaces its text, so repeated errors update the shown message instead
     * of queuing new toasts.
     */
    private void showMSG(int strId) {
        if(toast == null) {
            toast = Toast.makeText(mLauncher, getString(strId), Toast.LENGTH_SHORT);
        }else {
            toast.setText(getString(strId));
        }
        toast.show();

    }
    
    private void goToMainView() {
        // Posted rather than run at once, so the switch happens after the current click and dot
        // update have finished.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                // Cleared before dismiss so that onDestroy does not call showLayout when the
                // hidden-apps list takes over.
                isQuit = false;
                HiddenAppsMainFragment appsFragment = HiddenAppsMainFragment.newInstance();
                // The new dialog is shown before this one is dismissed.
                appsFragment.show(getFragmentManager(), "HiddenAppsMainFragment");
                dismiss();                                                 
            }
        });
    }
    
    private void resetPassword() {
        // Posted so the fourth dot stays filled until the current click handling ends. Until this
        // runs, the early return in setPassword blocks all further input.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                mPassword = null;
                mDigitCount = 0;
                mPassword_1.setImageResource(R.drawable.hidden_apps_pw);
                mPassword_2.setImageResource(R.drawable.hidden_apps_pw);
                mPassword_3.setImageResource(R.drawable.hidden_apps_pw);
                mPassword_4.setImageResource(R.drawable.hidden_apps_pw);
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens for the close-system-dialogs broadcast, which a home-key press sends, and only
        // while the fragment is resumed.
        if(mReceiver != null) {
            IntentFilter homeKeyFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            getActivity().registerReceiver(mReceiver, homeKeyFilter);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the receiver registered in onResume, then closes the dialog, so any pause of
        // the fragment ends the PIN entry.
        if(mReceiver != null)
            getActivity().unregisterReceiver(mReceiver);
        dismiss();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Brings the launcher layout back unless goToMainView handed over to the hidden-apps list.
        if(isQuit)
            mLauncher.showLayout();
    }

    /**
     * Closes the dialog when the close-system-dialogs broadcast carries the home-key reason.
     */
    private class FragmentReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    dismiss();
                }
            }
        }
    }

}
