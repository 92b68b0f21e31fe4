/*
 * Changes the user's password after checking the current one on the device. The typed current
 * password is checked against a salted PBKDF2 value kept in "_USER_PWD_REAL", so no server call is
 * made when it is wrong. The new password must be typed twice before updateUserPwd posts it with
 * the stored user id. On success, the check value is rebuilt for the new password and the cached
 * profile is refreshed, then result 1 is set and the screen closes.
 */
package com.brileno.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.util.Common;

import java.math.BigInteger;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPwdActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title;
	private ImageView img_back;
	private Button btn_go;
	private EditText edit_user_oldpwd, edit_user_newpwd, edit_user_newpwd_again;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userpwd);
		findView();
	}

	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改密码");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		edit_user_oldpwd = (EditText) findViewById(R.id.edit_user_oldpwd);
		edit_user_newpwd = (EditText) findViewById(R.id.edit_user_newpwd);
		edit_user_newpwd_again = (EditText) findViewById(R.id.edit_user_newpwd_again);
		btn_go = (Button) findViewById(R.id.btn_go);
		btn_go.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.btn_go:
			if (!edit_user_oldpwd.getText().toString().equals("")) {
				// Hashing the input with the stored value's salt reproduces that value only for
				// the same password. If nothing is stored, "" has no ':' and a fresh random salt
				// is used, so the result never equals "" and the check fails.
				String real = preferences.getString("_USER_PWD_REAL", "");
				if (pwdHash(edit_user_oldpwd.getText().toString(), real).equals(real)) {
					// An empty field in either new-password box gets the same mismatch toast as
					// two different entries.
					if (!edit_user_newpwd.getText().toString().equals("")
							&& !edit_user_newpwd_again.getText().toString().equals("")) {
						if (edit_user_newpwd.getText().toString()
								.equals(edit_user_newpwd_again.getText().toString())) {
							updateUserPwd();
						} else {
							Toast.makeText(UserPwdActivity.this, "两次新密码输入不一致!", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(UserPwdActivity.this, "两次新密码输入不一致!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(UserPwdActivity.this, "当前密码错误!", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(UserPwdActivity.this, "当前密码错误!", Toast.LENGTH_SHORT).show();
			}

		default:
			break;
		}
	}

	/**
	 * 本地"当前密码"校验值 (_USER_PWD_REAL): 盐:PBKDF2 散列, 不存明文。saved 为已存的校验值时沿用其盐,
	 * 否则取新的随机盐。
	 */
	public static String pwdHash(String pwd, String saved) {
		try {
			// The salt is the text before the first ':' of saved, so "a1b2:ff00" gives "a1b2". A
			// null value, or one with no ':' or with ':' first, gets a new 64-bit random value in
			// hex.
			String salt = saved != null && saved.indexOf(':') > 0 ? saved.substring(0, saved.indexOf(':'))
					: new BigInteger(64, new SecureRandom()).toString(16);
			// The salt's hex text is used as UTF-8 bytes, not decoded. There are 10000 iterations
			// and a 160-bit key, so the hash is 20 bytes.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(pwd.toCharArray(), salt.getBytes("UTF-8"), 10000, 160)).getEncoded();
			// Hex without leading zeros, so at most 40 digits after the colon; the comparison
			// stays consistent because both sides are formatted here.
			return salt + ":" + new BigInteger(1, hash).toString(16);
		} catch (Exception e) {
			// Checked failures such as a missing algorithm become unchecked and leave onClick
			// uncaught.
			throw new IllegalStateException(e);
		}
	}

	private void updateUserPwd() {
		PathMap map = Common.getMap();
		map.put("Id", preferences.getString("_USER_ID", ""));
		// The trimmed confirmation text is sent, though the two entries were compared untrimmed.
		map.put("Password", edit_user_newpwd_again.getText().toString().trim());
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(UserPwdActivity.this, "MyAccount/UserInfoUpdatePwd",
				map, new HttpPathMapResp() {

					@Override
					public void success(String success) {
						try {
							JSONObject jsonObject = new JSONObject(success);
							Toast.makeText(UserPwdActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							// "data" is read before anything is saved, so a response without it
							// changes nothing locally. The check value is then rebuilt with null,
							// so the new password gets a fresh salt.
							JSONObject jsonObject2 = jsonObject.getJSONObject("data");
							// 保存信息
							preferences.edit()
									.putString("_USER_PWD_REAL",
											pwdHash(edit_user_newpwd_again.getText().toString().trim(), null)).commit();
							// The plain password is rewritten only when the key already exists,
							// keeping a remembered login in step with the new password.
							if (preferences.contains("_USER_PWD")) {// 仅在登录时选了记住密码
								preferences.edit().putString("_USER_PWD",
										edit_user_newpwd_again.getText().toString().trim()).commit();
							}
							// If one of these keys is missing, the new check value is already
							// committed but the later fields are not, and the screen stays open.
							preferences.edit().putString("_USER_ID", jsonObject2.getString("Id")).commit();
							preferences.edit().putInt("_USER_INTEGRAL", jsonObject2.getInt("Integral")).commit();
							preferences.edit().putString("_USER_BIRTHDAY", jsonObject2.getString("Birthday"))
									.commit();
							preferences.edit().putString("_USER_PHONE", jsonObject2.getString("Phone")).commit();
							preferences.edit().putString("_USER_EMAILL", jsonObject2.getString("Email")).commit();
							setResult(1);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(String fail) {
						try {
							// A non-JSON fail body or one lacking "msg" shows the generic toast
							// instead.
							JSONObject jsonObject = new JSONObject(fail);
							Toast.makeText(UserPwdActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							Toast.makeText(UserPwdActivity.this, "操作失败!", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
	}
}
