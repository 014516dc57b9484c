/*
 * Collects the compile-time constants shared by the cloud backup and sync code: relative service
 * paths grouped by data type, the RID and SID identifier pairs for each service, HTTP header
 * names, query suffixes, base addresses, local paths and keys for stored settings. The class is
 * final with only a private constructor, so it is never instantiated and its members are read
 * through the class name. Every field is a static final String or int with a literal value, so
 * Java copies the value into each class that uses it, and changing a value here means recompiling
 * those classes. Nothing here holds state or needs any call order.
 */
package com.lenovo.leos.cloud.lcp.common;

public final class LcpConstants {

	private LcpConstants() {
	}

	/**
	 * Each of these three begins with '?', which opens a query string. So one can only be appended
	 * to an address that has no query yet, and a further parameter has to be joined with '&'
	 * instead.
	 */
	public static final String URL_GZIP_TRUE = "?gzip=true";
	public static final String URL_GZIP_FALSE = "?gzip=false";
	public static final String URL_MC_TRUE = "?mc=true";

	/**
	 * The two key texts differ, so desktop and settings app configuration never share an entry in
	 * any common store.
	 */
	public static final String DESKTOP_APP_CONFIG_KEY = "desktopAppConfig";
	public static final String SETTING_APP_CONFIG_KEY = "settingAppConfig";

	public static final String PROTOCOL_HTTP = "http:"; // 协议头,用于与https区分
	public static final String PROTOCOL_HTTPS = "https:"; // 协议头,用于与http区分
	/**
	 * A standard charset name, usable wherever Java takes a charset by name, such as
	 * String.getBytes(String) or URLEncoder.encode(String, String).
	 */
	public static final String DEFAULT_ENCODEING = "UTF-8";

	/**
	 * The phone and pad category keys are distinct texts, so lists kept per device type do not
	 * overwrite each other.
	 */
	public static final String DESKTOP_APP_CATEGORY_PHONE = "categoryPhone";
	public static final String DESKTOP_APP_CATEGORY_PAD = "categoryPad";

	/**
	 * Starts and ends with '/', so a file name can be appended directly and the whole string can
	 * follow a storage root that has no trailing slash.
	 */
	public static final String PRIVATE_DATA_EXTERNAL_PATH = "/data/com.lenovo.leos.cloud.sync/";

	public static final String DEBUG_TAG = "DEBUG_TAG";

	// ========lps平台========//
	public static final String LENOVO_AUTHORIZATION_HEADER_NAME = "X-Lenovows-Authorization";
	/**
	 * Uses the standard HTTP Authorization field name, separate from the custom header name
	 * declared just above.
	 */
	public static final String LSF_AUTHORIZATION_HEADER_NAME = "Authorization";
	/**
	 * The prefix ends with an opening double quote. A full header value is therefore this prefix,
	 * then the token, then a closing '"'; without the closing quote the quoted parameter is left
	 * unterminated.
	 */
	public static final String LSF_AUTHORIZATION_HEADER_VALUE_PREFIX = "LenovoAuth LPSUST=\"";

	// ========pilot平台========//
	public static final String PILOT_BUCKET_APP_CONFIG = "appconfig";

	// ============================== 任务 Task =================================================//
	public static final String TASK_COST_TIME = "costTime";

	// ============================== 应用 LCP APPLICATION =================================================//
	public static final int VIRTUAL_TASK_TYPE_CONTACT = 1;
	/**
	 * Task type codes: contact is 1 and photo is 2. A new type needs a value not already used here
	 * so that codes stay unique.
	 */
	public static final int VIRTUAL_TASK_TYPE_PHOTO = 2;

	// ============================== API 常量 =================================================//
	public static final String POLIT_CALLBACK_KEY = "callback_";

	/**
	 * Both base addresses end in '/', so a relative path with no leading slash, shaped like the
	 * 'pcs/v3/...' paths below, appends to form a full address. A path starting with '/' would
	 * produce a double slash.
	 */
	public static final String SMS_PRODUCT_URL = "http://cloud.example/smsapi/";
	public static final String SMS_TEST_URL = "http://sms-test.example/smsapi/";

