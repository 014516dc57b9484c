/*
 * Process-wide option store. A lazily created singleton keeps its values in a map keyed by each
 * OpName's string form. The constructor fills in defaults: SIM-card contact backup on, SD-card
 * backup type LeSync, and calendar sync off. Typed public setters and getters wrap setObj and
 * getObj, and the getters fall back to false when a value is missing or has an unexpected type.
 */
package com.lenovo.leos.cloud.lcp.wrap;

import java.util.HashMap;
import java.util.Map;

public class LCPOptions
{

    public static enum MobilePhoneTypeName
    {
        LeSync, ChinaMobile, ChinaTelecom
    };

    /**
     * Values are stored under toString() of these constants, so renaming a constant changes its
     * map key.
     */
    static enum OpName
    {
        /**
         * backupSimCardContact 备份SIM卡联系人
         */
        BackupSimCardContact,
        /**
         * sdcard 备份类型
         */
        BackupSyncTypeSdcard,
        CalendarSupportSync,
    };

    // {name, value}
    Map<String, Object> options = new HashMap<String, Object>();

    private static LCPOptions inst;

    protected LCPOptions()
    {
        optionsDefaultValue();
    }

    protected void optionsDefaultValue()
    {
        backupSimCardContact(true);
        backupLeSyncSdcard(MobilePhoneTypeName.LeSync);
        setCalendarSupportSync(false);
    }

    /**
     * The first call builds the instance with defaults, and later calls return that same object.
     */
    public static LCPOptions I()
    {
        synchronized (LCPOptions.class)
        {
            if (inst == null) inst = new LCPOptions();
            return inst;
        }
    }

    void setBool(OpName opname, boolean val)
    {
        setObj(opname, Boolean.valueOf(val));
    }

    boolean getBool(OpName opname)
    {
        Object obj = getObj(opname);
        // Returns false for a missing key, a stored null, or a non-Boolean value.
        return null != obj && obj instanceof Boolean ? ((Boolean) obj).booleanValue() : false;
    }

    void setObj(OpName opname, Object val)
    {
        // A null opname is ignored, but a null val is stored, and getObj then returns null for it
        // just as for a missing key.
        if (null != opname) options.put(opname.toString(), val);
    }

    Object getObj(OpName opname)
    {
        return null != opname && options.containsKey(opname.toString()) ? options.get(opname.toString()) : null;
    }

    public void backupSimCardContact(boolean val)
    {
        setBool(OpName.BackupSimCardContact, val);
    }

    public void setCalendarSupportSync(boolean val)
    {
        setBool(OpName.CalendarSupportSync, val);
    }

    public boolean isCalendarSupportSync()
    {
        return getBool(OpName.CalendarSupportSync);
    }

    public boolean backupSimCardContact()
    {
        return getBool(OpName.BackupSimCardContact);
    }

    public void backupLeSyncSdcard(MobilePhoneTypeName val)
    {
        setObj(OpName.BackupSyncTypeSdcard, val);
    }

    public boolean isLeSyncSdcard()
    {
        final Object isLeSync = getObj(OpName.BackupSyncTypeSdcard);
        // True only when LeSync is stored. The three is*Sdcard checks can never be true together,
        // and all of them return false after backupLeSyncSdcard(null).
        return null != isLeSync && isLeSync instanceof MobilePhoneTypeName ? ((MobilePhoneTypeName) isLeSync).equals(MobilePhoneTypeName.LeSync) : false;
    }

    public boolean isChinaMobileSdcard()
    {
        final Object isLeSync = getObj(OpName.BackupSyncTypeSdcard);
        return null != isLeSync && isLeSync instanceof MobilePhoneTypeName ? ((MobilePhoneTypeName) isLeSync).equals(MobilePhoneTypeName.ChinaMobile) : false;
    }

    public boolean isChinaTelecomSdcard()
    {
        final Object isLeSync = getObj(OpName.BackupSyncTypeSdcard);
        return null != isLeSync && isLeSync instanceof MobilePhoneTypeName ? ((MobilePhoneTypeName) isLeSync).equals(MobilePhoneTypeName.ChinaTelecom) : false;
    }

}
