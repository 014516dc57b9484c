/*
 * Shows topic banners in a list and opens a detail list for the tapped topic. As a
 * TopicTool.OnTopicDataLoadListener, onSuccess receives topic lists, removes app-type entries and
 * hands the rest to the TopicAdapter built in setUpListViewAndHeader. The mTopicBeans field is
 * shared between the two, so data that arrives before the view exists is kept and used when the
 * adapter is created.
 */
package com.lenovo.launcher.search2;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lenovo.launcher.R;
import com.lenovo.launcher.search2.adapter.TopicAdapter;
import com.lenovo.launcher.search2.bean.TopicBean;
import com.lenovo.launcher.search2.util.TopicTool;
import com.lenovo.launcher.search2.util.TopicUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SearchFindMoreFragment extends Fragment implements
        TopicTool.OnTopicDataLoadListener {

    /**
     * Null until onViewCreated runs, which is why onSuccess checks it before swapping data.
     */
    private TopicAdapter mTopicAdapter;
    private List<TopicBean> mTopicBeans = new ArrayList<TopicBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_base, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpListViewAndHeader(view);
    }

    public void setUpListViewAndHeader(View view) {
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        mTopicAdapter = new TopicAdapter(getActivity(), mTopicBeans);
        listView.setAdapter(mTopicAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped bean is read back from the adapter, so the position must match the
                // adapter's current data.
                startActivity(FindListActivity.createFindListIntent(getActivity(), (TopicBean) mTopicAdapter.getItem(position)));
                // On KitKat and earlier a fade transition replaces the default one, and newer
                // releases keep the default animation.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSuccess(List<TopicBean> topics, boolean fromCache) {
        // drop app-type items, this list only shows the other topics
        if (topics != null && !topics.isEmpty()) {
            Iterator<TopicBean> beanIterator = topics.iterator();
            while (beanIterator.hasNext()) {
                // Removing through the iterator lets the list shrink while it is being walked
                // without a ConcurrentModificationException.
                if (TopicUtil.isAppItemType(beanIterator.next().type_ext)) {
                    beanIterator.remove();
                }
            }
        }
        // A null list is stored and passed on unchanged.
        mTopicBeans = topics;
        if (mTopicAdapter != null) {
            mTopicAdapter.swapData(topics);
        }
    }

    @Override
    public int getLoadDataType() {
        return 2;
    }

    /**
     * Returning true makes TopicAppReader filter out installed items when it builds beans for this
     * listener.
     */
    @Override
    public boolean needFilterInstalledItem() {
        return true;
    }

}
