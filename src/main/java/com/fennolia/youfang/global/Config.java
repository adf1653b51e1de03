package com.fennolia.youfang.global;

/**
 * The app server's address and the share platforms' ids. The server is found on this machine at
 * the port that the "youfang.port" setting gives (18086 by default), where its stand-in listens.
 */
public class Config {
	/**
	 * Read once, when Config is first loaded, so "youfang.port" must be set before that. The
	 * trailing "/" lets HttpUtil append controller/action.
	 */
	public static final String webUrl = "http://127.0.0.1:" + System.getProperty("youfang.port", "18086") + "/";
	public static final String appPackage = "com.fennolia.youfang";

	// Placeholders: only the share stand-in sees these.
	public static final String weixin_appid = "weixin-app-id";
	public static final String weixin_appSecret = "weixin-app-secret";
	public static final String qq_appid = "qq-app-id";
	public static final String qq_appkey = "qq-app-key";
	public static final String qq_zone_appid = "qzone-app-id";
	public static final String qq_zone_appkey = "qzone-app-key";
}
