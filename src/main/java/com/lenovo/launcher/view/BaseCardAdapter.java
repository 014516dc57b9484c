/*
 * Builds card views from a list of items. Each view from the subclass's getCardView is wrapped in
 * a CardRelativeLayout and shifted by a fixed horizontal start offset. The backing list is the
 * only shared state: the constructors, addAll, clear and setData change it, and getCount, getItem
 * and getItemId read it.
 */
package com.lenovo.launcher.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseCardAdapter<T> extends BaseAdapter {

    private List<T> mData;
    private final Context mContext;
    private int mStartTransX = 0;
    protected int mStartTransY = 0;

    	  public BaseCardAdapter(Context context, int startTransX) {
        mContext = context;
        mData = new ArrayList<T>();
        mStartTransX = startTransX;
    }

    public BaseCardAdapter(Context context, int startTransX, Collection<? extends T> collection) {
        mContext = context;
        // Copies the collection, so later changes to the caller's collection do not reach the
        // adapter.
        mData = new ArrayList<T>(collection);
        mStartTransX =startTransX;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardRelativeLayout card = (CardRelativeLayout) convertView;
        if (card == null) {
            card = new CardRelativeLayout(mContext);
            View _child = getCardView(position, null, card);
            ViewGroup _parent = (ViewGroup) _child.getParent();
            if (_parent != null) {
                _parent.removeView(_child);
            }

            card.addView(_child);
        } else {
            card.removeAllViews();
            View _child = getCardView(position, null, card);
            // The child is detached from any earlier parent first, because addView throws if a
            // view already has one. This matters when getCardView hands back the same view for
            // several positions.
            ViewGroup _parent = (ViewGroup) _child.getParent();
            if (_parent != null) {
                _parent.removeView(_child);
            }
            card.addView(_child);
        }
        card.setTranslationX(mStartTransX);
        return card;

    }

    protected abstract View getCardView(int position, View convertView, ViewGroup parent);
    
    public void addAll(List<T> data){
    	mData.addAll(data);
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        // Equal items give equal ids, since the id comes from the item's hashCode.
        return getItem(position).hashCode();
    }

    public Context getContext() {
        return mContext;
    }
        
    public void clear() {
    	// The null check covers a list set to null through setData.
    	if(mData != null) mData.clear();
    }
    
    public void setData(List<T> data) {
		// Keeps the caller's list itself, not a copy, so later changes to it show up in getCount
		// and getItem.
		this.mData = data;
	}
    
}
