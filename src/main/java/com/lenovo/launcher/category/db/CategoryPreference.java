/*
 * Keeps the category feature's settings in one private SharedPreferences file, held in a static
 * field that setCategorySharedPreferences fills. Each getter reads one key with a fixed default,
 * and each setter opens an editor, writes that one key and commits. No accessor checks the static
 * field, so setCategorySharedPreferences must run before any other call, or the first access
 * throws a NullPointerException. Some keys come from the public fields below and others are string
 * literals written inline, so a value is found only when setter and getter use exactly the same
 * key text.
 */
package com.lenovo.launcher.category.db;

import android.content.Context;
import android.content.SharedPreferences;

public class CategoryPreference {

    /**
     * These fields hold the stored key text, which differs from the field names; for example
     * letfregister maps to the key isleftscreenregister. Values saved under a key are no longer
     * found by the getters if its text changes, and since the fields are public and not final, any
     * code can reassign them.
     */
    public static String leftfilelen = "leftfilelen";
    public static String letfregister = "isleftscreenregister";
    public static String letfclasstoken = "leftscreentoken";
    public static String letfclassiscategorys = "leftscreenhavecategorys";
    public static String letfclasscfileupdatetime = "letfclasscfileupdatetime";
    public static String letfclassclintinfo = "leftscreenclinetInfo";
    /**
     * Null until setCategorySharedPreferences runs; every static accessor in this class reads
     * through it.
     */
    private static SharedPreferences sCategoryPreferrences = null;
    /**
     * Name of the preferences file; changing it points every accessor at a new, empty file.
     */
    private static final String SHARED_PREFERENCES_KEY = "com.lenovo.launcher.category";

