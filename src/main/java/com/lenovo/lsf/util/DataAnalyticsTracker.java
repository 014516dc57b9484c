/*
 * Defines the category and action strings passed to AnalyticsDataHelper.trackEvent. Each category
 * names a module, such as init, login or token fetch. Actions name a user step or system step
 * within that module. Result actions are built by appending "_r_s" for success or "_r_f" for
 * failure to a base action. For example, ACTION_GET_ST + "_r_f" gives "get_st_r_f", the value
 * AnalyticsDataHelper sends under CATEGORY_GETST when no token was obtained. These strings are
 * what the analytics side records, so changing a value changes the reported event name.
 */
package com.lenovo.lsf.util;

/**
 * Every field here is implicitly public, static and final. Each one, including the concatenated
 * result actions, is a compile-time constant. Because the compiler inlines these values into the
 * code that uses them, a changed value takes effect only where that code is recompiled.
 */
public interface DataAnalyticsTracker {

	// 动作
	/** 错误前缀 */
	public static final String ERROR_PRE = "error_";
	/** 初始化 */
	public static final String ACTION_INIT = "init";
	/** 获取ST */
	public static final String ACTION_GET_ST = "get_st";
	/** 轮询后获取ST失败 */
	public static final String ACTION_GET_ST_F = "get_userid_f";
	/** 获取userID */
	public static final String ACTION_GET_USERID = "get_userid";
	/** 续签TGT */
	public static final String ACTION_RENEW_TGT = "renew_tgt";
	/** 点击注册 */
	public static final String ACTION_CLK_SIGNUP = "clk_signup";
	/** 点击自动登录 */
	public static final String ACTION_CLK_LOGIN_ONEKEY_AUTO = "clk_login_auto_onekey";
	/** 点击自动登录后查询超时 */
	public static final String ACTION_CLK_LOGIN_ONEKEY_AUTO_QUERY_SMS_TIMEOUT = "clk_login_auto_onekey_query_sms_timeout";
	/** 点击手机号版一键登录 */
	public static final String ACTION_CLK_LOGIN_ONEKEY = "clk_login_onekey";
	/** 点击手机号版一键登录后查询超时 */
	public static final String ACTION_CLK_LOGIN_ONEKEY_QUERY_SMS_TIMEOUT = "clk_login_onekey_query_sms_timeout";
	/** 点击验证码获取校验码(参数new/fail new新获取/fail因为failt次数太高触发) */
	public static final String ACTION_CLK_CAPTCHA = "clk_captcha";
	/** 超时退出 */
	public static final String ACTION_CLK_LOGOUT_R_TIMEOUT = "clk_logout_r_timeout";
	/** 点击邮箱版登陆 */
	public static final String ACTION_CLK_LOGIN_N_EMAIL = "clk_login_n_email";
	/** 点击手机版登陆 */
	public static final String ACTION_CLK_LOGIN_N_PHONE = "clk_login_n_phone";
	/** 点击QQ登陆 */
	public static final String ACTION_CLK_LOGIN_QQ = "clk_login_qq";
	/** 点击QQ绑定邮箱 */
	public static final String ACTION_CLK_LOGIN_QQ_BIND_EMAIL = "clk_login_qq_bind_email";
	/** 点击QQ绑定手机号 */
	public static final String ACTION_CLK_LOGIN_QQ_BIND_PHONE = "clk_login_qq_bind_phone";
	/** 点击QQ绑定手机号一键登录 */
	public static final String ACTION_CLK_LOGIN_QQ_BIND_PHONE_ONEKEY = "clk_login_qq_bind_phone_onekey";
	/** 点击新浪登陆 */
	public static final String ACTION_CLK_LOGIN_SINA = "clk_login_sina";
	/** 点击新浪绑定邮箱 */
	public static final String ACTION_CLK_LOGIN_SINA_BIND_EMAIL = "clk_login_sina_bind_email";
	/** 点击新浪绑定手机号 */
	public static final String ACTION_CLK_LOGIN_SINA_BIND_PHONE = "clk_login_sina_bind_phone";
	/** 点击新浪绑定手机号一键登录 */
	public static final String ACTION_CLK_LOGIN_SINA_BIND_PHONE_ONEKEY = "clk_login_sina_bind_phone_onekey";
	/** 点击注销 */
	public static final String ACTION_CLK_LOGOUT = "clk_logout";
	/** 点击uss下发重登录 */
	public static final String ACTION_TGT_INVALID_LOGOUT = "tgt_invalid_logout";
	/** 点击修改密码 */
	public static final String ACTION_CLK_CHANGE_PWD = "clk_change_pwd";
	/** 点击邮箱版找回密码 */
	public static final String ACTION_CLK_FIND_PWD = "clk_find_pwd";
	/** 点击设置密码(手机版专用) */
	public static final String ACTION_CLK_SET_PWD = "clk_set_pwd";

