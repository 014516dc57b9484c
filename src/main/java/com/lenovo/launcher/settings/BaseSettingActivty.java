package com.lenovo.launcher.settings;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.launcher.R;

/**
 * Base of the launcher's preference screens. With an action bar the screen title shows there and
 * its home button goes back. Without one (a theme with no title) the screen gets its own title bar
 * at the top of the list: {@link #icon} (a back arrow) and {@link #title}, which subclasses set;
 * both stay null when the action bar is used.
 */
public class BaseSettingActivty extends PreferenceActivity {

	protected TextView title;
	protected ImageView icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		} else {
			addTitleBar();
		}
	}

	private void addTitleBar() {
		ListView list;
		try {
			list = getListView();
		} catch (RuntimeException e) {
			return;
		}
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		LinearLayout bar = new LinearLayout(this);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setPadding(padding, padding, padding, padding);

		icon = new ImageView(this);
		icon.setImageResource(R.drawable.dialog_title_back_arrow);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar.addView(icon);

		title = new TextView(this);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		title.setPadding(padding, 0, 0, 0);
		title.setText(getTitle());
		bar.addView(title);

		list.addHeaderView(bar, null, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
