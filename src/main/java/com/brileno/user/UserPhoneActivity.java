/*
 * Lets the user change the bound phone number. The field is prefilled from the stored
 * "_USER_PHONE" value, and the number must pass an 11-digit check before goPhone posts it with the
 * stored "_USER_ID". On success, the profile the server returns overwrites the cached user fields
 * in the shared preferences, result 1 is set and the screen closes. On failure, the server's "msg"
 * or a generic toast is shown and the screen stays open.
 */
package com.brileno.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPhoneActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title;
	private ImageView img_back;
	private Button btn_go;
	private EditText edit_user_phone;
	/**
	 * Shared store the user id and cached profile are read from and written back to.
	 */
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userphone);
		findView();
	}

	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改绑定");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		edit_user_phone = (EditText) findViewById(R.id.edit_user_phone);
		// A missing key gives "", and a stored literal "null" also leaves the field empty instead
		// of showing that text.
		edit_user_phone.setText(!preferences.getString("_USER_PHONE", "").equals("null") ? preferences.getString(
				"_USER_PHONE", "") : "");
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
			// Both the length check and the pattern check must pass; every rejection shows the
			// same toast and sends nothing.
			if (edit_user_phone.getText().toString().length() == 11) { // 验证电话
				if (isCellphone(edit_user_phone.getText().toString())) {
					goPhone(); // 绑定手机
				} else {
					Toast.makeText(UserPhoneActivity.this, "请填写正确的手机号码!", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(UserPhoneActivity.this, "请填写正确的手机号码!", Toast.LENGTH_SHORT).show();
			}
		default:
			break;
		}
	}

	private boolean isCellphone(String str) {
		// matches() must cover the whole string, so "13800000000" passes while "23800000000" or a
		// 12-digit value fails.
		Pattern pattern = Pattern.compile("1[0-9]{10}");
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}

	// 绑定手机
	private void goPhone() {
		PathMap map = Common.getMap();
		map.put("phone", edit_user_phone.getText().toString());
		// An absent id is sent as an empty string rather than skipped.
		map.put("Id", preferences.getString("_USER_ID", ""));
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(UserPhoneActivity.this, "UserInfoUpdatePhone",
				map, new HttpPathMapResp() {

					@Override
					public void success(String success) {
						Log.v("success", success.toString());
						try {
							// The toast shows "msg" before "data" is read; a missing key in "data"
							// throws, is only printed, and leaves the preferences committed up to
							// that key and the screen open.
							JSONObject jsonObject = new JSONObject(success);
							Toast.makeText(UserPhoneActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							JSONObject jsonObject2 = jsonObject.getJSONObject("data");
							// 保存信息
							preferences.edit().putString("_USER_ID", jsonObject2.getString("Id")).commit();
							preferences.edit().putInt("_USER_INTEGRAL", jsonObject2.getInt("Integral")).commit();
							preferences.edit().putString("_USER_BIRTHDAY", jsonObject2.getString("Birthday"))
									.commit();
							preferences.edit().putString("_USER_PHONE", jsonObject2.getString("Phone")).commit();
							preferences.edit().putString("_USER_EMAILL", jsonObject2.getString("Email")).commit();
							// Result 1 signals the caller that the cached profile changed.
							setResult(1);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(String fail) {
						try {
							// A fail body that is not JSON or lacks "msg" falls back to the
							// generic toast.
							JSONObject jsonObject = new JSONObject(fail);
							Toast.makeText(UserPhoneActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							Toast.makeText(UserPhoneActivity.this, "操作失败!", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
	}
}
