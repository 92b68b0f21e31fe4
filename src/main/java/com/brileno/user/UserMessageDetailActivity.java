/*
 * Shows one message's title, time and body taken from the intent extras and, on opening, posts its
 * id to the read-update endpoint, ignoring the reply. findView must run before upDateMessage
 * because it is what reads the extras into bundle.
 */
package com.brileno.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.util.Common;

public class UserMessageDetailActivity extends BaseActivity implements
		OnClickListener {
	private SharedPreferences preferences;
	private TextView tv_title;
	private ImageView img_back;
	private TextView tv_message_title;
	private TextView tv_message_time;
	private TextView tv_message_body;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		findView();
		// The read update is sent every time the screen opens, with no check of the reply.
		upDateMessage();
	}

	private void upDateMessage() {
		PathMap map = Common.getMap();
		// The message's id extra is sent under the key baseid.
		map.put("baseid", bundle.getString("id"));
		HttpKit.create(HttpKit.PLATFORM.OTHER).post("MyAccount/MyNewsUpdateRead",map, new HttpPathMapResp() {

			@Override
			public void success(String success) {

			}

			@Override
			public void fail(String fail) {

			}
		});
	}

	private void findView() {
		// Every shown value and the id for the update come from these extras; the list screen
		// always puts id, title, time and body.
		bundle = getIntent().getExtras();
		preferences = Common.getSharedPreferences(getApplicationContext());
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的消息");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_message_title = (TextView) findViewById(R.id.tv_message_title);
		tv_message_time = (TextView) findViewById(R.id.tv_message_time);
		tv_message_body = (TextView) findViewById(R.id.tv_message_body);
		tv_message_title.setText(bundle.getString("title"));
		tv_message_time.setText(bundle.getString("time"));
		tv_message_body.setText(bundle.getString("body"));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
