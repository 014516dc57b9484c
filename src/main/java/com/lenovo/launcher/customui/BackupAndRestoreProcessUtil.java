/*
 * Holds the state of one backup or restore task (process type, cloud record id, progress as a
 * percent plus current and total sizes, result type, a time string, a process id and a path type)
 * and carries it between components as a Parcelable. writeToParcel and the Parcel constructor must
 * handle the fields in the same order. The field initializers and reset give the same "no task"
 * defaults, and set fills every field except the path type.
 */
package com.lenovo.launcher.customui;

import android.os.Parcel;
import android.os.Parcelable;

public class BackupAndRestoreProcessUtil implements Parcelable {

    /**
     * -1 here, in mCloudId and in mResultType marks "no task". These match TYPE_FROM_NONE and
     * CLOUD_NONE, the values that resetPrefsAndUtil also stores in preferences.
     */
    private int mProcessType = -1;
    private long mCloudId = -1;
    private int mCloudPercent = 0;
    private long mCloudCurrent = 0;
    private long mCloudTotal = 0;
    /**
     * 0 equals PATHTYPE_DEFAULT; only setPathType and reset change it, because set leaves it
     * alone.
     */
    private int mPathType = 0;
    private int mResultType = -1;
    /**
     * "0" matches TIME_NONE, the value getLatestTimeStampBySuffix returns when it finds no
     * timestamp.
     */
    private String mTime = "0";
    private int mPid = -1;

    public BackupAndRestoreProcessUtil() {
    }

    public int getPathType() {
        return mPathType;
    }

    public void setPathType(int pathType) {
        mPathType = pathType;
    }

    /**
     * Every field except mPathType is overwritten, so a path type chosen earlier survives a full
     * update from setProcessUtil.
     */
    public void set(int processType,
            long id, int cloudPercent, long current, long total, String pTime, int resultType, int pid) {
        mProcessType = processType;
        mCloudId = id;
        mCloudPercent = cloudPercent;
        mCloudCurrent = current;
        mCloudTotal = total;
        mTime = pTime;
        mResultType = resultType;
        mPid = pid;
    }

    /**
     * Restores exactly the field-initializer defaults, path type included; resetPrefsAndUtil calls
     * it after clearing the stored copy.
     */
    public void reset() {
        mProcessType = -1;
        mCloudId = -1;
        mCloudPercent = 0;
        mCloudCurrent = 0;
        mCloudTotal = 0;
        mResultType = -1;
        mTime = "0";
        mPid = -1;
        mPathType = BackupAndRestoreUtil.PATHTYPE_DEFAULT;
    }

    public long getCloudId() {
        return mCloudId;
    }

    public void setCloudId(long id) {
        mCloudId = id;
    }

    /**
     * The percent is stored as given and is not recomputed from current and total here;
     * setCloudUtilByPrefs derives it when loading from preferences.
     */
    public int getCloudPercent() {
        return mCloudPercent;
    }

    public void setCloudPercent(int cloudPercent) {
        mCloudPercent = cloudPercent;
    }

    public long getCloudCurrent() {
        return mCloudCurrent;
    }

    public void setCloudCurrent(long current) {
        mCloudCurrent = current;
    }

    public long getCloudTotal() {
        return mCloudTotal;
    }

    public void setCloudTotal(long total) {
        mCloudTotal = total;
    }

    public int getResultType() {
        return mResultType;
    }

    public void setResultType(int resultType) {
        mResultType = resultType;
    }

    public String getTime() {
        return mTime;
    }

    public void setTime(String pTime) {
        mTime = pTime;
    }

    public int getProcessType() {
        return mProcessType;
    }

    public void setProcessType(int processType) {
        mProcessType = processType;
    }

    public int getPid() {
        return mPid;
    }

    public void setPid(int pid) {
        mPid = pid;
    }

    @Override
    public int describeContents() {
        // Returning 0 tells the platform the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mCloudId);
        dest.writeInt(mCloudPercent);
        dest.writeLong(mCloudCurrent);
        dest.writeLong(mCloudTotal);
        dest.writeInt(mResultType);
        dest.writeInt(mProcessType);
        dest.writeString(mTime);
        dest.writeInt(mPid);
        dest.writeInt(mPathType);
    }
    
    /**
     * Android finds this public static CREATOR by name to rebuild instances from a Parcel.
     */
    public static final Creator<BackupAndRestoreProcessUtil> CREATOR=
            new Creator<BackupAndRestoreProcessUtil>() {

        public BackupAndRestoreProcessUtil createFromParcel(Parcel source) {
            return new BackupAndRestoreProcessUtil(source);
        }

        public BackupAndRestoreProcessUtil[] newArray(int size) {
            return new BackupAndRestoreProcessUtil[size];
        }
    };

    public static Creator<BackupAndRestoreProcessUtil> getCreator() {
        return CREATOR;
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; a null time string written by
     * writeString comes back as null.
     */
    public BackupAndRestoreProcessUtil(Parcel source) {
        mCloudId = source.readLong();
        mCloudPercent = source.readInt();
        mCloudCurrent = source.readLong();
        mCloudTotal = source.readLong();
        mResultType = source.readInt();
        mProcessType = source.readInt();
        mTime = source.readString();
        mPid = source.readInt();
        mPathType = source.readInt();
    }
}
