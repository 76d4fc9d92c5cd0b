/*
 * Integer err codes the server returns in ResponseData. The biz classes compare getErr() against
 * CODE_OPERATE_SUCCESS (0) and forward any other value to their listener. The local parse-failure
 * codes -1 and -2 are not defined here.
 */
package com.meldelin.biz;

public class HandleError {

	public static final int CODE_SQL_ERROR = 1001;// SQL执行错误
	public static final int CODE_CHECK_CODE_SEND_ERROR = 1002;// 验证码发送错误
	public static final int CODE_SIGN_ERROR = 2002;// 混淆码未通过
	public static final int CODE_TOKEN_OVERDUE = 2001;// token 已过期
	public static final int CODE_USER_NOT_EXIST = 2003;// 用户不存在
	public static final int CODE_USER_EXISTED = 2004;// 用户已存在
	public static final int CODE_USER_NOT_LOGIN = 2005;// 用户未登录
	public static final int CODE_OPERATE_SUCCESS = 0;// 操作成功
	public static final int CODE_PASSWORD_ERROR = 2006;// 密码错误
	public static final int CODE_PHONE_ALREADY_BIND = 2007;// 手机号已被绑定
	public static final int CODE_CHECK_CODE_ERROR = 2008;// 验证码错误
	public static final int CODE_PHONE_NOT_BIND = 2009;// 手机号码没有绑定
}