	// ============================== 照片 PHOTO =================================================//
	public static final String PHOTO_RID = "photo.cloud.lps.lenovo.com";
	/**
	 * Photo paths below are relative and begin with their own version segment, and the versions
	 * are mixed (v2, v3, v4). Changing one endpoint's version therefore does not move the others.
	 */
	public static final String PHOTO_SID = "rpcp001";

	// 校验是否含有备份权限
	public static final String PHOTO_BACKUP_CHECK_URL = "v4/backupcheck";
	// 查询照片库的空间
	public static final String PHOTO_QUERY_SPACE_URL = "v2/queryspace";
	// 查询照片库总量
	public static final String PHOTO_QUERY_COUNT_URL = "v2/countall";
	// 照片云获取照片缩略图转换链接
	public static final String PHOTO_QUERY_THUMB_LINK_SPAWN = "v4/thumblinkspawn";
	// 照片云获取照片原图转换链接
	public static final String PHOTO_QUERY_ORIGINTO_LINK = "v4/origintolink";
	// 根据摘要查询照片云是否存在照片
	public static final String PHOTO_QUERY_BY_ADLER_URL = "v4/queryByAdler";
	// 照片删除
	public static final String PHOTO_DELETE_URL = "v4/photodel";
	// 相册删除
	public static final String PHOTO_DELETE_ALBUM_URL = "v3/albumdel";
	// 新建相册
	public static final String PHOTO_ADD_ALBUM_URL = "v3/albumadd";
	// 相册查询
	public static final String PHOTO_ALBUM_QUERY_URL = "v3/albumquery";
	// 相册信息更新
	public static final String PHOTO_UPDATE_ALBUM_URL = "v3/albumupdate";
	// 照片移动
	public static final String PHOTO_MOVE_URL = "v3/photomove";
	// 图片旋转
	public static final String PHOTO_ROTATE_URL = "v3/rotate";
	// 照片配置信息
	public static final String PHOTO_CONFIG_URL = "v2/netdisk/config";
	// 照片查询
	public static final String PHOTO_QUERY_PHOTO_URL = "v4/photoquery";

	// 获取分享给外部 的链接
	public static final String PHOTO_GET_ALBUM_SHARE_URL = "v4/share/albumexternal";

	// ============================== 网盘 NET_DISK =================================================//
	public static final String NET_DISK_SID = "rpng001";

	/**
	 * FILE_RID and FILE_SID are separate from NET_DISK_SID and from the NETDISK_SID values further
	 * down.
	 */
	public static final String FILE_RID = "file.cloud.lps.lenovo.com";
	public static final String FILE_SID = "rpcf001";

	/**
	 * Includes the leading dot, so it is appended as it stands: 'a.jpg' + FILE_TMP_SUFFIX gives
	 * 'a.jpg.tmp'.
	 */
	public static final String FILE_TMP_SUFFIX = ".tmp";

	// ============================== 文档 DOC =================================================//
	public static final String FILE_DOC_DOWNLOAD_PATH = "/Document/";
	/**
	 * Like FILE_DOC_DOWNLOAD_PATH, this has a slash at each end, so it joins to a root without a
	 * trailing slash and takes a file name directly.
	 */
	public static final String DOC_ARG_SYSTEM_LENOVO_DEFAULT_DIR = "/.system_lenovo_default/";

	/**
	 * DOC_RID holds the same text as CALENDAR_RID, APP_RID, ACTIVITIES_RID, CONTACT_RID and
	 * MMS_RID. For these services the RID alone does not tell them apart; their SIDs differ.
	 */
	public static final String DOC_RID = "contact.cloud.lps.lenovo.com";
	public static final String DOC_SID = "rpdo001";
	public static final String DOC_URL_QUERYALL = "v1/query";
	public static final String DOC_URL_DELETE = "v1/delete";
	/**
	 * Same text as POLIT_CALLBACK_KEY, so a map or store keyed by both treats them as one key.
	 */
	public static final String DOC_CALLBACK_KEY = "callback_";

