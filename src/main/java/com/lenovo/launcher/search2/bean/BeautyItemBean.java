/*
 * Wallpaper entry of a topic card that adds a category and a preview-icon flag to the base fields.
 * It is built from JSON, where the flag defaults to true when absent, or from a Parcel through
 * readFromParcel. It counts as invalid when its url is empty, and toJson writes both extra fields
 * after the base ones.
 */
package com.lenovo.launcher.search2.bean;

import android.os.Parcel;
import android.text.TextUtils;

import com.lenovo.launcher.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: wallpaper item
 */
@ItemClassify(types = { FindItemBeanWrapper.TOPIC_TYPE_BEAUTY,
        FindItemBeanWrapper.FindItemBeanWrapperCompat.TOPIC_TYPE_BEAUTY_COMPAT })
public class BeautyItemBean extends BaseItemBean {

    private static final String CATEGORY = "category";
    private static final String PREVIEW_ICON = "preview_icon";

    private static final String PREFIX = "Beauty_";
    public static final Creator<FindItemBeanWrapper> CREATOR = new Creator<FindItemBeanWrapper>() {

        @Override
        public BeautyItemBean createFromParcel(Parcel in) {
            return new BeautyItemBean(in);
        }

        @Override
        public BeautyItemBean[] newArray(int size) {
            return new BeautyItemBean[size];
        }
    };

    public String category;
    public boolean showPreviewIcon = true;

    // Field initializers run before this body, so showPreviewIcon is first set to true and then
    // overwritten by the parcelled value.
    private BeautyItemBean(Parcel in) {
        readFromParcel(in);
    }

    public BeautyItemBean(JSONObject jo) {
        super(jo);
        if (jo != null) {
            category = jo.optString(CATEGORY);
            // optBoolean with true as the fallback means only an explicit false turns the preview
            // icon off.
            showPreviewIcon = jo.optBoolean(PREVIEW_ICON, true);
        }
    }

    @Override
    public CharSequence getItemName() {
        return PREFIX + title;
    }

    @Override
    public int getViewResourceId() {
        return R.layout.search_custom_sub_item_buty;
    }

    @Override
    public boolean isInvalid() {
        return TextUtils.isEmpty(url);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jo = super.toJson();
        if (jo != null) {
            jo.putOpt(CATEGORY, category);
            jo.putOpt(PREVIEW_ICON, showPreviewIcon);
        }
        return jo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(category);
        dest.writeInt(showPreviewIcon ? 1 : 0);
    }

    // Reads in the same order writeToParcel writes: base fields, category, then the flag as 1 or
    // 0, where only 1 gives true.
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        category = in.readString();
        showPreviewIcon = in.readInt() == 1;
    }
}
