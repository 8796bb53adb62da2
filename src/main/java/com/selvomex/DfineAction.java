/*
 * Intent action strings shared by the senders and receivers of the registration, login and SMS
 * broadcasts.
 */
package com.selvomex;

public class DfineAction {
	
    public static final String ACTION_SUCCESS_RIGISTER = "com.selvomex.succeed_register";
	
	/**
	 * Same string as ACTION_SUCCESS_RIGISTER, so receivers of one also get the other.
	 */
	public static final String ACTION_AUTO_REGISTER_SUCCESS = "com.selvomex.succeed_register";//最后注册用户名和密码的广播接收地址，进行自动登录
	public static final String ACTION_LISTEN_SMS = "com.selvomex.action.listen_sms";//验证码\提醒短信的接收地址，用于多次接收短信的接收地址。
    public static final String ACTION_SMS_SENT = "keepc_sms_sent"; //开始注册时候用的发送验证码短信的完成地址
    public static final String ACTION_SMS_ISRECEIVEDSMSRECEIVER = "keepc_sms_isreceivedsmsreceiver";//验证码短信的接收地址。

    
}
