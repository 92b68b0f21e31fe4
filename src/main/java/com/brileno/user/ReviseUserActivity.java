/*
 * Edits the cached user name and birthday and sends them to MyAccount/UserInfoUpdate. The fields
 * are prefilled from the app's SharedPreferences, and the birthday is picked through a
 * DatePickerDialog. Submitting requires both fields to be non-empty. On a successful reply the
 * returned user record overwrites the cached profile keys, result code 1 is set and the screen
 * closes. On failure the server's msg, or a generic message, is toasted.
 */
package com.brileno.user;

import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.util.Common;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * - 修改用户信息
 */
public class ReviseUserActivity extends BaseActivity implements View.OnClickListener {

	private ImageView img_back;
	private TextView tv_title;
	private EditText edit_user;
	private TextView tv_user_birthday;
	private LinearLayout lin_user_birthday;
	private Button btn_go;
	
	/**
	 * Captured once at creation, so the date picker opens on that day rather than on the displayed
	 * birthday.
	 */
	private Calendar calendar = Calendar.getInstance();
	
	/**
	 * Supplies the prefilled values and the user Id, and receives the updated profile after a
	 * successful submit.
	 */
	private SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reviseuser);
		
		findView();
	}
	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("修改用户信息");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		edit_user = (EditText) findViewById(R.id.edit_user);
		edit_user.setText(preferences.getString("_USER_NAME", ""));
		
		tv_user_birthday = (TextView) findViewById(R.id.tv_user_birthday);
		// A stored literal "null" shows as empty; otherwise only the text before the first space
		// is kept, so "1990-05-01 00:00:00" displays as 1990-05-01.
		tv_user_birthday.setText(!preferences.getString("_USER_BIRTHDAY", "").equals("null") ? preferences.getString("_USER_BIRTHDAY", "").split(" ")[0] : "");
		
		lin_user_birthday = (LinearLayout) findViewById(R.id.lin_user_birthday);
		lin_user_birthday.setOnClickListener(this);
		
		btn_go = (Button) findViewById(R.id.btn_go);
		btn_go.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_user_birthday://选择时间
			new DatePickerDialog(ReviseUserActivity.this, new DatePickerDialog.OnDateSetListener() {
				@Override public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// DatePicker months are zero-based, hence the +1; values are not zero-padded,
					// so 7 March 2000 becomes 2000-3-7.
					tv_user_birthday.setText(year  + "-" +  (monthOfYear + 1) + "-" +  dayOfMonth);
				}}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.btn_go:// 提交
			// The check is on the raw text, so whitespace alone counts as a name.
			if (!edit_user.getText().toString().equals("")) {
				if(!tv_user_birthday.getText().toString().equals(""))
					updateUser();
				else
					Toast.makeText(this, "请选择生日!", Toast.LENGTH_SHORT).show();
			} else 
				Toast.makeText(this, "请填写用户名!", Toast.LENGTH_SHORT).show();
			break;
		case R.id.img_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	private void updateUser() {
		PathMap map = Common.getMap();
		map.put("Name", edit_user.getText().toString());
		// The birthday is sent exactly as displayed, either the cut stored date or the picker's
		// unpadded form.
		map.put("Birthday", tv_user_birthday.getText().toString());
		// The Id comes from the cached profile; with none stored, an empty string is sent.
		map.put("Id", preferences.getString("_USER_ID", ""));
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this,
				"MyAccount/UserInfoUpdate", map, new HttpPathMapResp() {

					@Override
					public void success(String success) {
						Log.v("success", success.toString());
						try {
							JSONObject jsonObject = new JSONObject(success);
							Toast.makeText(ReviseUserActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
							
							// Every field below is required: a missing key, or an Integral that
							// cannot be read as an int, throws. In that case the later writes are
							// skipped and the screen stays open without a result.
							JSONObject object = jsonObject.getJSONObject("data");
							// Each key is written with its own commit, so a failure partway
							// through leaves the earlier keys already updated.
							preferences.edit().putString("_USER_ID", object.getString("Id")).commit();
							preferences.edit().putString("_USER_NAME", object.getString("Name")).commit();
							preferences.edit().putInt("_USER_INTEGRAL", object.getInt("Integral")).commit();
							preferences.edit().putString("_USER_BIRTHDAY", object.getString("Birthday")).commit();
							preferences.edit().putString("_USER_PHONE", object.getString("Phone")).commit();
							preferences.edit().putString("_USER_EMAILL", object.getString("Email")).commit();
							
							// Result code 1 tells the launching screen that the cached profile was
							// changed.
							setResult(1);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void fail(String fail) {
						try {
							JSONObject jsonObject = new JSONObject(fail);
							Toast.makeText(ReviseUserActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							Toast.makeText(ReviseUserActivity.this, "操作失败!", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
	}
}