	// ============================== 日程 CALENDAR =================================================//
	public static final String CALENDAR_RID = "contact.cloud.lps.lenovo.com";
	public static final String CALENDAR_SID = "rpcd002";

	/**
	 * Calendar version lookup is v1 while checksum is v2, so each path carries its own version and
	 * must be changed individually.
	 */
	public static final String CALENDAR_VERSION_URL = "v1/version.action";
	public static final String CALENDAR_CHECKSUM_URL = "v2/checksum.action";

	/**
	 * Each calendar backup path has a matching revert path of the same version, in three pairs:
	 * calendar, event and part.
	 */
	public static final String CALENDAR_CALENDARBACKUP_URL = "v1/calendarbackup.action";
	public static final String CALENDAR_CALENDARREVERT_URL = "v1/calendarrevert.action";

	public static final String CALENDAR_EVENTBACKUP_URL = "v1/eventbackup.action";
	public static final String CALENDAR_EVENTREVERT_URL = "v1/eventrevert.action";

	public static final String CALENDAR_PARTBACKUP_URL = "v1/partbackup.action";
	public static final String CALENDAR_PARTREVERT_URL = "v1/partrevert.action";

	/**
	 * These v2 paths have no '.action' suffix, unlike the v1 calendar paths above, so the suffix
	 * belongs to each constant rather than being something to append.
	 */
	public static final String CALENDAR_SUPPORT_SYNC = "v2/syncmodify";
	public static final String CALENDAR_SUPPORT_CHECKSUM = "v2/synchecksum";
	public static final String CALENDAR_SUPPORT_BACKBIRTHPHOTO = "v2/backbirthphoto";
	public static final String CALENDAR_SUPPORT_PHOTO = "v2/querybirthphoto";
	public static final String CALENDAR_SUPPORT_TIME = "v2/querymodifytime";

	// ============================== 应用(APP) APP =================================================//
	public static final String APP_RID = "contact.cloud.lps.lenovo.com";

	public static final String APP_SID = "rpca001";
	public static final String APP_V3_BACKUPCHECK_URL = "v3/backupcheck";
	public static final String APP_V3_RESTORECHECK_URL = "v3/appquery";
	public static final String APP_V3_COUNT_APP_URL = "v3/appcount";
	public static final String APP_V3_APPDATADIR_URL = "v3/appdatadir";
	public static final String APP_DATA_V3_DELETE_URL = "v3/removedatalink";
	public static final String APP_V3_DELETE_URL = "v3/removelink";
	// 获取APP APK下载链接
	public static final String APP_V3_APPLINK_URL = "v3/applink";
	public static final String APP_CONTACT_ALL_URL = "v4/count.action";

	/**
	 * APP_CONFIG_SID is a different text from APP_SID, so configuration calls and app calls carry
	 * different SIDs.
	 */
	public static final String APP_CONFIG_SID = "rpco001";
	// 点阵配置
	public static final String APP_CONFIG_BACKUP_URL = "v1/backup";
	// 获取服务器点阵保存配置
	public static final String APP_CONFIG_GET_DATA = "v1/getdata";
	// 查询配置
	public static final String APP_CONFIG_QUERY_LIST = "v1/querylist";
	// 获取默认配置
	public static final String APP_CONFIG_QUERY_DEF_CONFIG_LIST = "v1/defconfig/get.action";

	// ============================== 活动 activities =================================================//
	public static final String ACTIVITIES_RID = "contact.cloud.lps.lenovo.com";
	public static final String ACTIVITIES_SID = "rpat001";

