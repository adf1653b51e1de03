/*
 * Wraps the password-recovery calls: request a verification code for a phone, then send that code,
 * the new password and the phone.
 */
package com.fennolia.youfang.dao;

import com.fennolia.youfang.util.HttpUtil;

public class ForgetPassWordDAO {
	public String getVerCode(String phone) {
		return HttpUtil.request("UserCenter", "GetVerCode", "phone", phone);
	}

	public String forgetpassword(String validcode, String password, String phone) {
		// The code, the password and the phone travel in one request, so the code must come from
		// an earlier GetVerCode call.
		return HttpUtil.request("UserCenter", "ForgetPassword", "validcode", validcode, "password", password, "phone", phone);
	}
}
