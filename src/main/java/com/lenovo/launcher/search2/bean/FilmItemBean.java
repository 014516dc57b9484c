/*
 * Poster entry of a topic card that adds a link string to the base fields. It is built from JSON
 * or from a Parcel through readFromParcel. It writes the link after the base fields in both the
 * Parcel and toJson, and counts as invalid when its url is empty. Its display name is the title
 * prefixed with "Poster_".
 */
package com.lenovo.launcher.search2.bean;

import android.os.Parcel;
import android.text.TextUtils;

import com.lenovo.launcher.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: Film item
 */
@ItemClassify(types = { FindItemBeanWrapper.TOPIC_TYPE_POSTER,
        FindItemBeanWrapper.FindItemBeanWrapperCompat.TOPIC_TYPE_POSTER_COMPAT })
public class FilmItemBean extends BaseItemBean {

    private static final String LINK = "link";

    private static final String PREFIX = "Poster_";
    public static final Creator<FindItemBeanWrapper> CREATOR = new Creator<FindItemBeanWrapper>() {
        public FilmItemBean createFromParcel(Parcel source) {
            return new FilmItemBean(source);
        }

        public FilmItemBean[] newArray(int size) {
            return new FilmItemBean[size];
        }
    };

    public String link;

    public FilmItemBean(JSONObject jo) {
        super(jo);
        // A missing link key yields an empty string from optString rather than null.
        link = jo.optString(LINK);
    }

    // Uses the implicit no-argument base constructor, then readFromParcel, which this class
    // overrides to read the link after the base fields.
    private FilmItemBean(Parcel source) {
        readFromParcel(source);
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
     * @see com.lenovo.launcher.search2.bean.BaseItemBean#getViewResourceId()
     */
    @Override
    public int getViewResourceId() {
        return R.layout.search_custom_sub_item_film;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lenovo.launcher.search2.bean.BaseItemBean#isInvalid()
     */
    @Override
    public boolean isInvalid() {
        // Only url is checked; an entry with a link but no url is still invalid and gets removed
        // by TopicBean.isInvalid.
        return TextUtils.isEmpty(url);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lenovo.launcher.search2.bean.BaseItemBean#toJson()
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jo = super.toJson();
        if (jo != null) {
            jo.putOpt(LINK, link);
        }
        return jo;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lenovo.launcher.search2.bean.BaseItemBean#writeToParcel(android.os.Parcel,
     * int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first, so readFromParcel must read all of them before the link or every
        // value shifts.
        super.writeToParcel(dest, flags);
        dest.writeString(link);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.lenovo.launcher.search2.bean.BaseItemBean#readFromParcel(android.os.Parcel
     * )
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        link = in.readString();
    }
}
