/*
 * Shows the delivery address screen. findViews sets the title and binds the container, and init
 * then appends four rows, each filled with literal text plus its loop index. findViews must run
 * first, because init adds its rows to the linear field.
 */
package com.dalnotro.happiness.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.brileno.R;

/**
 * 地址管理
 * */
public class AddressManageActivity extends BaseActivity {
	private LinearLayout linear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_manage);
		findViews();
		init();
	}
	private void init() {
		// Every row's text ends with its index, so i = 2 gives the name 名字2, and the phone and
		// address end in 2 as well.
		for(int i=0;i<4;i++){
			View view = View.inflate(this, R.layout.item_address_manage, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_tele = (TextView) view.findViewById(R.id.tv_tele);
			TextView tv_address = (TextView) view.findViewById(R.id.tv_address);
			tv_name.setText("名字"+i);
			tv_tele.setText("122232131432"+i);
			tv_address.setText("第栀子花吱吱吱吱吱as大大"+i);
			linear.addView(view);
		}
	}
	private void findViews() {
		((TextView) findViewById(R.id.ttv_title)).setText("收货地址");
		linear = (LinearLayout) findViewById(R.id.linear);
	}
	/**
	 * Public, returns void and takes one View, the form Android requires for a click handler named
	 * in a layout's android:onClick attribute.
	 */
	public void onBackClick (View v){
		onBackPressed();
	}
}
