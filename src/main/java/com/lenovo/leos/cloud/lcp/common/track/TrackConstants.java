/*
 * Collects the constants of the track package into nested interfaces grouped by topic. The groups
 * are categories, actions, per-module parameter keys, shared parameter keys, operation type codes
 * and int result flags. The CATEGORY and ACTION groups line up by name with the category and
 * action arguments of TrackService.trackEvent. Every member is a compile-time constant, so the
 * Java compiler copies its literal into each class that reads it, and those classes must be
 * recompiled when a value here changes.
 */
package com.lenovo.leos.cloud.lcp.common.track;

/**
 * The class declares no methods. All it carries are the fields below and those in its nested
 * interfaces.
 */
public final class TrackConstants {

	/**
	 * APP_TOKEN, APP_VERSION_NAME and APP_VERSION_CODE are plain string keys. APP_TOKEN_VALUE
	 * stands beside them, and nothing in this class ties any key to a value.
	 */
	public static final String APP_TOKEN = "SPECIAL_TOKEN";
	
	public static final String APP_TOKEN_VALUE = "YOUR_APP_TOKEN";
	
	public static final String APP_VERSION_NAME = "SPECIAL_V_NAME";
	
	public static final String APP_VERSION_CODE = "SPECIAL_V_CODE";
	
	/**
	 * Fields in a nested interface are implicitly public, static and final, so the written
	 * modifiers change nothing. Each value can be read as, for example,
	 * TrackConstants.CATEGORY.SMS from any package.
	 */
	public static interface CATEGORY {
	    static final String SMS = "LCPSms"; // 短信操作
	    /**
	     * SD-card operations have their own category values, such as LCPSDcardSMS beside LCPSms,
	     * distinct from the cloud ones.
	     */
	    static final String SDCARDSMS = "LCPSDcardSMS";// SD卡短信备份恢复操作
	    static final String MMS = "LCPMms"; // 彩信操作
	    static final String CONTACT = "LCPContact";// 联系人操作
	    static final String SDCARDCONTACT = "LCPSDcardContact";// SD卡联系人备份恢复操作
	    static final String APP = "LCPApp";// 应用操作，包括备份APK和恢复
	    static final String SDCARDAPP = "LCPSDcardApp";// SD卡应用备份恢复操作
	    static final String CALLLOG = "LCPCalllog"; // 通话记录操作
	    static final String SDCARDCALLLOG = "LCPSDcardCalllog";// SD卡通话记录备份恢复操作
	    static final String PHOTO = "LCPPhoto";
	    static final String SETTING = "LCPSetting";
	    static final String FILE = "LCPFile";
	    static final String SDCARD = "LCPSDcard";
	    static final String BOOKMARK = "LCPBookmark";
	    static final String DIRECTORY = "LCPDirectory";
	    static final String CALENDAR = "LCPCalendar";
	    static final String CALENDAR_SUPPORT = "LCPCalendarSupport";
        static final String DOC = "LCPDoc";
	    /**
	     * Every category value starts with LCP. Note that the field PCMONEKEY holds LCPOnekey, so
	     * a search by value has to use that string.
	     */
	    static final String PCMONEKEY = "LCPOnekey";	

	}

