/*
 * Confirms that a new password was sent and offers a rate-limited resend. The channel type, the
 * server's msg and the user name arrive as Intent extras from the previous screen, and init builds
 * the explanatory text with msg highlighted in red. A 60-second countdown starts on entry and
 * again after each successful resend. While it runs, the send button has no click listener, so a
 * resend is possible only after the countdown finishes. A resend posts the same type and name to
 * MyAccount/RetrievePwd.
 */
package com.brileno.user;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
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
 * - 找回密码消息发送确认页面
 */
public class FindPwdMessageActivity extends BaseActivity implements View.OnClickListener {

	private ImageView img_back;
	private TextView tv_title;
	private TextView tv_find_type_1, tv_find_type_2, tv_find_type_3;
	private Button btn_send;
	private TimeDown timeDown;

	/**
	 * Kept so the type can be read again for the resend request and the button label.
	 */
	private Bundle bundle;
	/**
	 * msg is the destination text the server returned; name is resent unchanged on every retry.
	 */
	private String msg = "", name = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpwdmessage);
		
		findView();
	}
	
	private void findView() {
		bundle = getIntent().getExtras();
		msg = bundle.getString("msg");
		name = bundle.getString("name");
		
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("找回密码");
		
		tv_find_type_1 = (TextView) findViewById(R.id.tv_find_type_1);
		tv_find_type_2 = (TextView) findViewById(R.id.tv_find_type_2);
		tv_find_type_3 = (TextView) findViewById(R.id.tv_find_type_3);
		
		btn_send = (Button) findViewById(R.id.btn_send);
		// 60000 ms in total, ticking every 1000 ms.
		timeDown = new TimeDown(60000, 1000);
		timeDown.start();
		
		// 0 selects the phone wording and 1 the email wording; any other value leaves the three
		// texts as laid out.
		int type = bundle.getInt("type");
		init(type);
	}
	private void init(int type) {
		String m;
		switch (type) {
		case 0:// 手机发送
			m = "请到"+ msg +"查阅来自甜心烘焙的短信，并使用发给您的新密码登录，进入我的幸福>我的账户>修改密码!";
			tv_find_type_1.setText("新密码已发至您手机");
			tv_find_type_3.setText("没有收到短信？");
			SpannableStringBuilder phone = new SpannableStringBuilder(m);
			// The span starts at 2 because msg follows the two-character prefix 请到; for an
			// 11-character msg it covers indices 2 up to 13.
			phone.setSpan(new ForegroundColorSpan(Color.RED), 2, msg.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_find_type_2.setText(phone);
			break;
		case 1:// 邮箱发送
			m = "请到"+ msg +"查阅来自甜心烘焙的邮箱，并使用发给您的新密码登录，进入我的幸福>我的账户>修改密码!";
			tv_find_type_1.setText("新密码已发至您邮箱");
			tv_find_type_2.setText("请到"+ msg +"查阅来自甜心烘焙的邮箱，并使用发给您的新密码登录，进入我的幸福>我的账户>修改密码!");
			tv_find_type_3.setText("没有收到邮箱？");
			SpannableStringBuilder email = new SpannableStringBuilder(m);
			email.setSpan(new ForegroundColorSpan(Color.RED), 2, msg.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_find_type_2.setText(email);
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			findPwd();
			break;
		case R.id.img_back:
			onBackPressed();
			break;
		}
	}
	private void findPwd() {
		PathMap map = Common.getMap();
		map.put("BaseId", bundle.getInt("type"));
		map.put("Name", name);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this,
				"MyAccount/RetrievePwd", map, new HttpPathMapResp() {
					@Override public void success(String success) {
						// Restarting the timer removes the button's listener again on its first
						// tick.
						timeDown.start();
					}
					@Override public void fail(String fail) {
						try {
							JSONObject jsonObject = new JSONObject(fail);
							Toast.makeText(FindPwdMessageActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							Toast.makeText(FindPwdMessageActivity.this, "操作失败!", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
	}
	
	
	private class TimeDown extends CountDownTimer {
		public TimeDown(long millisInFuture, long countDownInterval) {// 参数依次为总时长,时间间隔
			super(millisInFuture, countDownInterval);
		}

		@Override public void onTick(long millisUntilFinished) {
			// Detaching the listener on each tick keeps the button inert until onFinish attaches
			// it again.
			btn_send.setOnClickListener(null);
			// Integer division truncates, so 59500 ms left shows as (59).
			btn_send.setText("(" + millisUntilFinished / 1000 + ")" + "重新发送" + (bundle.getInt("type") == 0 ? "短信" : "邮箱"));
		}

		@Override public void onFinish() {
			btn_send.setText("重新发送" + (bundle.getInt("type") == 0 ? "短信" : "邮箱"));
			btn_send.setOnClickListener(FindPwdMessageActivity.this);
		}
	}
}
