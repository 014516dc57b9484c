/*
 * Shows backup and restore actions as a horizontal list of icon-and-title tiles and sends a tapped
 * tile to the matching BackupAndRestore method. loadData rebuilds the DataItem list and then
 * installs a fresh Adapter that reads that same list. The two local entries are always added; the
 * two cloud entries are added only when the cloud condition holds. setup must hand in the
 * BackupAndRestore before any tap reaches onItemClick, because the handler calls it directly.
 */
package com.lenovo.launcher.menu.desktop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.launcher.HorizontalListView;
import com.lenovo.launcher.R;
import com.lenovo.launcher.customui.SettingsValue;
import com.lenovo.launcher.menu.BackupAndRestore;

import java.util.ArrayList;

public class DesktopBackupAndRestoreListView extends HorizontalListView
        implements AdapterView.OnItemClickListener {

	/**
	 * Ids stored in DataItem.index. onItemClick switches on these rather than on the list
	 * position, so dispatch stays correct whatever order loadData adds the items in.
	 */
	private static final int ITEM_LOCAL_BACKUP = 0;
	private static final int ITEM_LOCAL_RESTORE = 1;
	private static final int ITEM_CLOUD_BACKUP = 2;
	private static final int ITEM_CLOUD_RESTORE = 3;

	private ArrayList<DataItem> mDataList = new ArrayList<DataItem>();
	private Adapter adapter;

	private BackupAndRestore backupAndRestore;
	private Context context;

	public DesktopBackupAndRestoreListView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setup(BackupAndRestore backupAndRestore) {
		this.backupAndRestore = backupAndRestore;
	}

	/**
	 * Clears before refilling, so repeated calls replace the entries instead of appending
	 * duplicates. Only index, mTitle and mPicOn are set; the other DataItem fields keep their
	 * defaults.
	 */
	public void loadData() {
		mDataList.clear();

		DataItem item0 = new DataItem();
		item0.index = ITEM_LOCAL_BACKUP;
		item0.mTitle = R.string.local_backup;
		item0.mPicOn = R.drawable.local_backup;
		DataItem item1 = new DataItem();
		item1.index = ITEM_LOCAL_RESTORE;
		item1.mTitle = R.string.local_restore;
		item1.mPicOn = R.drawable.local_restore;

		DataItem item2 = new DataItem();
		item2.index = ITEM_CLOUD_BACKUP;
		item2.mTitle = R.string.cloud_backup;
		item2.mPicOn = R.drawable.cloud_backup;
		DataItem item3 = new DataItem();
		item3.index = ITEM_CLOUD_RESTORE;
		item3.mTitle = R.string.cloud_restore;
		item3.mPicOn = R.drawable.cloud_restore;
		
		// Cloud items are offered only outside the WW build and when the cloud service app is installed
		if(!SettingsValue.getVerisonWWConfiguration(context)&&SettingsValue.isAppExisted(context, "com.lenovo.lsf")){
			mDataList.add(item0);
			mDataList.add(item1);
			mDataList.add(item2);
			mDataList.add(item3);
		} else {
			mDataList.add(item0);
			mDataList.add(item1);
		}
		
		// A new adapter is built on each load so the view rebinds to the rebuilt list.
		adapter = new Adapter();
		this.setAdapter(adapter);
	}

	private class Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Inflates only when no recycled row is given. Every row uses the same layout, so
			// rebinding the image and the text is enough.
			if (view == null) {
				view = LayoutInflater.from(DesktopBackupAndRestoreListView.this.getContext())
						.inflate(R.layout.menu_desktop_main_item, parent, false);
			}
			ImageView img = (ImageView) view
					.findViewById(R.id.desktop_main_preview);
			TextView txt = (TextView) view
					.findViewById(R.id.desktop_main_name);
			DataItem item = mDataList.get(position);
			img.setImageResource(item.mPicOn);
			txt.setText(item.mTitle);

			return view;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DataItem item = mDataList.get(position);
		// An index with no matching case does nothing.
		switch (item.index) {
		case ITEM_LOCAL_BACKUP:
			backupAndRestore.localBackup();
			break;
		case ITEM_LOCAL_RESTORE:
			backupAndRestore.localRestore();
			break;
		case ITEM_CLOUD_BACKUP:
			backupAndRestore.cloudBackup();
			break;
		case ITEM_CLOUD_RESTORE:
			backupAndRestore.cloudRestore();
			break;
		}

	}

}