	/**
	 * Most action values spell their field name exactly. The exceptions are
	 * DIRECTORY_ADD_DIR_BY_ID and the three cost suffixes at the end of this group.
	 */
	public static interface ACTION {
	    static final String SMS_BACKUP = "SMS_BACKUP"; // 短信备份
	    static final String SMS_RESTORE = "SMS_RESTORE"; // 短信恢复
	    static final String MMS_BACKUP = "MMS_BACKUP"; // 彩信备份
	    static final String MMS_RESTORE = "MMS_RESTORE"; // 彩信恢复
	    static final String CONTACT_BACKUP = "CONTACT_BACKUP";
	    /**
	     * The one-key backup and restore variants for contacts are separate values from
	     * CONTACT_BACKUP and CONTACT_RESTORE, so the two can be told apart.
	     */
	    static final String CONTACT_BACKUP_ONEKEY = "CONTACT_BACKUP_ONEKEY";//一键备份_通信录
	    static final String CONTACT_RESTORE = "CONTACT_RESTORE";
	    static final String CONTACT_RESTORE_ONEKEY = "CONTACT_RESTORE_ONEKEY";//一键恢复
	    static final String CONTACT_SYNC = "CONTACT_SYNC";
	    static final String CONTACT_SYNC_AUTO = "CONTACT_SYNC_AUTO";
	    static final String CONTACT_SYNC_REMOTE = "CONTACT_SYNC_REMOTE";
	    /**
	     * The three checksum actions cover the photo, group and contact parts of the contact data
	     * separately.
	     */
	    static final String CONTACT_CHECKSUM_PHOTO = "CONTACT_CHECKSUM_PHOTO";
	    static final String CONTACT_CHECKSUM_GROUP = "CONTACT_CHECKSUM_GROUP";
	    static final String CONTACT_CHECKSUM_CONTACT = "CONTACT_CHECKSUM_CONTACT";
	    static final String SDCARD_CONTACT_BACKUP = "SDCARD_CONTACT_BACKUP"; // SD卡联系人备份
	    static final String SDCARD_CONTACT_RESTORE = "SDCARD_CONTACT_RESTORE"; // SD卡联系人恢复
	    static final String SDCARD_CONTACT_SYNC = "SDCARD_CONTACT_SYNC"; // SD卡联系人同步（补备份)
	    static final String APP_BACKUP = "APP_BACKUP";
	    static final String APP_RESTORE = "APP_RESTORE";
	    static final String SDCARD_APP_BACKUP = "SDCARD_APP_BACKUP"; // SD卡应用备份
	    static final String SDCARD_APP_RESTORE = "SDCARD_APP_RESTORE"; // SD卡应用恢复
	    static final String CALLLOG_BACKUP = "CALLLOG_BACKUP"; // 通话记录备份
	    static final String CALLLOG_RESTORE = "CALLLOG_RESTORE"; // 通话记录恢复
	    static final String SDCARD_CALLLOG_BACKUP = "SDCARD_CALLLOG_BACKUP";
	    static final String SDCARD_CALLLOG_RESTORE = "SDCARD_CALLLOG_RESTORE";
	    static final String SDCARD_SMS_BACKUP = "SDCARD_SMS_BACKUP";
	    static final String SDCARD_SMS_RESTORE = "SDCARD_SMS_RESTORE";
	    static final String SDCARD_MMS_BACKUP = "SDCARD_MMS_BACKUP";
	    static final String SDCARD_MMS_RESTORE = "SDCARD_MMS_RESTORE";
	    static final String SETTING_BACKUP = "SETTING_BACKUP";
	    static final String SETTING_RESTORE = "SETTING_RESTORE";
	    static final String FILE_UPLOAD = "FILE_UPLOAD";// 文件上传
	    static final String FILE_UPLOAD_BREAKPOINT = "FILE_UPLOAD_BREAKPOINT";// 文件断点上传
	    static final String FILE_DOWNLOAD = "FILE_DOWNLOAD";// 文件下载
	    static final String FILE_DOWNLOAD_BREAKPOINT = "FILE_DOWNLOAD_BREAKPOINT";// 文件断点下载
	    static final String FILE_BATCH_UPLOAD = "FILE_BATCH_UPLOAD";// 文件批量上传
	    static final String FILE_BATCH_DOWNLOAD = "FILE_BATCH_DOWNLOAD";// 文件批量下载
	    static final String FILE_QUERY_PROFILE_LIST = "FILE_QUERY_PROFILE_LIST";
	    static final String FILE_QUERY_DEFAULT_PROFILE = "FILE_QUERY_DEFAULT_PROFILE";
	    /**
	     * SDCARD_BACKUP and SDCARD_RESTORE are general values, distinct from the per-type SDCARD_
	     * actions listed above them.
	     */
	    static final String SDCARD_BACKUP = "SDCARD_BACKUP";
	    static final String SDCARD_RESTORE = "SDCARD_RESTORE";
	    static final String BOOKMARK_SYNC = "BOOKMARK_SYNC";// 书签同步
	    static final String ONEKEY_BACKUP = "ONEKEY_BACKUP";
	    static final String ONEKEY_RESTORE = "ONEKEY_RESTORE";
	    
