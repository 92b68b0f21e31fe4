/*
 * Lets a user request a password reset by name, through either phone or email. A four-digit code
 * is drawn locally and shown on screen, and the user must type it back before anything is sent.
 * checkPwd lets the request through only with a non-empty name and a matching code. findPwd then
 * posts the chosen channel and the name to MyAccount/RetrievePwd. On success the server's msg, the
 * channel and the name are passed to FindPwdMessageActivity; on failure the server's msg, or a
 * generic message, is toasted.
 */
package com.brileno.user;

import android.content.Intent;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * - 找回密码
 */
public class FindPwdActivity extends BaseActivity implements View.OnClickListener {

	private ImageView img_back;
	private TextView tv_title;
	private TextView tv_person_phone, tv_person_emaill;
	private EditText edit_name, edit_code;
	private TextView tv_code, tv_type;
	private Button btn_refresh, btn_go;

	/**
	 * Holds the code currently shown in tv_code; checkPwd compares edit_code against it.
	 */
	private String randomCode;
	/**
	 * 0 for phone, 1 for email; sent as BaseId and forwarded to the next screen.
	 */
	private int type = 0;// 根据验证方式而设置： 0   1
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwd);
		
		findView();
		// Must run after findView, since it writes to tv_code.
		Random();
	}
	/**
	 * Builds four independent digits 0–9, so leading zeros are kept, e.g. "0427"; each call
	 * replaces the previous code.
	 */
	private void Random() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < 4; i++) {
			int digit = (int) (Math.random() * 10);
			sb.append(digit);
		}
		randomCode = sb.toString();
		tv_code.setText(sb.toString());
	}
	
	private void findView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("找回密码");
		
		tv_person_phone = (TextView) findViewById(R.id.tv_person_phone);
		tv_person_phone.setOnClickListener(this);
		tv_person_emaill = (TextView) findViewById(R.id.tv_person_emaill);
		tv_person_emaill.setOnClickListener(this);
		
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_code = (EditText) findViewById(R.id.edit_code);
		tv_code = (TextView) findViewById(R.id.tv_code);
		
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		btn_refresh.setOnClickListener(this);
		tv_type = (TextView) findViewById(R.id.tv_type);
		
		btn_go = (Button) findViewById(R.id.btn_go);
		btn_go.setOnClickListener(this);
		changePhoneOrEmaill(1);// 初始化 为选中 手机
	}

	/**
	 * Maps the UI choice 1 (phone) or 2 (email) to type 0 or 1 and highlights the selected tab;
	 * any other value changes nothing.
	 */
	private void changePhoneOrEmaill(int i) {
		switch (i) {
		case 1:
			tv_person_phone.setBackgroundResource(R.drawable.shape_persion_main_checked);
			tv_person_emaill.setBackgroundResource(R.drawable.shape_persion_main_unchecked);
			tv_type.setText("安全链接将发送到您绑定的手机");
			type = 0;
			break;
		case 2:
			tv_person_emaill.setBackgroundResource(R.drawable.shape_persion_main_checked);
			tv_person_phone.setBackgroundResource(R.drawable.shape_persion_main_unchecked);
			tv_type.setText("安全链接将发送到您绑定的邮箱");
			type = 1;
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_person_phone:// 手机
			changePhoneOrEmaill(1);
			break;
		case R.id.tv_person_emaill:// 邮箱
			changePhoneOrEmaill(2);
			break;
		case R.id.btn_refresh:// 刷新验证码
			Random();
			break;
		case R.id.btn_go:// 前往验证
			checkPwd();
			break;
		case R.id.img_back:
			onBackPressed();
			break;
		}
	}
	private void checkPwd() {
		// The name is trimmed before the emptiness check, but the typed code is compared
		// untrimmed, so "0427 " does not match "0427".
		if (!edit_name.getText().toString().trim().equals("")) {
			if (edit_code.getText().toString().equals(randomCode))
				findPwd();
			else
				Toast.makeText(this, "验证码错误!", Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(this, "请填写用户名!", Toast.LENGTH_SHORT).show();
	}
	private void findPwd() {
		PathMap map = Common.getMap();
		// The channel value 0 or 1 goes out under the key BaseId.
		map.put("BaseId", type);
		map.put("Name", edit_name.getText().toString().trim());
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this,
				"MyAccount/RetrievePwd", map, new HttpPathMapResp() {

					@Override
					public void success(String success) {
						try {
							JSONObject jsonObject = new JSONObject(success);
							
							Bundle bundle = new Bundle();
							bundle.putInt("type", type);
							bundle.putString("msg", jsonObject.getString("msg"));
							// The name is read from the field again when the reply arrives, so it
							// carries whatever the field holds at that moment.
							bundle.putString("name", edit_name.getText().toString().trim());
							startActivity(new Intent(FindPwdActivity.this, FindPwdMessageActivity.class).putExtras(bundle));
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void fail(String fail) {
						try {
							// A failure body that is not JSON or lacks msg falls through to the
							// generic toast.
							JSONObject jsonObject = new JSONObject(fail);
							Toast.makeText(FindPwdActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							Toast.makeText(FindPwdActivity.this, "操作失败!", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
	}
}
