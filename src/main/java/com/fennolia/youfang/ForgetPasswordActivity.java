/*
 * Resets a password in two steps: first request a verification code for the phone number, then
 * submit that code with the new password. Each network call runs on a new thread that stores the
 * raw reply in a field (resVerCode or resString). The thread then posts a message whose arg1 tells
 * the handler which reply to parse on the main thread. A successful code request starts a
 * 60-second countdown thread that rewrites countdownMessage and posts label updates. The shared
 * loading dialog keeps a second request from starting while one is running.
 */
package com.fennolia.youfang;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fennolia.youfang.dao.ForgetPassWordDAO;
import com.fennolia.youfang.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {
	private ForgetPassWordDAO dao;
	private Button getVerCode;
	/**
	 * Written by the countdown thread and read by the handler and by onClick; it stays null until
	 * the first countdown starts.
	 */
	private String countdownMessage;
	private String resString;
	private String resVerCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		viewUtil.setViewLister(R.id.left);
		viewUtil.setViewLister(R.id.submit);
		getVerCode = (Button) findViewById(R.id.getVerCode);
		getVerCode.setOnClickListener(this);
		this.dao = new ForgetPassWordDAO();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.getVerCode:
			// A code request goes out only before the first countdown or after a countdown has put
			// the idle label back. While the label reads a seconds count, clicks do nothing.
			if (countdownMessage == null){
				runGetVerCode();
			}else{
				if (countdownMessage.equals("获取验证码")){
					runGetVerCode();
				}
			}
			break;
		case R.id.submit:
			runForgetpassword();
			break;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1 selects the reply: 2 is the reset result in resString, 3 the code request
			// result in resVerCode, 4 a countdown label update.
			switch (msg.arg1) {
			case 2:
				ForgetPasswordActivity.this.loading.dismiss();
				try {
					// On success it toasts and closes; otherwise it shows the server's "message".
					// A parse error is only printed, and the screen stays open.
					JSONObject res = JSONHelper.JSONTokener(resString);
					Boolean success = res.getBoolean("success");
					if (success) {
						Toast.makeText(getApplicationContext(), "重置成功",
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						String message = res.getString("message");
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				ForgetPasswordActivity.this.loading.dismiss();
				try {
					Boolean success = JSONHelper.JSONTokener(resVerCode)
							.getBoolean("success");
					if (success) {
						// The countdown starts only after the server accepts the code request, so
						// a failed send leaves the button ready to try again.
						Countdown();
					} else {
						Toast.makeText(getApplicationContext(), "发送失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				getVerCode.setText(countdownMessage);
				break;
			}
		}
	};

	/**
	 * 开始 获取验证码 倒计时 60s
	 * 
	 */
	public void Countdown() {
		new Thread() {
			public void run() {
				// Sixty passes of about one second each: the label shows 60秒 down to 1秒, then the
				// idle label after roughly a minute.
				for (int i = 60; i > 0; i--) {
					try {
						countdownMessage = String.format("%d秒", i);
						Message msg = handler.obtainMessage();
						msg.arg1 = 4;
						// The worker thread does not set the button text itself; the handler
						// applies countdownMessage on the main thread (case 4).
						msg.sendToTarget();
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Restoring this exact label is what lets onClick accept the next code request.
				countdownMessage = "获取验证码";
				Message msg = handler.obtainMessage();
				msg.arg1 = 4;
				msg.sendToTarget();
			}
		}.start();
	}

	/**
	 * 按下获取验证码的响应函数
	 */
	public void runGetVerCode() {
		if (isNetworkConnected()) {
			// A visible dialog means a request is already running, so the click does nothing.
			if (!loading.isShowing()) {
				final String phone = viewUtil.getEditViewText(R.id.editPhone);
				// The phone number is only checked for emptiness before it is sent.
				if (phone.equals("")) {
					Toast.makeText(getApplicationContext(), "手机号必填",
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					loading.show();
					new Thread() {
						public void run() {
							resVerCode = dao.getVerCode(phone);
							Message msg = handler.obtainMessage();
							msg.arg1 = 3;
							msg.sendToTarget();
						}
					}.start();
				}
			}

		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 重置密码的响应函数
	 */
	public void runForgetpassword() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				final String validcode = viewUtil
						.getEditViewText(R.id.editVerCode);
				final String password = viewUtil
						.getEditViewText(R.id.editNewPW);
				final String repassword = viewUtil.getEditViewText(R.id.editRePW);
				// Collects every failed check, one per line. For example, an empty code plus
				// mismatched passwords gives two lines. An empty password with a non-empty repeat
				// reports both the empty and the mismatch message.
				String suggest = "";
				if (validcode.equals("")) {
					suggest += "验证码必填";
				}
				if (password.equals("")) {
					if (suggest.equals("")) {
						suggest += "密码不可为空";
					} else {
						suggest += "\n密码不可为空";
					}
				}
				if (!password
						.equals(repassword)) {
					if (suggest.equals("")) {
						suggest += "密码不一致";
					} else {
						suggest += "\n密码不一致";
					}
				}
				if (suggest.equals("")) {
					loading.show();
					new Thread() {
						public void run() {
							// The phone number is read when the thread runs and is not checked for
							// emptiness on this path.
							String phone = viewUtil
									.getEditViewText(R.id.editPhone);
							resString = dao.forgetpassword(validcode, password,
									phone);
							Message msg = handler.obtainMessage();
							msg.arg1 = 2;
							msg.sendToTarget();
						}
					}.start();
				} else {
					Toast.makeText(getApplicationContext(), suggest,
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
}
