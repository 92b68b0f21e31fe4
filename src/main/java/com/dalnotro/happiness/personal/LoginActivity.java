/*
 * Handles sign-in two ways: by username and password, or through a ShareSDK platform (QZone, Sina
 * Weibo or Wechat). A password login posts to User/Userlogin. A platform button stores its type in
 * LoginType and asks ShareSDK for the user's profile; actionListener sends the result as a Message
 * to handler, and handleMessage passes it to UserThirdLogin, which posts to User/UserCreate. On a
 * usable reply, both paths wipe the shared preferences, save the account fields, then call
 * setResult(1) and finish. ShareSDK is initialised in findViews and stopped in onDestroy.
 */
package com.dalnotro.happiness.personal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.user.FindPwdActivity;
import com.brileno.user.UserPwdActivity;
import com.brileno.util.Common;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		Handler.Callback {
	/**
	 * Preference store from Common. It holds _USER_NAME, _USER_PWD, _USER_TOKEN, _USER_ID and
	 * _USER_PWD_REAL, and both login paths clear and rewrite all of it.
	 */
	private SharedPreferences preferences;
	private EditText edit_username, edit_password;
	private Button btn_sina, btn_qq, btn_weixin;
	/**
	 * Read only when a login reply succeeds: if checked, the typed password (or an empty string
	 * for a platform login) is saved as _USER_PWD so findViews can refill the field next time.
	 */
	private CheckBox cbox_pwd;

	/**
	 * Built in findViews, which runs from onCreate on the UI thread, so messages posted from
	 * actionListener are handled by handleMessage on that thread.
	 */
	private Handler handler;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	private static final int MSG_SMSSDK_CALLBACK = 1;
	/**
	 * Platform picked by the last button press and read later by handleMessage: 1 for QZone, 2 for
	 * Sina Weibo, 3 for Wechat. It stays 0 until a platform button is pressed.
	 */
	private int LoginType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logon);

		findViews();
	}

	/**
	 * 初始化控件
	 */
	private void findViews() {
		// ShareSDK must be initialised before onClick calls ShareSDK.getPlatform.
		ShareSDK.initSDK(getApplicationContext());
		handler = new Handler(this);
		preferences = Common.getSharedPreferences(getApplicationContext());
		findViewById(R.id.btn_logon).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.btn_find).setOnClickListener(this);
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_password = (EditText) findViewById(R.id.edit_password);
		cbox_pwd = (CheckBox) findViewById(R.id.cbox_pwd);

		// Refills the fields from the last successful login. The password is blank unless the box
		// was checked at that time, because a successful reply clears the preferences and writes
		// _USER_PWD only when the box is checked.
		edit_username.setText(preferences.getString("_USER_NAME", ""));
		edit_password.setText(preferences.getString("_USER_PWD", ""));

		btn_sina = (Button) findViewById(R.id.btn_sina);
		btn_sina.setOnClickListener(this);
		btn_qq = (Button) findViewById(R.id.btn_qq);
		btn_qq.setOnClickListener(this);
		btn_weixin = (Button) findViewById(R.id.btn_weixin);
		btn_weixin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_logon:// 登录
			// Both fields are trimmed before the check, so input of only spaces counts as empty
			// and shows the matching toast instead of sending a request.
			if (!edit_username.getText().toString().trim().equals("")) {
				if (!edit_password.getText().toString().trim().equals("")) {
					UserLogin();
				} else {// 请填写密码!
					Toast.makeText(this, "请填写密码!", Toast.LENGTH_SHORT).show();
				}
			} else {// 请填写用户名!
				Toast.makeText(this, "请填写用户名!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_sina:// 新浪微博登录
			Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
			LoginType = 2;
			authorize(sina);
			break;
		case R.id.btn_qq:// QQ登录
			Platform qq = ShareSDK.getPlatform(QZone.NAME);
			LoginType = 1;
			authorize(qq);
			break;
		case R.id.btn_weixin:// 微信登录
			Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
			LoginType = 3;
			authorize(weixin);
			break;
		case R.id.btn_find:// 找回密码
			startActivity(new Intent(this, FindPwdActivity.class));
			break;
		case R.id.btn_register:// 注册
			startActivity(new Intent(getApplicationContext(),
					RegisterActivity.class));
			break;
		default:
			break;
		}
	}

	private void authorize(Platform plat) {
		// Drops any account ShareSDK has stored for this platform, so the user goes through
		// authorisation again.
		plat.removeAccount(true);
		plat.SSOSetting(false);
		plat.setPlatformActionListener(actionListener);
		// Asks for the authorised user's own profile. The answer arrives in actionListener with
		// action ACTION_USER_INFOR.
		plat.showUser(null);
	}

	private PlatformActionListener actionListener = new PlatformActionListener() {
		// Only a failed profile request produces a toast through handler; errors from other
		// actions are only printed.
		public void onError(Platform palt, int action, Throwable t) {
			Log.v("onError", "onError");
			if (action == Platform.ACTION_USER_INFOR) {
				handler.sendEmptyMessage(MSG_AUTH_ERROR);
			}
			t.printStackTrace();
		}

		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			Log.v("onComplete", "onComplete");
			if (action == Platform.ACTION_USER_INFOR) {
				Message msg = new Message();
				msg.what = MSG_AUTH_COMPLETE;
				// Packs the platform user id and name as "id,name", for example "u1,nick", which
				// handleMessage splits apart again.
				msg.obj = plat.getDb().getUserId() + "," + plat.getDb().getUserName();
				Log.v("onComplete", msg.obj.toString());
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onCancel(Platform plat, int action) {
			Log.v("onCancel", "onCancel");
		}

	};

	/**
	 * 用户登录
	 */
	private void UserLogin() {
		PathMap map = new PathMap();
		map.put("name", edit_username.getText().toString().trim());
		map.put("password", edit_password.getText().toString().trim());
		map.put("device", 1);

		HttpKit.create(HttpKit.PLATFORM.OTHER).post(LoginActivity.this,"User/Userlogin", map,
				new HttpPathMapResp() {
					@Override
					public void success(String success) {
						// 保存用户名和密码
						preferences.edit().clear().commit();
						// The preferences were wiped just before this point. If the reply is not
						// JSON or has no "data" key (JSONObject.get throws for a missing key
						// rather than returning null), the catch runs: nothing is saved and the
						// screen stays open.
						try {
							JSONObject json = new JSONObject(success);
							Toast.makeText(LoginActivity.this,
									json.getString("msg"), Toast.LENGTH_SHORT)
									.show();
							if (json.get("data") != null) {
								preferences
										.edit()
										.putString("_USER_NAME",
												edit_username.getText()
														.toString().trim())
										.commit();
								preferences.edit()
										.putString("_USER_TOKEN",
												json.getJSONObject("data")
														.getString("token"))
										.commit();
								preferences
										.edit()
										.putString("_USER_ID",
												json.getJSONObject("data")
														.getString("id"))
										.commit();
								// The plain password is kept only when the box is checked;
								// otherwise any earlier copy is removed.
								if (cbox_pwd.isChecked()) {
									preferences
											.edit()
											.putString(
													"_USER_PWD",
													edit_password.getText()
															.toString().trim())
											.commit();
								} else {
									preferences.edit().remove("_USER_PWD")
											.commit();
								}
								// Written whatever the box says, from UserPwdActivity.pwdHash of
								// the trimmed password with a null second argument.
								preferences
										.edit()
										.putString(
												"_USER_PWD_REAL",
												UserPwdActivity.pwdHash(edit_password.getText()
														.toString().trim(), null))
										.commit();
							}
							// Reached only if every JSON lookup above succeeded. Result code 1
							// tells the calling activity that login finished.
							setResult(1);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(String fail) {
						// Error replies are expected to be JSON with a "msg" field; anything else
						// shows a generic failure toast.
						try {
							JSONObject json = new JSONObject(fail);
							Toast.makeText(LoginActivity.this,
									json.getString("msg"), Toast.LENGTH_SHORT)
									.show();

						} catch (JSONException e) {
							Toast.makeText(LoginActivity.this, "操作失败!",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 第三方用户登录
	 */
	private void UserThirdLogin(final int loginType, final String loginId,
			final String loginName) {
		PathMap map = new PathMap();
		map.put("name", loginName);
		map.put("phone", "");
		map.put("password", UUID.randomUUID().toString());// 第三方账号凭 LoginSign 登录, 密码随机不可猜
		map.put("IsSend", 2);
		map.put("LoginType", loginType);// 第三方平台类型, 1-QQ, 2-WeiBo, 3-Wechat
		map.put("LoginSign", loginId);// 登录账号
		map.put("Device", 1);

		HttpKit.create(HttpKit.PLATFORM.OTHER).post("User/UserCreate", map,new HttpPathMapResp() {
					
					@Override
					public void success(String success) {
						// 保存用户名和密码
						preferences.edit().clear().commit();
						// Same storage steps as UserLogin, with three differences: no success
						// toast, the saved name is the platform nickname, and both password
						// entries are empty strings because the random password is never kept.
						try {
							JSONObject json = new JSONObject(success);
							if (json.get("data") != null) {
								preferences
										.edit()
										.putString("_USER_NAME",loginName)
										.commit();
								preferences.edit()
										.putString("_USER_TOKEN",
												json.getJSONObject("data")
														.getString("token"))
										.commit();
								preferences
										.edit()
										.putString("_USER_ID",
												json.getJSONObject("data")
														.getString("id"))
										.commit();
								if (cbox_pwd.isChecked()) {
									preferences
											.edit()
											.putString(
													"_USER_PWD",
													"")
											.commit();
								} else {
									preferences.edit().remove("_USER_PWD")
											.commit();
								}
								preferences
										.edit()
										.putString(
												"_USER_PWD_REAL",
												"")
										.commit();
							}
							setResult(1);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(String fail) {
						try {
							JSONObject json = new JSONObject(fail);
							Toast.makeText(LoginActivity.this,
									json.getString("msg"), Toast.LENGTH_SHORT)
									.show();
							
						} catch (JSONException e) {
							Toast.makeText(LoginActivity.this, "操作失败!",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Undoes the initSDK call made in findViews, and does so before the base class is
		// destroyed.
		ShareSDK.stopSDK(getApplicationContext());

		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case MSG_AUTH_ERROR: {// 授权失败
			Toast.makeText(LoginActivity.this, "授权失败!", Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_COMPLETE: {// 授权成功

			// msg.obj is the "id,name" string built in actionListener. "u1,nick" gives loginId
			// "u1" and loginName "nick", and the platform type comes from the LoginType field set
			// at the button press.
			UserThirdLogin(LoginType, msg.obj.toString().split(",")[0],
					msg.obj.toString().split(",")[1]);
		}
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, and for a plain
		// Handler that does nothing.
		return false;
	}

}
