/*
 * Wires every row id in ROWS to onClick, where the row's index picks the screen at the same index
 * in SCREENS, so both arrays must keep the same length and order. Clicks with no saved token open
 * login instead. Any screen or login that returns result code 1 makes showUser reread the
 * preferences, which refreshes the header.
 */
package com.brileno.person;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.brileno.R;
import com.brileno.collection.CollectionActivity;
import com.brileno.coupon.CouponActivity;
import com.brileno.groupbuy.OrderGroupbuyActivity;
import com.brileno.integral.IntegralActivity;
import com.brileno.order.OrderCompleteActivity;
import com.brileno.order.OrderEvaluatedActivity;
import com.brileno.order.OrderNopayActivity;
import com.brileno.order.OrderNoreceiptActivity;
import com.brileno.order.OrderPayedActivity;
import com.brileno.user.ReviseUserActivity;
import com.brileno.user.UserAddressActivity;
import com.brileno.user.UserEmailActivity;
import com.brileno.user.UserMessageActivity;
import com.brileno.user.UserPhoneActivity;
import com.brileno.user.UserPwdActivity;
import com.brileno.util.Common;
import com.dalnotro.happiness.personal.LoginActivity;

/**
 * 个人中心: the user's header from the saved preferences, the tabs, the order rows and the
 * account rows. Each row opens its screen, or the login screen when nobody is signed in.
 */
public class PersonActivity extends BaseActivity implements OnClickListener {
	/**
	 * Index i here pairs with index i in SCREENS; for example, lin_person_addr at index 10 opens
	 * UserAddressActivity at index 10.
	 */
	private static final int[] ROWS = { R.id.lin_person_tab_1, R.id.lin_person_tab_2, R.id.lin_person_tab_3,
			R.id.lin_person_unpayorder, R.id.lin_person_payorder, R.id.lin_person_unreceiveorder,
			R.id.lin_person_receiveorder, R.id.lin_person_evaluationorder, R.id.lin_person_grouppayorder,
			R.id.lin_person_user, R.id.lin_person_addr, R.id.lin_person_phone, R.id.lin_person_email,
			R.id.lin_person_loginpwd, R.id.lin_person_message };
	private static final Class<?>[] SCREENS = { CollectionActivity.class, CouponActivity.class,
			IntegralActivity.class, OrderNopayActivity.class, OrderPayedActivity.class,
			OrderNoreceiptActivity.class, OrderCompleteActivity.class, OrderEvaluatedActivity.class,
			OrderGroupbuyActivity.class, ReviseUserActivity.class, UserAddressActivity.class,
			UserPhoneActivity.class, UserEmailActivity.class, UserPwdActivity.class, UserMessageActivity.class };

	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person);
		preferences = Common.getSharedPreferences(getApplicationContext());
		for (int id : ROWS) {
			findViewById(id).setOnClickListener(this);
		}
		// If the package info can't be found, tv_version keeps its layout text.
		try {
			((TextView) findViewById(R.id.tv_version)).setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		showUser();
	}

	/** 显示用户信息 */
	private void showUser() {
		// A saved birthday of the text "null" shows as empty. Otherwise only the part before the
		// first space is kept, so a date followed by a time shows just the date. The default empty
		// string stays empty.
		String birthday = preferences.getString("_USER_BIRTHDAY", "");
		((TextView) findViewById(R.id.tv_person_name)).setText(preferences.getString("_USER_NAME", ""));
		((TextView) findViewById(R.id.tv_person_birthday)).setText(birthday.equals("null") ? "" : birthday.split(" ")[0]);
		((TextView) findViewById(R.id.tv_person_balance)).setText("积分:" + preferences.getInt("_USER_INTEGRAL", 0));
		((TextView) findViewById(R.id.tv_person_username)).setText(preferences.getString("_USER_NAME", ""));
		((TextView) findViewById(R.id.tv_person_email)).setText(preferences.getString("_USER_EMAILL", ""));
	}

	@Override
	public void onClick(View v) {
		// Every row needs a signed-in user: an empty _USER_TOKEN sends any click to login, also
		// with request code 0.
		if (preferences.getString("_USER_TOKEN", "").equals("")) {
			startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), 0);
			return;
		}
		// The loop compares the clicked id with each row; resource ids are distinct, so at most
		// one screen starts.
		for (int i = 0; i < ROWS.length; i++) {
			if (ROWS[i] == v.getId()) {
				startActivityForResult(new Intent(getApplicationContext(), SCREENS[i]), 0);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 refreshes the header; other results, including a plain back press,
		// leave it as it is.
		if (resultCode == 1) {
			showUser();
		}
	}
}
