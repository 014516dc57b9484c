/*
 * Supplies folder views as cards. Each position maps, modulo the item count, to an XFolder that is
 * made fully visible and given the shared blurred background from CardStackView. A nested
 * comparator orders folders by screen, then row, then column.
 */
package com.lenovo.launcher.view;

import android.content.Context;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lenovo.launcher.FolderInfo;
import com.lenovo.launcher.XFolder;

import java.util.Comparator;

public class FolderCardAdapter extends BaseCardAdapter<XFolder> {

	public FolderCardAdapter(Context context, int startTransX) {
		super(context, startTransX);
	}

	@Override
	protected View getCardView(int position, View convertView, ViewGroup parent) {
        
		// Positions wrap by the item count, so with 5 folders position 7 shows folder 2. The count
		// must not be zero, or the modulo throws ArithmeticException. The wrapped index is also
		// stored as the card's tag.
		parent.setTag(position % getCount());
		View child ;
        child = getItem(position%getCount());
        child.setVisibility(View.VISIBLE);
    	child.setAlpha(1f);
		XFolder folder = (XFolder) child;
		folder.restoreChildVisiblity();
		// A RoundedBitmapDrawable is centered; any other drawable is stretched to fill the
		// background view.
		if(CardStackView.getFolderBlurBg() instanceof RoundedBitmapDrawable) {
			folder.getFolderBg().setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			folder.getFolderBg().setScaleType(ImageView.ScaleType.FIT_XY);
		}
		folder.getFolderBg().setImageDrawable(CardStackView.getFolderBlurBg());
		return child;
	}
	
	public static class FolderComparator implements Comparator<XFolder> {

		@Override
		public int compare(XFolder lhs, XFolder rhs) {
			// Sorts ascending by screenId, then cellY, then cellX, and returns 0 only when all
			// three match.
			int result = -1;
			FolderInfo l = lhs.getInfo();
			FolderInfo r = rhs.getInfo();
			if(l.screenId < r.screenId) {
				result = -1;
			} else if(l.screenId == r.screenId) {
				if(l.cellY < r.cellY) {
					result = -1;
				} else if(l.cellY == r.cellY) {
					if(l.cellX < r.cellX) {
						result = -1;
					} else if(l.cellX > r.cellX) {
						result = 1;
					} else {
						result = 0;
					}
				} else {
					result = 1;
				}
			} else {
				result = 1;
			}
			return result;
		}

    }
}
