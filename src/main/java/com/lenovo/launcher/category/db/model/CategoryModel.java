/*
 * Carries one app's category record (package name, version, sync flag, time string and class
 * name), either read from a database cursor row or built from separate values, and is Serializable
 * so the whole record can be passed around.
 */
package com.lenovo.launcher.category.db.model;

import android.database.Cursor;

import java.io.Serializable;

public class CategoryModel  implements Serializable{
    private static final long serialVersionUID = -6768342910995277828L;
    String pn = null;
    String version = null;
    int syn = 0;
    String time = null;
    String blongclass = null;
    /**
     * Reads cursor columns 1 to 5 in order and skips column 0, so the cursor must already sit on a
     * row with that layout; a null cursor throws IllegalArgumentException.
     */
    public CategoryModel(Cursor c) {
        if (c == null) {
            throw new IllegalArgumentException();
        }
        try {
            pn = c.getString(1);
            version = c.getString(2);
            syn = c.getInt(3);
            time = c.getString(4);
            blongclass = c.getString(5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CategoryModel(String packgename, String pVersion, int issyn, String currenttime,
            String category) {
        pn = packgename;
        version = pVersion;
        syn = issyn;
        time = currenttime;
        blongclass = category ;
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getSyn() {
        return syn;
    }

    public void setSyn(int syn) {
        this.syn = syn;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBlongclass() {
        return blongclass;
    }

    public void setBlongclass(String blongclass) {
        this.blongclass = blongclass;
    }

}
