/*
 * Logs a user in against the app server and then the Easemob chat service, and tells MainActivity
 * through the result whether its data needs reloading. runLogin checks the phone and password and
 * sends the server reply to the handler with arg1 1. That case builds a User from the reply,
 * stores it with setUser, sets the reload result and calls runLoginHuanxin. The chat login
 * callback posts arg1 2, which sets the nickname and closes the screen, or arg1 3, which shows a
 * failure toast and keeps the screen open. The register and forgot-password screens start from
 * here, and a registration that asks for a reload closes this screen as well.
 */
package com.fennolia.youfang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.fennolia.youfang.dao.LoginDAO;
import com.fennolia.youfang.entity.User;
import com.fennolia.youfang.util.DataFormat;
import com.fennolia.youfang.util.JSONHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private LoginDAO dao;
	private String resString;
	/**
	 * Keeps the typed password after runLogin so the chat login can reuse it.
	 */
	private String passWord;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		this.viewUtil.setViewLister(R.id.left);
		this.viewUtil.setViewLister(R.id.btnLogin);
		this.viewUtil.setViewLister(R.id.btnRegister);
		this.viewUtil.setViewLister(R.id.btnFogetPassword);
		this.dao = new LoginDAO();
		// Starts false and becomes true only after a successful server login; the back key and the
		// left button both report its current value.
		this.needReload = false;
	}

	private boolean needReload;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key finishes with result 1 carrying needReload, then falls through so super
			// still handles the key.
			Intent aintent = new Intent(this, MainActivity.class);
			aintent.putExtra("needReload", this.needReload);
			setResult(1, aintent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request 1 is the registration screen; if it asks for a reload, this screen closes as
		// well and passes that request on.
		case 1:
			if (data != null) {
				boolean needReload = data
						.getBooleanExtra("needReload", false);
				if (needReload) {
					Intent aintent = new Intent(this, MainActivity.class);
					aintent.putExtra("needReload", needReload);
					setResult(1, aintent);
					finish();
				}
			}
			break;
		}
	}

	public void runLogin() {
		if (isNetworkConnected()) {
			// A visible loading dialog means a login request is already running, so the call does
			// nothing.
			if (!loading.isShowing()) {
				final String username = viewUtil.getEditViewText(R.id.phone);
				if (username == null || username.equals("")) {
					Toast.makeText(getApplicationContext(), "手机号必填",
							Toast.LENGTH_SHORT).show();
					return;
				}
				final String password = viewUtil.getEditViewText(R.id.password);
				LoginActivity.this.passWord = password;
				if (password == null || password.equals("")) {
					Toast.makeText(getApplicationContext(), "密码不可为空",
							Toast.LENGTH_SHORT).show();
					return;
				}
				loading.show();

				// The server call runs off the main thread; its reply goes into resString and is
				// handled in case 1.
				new Thread() {
					public void run() {
						resString = dao.login(username, password);
						Message msg = handler.obtainMessage();
						msg.arg1 = 1;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public void runLoginHuanxin() {
		if (isNetworkConnected()) {
			// Case 1 dismisses the dialog before calling this, so on the normal path this check
			// passes and the dialog shows again for the chat login.
			if (!loading.isShowing()) {
				loading.show();
				// The chat account name is the server user id plus "_2"; for example, id "15" logs
				// in as "15_2".
				EMChatManager.getInstance().login(getUser().getId() + "_2",
						passWord, new EMCallBack() {// 回调
							@Override
							public void onSuccess() {
								// Groups and conversations load before success is reported; if
								// either throws, the exception is printed and no message is
								// posted.
								try {
									EMGroupManager.getInstance()
											.loadAllGroups();
									EMChatManager.getInstance()
											.loadAllConversations();
									Message msg = handler.obtainMessage();
									msg.arg1 = 2;
									msg.sendToTarget();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onProgress(int progress, String status) {
							}

							@Override
							public void onError(int code, String message) {
								// The error code and message are not passed on; the handler shows
								// a generic toast.
								Message msg = handler.obtainMessage();
								msg.arg1 = 3;
								msg.sendToTarget();
							}

						});
			}
		} else {
			Toast.makeText(
					getApplicationContext(),
					getResources().getString(
							R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				LoginActivity.this.loading.dismiss();
				try {
					// Every field is read with getString, so a missing key throws a JSONException,
					// caught below: no user is stored and no toast appears.
					JSONObject res = JSONHelper.JSONTokener(resString);
					Boolean success = res.getBoolean("success");
					if (success) {
						JSONObject data = res.getJSONObject("data");
						User user = new User();
						user.setId(data.getString("id"));
						user.setUserName(data.getString("username"));
						user.setName(data.getString("name"));
						user.setPhone(data.getString("phone"));
						user.setCity(data.getString("city"));
						user.setRegion(data.getString("district"));
						user.setSex(data.getString("sex"));
						user.setAvatarurl(data.getString("avatarurl"));
						user.setCompanyid(data.getString("companyid"));
						user.setCompanyname(data.getString("companyname"));
						// Birthday and careeryear are passed through DataFormat.formatDate with
						// the "yyyy-MM-dd" pattern before they are stored.
						user.setBirthday(DataFormat.formatDate(
								data.getString("birthday"), "yyyy-MM-dd"));
						user.setDegrees(data.getString("degree"));
						user.setWorkingYears(DataFormat.formatDate(
								data.getString("careeryear"), "yyyy-MM-dd"));
						user.setResume(data.getString("desc"));
						user.setPosition(data.getString("position"));
						setUser(user);
						needReload = true;
						Intent aintent = new Intent(LoginActivity.this,
								MainActivity.class);
						aintent.putExtra("needReload", needReload);
						// The result is set now, so it already carries needReload true; the screen
						// stays open until the chat login reports back.
						setResult(1, aintent);
						runLoginHuanxin();
					} else {
						String message = res.getString("message");
						Toast.makeText(getApplicationContext(), message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				LoginActivity.this.loading.dismiss();
				// Sets the chat nickname from the name of the user just stored.
				EMChatManager.getInstance().updateCurrentUserNick(
						LoginActivity.this.getUser().getName()); // 需要与环信服务器通讯
				finish();
				break;
			case 3:
				LoginActivity.this.loading.dismiss();
				Toast.makeText(getApplicationContext(), "IM登陆失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			Intent aintent = new Intent(this, MainActivity.class);
			aintent.putExtra("needReload", this.needReload);
			setResult(1, aintent);
			finish();
			break;
		case R.id.btnLogin:
			runLogin();
			break;
		case R.id.btnRegister:
			Intent intent = new Intent();
			intent.setClass(this, RegistActivity.class);
			// Request code 1 matches the case handled in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		case R.id.btnFogetPassword:
			Intent forgetpasswordintent = new Intent();
			forgetpasswordintent.setClass(this,ForgetPasswordActivity.class);
			// Started without a result, so a password reset does not affect this screen's result.
			startActivity(forgetpasswordintent);
			break;
		}
	}
}
