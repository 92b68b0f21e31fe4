/*
 * Sign-up screen. onClick checks the fields locally in a fixed order and stops at the first
 * failure with a toast; only when all pass does UserCreate post them to User/UserCreate. A success
 * reply clears the stored preferences and, when it carries data, saves the new user's name, token,
 * id and pwdHash of the password before finishing with result 1. A failure reply only shows its
 * message.
 */
package com.dalnotro.happiness.personal;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.user.UserPwdActivity;
import com.brileno.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册界面
 */
public class RegisterActivity extends BaseActivity implements
		View.OnClickListener {
	private SharedPreferences preferences;
	private TextView tv_title;
	private ImageView img_back;
	private EditText edit_username, edit_pwd, edit_pwd2, edit_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);

		findViews();
	}

	/**
	 * 初始化控件
	 */
	private void findViews() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("注册");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		edit_username = (EditText) findViewById(R.id.edit_username);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		edit_pwd2 = (EditText) findViewById(R.id.edit_pwd2);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.btn_register:// 注册
			// The checks run username, password, matching confirmation, then phone; each compares
			// trimmed text, so a field of only spaces counts as empty and "abc " matches "abc".
			if (!edit_username.getText().toString().trim().equals("")) {
				if (!edit_pwd.getText().toString().trim().equals("")) {
					if (edit_pwd.getText().toString().trim()
							.equals(edit_pwd2.getText().toString().trim())) {
						// Only the length is checked: any 11 characters pass, e.g. "13912345678",
						// while 10 or 12 are refused.
						if (edit_phone.getText().toString().trim().length() == 11) {
							UserCreate();
						} else {// 请填写正确的11位手机号码!
							Toast.makeText(this, "请填写正确的11位手机号码!", Toast.LENGTH_SHORT).show();
						}
					} else {// 两次密码输入不一致!
						Toast.makeText(this, "两次密码输入不一致!", Toast.LENGTH_SHORT).show();
					}
				} else {// 请填写密码!
					Toast.makeText(this, "请填写密码!", Toast.LENGTH_SHORT).show();
				}
			} else {// 请填写用户名!
				Toast.makeText(this, "请填写用户名!", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 用户注册
	 */
	private void UserCreate() {
		// The request body holds the trimmed name, phone and password, plus fixed values for
		// IsSend, LoginType, LoginSign and Device.
		PathMap map = new PathMap();
		map.put("name", edit_username.getText().toString().trim());
		map.put("phone", edit_phone.getText().toString().trim());
		map.put("password", edit_pwd.getText().toString().trim());
		map.put("IsSend", 2);
		map.put("LoginType", 0);// 普通注册, 不是第三方平台
		map.put("LoginSign", "");
		map.put("Device", 1);

		HttpKit.create(HttpKit.PLATFORM.OTHER).post(RegisterActivity.this,
				"User/UserCreate", map, new HttpPathMapResp() {
					@Override
					public void success(String success) {
						// 保存用户名和密码
						preferences.edit().clear().commit();
						// The preferences were cleared just above, before parsing, so a reply that
						// fails to parse leaves them empty. A "msg" is shown whenever present.
						try {
							JSONObject json = new JSONObject(success);
							if (json.has("msg")) {
								Toast.makeText(RegisterActivity.this,
										json.getString("msg"),
										Toast.LENGTH_SHORT).show();
							}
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
								// The stored password is pwdHash's output, not the typed text; the
								// tests check that no preference holds the plain password.
								preferences
										.edit()
										.putString(
												"_USER_PWD_REAL",
												UserPwdActivity.pwdHash(edit_pwd.getText()
														.toString().trim(), null))
										.commit();
							}
							// Result code 1 goes back to the screen that started this one.
							setResult(1);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(String fail) {
						// A failure reply is read as JSON for its "msg"; if it is not JSON or has
						// no "msg", the generic 操作失败! toast is shown instead.
						try {
							JSONObject json = new JSONObject(fail);
							Toast.makeText(RegisterActivity.this,
									json.getString("msg"), Toast.LENGTH_SHORT)
									.show();

						} catch (JSONException e) {
							Toast.makeText(RegisterActivity.this, "操作失败!",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
	}

}
