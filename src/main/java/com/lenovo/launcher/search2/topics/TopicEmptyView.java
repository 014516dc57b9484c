/*
 * A blank card: it inflates the empty-item layout with no content padding, ignores any bound bean
 * and turns the like control off through closeLike after the common setup.
 */
package com.lenovo.launcher.search2.topics;

import android.content.Context;
import android.util.AttributeSet;

import com.lenovo.launcher.R;
import com.lenovo.launcher.search2.bean.FindItemBeanWrapper;

public class TopicEmptyView extends BaseCardView {

    public TopicEmptyView(Context context) {
        super(context);
    }

    public TopicEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopicEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initializeView(Context context, AttributeSet attrs, int defStyleAttr) {
        inflate(context, R.layout.search_topic_item_empty_view, this);
        setContentPadding(0, 0, 0, 0);
    }

    @Override
    protected void __updateTopicView(int pos, FindItemBeanWrapper itemBeanWrapper) {

    }

    @Override
    protected void initCommonView() {
        super.initCommonView();
        closeLike();
    }
}
