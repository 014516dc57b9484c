/*
 * Placeholder entry for the unknown type, holding only the base fields read from JSON or a Parcel.
 * It never reports itself invalid, so topic cleanup keeps it, and it is shown with its own
 * empty-item layout.
 */
package com.lenovo.launcher.search2.bean;

import android.os.Parcel;

import com.lenovo.launcher.R;

import org.json.JSONObject;

/**
 * Tagged with both the word type "unknow" and the numeric code "-1".
 */
@ItemClassify(types = { FindItemBeanWrapper.TOPIC_TYPE_EMPTY,
        FindItemBeanWrapper.FindItemBeanWrapperCompat.TOPIC_TYPE_EMPTY_COMPAT })
public class EmptyItemBean extends BaseItemBean {

    private static final String PREFIX = "UnKnow_";

    public static final Creator<FindItemBeanWrapper> CREATOR = new Creator<FindItemBeanWrapper>() {
        public EmptyItemBean createFromParcel(Parcel source) {
            return new EmptyItemBean(source);
        }

        public EmptyItemBean[] newArray(int size) {
            return new EmptyItemBean[size];
        }
    };

    public EmptyItemBean(JSONObject jo) {
        super(jo);
    }

    protected EmptyItemBean(Parcel source) {
        super(source);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lenovo.launcher.search2.bean.BaseItemBean#getItemName()
     */
    @Override
    public CharSequence getItemName() {
        return PREFIX + title;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lenovo.launcher.search2.bean.BaseItemBean#isInvalid()
     */
    @Override
    public boolean isInvalid() {
        // Always valid, so TopicBean.isInvalid never removes it, and a topic holding one is never
        // judged invalid for an empty list.
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lenovo.launcher.search2.bean.BaseItemBean#getViewResourceId()
     */
    @Override
    public int getViewResourceId() {
        return R.layout.search_custom_sub_item_empty;
    }
}
