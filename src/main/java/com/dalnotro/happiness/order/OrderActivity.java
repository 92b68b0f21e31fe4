/*
 * Builds an order screen for one main cake, with quantity counters, a recommendation list and rows
 * of point and voucher offers, all filled from literal values. onCreate calls findViews first,
 * which binds the shared TextView fields and registers this activity as click and check listener.
 * setText then writes those fields and appends three inflated rows to each of three LinearLayout
 * containers. Each counter keeps its value only as the text of a TextView, which is parsed and
 * rewritten on every tap. Checkboxes call showOrHide to switch a view between VISIBLE and GONE,
 * and submitting opens LoginActivity.
 */
package com.dalnotro.happiness.order;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.brileno.R;
import com.dalnotro.happiness.personal.LoginActivity;

/**
 * 订单
 *
 * */
public class OrderActivity extends BaseActivity implements OnClickListener,OnCheckedChangeListener {
	/**
	 * Assigned in findViews and null before it runs, so any method that writes them must be called
	 * after findViews.
	 */
	private TextView tv_main_pound,tv_name,tv_main_price;
	private TextView tv_main_num;
	private EditText et_cook_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		// findViews must come before setText, because setText writes into fields that findViews
		// assigns.
		findViews();
		setText();
	}

	private void setText() {
		tv_name.setText("榴莲芝士蛋糕");
		tv_main_price.setText("¥20");
		tv_main_pound.setText("5");
		// Each init method appends rows to its container without clearing it first, so running
		// setText a second time would double every list.
		initRecom();
		initPoint();
		initVouchers();
	}
	/**
	 * 优惠券
	 * */
	private void initVouchers() {
		// The loop index is never read, so all three voucher rows come out identical.
		for(int i=0;i<3;i++){
			final View view = View.inflate(this, R.layout.item_order_vouchers, null);
			final CheckBox cb_vouchers = (CheckBox) view.findViewById(R.id.cb_vouchers);
			TextView tv_point_1 = (TextView) view.findViewById(R.id.tv_point_1);
			TextView tv_point_2 = (TextView) view.findViewById(R.id.tv_point_2);
			TextView tv_point_cut = (TextView) view.findViewById(R.id.tv_point_cut);
			// Each row gets its own listener, which captures that row's inflated view, so checking
			// a box toggles only the rl view inside the same row.
			cb_vouchers.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					showOrHide(isChecked, view.findViewById(R.id.rl));
				}
			});
			tv_point_1.setText("总共800积分");
			tv_point_2.setText("可用100积分抵10元");
			tv_point_cut.setText("-10");
			((LinearLayout)findViewById(R.id.linear_vouchers)).addView(view);
		}
	}

	/**
	 * 积分代码
	 * */
	private void initPoint() {
		// Works the same way as initVouchers, but uses the point row layout and the linear_point
		// container.
		for(int i=0;i<3;i++){

			final View view = View.inflate(this, R.layout.item_order_point, null);
			final CheckBox cb_points = (CheckBox) view.findViewById(R.id.cb_points);
			TextView tv_point_1 = (TextView) view.findViewById(R.id.tv_point_1);
			TextView tv_point_2 = (TextView) view.findViewById(R.id.tv_point_2);
			TextView tv_point_cut = (TextView) view.findViewById(R.id.tv_point_cut);
			cb_points.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					showOrHide(isChecked,view.findViewById(R.id.rl));
				}
			});
			tv_point_1.setText("总共800积分");
			tv_point_2.setText("可用100积分抵10元");
			tv_point_cut.setText("-10");
			((LinearLayout)findViewById(R.id.linear_point)).addView(view);
		}
	}
	/**
	 * 推荐蛋糕相关代码
	 * */
	private void initRecom() {
		// Every recommendation row has its own counter and its own buttons, so the quantities of
		// the rows are independent of each other and of the main counter.
		for(int i=0;i<3;i++){
			View view = View.inflate(this, R.layout.item_order_recommend, null);
			ImageView iv_recom = (ImageView) view.findViewById(R.id.iv_recom);
			TextView tv_recom_newprice = (TextView) view.findViewById(R.id.tv_recom_newprice);
			TextView tv_recom_cut = (TextView) view.findViewById(R.id.tv_recom_cut);
			TextView tv_recom_oldprice = (TextView) view.findViewById(R.id.tv_recom_oldprice);
			Button btn_recom_sub = (Button) view.findViewById(R.id.btn_recom_sub);
			// Declared final so the anonymous click listeners below can capture it; this TextView
			// is the only place the row's quantity is stored.
			final TextView tv_recom_num = (TextView) view.findViewById(R.id.tv_recom_num);
			Button btn_recom_add = (Button) view.findViewById(R.id.btn_recom_add);
			Button btn_add_to_list = (Button) view.findViewById(R.id.btn_add_to_list);
			btn_recom_sub.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Integer.parseInt throws NumberFormatException if the text is not an integer,
					// so the row layout must start this view with numeric text.
					int mainNum = Integer.parseInt(tv_recom_num.getText().toString());
					// The count never goes below 1: a tap at 2 gives 1, and a tap at 1 leaves it
					// at 1.
					if (mainNum>1) {
						mainNum--;
						tv_recom_num.setText(mainNum+"");
					}
				}
			});
			btn_recom_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int mainNum = Integer.parseInt(tv_recom_num.getText().toString());
					// There is no upper bound on the count.
					mainNum++;
					tv_recom_num.setText(mainNum+"");
				}
			});
			btn_add_to_list.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});

			tv_recom_newprice.setText("123");
			tv_recom_cut.setText("4.5");
			tv_recom_oldprice.setText("244");
			//增加删除线
			tv_recom_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			((LinearLayout)findViewById(R.id.linear_recom)).addView(view);
		}
	}

	/**
	 * Binds the fields and routes submit, main minus, main plus and the cb_cook checkbox to this
	 * activity's onClick and onCheckedChanged.
	 */
	private void findViews() {
		((TextView)findViewById(R.id.ttv_title)).setText("订单");
		findViewById(R.id.btn_submit).setOnClickListener(this);
		tv_main_pound = (TextView) findViewById(R.id.tv_main_pound);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_main_price = (TextView) findViewById(R.id.tv_main_price);
		findViewById(R.id.btn_main_sub).setOnClickListener(this);
		findViewById(R.id.btn_main_add).setOnClickListener(this);
		tv_main_num = (TextView) findViewById(R.id.tv_main_num);
		et_cook_num = (EditText) findViewById(R.id.et_cook_num);
		((CheckBox)findViewById(R.id.cb_cook)).setOnCheckedChangeListener(this);
	}

	public void onBackClick (View v){
		onBackPressed();
	}
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; any id not listed falls to default and does
		// nothing.
		switch (v.getId()) {
		case R.id.btn_submit:
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			break;
		case R.id.btn_main_sub:
			// mainNum is declared in this case, and all cases of a switch share one scope, so the
			// plus case below reuses the variable but gives it a new value.
			int mainNum = Integer.parseInt(tv_main_num.getText().toString());
			// Same floor of 1 as the recommendation counters: 3 goes to 2, and 1 stays 1.
			if (mainNum>1) {
				mainNum--;
				tv_main_num.setText(mainNum+"");
			}
			break;
		case R.id.btn_main_add:
			mainNum = Integer.parseInt(tv_main_num.getText().toString());
			mainNum++;
			tv_main_num.setText(mainNum+"");
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only cb_cook reaches this method; the checkboxes in the point and voucher rows have
		// their own anonymous listeners.
		switch (buttonView.getId()) {
		case R.id.cb_cook:
			// Checking cb_cook shows the recommendation list; unchecking it sets the list to GONE,
			// so it also gives up its space in the layout.
			showOrHide(isChecked,findViewById(R.id.linear_recom));
			break;
		default:
			break;
		}
	}
	/**
	 * show or gone
	 */
	private void showOrHide(boolean flag,View view) {
		if (flag) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}
}
