/*
 * Runs sign-up. One button asks for an SMS verification code and starts a 60-second countdown on
 * its label; the register button checks the form and posts it on a worker thread. Each worker
 * stores its raw reply in a field and sends a message whose arg1 picks a branch in handler, which
 * parses the reply on the main thread. A successful registration chains into an account login,
 * then creation of a chat account, then a chat login, after which the activity closes. The loading
 * dialog doubles as a busy flag, since each request starts only while it is hidden.
 */
package com.fennolia.youfang;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.fennolia.youfang.dao.LoginDAO;
import com.fennolia.youfang.dao.RegistDAO;
import com.fennolia.youfang.entity.User;
import com.fennolia.youfang.util.JSONHelper;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends BaseActivity {
	private RegistDAO dao;
	private LoginDAO daoLogin;
	private List<Map<String, ?>> list;
	/**
	 * Raw JSON reply of the account login, written by the runLogin worker and read in handler case
	 * 5.
	 */
	private String resString;
	/**
	 * Raw JSON reply of the registration, read in handler case 2.
	 */
	private String registString;
	/**
	 * Raw JSON reply of the verification-code request, read in handler case 3.
	 */
	private String resVerCode;
	/**
	 * Button label during and after the countdown; onClick also uses it to decide whether a new
	 * code may be requested.
	 */
	private String countdownMessage;
	/**
	 * Password taken from the form, reused for the chat account and the chat login after the form
	 * fields have been cleared.
	 */
	private String passWord;
	private CheckBox agree;
	/**
	 * Becomes true once a login has succeeded; it is returned to LoginActivity as the needReload
	 * extra.
	 */
	private boolean needReload;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		viewUtil.setViewLister(R.id.left);
		viewUtil.setViewLister(R.id.register);
		viewUtil.setViewLister(R.id.getVerCode);
		viewUtil.setViewLister(R.id.useragree);
		needReload=false;
		daoLogin = new LoginDAO();
		agree = (CheckBox) findViewById(R.id.agree);
		dao = new RegistDAO();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 覆写返回键
			Intent loginIntent = new Intent(this, LoginActivity.class);
			loginIntent.putExtra("needReload", needReload);
			this.setResult(1, loginIntent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Ticks once a second on its own thread, and each tick posts arg1 4 so handler updates the
	 * button on the main thread.
	 */
	public void Countdown() {
		new Thread() {
			public void run() {
				for (int i = 60; i > 0; i--) {
					try {
						// Labels run from "60秒" down to "1秒", about one second apart.
						countdownMessage = String.format("%d秒", i);
						Message msg = handler.obtainMessage();
						msg.arg1 = 4;
						msg.sendToTarget();
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Restoring this exact text lets onClick accept the next code request, because it
				// compares countdownMessage with this text.
				countdownMessage = "获取验证码";
				Message msg = handler.obtainMessage();
				msg.arg1 = 4;
				msg.sendToTarget();
			}
		}.start();
	}

	/**
	 * Checks the phone field and then fetches a code on a worker thread; the reply goes to
	 * resVerCode and handler case 3.
	 */
	public void getVerCode() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				final String phone = viewUtil.getEditViewText(R.id.editPhone);
				String suggest = "";
				if (phone.equals("手机号必填")) {
					suggest += "手机号必填";
				} else {
					// Only the length is checked, so any 11-character entry passes.
					if (phone.length() != 11) {
						suggest += "手机号不正确\n";
					}
					if (suggest != "") {
						// Drops the trailing newline so that the toast shows the message alone.
						suggest = suggest.substring(0, suggest.length() - 1);
						Toast.makeText(getApplicationContext(), suggest,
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
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks the fields in a fixed order: username, phone, verification code, password, then the
	 * agreement box. The first check that fails shows its toast and ends the method, so at most
	 * one problem is reported per tap.
	 */
	public void runRegister() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				final String username = viewUtil
						.getEditViewText(R.id.editUserName);
				String suggest = "";
				if ((username != null) && !username.equals("")) {
					// For example, "user_01" matches, while "a b" or a username in Chinese
					// characters fails and gets the toast below.
					final String patternText = "[a-z0-9A-Z_]+"; //只允许字母、数字和下划线
					Pattern pattern = Pattern.compile( patternText );
					Matcher matcher = pattern.matcher( username );
					if( matcher.matches() ) {
						final String phone = viewUtil
								.getEditViewText(R.id.editPhone);
						if ((phone != null) && !phone.equals("")) {
							if (phone.length() != 11) {
								suggest += "手机号不正确\n";
								Toast.makeText(getApplicationContext(),
										"手机号不正确", Toast.LENGTH_SHORT).show();
							} else {
								final String validcode = viewUtil
										.getEditViewText(R.id.editVerCode);
								if ((validcode != null)
										&& !validcode.equals("")) {
									final String password = viewUtil
											.getEditViewText(R.id.editPW);
                                    // Stored before the remaining checks, so the field holds the
                                    // last typed password even when a later check stops the
                                    // registration.
                                    passWord = password;
									if ((password != null)
											&& !password.equals("")) {
										if(agree.isChecked()){
											loading.show();
											new Thread() {
												public void run() {
													// The username is passed twice, as the first and the
													// last argument of register.
													registString = dao.register(username, password, phone, validcode, username);
													Message msg = handler.obtainMessage();
													msg.arg1 = 2;
													msg.sendToTarget();
												}
											}.start();
										} else {
											suggest += "请同意用户协议\n";
											Toast.makeText(getApplicationContext(),
													"请同意用户协议", Toast.LENGTH_SHORT).show();
										}
									} else {
										suggest += "密码不可为空\n";
										Toast.makeText(getApplicationContext(),
												"密码不可为空", Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									suggest += "请填写验证码\n";
									Toast.makeText(getApplicationContext(),
											"请填写验证码", Toast.LENGTH_SHORT).show();
								}
							}
						} else {
							suggest += "手机号必填\n";
							Toast.makeText(getApplicationContext(), "手机号必填",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(getApplicationContext(), "用户名请使用英文或数字", Toast.LENGTH_SHORT).show();
					}
				} else {
					suggest += "用户名必填\n";
					Toast.makeText(getApplicationContext(), "用户名必填",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Creates the chat account on a worker thread, with the current user's id plus "_2" as its
	 * name (id 42 gives "42_2"). Success and EaseMobException both post arg1 1, so handler moves
	 * on to the chat login in either case.
	 */
	public void runCreateUser(final String userName, final String passWord){
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				new Thread(new Runnable() {
					public void run() {
						try {
							// 调用sdk注册方法
							EMChatManager
									.getInstance()
									.createAccountOnServer(
											getUserOrEmpty().getId()+"_2", passWord);
							Message msg = handler.obtainMessage();
							msg.arg1 = 1;
							msg.sendToTarget();
						} catch (final EaseMobException e) {
							// A failed account creation still goes on to the chat login, which
							// reports its own failure.
							Message msg = handler.obtainMessage();
							msg.arg1 = 1;
							msg.sendToTarget();
						}

					}
				}).start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Logs in to the app account on a worker thread; the reply goes to resString and handler case
	 * 5.
	 */
	public void runLogin(final String phone, final String password) {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				new Thread() {
					public void run() {
						resString = daoLogin.login(phone, password);
						Message msg = handler.obtainMessage();
						msg.arg1 = 5;
						msg.sendToTarget();
					}
				}.start();
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Logs in to the chat server under the same "<id>_2" name and the stored password. The SDK
	 * callbacks post arg1 6 on success or 7 on error, so the UI work runs on the handler's thread.
	 */
	public void runLoginHuanxin() {
		if (isNetworkConnected()) {
			if (!loading.isShowing()) {
				loading.show();
				// 调用sdk登陆方法登陆聊天服务器
				EMChatManager.getInstance().login(getUserOrEmpty().getId()+"_2", passWord, new EMCallBack() {
					@Override
					public void onSuccess() {
						// Local groups and conversations are loaded before the success message. If
						// this throws, no message is sent and the loading dialog stays up.
						try {
							// 加载所有本地群和会话
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();
							Message msg = handler.obtainMessage();
							msg.arg1 = 6;
							msg.sendToTarget();

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onError(int code, String message) {
						Message msg = handler.obtainMessage();
						msg.arg1 = 7;
						msg.sendToTarget();
					}

					@Override
					public void onProgress(int progress, String status) {

					}

				});
			}
		} else {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.pull_to_refresh_network_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Handles arg1 codes: 1 chat account step done, 2 registration reply, 3 code reply, 4
	 * countdown tick, 5 login reply, 6 chat login succeeded, 7 chat login failed.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("null")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				loading.dismiss();
				runLoginHuanxin();
				break;
			case 2:
				loading.dismiss();
				JSONObject res;
				try {
					res = JSONHelper.JSONTokener(registString);
					Boolean success = res.getBoolean("success");
					if (success) {
						// Phone and password are read before the next lines clear the fields; in
						// the reverse order the login would get empty strings.
						runLogin(viewUtil.getEditViewText(R.id.editPhone), viewUtil.getEditViewText(R.id.editPW));
						viewUtil.setEditViewText(R.id.editUserName, "");
						viewUtil.setEditViewText(R.id.editPW, "");
						viewUtil.setEditViewText(R.id.editPhone, "");
						viewUtil.setEditViewText(R.id.editVerCode, "");
						Toast.makeText(getApplicationContext(), "注册成功！", Toast.LENGTH_LONG)
								.show();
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
						// The countdown starts only after the server confirms the code was sent.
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
				viewUtil.setButtonText(R.id.getVerCode, countdownMessage);
				break;
			case 5:
				loading.dismiss();
				try {
					res = JSONHelper.JSONTokener(resString);
					Boolean success = res.getBoolean("success");
					if (success) {
						// Every key is read with getString, so one missing key throws
						// JSONException, which skips storing the user and all chat steps.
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
						user.setBirthday(data.getString("birthday"));
						user.setDegrees(data.getString("degree"));
						user.setWorkingYears(data.getString("careeryear"));
						user.setResume(data.getString("desc"));
						user.setPosition(data.getString("position"));
						// The user is stored before runCreateUser and runLoginHuanxin, because
						// both build the chat account name from the current user.
						setUser(user);
						runCreateUser(data.getString("id"),
								passWord);
						needReload = true;
						// Records the result now, so that backing out later still tells
						// LoginActivity to reload.
						Intent loginIntent = new Intent(RegistActivity.this, LoginActivity.class);
						loginIntent.putExtra("needReload", needReload);
						RegistActivity.this.setResult(1, loginIntent);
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
			case 6:
				loading.dismiss();
				// The activity closes only after the chat login and the local data loading have
				// succeeded.
				RegistActivity.this.finish();
				break;
			case 7:
				loading.dismiss();
				Toast.makeText(getApplicationContext(), "IM登陆失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left:
			Intent loginIntent = new Intent(this, LoginActivity.class);
			loginIntent.putExtra("needReload", needReload);
			this.setResult(1, loginIntent);
			finish();
			break;
		// A tap during the countdown is ignored, because the label then reads "N秒" instead of the
		// reset text.
		case R.id.getVerCode:
			if ((countdownMessage == null)
					|| countdownMessage.equals("获取验证码")) {
				getVerCode();
			}
			break;
			case R.id.useragree:
				Intent intent = new Intent();
				intent.setClass(this,AgreementActivity.class);
				startActivity(intent);
				break;
		case R.id.register:
			runRegister();
			break;
		}
	}
}