	// ============================== 通话记录 CALLLOG =================================================//
	public static final String CALLLOG_RID = "sms.cloud.lps.lenovo.com";
	/**
	 * CALLLOG_RID and CALLLOG_SID hold the same texts as SMS_RID and SMS_SID. Call log paths are
	 * told apart from SMS paths only by their 'callhistory/api' prefix.
	 */
	public static final String CALLLOG_SID = "rpms001";
	public static final String CALLLOG_BACKUP_URL = "callhistory/api/v2/backup";
	public static final String CALLLOG_RESTORE_URL = "callhistory/api/v2/revert";
	/**
	 * The total path has no version segment, unlike the v2 backup, revert and checksum paths.
	 */
	public static final String CALLLOG_ALL_URL = "callhistory/api/total";

	/**
	 * 通话记录校验和
	 */
	public static final String CALLLOG_CHECKSUM_URL = "callhistory/api/v2/checksum";

	// ============================== 联系人(Contact)CONTACT =================================================//
	public static final String CONTACT_RID = "contact.cloud.lps.lenovo.com";
	public static final String CONTACT_SID = "rpim001";
	/**
	 * 获取联系人版本
	 */
	public static final String CONTACT_GET_VERSION_URL = "v4/version.action";

	/**
	 * 联系人校验和
	 */
	public static final String CONTACT_CHECKSUM_URL_V4 = "v4/checksum.action";

	/**
	 * 联系人校验和
	 */
	public static final String CONTACT_NEW_CHECKSUM_URL = "v5/checksum.action";

	/**
	 * 查询联系人变化值
	 */
	public static final String CONTACT_QUERY_CHANGE_URL_V4 = "v4/querychange.action";

	/**
	 * 联系人照片校验和
	 */
	public static final String CONTACT_PHOTO_CHECKSUM_URL = "v5/photo/checksum.action";

	/**
	 * 联系人的备份
	 */
	public static final String CONTACT_BACKUP_URL_V4 = "v4/contactbackup.action";

	/**
	 * 联系人的备份
	 */
	public static final String CONTACT_BACKUP_URL = "v5/contactbackup.action";

	/**
	 * 联系人的还原
	 */
	public static final String CONTACT_RESTORE_URL_V4 = "v4/revert.action";

	/**
	 * 联系人的还原
	 */
	public static final String CONTACT_RESTORE_URL = "v5/contactrevert.action";

	/**
	 * 联系人分组的备份
	 */
	public static final String CONTACT_GROUP_BACKUP_URL_V4 = "v4/categorybackup.action";

	/**
	 * 联系人分组的备份
	 */
	public static final String CONTACT_GROUP_BACKUP_URL = "v5/categorybackup.action";

	/**
	 * 联系人分组的还原
	 */
	public static final String CONTACT_GROUP_RESTORE_URL_V4 = "v4/revert.action";

	/**
	 * 联系人分组的还原
	 */
	public static final String CONTACT_GROUP_RESTORE_URL = "v5/categoryrevert.action";

	/**
	 * 联系人照片的备份
	 */
	public static final String CONTACT_PHOTO_BACKUP_URL_V4 = "v4/photobackup.action";

	/**
	 * 联系人照片的还原
	 */
	public static final String CONTACT_PHOTO_RESTORE_URL_V4 = "v4/photorevert.action";

	/**
	 * 联系人照片的流式备份
	 */
	public static final String CONTACT_PHOTO_STREAM_BACKUP_URL_V4 = "v4/stream/photobackup.action";

	/**
	 * 联系人照片的流式还原
	 */
	public static final String CONTACT_PHOTO_STREAM_RESTORE_URL_V4 = "v4/stream/photorevert.action";

	/**
	 * 联系人照片的流式还原
	 */
	public static final String CONTACT_PHOTO_STREAM_RESTORE_URL_V5 = "v5/stream/photorevert.action";

	/**
	 * 联系人照片的流式备份
	 */
	public static final String CONTACT_PHOTO_STREAM_BACKUP_URL_V5 = "v5/stream/photobackup.action";
	
