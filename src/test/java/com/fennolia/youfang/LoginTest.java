package com.fennolia.youfang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.fennolia.youfang.dao.RegistDAO;

import java.util.ArrayList;

import org.junit.Test;

/** Jobs 5–7: log in, register, forgot password. */
public class LoginTest extends AppTestBase {

	/** Taps the code button and waits for the countdown on it; returns the code the server sent. */
	static String sendCode(BaseActivity screen, String phone) {
		type(screen, R.id.editPhone, phone);
		click(screen, R.id.getVerCode);
		// The countdown label in seconds shows the send went through. Only then does the server
		// hold a code for the phone.
		waitUntil(() -> text(screen, R.id.getVerCode).matches("\\d+秒"));
		return server.sentCode(phone);
	}

	/** Job 5: the seeded user logs in; the screen closes asking the map to reload and keeps the user. */
	@Test
	public void seededUserLogsIn() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.phone, "13800000001");
		type(login, R.id.password, "123456");
		click(login, R.id.btnLogin);
		waitUntil(login::isFinishing);
		// Result code 1 with needReload is what tells the map to reload after login.
		assertEquals(1, shadowOf(login).getResultCode());
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("needReload", false));
		assertTrue(login.isLogin());
		assertEquals("张三", login.getUserOrEmpty().getName());
	}

	/** Job 5: empty phone, empty password and a wrong password each show their message; nobody is kept. */
	@Test
	public void loginMistakesShowTheirMessages() {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.btnLogin);
		assertEquals("手机号必填", toast());
		type(login, R.id.phone, "13800000001");
		click(login, R.id.btnLogin);
		assertEquals("密码不可为空", toast());
		type(login, R.id.password, "654321");
		click(login, R.id.btnLogin);
		waitForToast("密码错误");
		assertFalse(login.isFinishing());
		assertNull(login.getUser());
	}

	/** Job 6: code with countdown, wrong code refused, right code registers and logs in; both screens close. */
	@Test
	public void registerCreatesUserAndClosesLogin() throws Exception {
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.btnRegister);
		// Peeked, not taken, so follow can still open it, and its result can later be delivered
		// against it.
		Intent asked = shadowOf(login).peekNextStartedActivity();
		RegistActivity reg = follow(login);
		String phone = "13920000001";
		type(reg, R.id.editUserName, "h5_reg");
		type(reg, R.id.editPW, "abc123");
		click(reg, R.id.agree);
		String code = sendCode(reg, phone);
		// Always a different six-digit code: 000123 gives 000124 and 999999 wraps to 000000.
		type(reg, R.id.editVerCode, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
		click(reg, R.id.register);
		waitForToast("验证码错误");
		type(reg, R.id.editVerCode, code);
		click(reg, R.id.register);
		waitUntil(reg::isFinishing);
		assertEquals(phone, reg.getUserOrEmpty().getPhone());
		assertEquals("h5_reg", reg.getUserOrEmpty().getName());
		Intent result = shadowOf(reg).getResultIntent();
		assertTrue(result.getBooleanExtra("needReload", false));
		// Login must close itself when registration returns, passing needReload on.
		shadowOf(login).receiveResult(asked, shadowOf(reg).getResultCode(), result);
		assertTrue(login.isFinishing());
		assertTrue(shadowOf(login).getResultIntent().getBooleanExtra("needReload", false));
	}

	/** Job 6: the agreement link opens the agreement; a bad user name or an unticked agreement is refused. */
	@Test
	public void registerChecksNameAndAgreement() throws Exception {
		RegistActivity reg = start(RegistActivity.class);
		// A space or non-ASCII letter in the name is refused before anything else is checked.
		type(reg, R.id.editUserName, "张 三");
		click(reg, R.id.register);
		assertEquals("用户名请使用英文或数字", toast());
		type(reg, R.id.editUserName, "h5_x");
		type(reg, R.id.editPhone, "13920000009");
		type(reg, R.id.editVerCode, "123456");
		type(reg, R.id.editPW, "abc123");
		click(reg, R.id.register);
		assertEquals("请同意用户协议", toast());
		click(reg, R.id.useragree);
		AgreementActivity agreement = follow(reg);
		ArrayList<View> found = new ArrayList<View>();
		agreement.getWindow().getDecorView().findViewsWithText(found, "即表示您已阅读并同意本协议",
				View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
	}

	/** Job 7: the sent code sets a new password; the new one logs in and the old one is refused. */
	@Test
	public void forgotPasswordSetsNewPassword() throws Exception {
		String phone = "13920000002";
		RegistDAO dao = new RegistDAO();
		dao.getVerCode(phone);
		// Here the first argument is the user name and the third the phone.
		dao.register("h5_fp", "old111", phone, server.sentCode(phone), "h5_fp");
		LoginActivity login = start(LoginActivity.class);
		click(login, R.id.btnFogetPassword);
		ForgetPasswordActivity forget = follow(login);
		type(forget, R.id.editVerCode, sendCode(forget, phone));
		type(forget, R.id.editNewPW, "new222");
		type(forget, R.id.editRePW, "new222");
		click(forget, R.id.submit);
		waitForToast("重置成功");
		assertTrue(forget.isFinishing());
		// The new password logs in. Then a fresh login screen tries the old one.
		login(phone, "new222");
		login = start(LoginActivity.class);
		type(login, R.id.phone, phone);
		type(login, R.id.password, "old111");
		click(login, R.id.btnLogin);
		waitForToast("密码错误");
	}

	/** Job 7: mismatched passwords are refused, and all missing fields are listed together. */
	@Test
	public void forgotPasswordChecksFields() {
		ForgetPasswordActivity forget = start(ForgetPasswordActivity.class);
		type(forget, R.id.editVerCode, "123456");
		type(forget, R.id.editNewPW, "a1");
		type(forget, R.id.editRePW, "a2");
		click(forget, R.id.submit);
		assertEquals("密码不一致", toast());
		type(forget, R.id.editVerCode, "");
		type(forget, R.id.editNewPW, "");
		type(forget, R.id.editRePW, "");
		click(forget, R.id.submit);
		// Missing fields are collected into one toast, one per line. The mismatch check does not
		// fire for two empty passwords.
		assertEquals("验证码必填\n密码不可为空", toast());
		assertFalse(forget.isFinishing());
	}
}