	    static final String DIRECTORY_GET_OUTSIDE_URL = "DIRECTORY_GET_OUTSIDE_URL";// 获取云端（网盘)带token的outside连接（带token）
	    static final String DIRECTORY_ADD_DIR_BY_PATH = "DIRECTORY_ADD_DIR_BY_PATH";// 通过路径新建一个文件夹 （对应接口:addDirectoryByPath）
	    /**
	     * The value is DIRECTORY_ADD_DIR, which is shorter than the field name. Any lookup or log
	     * search by value must use that string.
	     */
	    static final String DIRECTORY_ADD_DIR_BY_ID = "DIRECTORY_ADD_DIR";// 通过rootid和pathid到服务器新建一个文件夹 （对应接口:addDirectory）
	    static final String DIRECTORY_GET_USER_CONFIG = "DIRECTORY_GET_USER_CONFIG"; // 获取网盘使用的信息（包括总空间、已用空间）（对应接口:getUserConfig）	    
	    static final String DIRECTORY_GET_STORE_INFO = "DIRECTORY_GET_STORE_INFO";//获取一次文件下载或上传的下载地址及token等信息 （对应接口:getFileStoreInfo）	
	    static final String DIRECTORY_GET_DIRFILE_BY_ID = "DIRECTORY_GET_DIRFILE_BY_ID";// 通过rootid和pathid查询服务器下对应文件和文件夹信息 （对应接口:getDirectory）
	    static final String DIRECTORY_QUERY_DIRFILE_BY_PATH = "DIRECTORY_QUERY_DIRFILE_BY_PATH";// 通过路径查询服务器下文件和文件夹信息 （对应接口:getDirectoryByPath）
	    static final String DIRECTORY_GET_DATA = "DIRECTORY_GET_DATA";// 通过路径去服务器上查询对应的文件和文件夹
	    static final String DIRECTORY_QUERY_LIST = "DIRECTORY_QUERY_LIST";// 通过rootid,pathId,pathName来查询文件列表
	    static final String DIRECTORY_LIST_BY_PATH = "DIRECTORY_LIST_BY_PATH";// 根据路径向服务器请求文件数据
	    static final String DIRECTORY_MOVE = "DIRECTORY_MOVE";// 批量移动服务器上的文件或文件夹（对应接口:moveFile）
	    static final String DIRECTORY_RENAME = "DIRECTORY_RENAME"; // 修改重命名服务器上的文件或文件夹（对应接口:renameFile）
	    static final String DIRECTORY_DELETE_BY_ID = "DIRECTORY_DELETE_BY_ID"; // 删除服务器上的文件文件夹通过Id（对应接口:deleteFile）
	    static final String DIRECTORY_DELETE_LIST = "DIRECTORY_DELETE_LIST"; // 通过文件列表删除服务器上的文件和文件夹（对应接口:deleteFile）
	    static final String DIRECTORY_SAVE_FILE = "DIRECTORY_SAVE_FILE"; // 保存文件（对应接口:saveToDirectory）
	    static final String DIRECTORY_UPLOAD_FILE = "DIRECTORY_UPLOAD_FILE"; // 上传云端目录文件
	    static final String DIRECTORY_BATCH_UPLOAD_FILE = "DIRECTORY_BATCH_UPLOAD_FILE";
	    static final String DIRECTORY_BATCH_DOWNLOAD_FILE = "DIRECTORY_BATCH_DOWNLOAD_FILE";
	    static final String PHOTO_BACKUP = "PHOTO_BACKUP";
	    static final String PHOTO_RESTORE = "PHOTO_RESTORE";	    
	    static final String PHOTO_DELETE = "PHOTO_DELETE";
	    static final String APP_RECOMMEND_DOWNLOAD = "APP_RECOMMEND_DOWNLOAD";
	    static final String APP_RECOMMEND_INSTALL = "APP_RECOMMEND_INSTALL";
	    static final String CONTACT_PHOTO_BACKUP = "CONTACT_PHOTO_BACKUP";
	    static final String CONTACT_PHOTO_RESTORE = "CONTACT_PHOTO_RESTORE";
	    static final String CONTACT_GROUP_BACKUP = "CONTACT_GROUP_BACKUP";
	    static final String CONTACT_GROUP_RESTORE = "CONTACT_GROUP_RESTORE";
	    static final String CALENDAR_SYNC = "CALENDAR_SYNC";
	    static final String CALENDAR_SUPPORT_SYNC = "CALENDAR_SUPPORT_SYNC";
        static final String DOC_BACKUP = "DOC_BACKUP";
        static final String DOC_RESTORE = "DOC_RESTORE";
              