	/**
	 * 联系人照片信息的备份
	 */
	public static final String CONTACT_PHOTO_INFO_BACKUP_URL = "v5/photobackup.action";
	
	
	/**
	 * Three v5 photo paths: single revert, batch revert and fast backup. The single revert path
	 * differs from CONTACT_PHOTO_STREAM_RESTORE_URL_V5 only by lacking the 'stream/' segment, so
	 * the two are easy to confuse.
	 */
	public static final String CONTACT_PHOTO_GET_INFO_URL = "v5/photorevert.action";
	
	public static final String CONTACT_PHOTO_BATCH_GET_INFO_URL = "v5/batch/photorevert.action";
	
	public static final String CONTACT_PHOTO_FAST_BACKUP_URL = "v5/fast/photoback.action";

	/**
	 * Both flags are 1, so a caller comparing with == treats every other value, including 0, as
	 * not set.
	 */
	public static final int CONTACT_STARRED_TRUE = 1;
	public static final int CONTACT_HAS_PHOTO_TRUE = 1;

	// 默认不同步的账户类型
	public static final String CONTACT_SYNC_DEFAULT_EXCLUDABLE_ACCOUNTS = "sim,com.tencent.mm.account,com.google,com.android.exchange";
	// 不同步的账户类型配置
	public static final String CONTACT_SYNC_EXCLUDABLE_ACCOUNTS = "CONTACT_SYNC_EXCLUDABLE_ACCOUNTS";
	/**
	 * Each key in this group is the same text as its constant name, except
	 * CONTACT_LAST_SYNC_SERVER_VERSION, whose text ends in '2'. Anything stored under the text
	 * without that ending is not read through this key.
	 */
	public static final String CONTACT_SYNC_FAST_CHECK_LOCAL_ALLOWED = "CONTACT_SYNC_FAST_CHECK_LOCAL_ALLOWED";
	public static final String CONTACT_LAST_SYNC_USER = "CONTACT_LAST_SYNC_USER";
	public static final String CONTACT_LAST_SYNC_SERVER_VERSION = "CONTACT_LAST_SYNC_SERVER_VERSION2";
	/**
	 * Same text as the first entry of the default exclusion list above. That list is
	 * comma-separated with no spaces, so splitting on ',' yields its four account types exactly,
	 * with no trimming needed.
	 */
	public static final String CONTACT_ACCOUNT_TYPE_SIM = "sim";

	// 联系人同步任务前台还是后台
	public static final String CONTACT_SYNC_TASK_TYPE = "CONTACT_SYNC_TASK_TYPE";
	/**
	 * Values stored under CONTACT_SYNC_TASK_TYPE: 1 for foreground and 2 for background, and they
	 * must stay distinct.
	 */
	public static final int CONTACT_SYNC_TASK_TYPE_FORGROUND = 1;
	public static final int CONTACT_SYNC_TASK_TYPE_BACKGROUND = 2;
	// 是否通知用户选择同步or备份
	public static final String CONTACT_SYNC_NOTIFY_USER_CHOOSE = "CONTACT_SYNC_NOTIFY_USER_CHOOSE";

	// ============================== 短信 SMS =================================================//
	public static final String SMS_RID = "sms.cloud.lps.lenovo.com";
	/**
	 * Same SID as CALLLOG_SID. Every SMS path below sits under 'pcs/v3/'.
	 */
	public static final String SMS_SID = "rpms001";
	/**
	 * 短信的备份
	 */
	public static final String SMS_BACKUP_URL = "pcs/v3/backup";

	/**
	 * 短信的还原
	 */
	public static final String SMS_RESTORE_URL = "pcs/v3/revert";

	/**
	 * 短信的查询
	 */
	public static final String SMS_RESTORE_NEARSMSLIST = "pcs/v3/nearsmslist";

	/**
	 * 短信号码列表
	 */
	public static final String SMS_RESTORE_PHONE_LIST = "pcs/v3/phonelist";

	/**
	 * 查询短信总量
	 */
	public static final String SMS_ALL_URL = "pcs/v3/total";

	/**
	 * 短信校验和
	 */
	public static final String SMS_CHECKSUM_URL = "pcs/v3/checksum";

