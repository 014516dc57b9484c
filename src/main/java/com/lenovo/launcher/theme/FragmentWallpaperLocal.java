/*
 * Shows locally stored wallpapers in a grid, switching between two UI states that share one root
 * view and activity. StateShowContentLocal inflates the grid layout into the root on its first
 * showContent call and afterwards only swaps the adapter's list. StateNoContentLocal inflates a
 * "no content" message instead. Each state's setState installs the other state in mUI. The adapter
 * sizes every preview from a width-to-height ratio picked by the current orientation and from the
 * last size a preview reported after measuring. Configuration changes go to the current state,
 * which re-reads the grid's column count.
 */
package com.lenovo.launcher.theme;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.lenovo.launcher.R;
import com.lenovo.launcher.theme.data.Content;
import com.lenovo.launcher.theme.data.Manager;
import com.lenovo.launcher.theme.ui.CertainView;

import java.util.List;

public class FragmentWallpaperLocal extends FragmentContent {

	private final String TAG = "FragmentContentLocal";

	@Override
	protected void setState(ViewGroup root, Bundle savedInstanceState) {
		// The activity is passed in so the adapter can read the current orientation while binding
		// items.
		mUI.setState(new StateShowContentLocal(root, savedInstanceState, getActivity()));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The current state handles the new configuration first, which for the show state means
		// re-reading the grid column count.
		mUI.getState().onConfigurationChanged(newConfig);
		super.onConfigurationChanged(newConfig);
	}

	protected static class StateNoContentLocal extends StateNoContent {

		protected final Activity mActivity;

		public StateNoContentLocal(ViewGroup root, Activity activity) {
			super(root);
			mActivity = activity;
		}

		@Override
		public void show(UserInterface ui) {
			super.show(ui);
			// Because mRootView is given as the parent, the layout is attached to it and the root
			// itself is returned, so the lookup below searches the whole root.
			View view = View.inflate(mRootView.getContext(), R.layout.theme_show_info, mRootView);
			TextView textView = (TextView) view.findViewById(R.id.theme_show_info);
			textView.setText(R.string.theme_no_content);
		}

		@Override
		protected void setState() {
			// Leaving the no-content state builds a fresh show state, with no saved instance state
			// to restore.
			mUI.setState(new StateShowContentLocal(mRootView, null, mActivity));
		}
	}

	protected static class StateShowContentLocal extends StateShowContent implements AdapterView.OnItemClickListener {

		/**
		 * Width times height relation in different orientation.
		 */
		protected float mWidthTimesPort = 0.745f;
		/**
		 * Copied from mWidthTimesPort at field initialization, so a later change to the portrait
		 * value does not carry over to landscape.
		 */
		protected float mWidthTimesLand = mWidthTimesPort;

		/**
		 * Resource for grid columns, initialized as wallpaper_local_grid_column_number.
		 */
		protected int mNumColumnsResId = R.integer.wallpaper_local_grid_column_number;

		/**
		 * Resource for wallpaper grid view.
		 */
		protected int mGridViewResId = R.layout.wallpaper_local_grid;
		/**
		 * Id of the GridView looked up inside the layout inflated from mGridViewResId.
		 */
		protected int mGridViewId = R.id.wallpaper_local_grid;

		/**
		 * Resource id for an item.
		 */
		protected int mItemResId = R.layout.wallpaper_local_grid_item;

		/**
		 * Resource id of view to be measured.
		 */
		protected int mMeasureViewId= R.id.wallpaper_preview;


		protected final Activity mActivity;
		/**
		 * Created lazily in showContent, so it stays null until the first content arrives;
		 * onConfigurationChanged checks for that.
		 */
		private GridView mGridView;
		private ContentAdapter mAdapter;
		protected class ContentAdapter extends BaseAdapter {

			private final Context mContext;
			private List<Content> mContentList;

			/**
			 * The last size reported by any preview's measure callback, shared by all items; both
			 * fields are 0 until some preview has been measured.
			 */
			private int mChildWidth = 0;
			private int mChildHeight = 0;