	/** 点击注册-成功 */
	public static final String ACTION_CLK_SIGNUP_R_S = ACTION_CLK_SIGNUP + "_r_s";
	/** 点击注册-失败 */
	public static final String ACTION_CLK_SIGNUP_R_F = ACTION_CLK_SIGNUP + "_r_f";
	/** 点击自动登录-成功 */
	public static final String ACTION_CLK_LOGIN_ONEKEY_AUTO_R_S = ACTION_CLK_LOGIN_ONEKEY_AUTO
			+ "_r_s";
	/** 点击自动登录-失败 */
	public static final String ACTION_CLK_LOGIN_ONEKEY_AUTO_R_F = ACTION_CLK_LOGIN_ONEKEY_AUTO
			+ "_r_f";
	/** 点击手机号版一键登录-成功 */
	public static final String ACTION_CLK_LOGIN_ONEKEY_R_S = ACTION_CLK_LOGIN_ONEKEY
			+ "_r_s";
	/** 点击手机号版一键登录-失败 */
	public static final String ACTION_CLK_LOGIN_ONEKEY_R_F = ACTION_CLK_LOGIN_ONEKEY
			+ "_r_f";

	/** 点击邮箱版登陆成功 */
	public static final String ACTION_CLK_LOGIN_N_EMAIL_R_S = ACTION_CLK_LOGIN_N_EMAIL
			+ "_r_s";
	/** 点击邮箱版登陆失败 */
	public static final String ACTION_CLK_LOGIN_N_EMAIL_R_F = ACTION_CLK_LOGIN_N_EMAIL
			+ "_r_f";
	/** 点击手机号版登陆成功 */
	public static final String ACTION_CLK_LOGIN_N_PHONE_R_S = ACTION_CLK_LOGIN_N_PHONE
			+ "_r_s";
	/** 点击手机号版登陆失败 */
	public static final String ACTION_CLK_LOGIN_N_PHONE_R_F = ACTION_CLK_LOGIN_N_PHONE
			+ "_r_f";
	/** 点击QQ登陆成功 */
	public static final String ACTION_CLK_LOGIN_QQ_R_S = ACTION_CLK_LOGIN_QQ
			+ "_r_s";
	/** 点击QQ登陆失败 */
	public static final String ACTION_CLK_LOGIN_QQ_R_F = ACTION_CLK_LOGIN_QQ
			+ "_r_f";

	/** 点击QQ绑定手机号成功 */
	public static final String ACTION_CLK_LOGIN_QQ_BIND_PHONE_R_S = ACTION_CLK_LOGIN_QQ_BIND_PHONE
			+ "_r_s";
	/** 点击QQ绑定手机号失败 */
	public static final String ACTION_CLK_LOGIN_QQ_BIND_PHONE_R_F = ACTION_CLK_LOGIN_QQ_BIND_PHONE
			+ "_r_f";

	/** 点击QQ绑定邮箱登陆成功 */
	public static final String ACTION_CLK_LOGIN_QQ_BIND_EMAIL_R_S = ACTION_CLK_LOGIN_QQ_BIND_EMAIL
			+ "_r_s";
	/** 点击QQ绑定邮箱登陆失败 */
	public static final String ACTION_CLK_LOGIN_QQ_BIND_EMAIL_R_F = ACTION_CLK_LOGIN_QQ_BIND_EMAIL
			+ "_r_f";

	/** 点击QQ绑定手机号一键登录成功 */
	public static final String ACTION_CLK_LOGIN_QQ_BIND_PHONE_ONEKEY_R_S = ACTION_CLK_LOGIN_QQ_BIND_PHONE_ONEKEY
			+ "_r_s";
	/** 点击QQ绑定手机号一键登录失败 */
	public static final String ACTION_CLK_LOGIN_QQ_BIND_PHONE_ONEKEY_R_F = ACTION_CLK_LOGIN_QQ_BIND_PHONE_ONEKEY
			+ "_r_f";

	/** 点击新浪登陆成功 */
	public static final String ACTION_CLK_LOGIN_SINA_R_S = ACTION_CLK_LOGIN_SINA
			+ "_r_s";
	/** 点击新浪登陆失败 */
	public static final String ACTION_CLK_LOGIN_SINA_R_F = ACTION_CLK_LOGIN_SINA
			+ "_r_f";

