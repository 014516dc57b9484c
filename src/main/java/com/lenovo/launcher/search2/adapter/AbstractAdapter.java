package com.lenovo.launcher.search2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a List of items (null means no data yet): subclasses make a row view in
 * newView and fill it in bindView; swapData replaces the list and refreshes the views.
 */
public abstract class AbstractAdapter<T> extends BaseAdapter {
	protected final Context mContext;
	private final LayoutInflater mInflater;
	private List<T> mData;

	public AbstractAdapter(Context context, List<T> data) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mData = data;
	}

	protected abstract View newView(Context context, LayoutInflater inflater, ViewGroup parent, int position);

	protected abstract void bindView(Context context, View view, int position, T item);

	public void swapData(List<T> data) {
		mData = data;
		if (data == null || data.isEmpty()) {
			notifyDataSetInvalidated();
		} else {
			notifyDataSetChanged();
		}
	}

	public List<T> getData() {
		return mData;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = newView(mContext, mInflater, parent, position);
		}
		bindView(mContext, view, position, getItem(position));
		return view;
	}
}