			public ContentAdapter(Context context, List<Content> contentList) {
				mContext = context;
				mContentList = contentList;
			}

			public void setContentList(List<Content> contentList) {
				mContentList = contentList;
				notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				// A null list counts as empty, so the grid shows no cells.
				return mContentList == null ? 0 : mContentList.size();
			}

			@Override
			public Object getItem(int position) {
				return mContentList.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The position doubles as the id, so ids follow positions rather than particular
				// contents when the list is replaced.
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Inflated without a parent, so the grid layout params are set explicitly
					// here.
					convertView = View.inflate(mContext, mItemResId, null);
					convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
				}

				final int orientation = mActivity.getResources().getConfiguration().orientation;
				CertainView image = (CertainView) convertView.findViewById(mMeasureViewId);
				// Only portrait uses the portrait ratio; every other current orientation gets
				// the landscape one.
				if (Configuration.ORIENTATION_PORTRAIT == orientation) {
					image.setWidthTimes(mWidthTimesPort);
				} else {
					image.setWidthTimes(mWidthTimesLand);
				}

				// Each bind replaces the listener, and every reported size is written into the
				// adapter-wide fields that later getView calls use.
				image.setOnMeasureFinishListener(new CertainView.OnMeasureFinishListener() {

					@Override
					public void onMeasureFinish(int width, int height) {
						mChildWidth = width;
						mChildHeight = height;
					}
				});
				// Keep the preview height in line with the last measured child height.
				if (image.getLayoutParams().height != mChildHeight)
					image.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mChildHeight));

				Content content = mContentList.get(position);

				// Set content description of image from content name.
				image.setContentDescription(content.getInfo("name"));

				// The current orientation and the last measured size are passed to the content;
				// the size is 0 by 0 before any preview has been measured.
				content.bindImageToView(orientation, 0, image, mChildWidth, mChildHeight );

				// Hook for subclasses to fill extra views in the item; it does nothing here.
				onGetView(convertView, content);

				return convertView;

			}

		}
		public StateShowContentLocal(ViewGroup root, Bundle savedInstanceState, Activity activity) {
			super(root, savedInstanceState);
			mActivity = activity;
			// The content type is set after the super constructor, marking this state as showing
			// local wallpapers.
			mContentType = Manager.ContentType.WallpaperLocal;
		}

		protected void onGetView(View convertView, Content content) {
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// The root is cleared so that the next state inflates into an empty view.
			mRootView.removeAllViews();
		}

		/**
		 * The callback method from AdapterView.OnItemClickListener,
		 * to handle click on item
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemAtPosition reads from the adapter's list, and the result is cast to Content
			// before the click is passed on with this state's content type.
			Object object = parent.getItemAtPosition(position);
			if (null != object) {
				Content content = (Content) object;
				content.onContentClick(view.getContext(), mContentType);
			}
		}

		@Override
		protected void setState() {
			// On the same root, the no-content state takes over from this one.
			mUI.setState(new StateNoContentLocal(mRootView, mActivity));
		}

		@Override
		protected void showContent(List<Content> contentList) {
			// The first call inflates the grid into the root and attaches the adapter and click
			// listener; later calls only replace the list, and that call notifies the grid.
			if (mAdapter == null) {
				final Context context = mRootView.getContext();
				View view = View.inflate(context, mGridViewResId, mRootView);
				mGridView = (GridView) view.findViewById(mGridViewId);
				mAdapter = new ContentAdapter(context, contentList);
				mGridView.setAdapter(mAdapter);
				mGridView.setOnItemClickListener(this);
			} else {
				mAdapter.setContentList(contentList);
			}
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			// The column count is re-read from resources, which may resolve differently under the
			// new configuration; this is skipped until the grid has been created.
			if (null != mGridView) mGridView.setNumColumns(mGridView.getResources().getInteger(mNumColumnsResId));
		}

	}
}
