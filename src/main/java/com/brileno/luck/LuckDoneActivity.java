/*
 * Shows the result of one lottery entry: onCreate inflates the layout, findView binds the views
 * and reads the shared preferences, and only then getLuckDetail posts the stored user id and the
 * "MId" intent extra to the detail endpoint. The reply's data object fills two text views, and a
 * malformed or failed reply leaves them as laid out. Back and close return without a result, while
 * the see button reports result code 1 to the caller before finishing.
 */
package com.brileno.luck;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckDoneActivity extends BaseActivity implements View.OnClickListener {

	private SharedPreferences preferences;// 系统配置

	private ImageView img_back;
	private TextView tv_title;
	private ImageView img_search;
	private TextView tv_luck_code, tv_luck_phone, tv_luck_status;
	private TextView tv_luck_code1, tv_luck_name1, tv_luck_phone1;
	private Button btn_close, btn_see;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luck_done);
		// findView must run first because getLuckDetail reads preferences and writes into the text
		// views that findView assigns.
		findView();
		getLuckDetail();
	}

	private void getLuckDetail() {
		PathMap pathMap = new PathMap();
		// With no logged-in user this sends an empty string as UId.
		pathMap.put("UId", preferences.getString("_USER_ID", ""));
		pathMap.put("MId", getIntent().getStringExtra("MId"));

		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "ProductLotteryDetail",
				pathMap, new HttpPathMapResp() {
					@Override
					public void success(String content) {
						// A JSON error only prints a stack trace, so a missing "data", "Code" or
						// "OpenNumber" leaves the views unchanged.
						try {
							JSONObject json = new JSONObject(content)
									.getJSONObject("data");
							tv_luck_code.setText(json.getString("Code"));
							tv_luck_code1.setText(json
									.getString("OpenNumber"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(String content) {
					}
				});
	}

	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("抽奖结果");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		img_search = (ImageView) findViewById(R.id.img_search);

		img_search.setVisibility(View.VISIBLE);

		tv_luck_code = (TextView) findViewById(R.id.tv_luck_code);
		tv_luck_phone = (TextView) findViewById(R.id.tv_luck_phone);
		tv_luck_status = (TextView) findViewById(R.id.tv_luck_status);
		tv_luck_code1 = (TextView) findViewById(R.id.tv_luck_code1);
		tv_luck_name1 = (TextView) findViewById(R.id.tv_luck_name1);
		tv_luck_phone1 = (TextView) findViewById(R.id.tv_luck_phone1);
		btn_close = (Button) findViewById(R.id.btn_close);
		btn_close.setOnClickListener(this);
		btn_see = (Button) findViewById(R.id.btn_see);
		btn_see.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.btn_close:
			onBackPressed();
			break;
		case R.id.btn_see:
			// Result code 1 lets the starting activity tell the see button apart from back or
			// close, which set no result.
			setResult(1);
			finish();
			break;
		default:
			break;
		}
	}

}
