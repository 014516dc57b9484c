/*
 * Binds TopicBean items to list rows: each row is inflated from one layout whose root is cast to
 * BannerView and updated from the bean.
 */
package com.lenovo.launcher.search2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.launcher.R;
import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.topics.BannerView;

import java.util.List;

public class TopicAdapter extends AbstractAdapter<TopicBean> {

    public TopicAdapter(Context context, List<TopicBean> topicBeans) {
        super(context, topicBeans);
    }

    @Override
    protected View newView(Context ctx, LayoutInflater inflater, ViewGroup container, int id) {
        // The layout's root must be a BannerView, since bindView casts the row to that type.
        return inflater.inflate(R.layout.search_custom_sub_item, null);
    }

    @Override
    protected void bindView(Context context, View view, int id, TopicBean topicBean) {
        BannerView bannerView = (BannerView) view;
        bannerView.updateFromTopicBean(topicBean);
    }
}
