package com.fennolia.youfang.dao;

import com.fennolia.youfang.util.HttpUtil;

/**
 * Wraps registration: request a phone verification code, then register with that code.
 */
public class RegistDAO {
	public String getVerCode(String phone) {
		return HttpUtil.request("UserCenter", "GetVerCode", "phone", phone);
	}

	public String register(String username, String password, String phone, String validcode, String name) {
		// The code must come from a GetVerCode call for the same phone; it is sent along with the
		// new account's fields.
		return HttpUtil.request("UserCenter", "Register", "username", username, "password", password, "phone", phone,
				"validcode", validcode, "name", name);
	}
}
