/*
 * Parses a JSON document holding a version number, a date in yyyy.MM.dd form and an array of
 * wallpaper objects into a container with final fields. It returns null instead of throwing when a
 * key is missing or the date cannot be parsed. Each array entry becomes a Wallpaper: a list item
 * that keeps a preview-icon flag and a default flag, can travel through a Parcel or back to JSON,
 * and can rewrite the size embedded in its url to one of two supported sizes chosen by height.
 * That chosen size is cached in a static field shared by every Wallpaper, so the first call to
 * getProperWallpaper fixes it for the rest of the process.
 */
package com.lenovo.launcher.search2.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lenovo.launcher.R;
import com.lenovo.launcher.search2.util.LogUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperContainer {

    private static final String TAG = "WallpaperContainer";

    private static final String DATE_FORMAT = "yyyy.MM.dd";
    private static final String VERSION = "version";
    private static final String DATE = "date";
    private static final String WALLPAPERS = "wallpapers";
    /**
     * Sizes, written as width x height, that getProperWallpaper may put into a url; their order
     * here does not matter because findBestDimension sorts them by height.
     */
    private static final String[] SUPPORT_DIMENSIONS = { "2560x1440", "1518x854"};

    public final int version;
    public final Date date;
    public final List<Wallpaper> wallpapers;

    /**
     * Requires a non-null jo; only JSON errors and date-parsing errors are caught, and either one
     * yields null. One malformed wallpaper entry therefore discards the whole container, not only
     * that entry.
     */
    public static WallpaperContainer createFromJsonObject(JSONObject jo) {
        WallpaperContainer container = null;
        try {
            int version = jo.getInt(VERSION);
            // A new formatter per call; text that does not begin with a date in yyyy.MM.dd form
            // raises ParseException, which ends in null.
            Date date = new SimpleDateFormat(DATE_FORMAT).parse(jo.getString(DATE));
            JSONArray wallpaperJsArray = jo.getJSONArray(WALLPAPERS);
            List<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
            for (int i = 0, length = wallpaperJsArray.length(); i < length; i++) {
                JSONObject wallpaperJsObj = wallpaperJsArray.getJSONObject(i);
                wallpapers.add(Wallpaper.createFromJson(wallpaperJsObj));
            }
            container = new WallpaperContainer(version, date, wallpapers);
        } catch (JSONException e) {
            LogUtil.e(TAG, "Json error: can not get json content");
        } catch (ParseException e) {
            LogUtil.e(TAG, "Parse error: can not parse json content");
        }
        return container;
    }

    /**
     * Malformed JSON text is logged and gives null, the same result as a well-formed document that
     * lacks a key.
     */
    public static WallpaperContainer createFromJsonString(String json) {
        WallpaperContainer container = null;
        try {
            container = createFromJsonObject(new JSONObject(json));
        } catch (JSONException e) {
            LogUtil.e(TAG, "Json error: can not get json content");
        }
        return container;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The date is formatted back with the same pattern it was parsed with.
        sb.append("version:" + version + "  date:" + new SimpleDateFormat(DATE_FORMAT).format(date) + "\n");
        for (Wallpaper wallpaper : wallpapers) {
            sb.append("(" + wallpaper.toString() + ")\n");
        }
        return sb.toString();
    }

    private WallpaperContainer(int version, Date date, List<Wallpaper> wallpapers) {
        this.version = version;
        this.date = date;
        this.wallpapers = wallpapers;
    }

    @ItemClassify(types = { "pic", "2"})
    public static class Wallpaper extends BaseItemBean{

        // Matches a size token of three or four digits, a separator from the class [x,X], and
        // three or four digits, such as 1920x1080 inside a url.
        private static final String REG_DIMENSION = "\\d{3,4}[x,X]\\d{3,4}";

        private static final String PREFIX = "Wallpaper_";

        public static final String PREVIEW_ICON ="preview_icon";

        // Static cache of the chosen {width, height}; once findBestDimension sets it, it is reused
        // for every Wallpaper and for every later desired size.
        private static int[] mBestDimension;

        // Rebuilds a Wallpaper through the Parcel constructor, which reads fields in the order
        // writeToParcel wrote them.
        public static final Parcelable.Creator<FindItemBeanWrapper> CREATOR = new Parcelable.Creator<FindItemBeanWrapper>() {
            @Override
            public Wallpaper createFromParcel(Parcel source) {
                return new Wallpaper(source);
            }

            @Override
            public Wallpaper[] newArray(int size) {
                return new Wallpaper[size];
            }
        };

        /**
         * is should display the preview icon on the item right top
         * <p>
         * true: show; false: hide;
         * <p>
         * default value true
         */
        public boolean showPreviewIcon = true;
        public int isDefault;

        private Wallpaper(Parcel source){
            readFromParcel(source);
        }

        private Wallpaper(String title, String description, String url, String time, int isDefault) {
            this.title = title;
            this.desc = description;
            this.url = url;
            this.time = time;
            this.isDefault = isDefault;
        }

        // The parent constructor fills the base fields from the JSON; showPreviewIcon stays true
        // when object is null or lacks preview_icon.
        private Wallpaper(JSONObject object) {
            super(object);
            if (object != null) {
                showPreviewIcon = object.optBoolean(PREVIEW_ICON, true);
            }
        }

        public static Wallpaper createFromJson(JSONObject jsObj) {
            return new Wallpaper(jsObj);
        }

        /**
         * create Wallpaper instance
         * @param title item name
         * @param description item desc
         * @param url item url address
         * @param time item time
         */
        public Wallpaper(String title, String description, String url, String time) {
            // isDefault starts at 0, so isDefault() is false for wallpapers made here.
            this(title, description, url, time, 0);
        }

        /**
         * get proper dimension wallpaper item for local device
         * @return proper dimension wallpaper item for local device
         */
        public String getProperWallpaper(int desiredWidth, int desiredHeight) {
            // Only the first call computes the size, so its desired dimensions decide the result
            // for all later calls.
            if (mBestDimension == null) {
                findBestDimension(desiredWidth, desiredHeight);
            }
            String best = stringOfDimension(mBestDimension);
            // Every size token in url is replaced: with a cached 2560x1440, a url containing
            // 1920x1080 gets 2560x1440 in its place. url must be non-null, and a url without a
            // token comes back unchanged.
            return url.replaceAll(REG_DIMENSION, best);
        }

        private void findBestDimension(int desiredWidth, int desiredHeight) {
            List<int[]> dimensions = new LinkedList<int[]>();
            for (String rawDimen : SUPPORT_DIMENSIONS) {
                dimensions.add(intOfDimension(rawDimen));
            }
            Collections.sort(dimensions, new Comparator<int[]>() {
                @Override
                public int compare(int[] lhs, int[] rhs) {
                    // Orders by height ascending, which puts 1518x854 before 2560x1440.
                    return lhs[1] <= rhs[1] ? ((lhs[1] == rhs[1]) ? 0 : -1) : 1;
                }
            });
            int position = 0;
            // Moves to the next taller size while the desired height exceeds the current one,
            // stopping at the tallest. A desired height of 800 stays at 1518x854, while 1000 and
            // 3000 both end at 2560x1440.
            while (desiredHeight > dimensions.get(position)[1] && position + 1 < dimensions.size()) {
                position++;
            }
            mBestDimension = dimensions.get(position);
        }

        private int[] intOfDimension(String dimension) {
            int[] dimensionInt = null;
            if (dimension != null) {
                // Splits on x, X or a comma, so 2560x1440 becomes {2560, 1440}; Integer.valueOf
                // throws NumberFormatException on parts that are not digits.
                String[] wh = dimension.split("[x,X]");
                int w = Integer.valueOf(wh[0]);
                int h = Integer.valueOf(wh[1]);
                dimensionInt = new int[] {w,h};
            }
            return dimensionInt;
        }

        // Joins with a lowercase x, turning {2560, 1440} back into 2560x1440; a null array gives
        // null.
        private String stringOfDimension(int[] dimension) {
            String dimensionString = null;
            if (dimension != null) {
                dimensionString = dimension[0] + "x" + dimension[1];
            }
            return dimensionString;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parent fields come first, and readFromParcel must read time, isDefault and the flag
            // in this same order or every later field is misread.
            super.writeToParcel(dest, flags);
            dest.writeString(this.time);
            dest.writeInt(this.isDefault);
            // The boolean is written as a 1 or 0 int and read back by comparing it with 1.
            dest.writeInt(this.showPreviewIcon ? 1 : 0);
        }

        @Override
        public void readFromParcel(Parcel in) {
            super.readFromParcel(in);
            this.time = in.readString();
            this.isDefault = in.readInt();
            this.showPreviewIcon = in.readInt() == 1;
        }

        /**
         * is default wallpaper
         *
         * @return is default wallpaper
         */
        public boolean isDefault() {
            return this.isDefault != 0 ? true : false;
        }

        @Override
        public boolean isInvalid() {
            // Without a url there is nothing to show and nothing for getProperWallpaper to
            // rewrite.
            return TextUtils.isEmpty(this.url);
        }

        @Override
        public int getViewResourceId() {
            return R.layout.search_custom_sub_item_pic;
        }

        @Override
        public CharSequence getItemName() {
            // A title of Sea gives Wallpaper_Sea; a null title gives Wallpaper_null through string
            // concatenation.
            return PREFIX + this.title;
        }

        @Override
        public JSONObject toJson() throws JSONException{
            JSONObject superJson = super.toJson();
            if (superJson != null) {
                // Uses the same key the JSON constructor reads, so a round trip through JSON keeps
                // the flag.
                superJson.putOpt(PREVIEW_ICON, showPreviewIcon);
            }
            return superJson;
        }

        @Override
        public String toString() {
            return "Wallpaper{" +
                    "title='" + title + '\'' +
                    "desc='" + desc + '\'' +
                    "url='" + url + '\'' +
                    "time='" + time + '\'' +
                    ", isDefault=" + isDefault +
                    '}';
        }
    }
}