	/**
	 * 短信版本
	 */
	public static final String SMS_GET_VERSION_URL = "pcs/v3/version";

	/**
	 * 是否授权
	 */
	public static final String SMS_IS_AUTO_SYNC = "SMS_IS_AUTO_SYNC";
	/**
	 * 从服务器端获取是否存在授权信息
	 */
	public static final String SMS_IS_AUTO_SYNC_SERVER_CONFIG = "SMS_IS_AUTO_SYNC_SERVER_CONFIG";

	/**
	 * 网络变化再次同步
	 */
	public static final String SMS_AUTO_SYNC_NETWORK_STRATEGY_CONFIG = "SMS_AUTO_SYNC_NETWORK_STRATEGY_CONFIG";
	/**
	 * 内部自动触发同步的条件设定
	 */
	public static final String SMS_AUTO_SYNC_INTERNAL_SERVER_CONFIG = "SMS_AUTO_SYNC_INTERNAL_SERVER_CONFIG";

	// ============================== 彩信 MMS =================================================//
	public static final String MMS_RID = "contact.cloud.lps.lenovo.com";
	public static final String MMS_SID = "rmms001";
	/**
	 * Both base addresses end in '/', and 'count' and 'phonelist' have no leading slash, so they
	 * append directly: MMS_TEST_URL + MMS_URL_COUNT ends in '/mmsapi/count'.
	 */
	public static final String MMS_PRODUCT_URL = "http://cloud.example/mmsapi/";
	public static final String MMS_TEST_URL = "http://pimapi-test.example/mmsapi/";
	public static final String MMS_URL_COUNT = "count";
	public static final String MMS_PHONE_LIST = "phonelist";

	// ============================== 书签 BOOKMARK =================================================//
	public static final String BOOKMARK_SYNC_URL = "v1/bookmark/sync";
	public static final String BOOKMARK_CHECKSUM_URL = "v1/bookmark/checksum";

	// ============================== Disk =================================================//
	/* 网盘正常应用 */
	public static final String NETDISK_SID1 = "rpnd001";
	/* 网盘删除随机数及取消自动变更 */
	public static final String NETDISK_SID2 = "rpnd002";
	/* 网盘取消自动变更及自动创建根目录 */
	public static final String NETDISK_SID3 = "rpnd003";
	
	/**
	 * The directory and file paths here end in '.action' and carry no version segment. Several
	 * DIRECTORY_ constants point at 'file/...' or 'user/...' endpoints rather than
	 * 'directory/...'.
	 */
	public static final String DIRECTORY_CREATE_URL = "directory/create.action";
	public static final String DIRECTORY_USER_CONFIG_URL = "user/config.action";
	public static final String DIRECTORY_RENAME_URL = "directory/rename.action";
	public static final String DIRECTORY_MOVE_URL = "directory/move.action";
	public static final String DIRECTORY_LIST_AND_COUNT_URL = "directory/list.action";
	public static final String DIRECTORY_DELETE_URL = "directory/delete.action";
	public static final String DIRECTORY_GET_INFO_BY_ID_URL = "file/getinfo.action";
	public static final String DIRECTORY_FILE_SHARE_URL = "file/share.action";
	public static final String DIRECTORY_FILE_RENAME_URL = "file/rename.action";
	public static final String DIRECTORY_FILE_MOVE_URL = "file/move.action";
	public static final String DIRECTORY_FILE_NAME_BY_ID_URL = "file/getFileNameById.action";
	public static final String DIRECTORY_FILE_LIST_RANDOM_URL = "file/listrandom.action";
	public static final String DIRECTORY_FILE_GET_SPACE_URL = "file/getspace.action";
	public static final String DIRECTORY_FILE_DELETE_URL = "file/delete.action";
	
	/**
	 * These two have no '.action' suffix, unlike the other disk paths above, so the suffix is not
	 * something to add to them.
	 */
	public static final String DIRECTORY_PATH_CREATE_URL = "path/create";
	public static final String DIRECTORY_PATH_LIST_URL = "path/list";

}