    /**
     * Calling this again replaces the shared instance; MODE_PRIVATE restricts the file to the
     * calling application.
     */
    public static void setCategorySharedPreferences(Context c) {
        sCategoryPreferrences = c.getSharedPreferences(
                SHARED_PREFERENCES_KEY, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getCategorySharedPreferences() {
        return sCategoryPreferrences;
    }

    /*********************************************************************
     *	isPermmitCategory
     *********************************************************************/
    public static boolean isPermmitCategory() {
        // Returns false until setPermmitCategory has stored a value.
        return getCategorySharedPreferences().getBoolean("isPermmitCategory", false);
    }

    public static void setPermmitCategory(boolean permmit) {
        // commit writes to disk synchronously on the calling thread and returns whether it
        // succeeded; that result is dropped here and in every setter below.
        SharedPreferences.Editor editor = getCategorySharedPreferences().edit();
        editor.putBoolean("isPermmitCategory", permmit);
        editor.commit();
    }

    /*********************************************************************
     *	letfregister
     *********************************************************************/
    public static int isRegisterClinet() {
        // Returns 0 when nothing is stored; the meaning of other values is left to the callers.
        return getCategorySharedPreferences().getInt(
                letfregister, 0);
    }

    public static void setRegisterClinet(int state) {
        SharedPreferences.Editor editor = getCategorySharedPreferences().edit();
        editor.putInt(letfregister, state);
        editor.commit();
    }

    /*********************************************************************
     *	Username
     *********************************************************************/
    public static String getUsername() {
        // Stored under the literal key leftusername, separate from the key list above; an empty
        // string comes back when unset.
        return getCategorySharedPreferences().getString("leftusername",
                "");
    }

    public static void setUsername(String username) {
        SharedPreferences.Editor editor = getCategorySharedPreferences().edit();
        editor.putString("leftusername", username);
        editor.commit();
    }

    /*********************************************************************
     *	Pw
     *********************************************************************/
    public static String getPw() {
        // Read and written under the literal key leftpw as a plain string value.
        return getCategorySharedPreferences().getString("leftpw", "");
    }

    public static void setPw(String pw) {
        SharedPreferences.Editor editor = getCategorySharedPreferences().edit();
        editor.putString("leftpw", pw);
        editor.commit();
    }

    /*********************************************************************
     *	Token
     *********************************************************************/
    public static String getToken() {
        // Uses the key held in letfclasstoken, so reassigning that field hides a token stored
        // under the old key.
        return getCategorySharedPreferences().getString(
                letfclasstoken, "");
    }

    public static void setToken(String token) {
        SharedPreferences.Editor editor = getCategorySharedPreferences().edit();
        editor.putString(letfclasstoken, token);
        editor.commit();
    }

    /*********************************************************************
     *	RemenberLogInCheck
     *********************************************************************/
    public static boolean getRemenberLogInCheck() {
        // leftLogInCheck here and leftAotoLogInCheck below are separate entries, and both read
        // false until set.
        return getCategorySharedPreferences().getBoolean("leftLogInCheck", false);
    }

    public static void setRemenberLogInCheck(boolean checked) {
        SharedPreferences.Editor editor = getCategorySharedPreferences().edit();
        editor.putBoolean("leftLogInCheck", checked);
        editor.commit();
    }

    /*********************************************************************
     *	AutoLogInCheck
     *********************************************************************/
    public static boolean getAutoLogInCheck() {
        return getCategorySharedPreferences().getBoolean("leftAotoLogInCheck", false);
    }

    public static void setAutoLogInCheck(boolean checked) {
        SharedPreferences.Editor editor = getCategorySharedPreferences().edit();
        editor.putBoolean("leftAotoLogInCheck", checked);
        editor.commit();
    }

    /*********************************************************************
     *	category init state
     *********************************************************************/
    public static boolean getCategoryInitState() {
        // False until setCategoryInitState(true) is committed, so a fresh install or cleared app
        // data reads as not initialised.
        return getCategorySharedPreferences().getBoolean("categoryinitstate", false);
    }

    public static void setCategoryInitState(boolean checked) {
        SharedPreferences.Editor editor = getCategorySharedPreferences().edit();
        editor.putBoolean("categoryinitstate", checked);
        editor.commit();
    }

    /*********************************************************************
     *	categorys state
     *********************************************************************/
    public static int getCategorysState() {
        // Integer state under the key held in letfclassiscategorys, 0 when unset.
        return getCategorySharedPreferences().getInt(
                letfclassiscategorys, 0);
    }

    public static void setCategorysState(int state) {
        SharedPreferences.Editor editor = getCategorySharedPreferences().edit();
        editor.putInt(letfclassiscategorys, state);
        editor.commit();
    }

    /*********************************************************************
     *	category Clinet Version Code
     *********************************************************************/
    public static String getClinetVersionCode() {
        // Defaults to "1.0" when unset, while getVersionCode below defaults to "0"; the two keys
        // are stored independently.
        return getCategorySharedPreferences().getString("leftclinetversioncode",
                "1.0");
    }

    public static void setClinetVersionCode(String version) {
        SharedPreferences.Editor editor = getCategorySharedPreferences().edit();
        editor.putString("leftclinetversioncode", version);
        editor.commit();
    }

    /*********************************************************************
     *	category Version Code
     *********************************************************************/
    public static String getVersionCode() {
        return getCategorySharedPreferences().getString("leftversioncode", "0");
    }

    public static void setVersionCode(String version) {
        SharedPreferences.Editor editor = getCategorySharedPreferences().edit();
        editor.putString("leftversioncode", version);
        editor.commit();
    }

    /*********************************************************************
     *	 update file updatefileVersion
     *********************************************************************/
    public static String getUpdatefileVersion() {
        // Defaults to the three-part "0.0.0", a different form from the "0" default of
        // getVersionCode.
        return getCategorySharedPreferences().getString("leftupdatefileversion", "0.0.0");
    }

    public static void setUpdatefileVersion(String version) {
        SharedPreferences.Editor editor = getCategorySharedPreferences().edit();
        editor.putString("leftupdatefileversion", version);
        editor.commit();
    }

    /*********************************************************************
     *	category Update time
     *********************************************************************/
    public static String getUpdatetime() {
        // The time is kept as a string, "0" when unset; any parsing into a number is left to
        // callers.
        return getCategorySharedPreferences().getString(letfclasscfileupdatetime, "0");
    }

    public static void setUpdatetime(String time) {
        SharedPreferences.Editor editor = getCategorySharedPreferences().edit();
        editor.putString(letfclasscfileupdatetime, time);
        editor.commit();
    }

    /*********************************************************************
     *	category client info state
     *********************************************************************/
    public static int getClientinfostate() {
        // Returns 0 when unset.
        return getCategorySharedPreferences().getInt(letfclassclintinfo, 0);
    }

    public static void setClientinfostate(int state) {
        SharedPreferences.Editor editor = getCategorySharedPreferences().edit();
        editor.putInt(letfclassclintinfo, state);
        editor.commit();
    }

    /*********************************************************************
     *	category download file length
     *********************************************************************/
    public static int getdownloadcategoryfilelen() {
        // The length is stored as an int, so it is limited to Integer.MAX_VALUE; 0 when unset.
        return getCategorySharedPreferences().getInt(leftfilelen, 0);
    }

    public static void setdownloadcategoryfilelen(int len) {
        SharedPreferences.Editor editor = getCategorySharedPreferences().edit();
        editor.putInt(leftfilelen, len);
        editor.commit();
    }

    /*********************************************************************
     *	categoryNamePicstring
     *********************************************************************/
    public static String getCategoryNamePicString() {
        // CategoryNamePic, defaultCategoryShortName and defaultCategoryNamePic are three separate
        // keys; writing one leaves the others unchanged.
        return getCategorySharedPreferences().getString("CategoryNamePic", "");
    }

    public static void setCategoryNamePicString(String namepic) {
        SharedPreferences.Editor editor = getCategorySharedPreferences().edit();
        editor.putString("CategoryNamePic", namepic);
        editor.commit();
    }

    /*********************************************************************
     * categoryShortNamestring
     *********************************************************************/
    public static String getDefaultCategoryShortNameString() {
        // Reads the defaultCategoryShortName key, an empty string when unset.
        return getCategorySharedPreferences().getString("defaultCategoryShortName", "");
    }

    public static void setDefaultCategoryShortNameString(String name) {
        SharedPreferences.Editor editor = getCategorySharedPreferences().edit();
        editor.putString("defaultCategoryShortName", name);
        editor.commit();
    }

    /*********************************************************************
     * categoryNamePicstring
     *********************************************************************/
    public static String getDefaultCategoryNamePicString() {
        // Reads the defaultCategoryNamePic key, distinct from CategoryNamePic above.
        return getCategorySharedPreferences().getString("defaultCategoryNamePic", "");
    }

    public static void setDefaultCategoryNamePicString(String namepic) {
        SharedPreferences.Editor editor = getCategorySharedPreferences().edit();
        editor.putString("defaultCategoryNamePic", namepic);
        editor.commit();
    }

}