	/** 点击新浪绑定手机号成功 */
	public static final String ACTION_CLK_LOGIN_SINA_BIND_PHONE_R_S = ACTION_CLK_LOGIN_SINA_BIND_PHONE
			+ "_r_s";
	/** 点击新浪绑定手机号失败 */
	public static final String ACTION_CLK_LOGIN_SINA_BIND_PHONE_R_F = ACTION_CLK_LOGIN_SINA_BIND_PHONE
			+ "_r_f";

	/** 点击新浪绑定邮箱登陆成功 */
	public static final String ACTION_CLK_LOGIN_SINA_BIND_EMAIL_R_S = ACTION_CLK_LOGIN_SINA_BIND_EMAIL
			+ "_r_s";
	/** 点击新浪绑定邮箱登陆失败 */
	public static final String ACTION_CLK_LOGIN_SINA_BIND_EMAIL_R_F = ACTION_CLK_LOGIN_SINA_BIND_EMAIL
			+ "_r_f";

	/** 点击新浪绑定手机号一键登录成功 */
	public static final String ACTION_CLK_LOGIN_SINA_BIND_PHONE_ONEKEY_R_S = ACTION_CLK_LOGIN_SINA_BIND_PHONE_ONEKEY
			+ "_r_s";
	/** 点击新浪绑定手机号一键登录失败 */
	public static final String ACTION_CLK_LOGIN_SINA_BIND_PHONE_ONEKEY_R_F = ACTION_CLK_LOGIN_SINA_BIND_PHONE_ONEKEY
			+ "_r_f";

	/** 点击注销成功 */
	public static final String ACTION_CLK_LOGOUT_R_S = ACTION_CLK_LOGOUT
			+ "_r_s";

	/** 轮询后获取ST失败 */
	public static final String ACTION_GET_ST_R_F = ACTION_GET_ST + "_r_f";
	/** 轮询后获取ST成功 */
	public static final String ACTION_GET_ST_R_S = ACTION_GET_ST + "_r_s";
	/** 轮询后获取用户ID失败 */
	public static final String ACTION_GET_USERID_R_F = ACTION_GET_USERID
			+ "_r_f";
	/** 轮询后获取用户ID成功 */
	public static final String ACTION_GET_USERID_R_S = ACTION_GET_USERID
			+ "_r_s";

	/** 续签TGT失败 */
	public static final String ACTION_RENEW_TGT_R_F = ACTION_RENEW_TGT
			+ "_r_f";
	/** 续签TGT成功 */
	public static final String ACTION_RENEW_TGT_R_S = ACTION_RENEW_TGT
			+ "_r_s";

	/** 修改密码失败 */
	public static final String ACTION_CLK_CHANGE_PWD_R_F = ACTION_CLK_CHANGE_PWD + "_r_f";
	/** 修改密码成功 */
	public static final String ACTION_CLK_CHANGE_PWD_R_S = ACTION_CLK_CHANGE_PWD + "_r_s";
	/** 邮箱版找回密码失败 */
	public static final String ACTION_CLK_FIND_PWD_R_F = ACTION_CLK_FIND_PWD 	+ "_r_f";
	/** 邮箱版找回密码成功 */
	public static final String ACTION_CLK_FIND_PWD_R_S = ACTION_CLK_FIND_PWD + "_r_s";
	/** 点击设置密码(手机版专用)失败 */
	public static final String ACTION_CLK_SET_PWD_R_F = ACTION_CLK_SET_PWD + "_r_f";
	/** 点击设置密码(手机版专用)成功 */
	public static final String ACTION_CLK_SET_PWD_R_S = ACTION_CLK_SET_PWD + "_r_s";

	// 模块
	/** 初始化 */
	public static final String CATEGORY_INIT = "lenovoid_init";
	/** 轮询后获取ST */
	public static final String CATEGORY_GETST = "lenovoid_getst";
	/** 轮询后获取userID */
	public static final String CATEGORY_GETUSERID = "lenovoid_getuserid";
	/** 用户开始修改密码 */
	public static final String CATEGORY_CHANGEPWD = "lenovoid_changePwd";
	/** 用户开始输入密码 */
	public static final String CATEGORY_SETPWD = "lenovoid_setPwd";
	/** 用户登录 */
	public static final String CATEGORY_LOGIN = "lenovoid_login";
	/** 邮箱用户忘记密码 */
	public static final String CATEGORY_FINDPWD = "lenovoid_findPwd";
	/** 自定义注册页面(开始) */
	public static final String CATEGORY_SIGNUP = "lenovoid_signup";
	/** 自定义注销页面(开始) */
	public static final String CATEGORY_LOGOUT = "lenovoid_logout";
	/** 续签用户TGT */
	public static final String CATEGORY_RENEWTGT = "lenovoid_renewtgt";
	/** SDK菜单 */
	public static final String CATEGORY_MENU = "lenovoid_menu";

}
