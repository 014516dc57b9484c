package com.lenovo.launcher.social;

import android.app.Activity;
import android.os.Bundle;

import com.lenovo.launcher.R;

/**
 * Only inflates a static layout and holds no logic of its own.
 */
public class AddWxAccount extends Activity {
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_wx_account);
	}

}
