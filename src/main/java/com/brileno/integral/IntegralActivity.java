/*
 * Shows the user's points total and opens one of three related screens. The total is read from
 * shared preferences under "_USER_INTEGRAL", defaulting to 0. Tapping the three rows opens the
 * record, lottery and exchange screens. The total is read again in onResume. That matters because
 * the lottery screen writes a new total to the same key, and the new value must show when the user
 * comes back here.
 */
package com.brileno.integral;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.brileno.R;
import com.brileno.util.Common;

public class IntegralActivity extends BaseActivity implements View.OnClickListener {
	private SharedPreferences preferences;

	private TextView tv_title;
	private TextView tv_integral_num;// 积分数
	private ImageView img_back;

	private LinearLayout lin_integral_item_1;
	private LinearLayout lin_integral_item_2;
	private LinearLayout lin_integral_item_3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		findView();
	}

	/**
	 * Must run after setContentView, because it looks up views in the inflated layout.
	 */
	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("我的积分");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		lin_integral_item_1 = (LinearLayout) findViewById(R.id.lin_integral_item_1);
		lin_integral_item_1.setOnClickListener(this);
		lin_integral_item_2 = (LinearLayout) findViewById(R.id.lin_integral_item_2);
		lin_integral_item_2.setOnClickListener(this);
		lin_integral_item_3 = (LinearLayout) findViewById(R.id.lin_integral_item_3);
		lin_integral_item_3.setOnClickListener(this);
		tv_integral_num = (TextView) findViewById(R.id.tv_integral_num);
		// Turns the stored int into text by appending an empty string, so a missing key shows "0".
		tv_integral_num.setText(preferences.getInt("_USER_INTEGRAL", 0)
				+ "");
	}

	@Override
	public void onClick(View v) {

		// The back icon and the three rows all share this activity as their listener, so each is
		// told apart by view id.
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.lin_integral_item_1:// 积分记录
			startActivity(new Intent(getApplicationContext(),
					IntegralRecordActivity.class));
			break;
		case R.id.lin_integral_item_2:// 积分抽奖
			startActivity(new Intent(getApplicationContext(),
					IntegralLuckActivity.class));
			break;
		case R.id.lin_integral_item_3:// 积分换抵金券
			startActivity(new Intent(getApplicationContext(),
					IntegralExchangeActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches the preferences again before reading, so a total another screen committed while
		// this one was paused shows up here.
		preferences = Common.getSharedPreferences(getApplicationContext());
		tv_integral_num.setText(preferences.getInt("_USER_INTEGRAL", 0)
				+ "");
	};

	@Override
	public void onBackPressed() {
		// Sets result code 1 before finishing, so a caller that started this screen for a result
		// receives 1.
		setResult(1);
		finish();
	}

}
