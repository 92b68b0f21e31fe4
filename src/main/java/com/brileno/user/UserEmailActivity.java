/*
 * Lets the user change the bound email: the field is prefilled from preferences, checked against a
 * pattern, then posted with the user id. On success the profile fields in the reply are written
 * back to preferences, result 1 is set and the screen closes; on failure the server's msg or a
 * fixed message is shown.
 */
package com.brileno.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

public class UserEmailActivity extends BaseActivity implements OnClickListener {
	private SharedPreferences preferences;
	private TextView tv_title;
	private Button btn_go;
	private ImageView img_back;
	private EditText edit_user_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_useremail);
		findView();
	}

	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改绑定");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		edit_user_email = (EditText) findViewById(R.id.edit_user_email);
		// A stored literal text null under _USER_EMAILL is shown as an empty field rather than as
		// the word.
		edit_user_email.setText(!preferences.getString("_USER_EMAILL", "")
				.equals("null") ? preferences.getString("_USER_EMAILL", "")
				: "");
		btn_go = (Button) findViewById(R.id.btn_go);
		btn_go.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_go:
			// Input that fails the pattern only shows a toast; nothing is sent.
			if (isEmail(edit_user_email.getText().toString()))
				goEmail();
			else
				Toast.makeText(this, "请正确的邮箱!", Toast.LENGTH_SHORT).show();
			break;
		case R.id.img_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	public static boolean isEmail(String strEmail) {
		String strPattern = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(strPattern);
		Matcher m = p.matcher(strEmail);
		return m.matches();
	}

	private void goEmail() {
		PathMap map = Common.getMap();
		map.put("Email", edit_user_email.getText().toString());
		map.put("Id", preferences.getString("_USER_ID", ""));
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this,
				"MyAccount/UserInfoUpdateEmail", map, new HttpPathMapResp() {

					@Override
					public void success(String success) {
						Log.v("success", success.toString());
						try {
							JSONObject jsonObject = new JSONObject(success);
							Toast.makeText(UserEmailActivity.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
							// Each field is saved with its own commit, so a missing key throws
							// partway, leaving the earlier keys written and the screen open.
							JSONObject object = jsonObject.getJSONObject("data");
							preferences.edit()
									.putString("_USER_ID",
											object.getString("Id")).commit();
							preferences
									.edit()
									.putInt("_USER_INTEGRAL",
											object.getInt("Integral")).commit();
							preferences
									.edit()
									.putString("_USER_BIRTHDAY",
											object.getString("Birthday"))
									.commit();
							preferences
									.edit()
									.putString("_USER_PHONE",
											object.getString("Phone")).commit();
							preferences
									.edit()
									.putString("_USER_EMAILL",
											object.getString("Email")).commit();
							// Result 1 is set and the screen closed only after every field parsed
							// and was saved.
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
							Toast.makeText(UserEmailActivity.this,
									json.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							// A reply that is not JSON or lacks msg falls back to a fixed failure
							// message.
							Toast.makeText(UserEmailActivity.this,"操作失败!", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
	}
}
