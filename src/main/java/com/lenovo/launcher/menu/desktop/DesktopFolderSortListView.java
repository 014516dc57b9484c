/*
 * Shows two one-tap actions as horizontal list tiles. The first asks the Launcher to back up and
 * classify apps; the second calls localRestore with 1 on the Launcher's BackupAndRestore. loadDate
 * fills the DataItem list in a fixed order and sets a new Adapter over it. setup must supply the
 * Launcher before any tap, since onItemClick uses it directly.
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
import com.lenovo.launcher.Launcher;
import com.lenovo.launcher.R;

import java.util.ArrayList;

public class DesktopFolderSortListView extends HorizontalListView implements
        AdapterView.OnItemClickListener {

    /**
     * Ids matched in onItemClick through DataItem.index. They start at 1, not 0, so they don't
     * equal list positions; position 0 holds ITEM_ONE_KEY_SORT.
     */
    private static final int ITEM_ONE_KEY_SORT =1;
    private static final int ITEM_ONE_KEY_BACKUP = 2;

    private ArrayList<DataItem> mDataList = new ArrayList<DataItem>();
    private Adapter adapter;

    private Launcher mLauncher;
    private Context context;

    public DesktopFolderSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setup(Launcher launcher) {
        this.mLauncher = launcher;
    }

    /**
     * Clears first, so calling again replaces the two items rather than adding four.
     */
    public void loadDate() {
        mDataList.clear();
        DataItem item0 = new DataItem();
        item0.index = ITEM_ONE_KEY_SORT;
        item0.mTitle = R.string.one_key_sort;
        item0.mPicOn = R.drawable.local_backup;
        mDataList.add(item0);

        DataItem item1 = new DataItem();
        item1.index = ITEM_ONE_KEY_BACKUP;
        item1.mTitle = R.string.one_key_backup;
        item1.mPicOn = R.drawable.local_backup;
        mDataList.add(item1);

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
            // A recycled row already has this layout and only needs its image and text rebound.
            if (view == null) {
                view = LayoutInflater
                        .from(DesktopFolderSortListView.this.getContext())
                        .inflate(R.layout.menu_desktop_main_item, parent, false);
            }
            ImageView img = (ImageView) view
                    .findViewById(R.id.desktop_main_preview);
            TextView txt = (TextView) view.findViewById(R.id.desktop_main_name);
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
        // Dispatch is by item id; any other id falls through and does nothing.
        switch (item.index) {
        case ITEM_ONE_KEY_SORT: mLauncher.backupAndClassifyApps(); break;
        case ITEM_ONE_KEY_BACKUP:
            mLauncher.getBackupAndRestore().localRestore(1);
            break;
        }
    }

}
