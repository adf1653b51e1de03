/*
 * Resets a forgotten password in two steps. A tap requests an SMS code for the entered phone and
 * starts a 60-second countdown on the button; submit checks the code and the new password, then
 * sends them with the phone number. Each network call runs on a worker thread that stores its
 * reply in a field and sends a message whose arg1 picks a branch in handler on the main thread.
 * The loading dialog acts as a busy flag, and the screen closes after a successful reset.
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

public class ResetPasswordActivity extends BaseActivity {
	private ForgetPassWordDAO dao;
	private String resString;
	private String resVerCode;
	private String countdownMessage;
	private Button getVerCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		viewUtil.setViewLister(R.id.left);
		viewUtil.setViewLister(R.id.submit);
		// Kept in a field because handler case 4 writes the countdown into its text.
		getVerCode = (Button) findViewById(R.id.getVerCode);
		getVerCode.setOnClickListener(this);
		dao = new ForgetPassWordDAO();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.getVerCode:
			// Requests are accepted only before the first countdown or after it has reset the
			// label.
			if ((countdownMessage == null)
					|| countdownMessage.equals("获取验证码")) {
				runGetVerCode();
			}
			break;
		case R.id.submit:
			runForgetpassword();
			break;
		}

	}

	/**
	 * Handles arg1 codes: 2 reset reply, 3 code reply, 4 countdown tick; the first two dismiss the
	 * loading dialog before they parse.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 2:
				loading.dismiss();
				JSONObject res;
				try {
					res = JSONHelper.JSONTokener(resString);
					Boolean success = res.getBoolean("success");
					if (success) {
						Toast.makeText(getApplicationContext(), "重置成功",
								Toast.LENGTH_SHORT).show();
						ResetPasswordActivity.this.finish();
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
				loading.dismiss();
				try {
					JSONObject resV = JSONHelper.JSONTokener(resVerCode);
					Boolean success = resV.getBoolean("success");
					if (success) {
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
	 * Posts a label once a second, from "60秒" to "1秒", then restores "获取验证码", which lets onClick
	 * accept a new request.
	 */
	public void Countdown() {
		new Thread() {
			public void run() {
				for (int i = 60; i > 0; i--) {
					try {
						countdownMessage = String.format("%d秒", i);
						Message msg = handler.obtainMessage();
						msg.arg1 = 4;
						msg.sendToTarget();
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				countdownMessage = "获取验证码";
				Message msg = handler.obtainMessage();
				msg.arg1 = 4;
				msg.sendToTarget();
			}
		}.start();
	}

	public void runGetVerCode() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				final String phone = viewUtil.getEditViewText(R.id.editPhone);
				// Any non-empty phone text is accepted here.
				if (phone.equals("")) {
					Toast.makeText(getApplicationContext(), "手机号必填",
							Toast.LENGTH_SHORT).show();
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
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Collects every problem into one toast, joined by newlines. For example, an empty code with
	 * mismatched passwords gives "验证码必填\n密码不一致". Two empty password fields report only "密码不可为空",
	 * because they are equal.
	 */
	public void runForgetpassword() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				final String validcode = viewUtil
						.getEditViewText(R.id.editVerCode);
				final String password = viewUtil
						.getEditViewText(R.id.editNewPW);
				String repassword = viewUtil.getEditViewText(R.id.editRePW);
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
				if (!password.equals(repassword)) {
					if (suggest.equals("")) {
						suggest += "密码不一致";
					} else {
						suggest += "\n密码不一致";
					}
				}
				if (!suggest.equals("")) {
					Toast.makeText(getApplicationContext(), suggest,
							Toast.LENGTH_SHORT).show();
				} else {
					loading.show();
					new Thread() {
						public void run() {
							// The phone number is read when the request is sent and is passed as
							// the last argument to forgetpassword.
							String phone = viewUtil
									.getEditViewText(R.id.editPhone);
							resString = dao.forgetpassword(validcode, password,
									phone);
							Message msg = handler.obtainMessage();
							msg.arg1 = 2;
							msg.sendToTarget();
						}
					}.start();
				}
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

}