	    /**
	     * These suffixes begin with an underscore and are not actions on their own. Appended to
	     * CONTACT_SYNC, for example, PHOTO_SYNC_COST_SUFFIX gives the string
	     * CONTACT_SYNC_PHOTO_COST.
	     */
	    static final String PHOTO_SYNC_COST_SUFFIX = "_PHOTO_COST";
	    static final String GROUP_SYNC_COST_SUFFIX = "_GROUP_COST";
	    static final String CONTACT_SYNC_COST_SUFFIX = "_CONTACT_COST";
	}

	/**
	 * Per-module parameter keys are written in lowerCamel case. Unlike the action values, they are
	 * not upper-case copies of their field names.
	 */
	public static interface APP {
	    static final String APP_NUM = "appNum"; //应用数量
	    static final String DESCRIPTION = "description"; //描述信息
	}

	public static interface SMS {
	    static final String SMS_NUM = "smsNum"; // 短信数量
	    /**
	     * SMS.IS_AUTO and MMS.IS_AUTO hold the same string, isAuto, so the two constants cannot be
	     * told apart by value.
	     */
	    static final String IS_AUTO = "isAuto"; // 是否自动
	}
	
	public static interface MMS {
	    static final String MMS_NUM = "mmsNum";
	    static final String IS_AUTO = "isAuto";
	}
	
	public static interface CALLLOG {
	    static final String CALLLOG_NUM = "calllogNum";
	}
	
	public static interface CONTACT {
	    static final String CONTACT_NUMBER = "contactNum";
	    /**
	     * The value is contatc, spelled as it stands. Any code that matches this key needs that
	     * exact text, which differs from the other contact keys.
	     */
	    static final String CONTACT = "contatc";
	    static final String CONTACT_GROUP = "contactGroup";
	    static final String CONTACT_PHOTO = "contactPhoto";
	    static final String PHOTO_NUMBER = "photoNum";
	}
	
	public static interface BOOKMARK {
	    static final String BOOKMARK_NUM = "bookmarkNum";
	}
	
	public static interface CALENDAR {
	    static final String CALENDAR_NUM = "calendarNum";
	}
	
	/**
	 * The result flags sit directly in the class rather than in an interface. They are the ints 0,
	 * 1 and 2, not strings.
	 */
	public static final int FLAG_FAIL = 0;
	public static final int FLAG_SUCCESS = 1;
	public static final int FLAG_CANCEL = 2;
	public static interface COMMON {
	    /**
	     * NO_TIME_COST is the only int in COMMON. Its value, -1, lies below any elapsed time, so
	     * it cannot be mistaken for a measured duration.
	     */
	    static final int NO_TIME_COST = -1;
	    /**
	     * The values for this key come from OPEARATIONTYPE below.
	     */
	    static final String OPERATION = "operation"; // 操作类型：参考OPEARATIONTYPE
	    static final String REAL_FLOW = "realFlow"; // 真实流量
	    static final String USER_NAME = "userName";    
	    static final String DEVICE_ID = "deviceId";
	    static final String DEVICE_MODEL = "deviceModel";
	    static final String PACKAGE_NAME = "packageName";
	    static final String VERSION_NAME = "versionName";
	    static final String VERSION_CODE = "versionCode";
	    static final String INSTALL_TIME = "installTime";
	    static final String NETWORK_TYPE = "networkType";
	}
	
	/**
	 * Operation codes are decimal strings, so they must be compared with equals. Keep them apart
	 * from the int flags: backup is the string "0", while FLAG_FAIL is the int 0.
	 */
	public static interface OPEARATIONTYPE {
	    static final String OPEARATION_BACKUP = "0";// 备份	    
	    static final String OPEARATION_RESTORE = "1";// 恢复
	    static final String OPEARATION_SYNC = "2";// 同步
	    static final String OPEARATION_UPLOAD = "3";// 上传
	    static final String OPEARATION_DOWNLOAD = "4";// 下载
	    static final String OPEARATION_BATCH_UPLOAD = "5";// 批量上传
	    /**
	     * The codes run from "0" to "6" with no gaps and no repeats.
	     */
	    static final String OPEARATION_BATCH_DOWNLOAD = "6";   // 批量下载
	}
	
    /**
     * Inside TrackConstants, the simple name File refers to this interface and not to
     * java.io.File.
     */
    public static interface File {
        static final String FILE_NUM = "fileNum";
    }
    
    public static interface DOC {
        /**
         * DOC_NUM follows the same lowerCamel xxxNum pattern as the other count keys, such as
         * fileNum and smsNum.
         */
        static final String DOC_NUM = "docNum";
    }
}
