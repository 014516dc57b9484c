/*
 * Mixed-content entry of a topic card that adds nothing to the base fields and reuses the base
 * Parcel layout unchanged. Its name uses the "Joke_" prefix, and it is drawn with its own mix
 * layout.
 */
package com.lenovo.launcher.search2.bean;

import android.os.Parcel;
import android.text.TextUtils;

import com.lenovo.launcher.R;

import org.json.JSONObject;

/**
 * Description: mix bean item
 * 
 */
@ItemClassify(types = { FindItemBeanWrapper.TOPIC_TYPE_MIX,
        FindItemBeanWrapper.FindItemBeanWrapperCompat.TOPIC_TYPE_MIX_COMPAT })
public class MixItemBean extends BaseItemBean {

    private static final String PREFIX = "Joke_";
    public static final Creator<FindItemBeanWrapper> CREATOR = new Creator<FindItemBeanWrapper>() {
        public MixItemBean createFromParcel(Parcel source) {
            return new MixItemBean(source);
        }

        public MixItemBean[] newArray(int size) {
            return new MixItemBean[size];
        }
    };

    public MixItemBean(JSONObject jo) {
        super(jo);
    }

    // Delegates to the base Parcel constructor, which reads the fields through readFromParcel.
    protected MixItemBean(Parcel source) {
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
        // Invalid only when both desc and url are empty; either one alone keeps the entry. For
        // example, desc "abc" with an empty url stays valid.
        return TextUtils.isEmpty(desc) && TextUtils.isEmpty(url);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lenovo.launcher.search2.bean.BaseItemBean#getViewResourceId()
     */
    @Override
    public int getViewResourceId() {
        return R.layout.search_custom_sub_item_mix;
    }
}
