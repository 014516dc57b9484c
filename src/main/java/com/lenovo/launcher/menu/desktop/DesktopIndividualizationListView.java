/*
 * Shows a submenu of four entries, keyed by the ITEM_ constants, each opening a further list held
 * by DesktopContainer. LoadData fills the items and installs the adapter. A tap goes through
 * onItemClick to modifyState, which loads the matching list and asks the container to animate to
 * it as the third menu level. setup must be called before any tap because modifyState reads
 * mContainer.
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
import com.lenovo.launcher.menu.DesktopContainer;

import java.util.ArrayList;

public class DesktopIndividualizationListView extends HorizontalListView implements AdapterView.OnItemClickListener {

	private ArrayList<DataItem> mDatalist = new ArrayList<DataItem>(); 
	private Adapter adapter;
	private DesktopContainer mContainer;
	private Context context;
	private Launcher mLauncher;
	/**
	 * Set as the items' index in LoadData; modifyState switches on item index, not list position.
	 */
	private static final int ITEM_ICON_SIZE = 10;
	private static final int ITEM_Text_SIZE = 11;
	private static final int ITEM_ROW = 13;
	private static final int ITEM_FOLDER_SORT = 14;
	
	
    public DesktopIndividualizationListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
    /**
     * Stores the container and launcher; in this menu the main list calls this right before
     * LoadData each time the submenu opens.
     */
    public void setup(DesktopContainer container, Launcher launcher){
    	mContainer = container;
    	mLauncher = launcher;
    }
    
	/**
	 * Clears and refills the list on every call, so reopening the submenu does not duplicate
	 * entries; all four items are marked isNext and use one drawable for both mPicOn and mPicOff.
	 */
	public void LoadData(){
		mDatalist.clear();
		DataItem data = new DataItem();
		data.index = ITEM_ICON_SIZE;
		data.mTitle = R.string.desktop_icon_size;
		data.mPicOn = R.drawable.desktop_icon_size;
		data.mPicOff = R.drawable.desktop_icon_size;
		data.isNext = true;
		mDatalist.add(data);
		
		data = new DataItem();
		data.index = ITEM_Text_SIZE;
		data.mTitle = R.string.desktop_text_size;
		data.mPicOn = R.drawable.desktop_text_size;
		data.mPicOff = R.drawable.desktop_text_size;
		data.isNext = true;
		mDatalist.add(data);
		
		data = new DataItem();
		data.index = ITEM_ROW;
		data.mTitle = R.string.row_layout;
		data.mPicOn = R.drawable.row_layout;
		data.mPicOff = R.drawable.row_layout;
		data.isNext = true;
		mDatalist.add(data);
		
		data = new DataItem();
		data.index = ITEM_FOLDER_SORT;
		data.mTitle = R.string.one_key_sort;
		data.mPicOn = R.drawable.local_backup;
		data.mPicOff = R.drawable.local_backup;
		data.isNext = true;
		mDatalist.add(data);
		
		adapter = new Adapter();
		setAdapter(adapter);
	}
	private class Adapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mDatalist.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null; 
			// convertView is reused when offered, so the image and title are set on every call
			// rather than only when a view is inflated.
			if(convertView == null){
				view = LayoutInflater.from(getContext()).inflate(R.layout.menu_desktop_main_item,parent,false);
			}else{
				view = convertView;
			}
			ImageView iv = (ImageView) view.findViewById(R.id.desktop_main_preview);
			TextView tv = (TextView)view.findViewById(R.id.desktop_main_name);
			DataItem item = mDatalist.get(position);
			// Switch items pick mPicOn or mPicOff by isOn and other items use mPicOn; with both
			// drawables equal for every item here, the same image shows either way.
			if(item.isSwitch&&item.isOn){
				iv.setImageResource(item.mPicOn);
			}else if(item.isSwitch&&!item.isOn){
				iv.setImageResource(item.mPicOff);
			}else{
				iv.setImageResource(item.mPicOn);
			}
			tv.setText(item.mTitle);
			return view;
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DataItem item = mDatalist.get(position);
		modifyState(view,item,position);
	}
	private void modifyState(final View view, DataItem item,int position) {
		switch (item.index) {
		case ITEM_ICON_SIZE:
			((DesktopIconSizeListView) mContainer.getIconSizeListView()).loadData();
			// The first argument is the tapped position relative to getLeftVisiableIndex():
			// position 3 with index 1 gives 2. Each branch fills the target list before animating
			// so it has data when it appears.
			mContainer.animToThird(position-getLeftVisiableIndex(), this, mContainer.getIconSizeListView());
			break;
		case ITEM_Text_SIZE:
			((DesktopTextSizeListView) mContainer.getTextSizeListView()).loadData();
			mContainer.animToThird(position-getLeftVisiableIndex(), this, mContainer.getTextSizeListView());
			break;
		case ITEM_ROW:
			((DesktopRowListView) mContainer.getRowListView()).loadData();
			mContainer.animToThird(position-getLeftVisiableIndex(), this, mContainer.getRowListView());
			break;
		case ITEM_FOLDER_SORT:
			((DesktopFolderSortListView) mContainer.getFolderSort()).loadDate();
			mContainer.animToThird(position-getLeftVisiableIndex(),this, mContainer.getFolderSort());
			break;
		default: 
			break;
		}
	}
	

}
