/*
 * Sends the username and password to the login endpoint and returns the raw reply.
 */
package com.fennolia.youfang.dao;

import com.fennolia.youfang.util.HttpUtil;

public class LoginDAO {
	public String login(String username, String password) {
		return HttpUtil.request("UserCenter", "Login", "username", username, "password", password);
	}
}
