/*
 * Shows a screen with two tabs that share one click handler. findView binds the views and wires
 * the back button and both tab labels to onClick, then highlights the first tab. Each tab tap
 * calls changeTop to swap the highlighted background and shows the matching panel while hiding the
 * other.
 */
package com.brileno.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.brileno.R;

/**
 * 
 * 团购预约
 *
 */
public class OrderConfirmGroupbuyActivity extends BaseActivity implements View.OnClickListener{

	private ImageView img_back;
	
	private TextView tv_title,tv_type_1,tv_type_2;
	
	private LinearLayout lin_type_1,lin_type_2;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_order_groupbuy_confirm);
		findView();
	}

	private void findView(){
		tv_title= (TextView) findViewById(R.id.tv_title);
		tv_title.setText("团购预约");
		
		img_back= (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		
		tv_type_1= (TextView) findViewById(R.id.tv_type_1);
		tv_type_1.setOnClickListener(this);
		
		tv_type_2= (TextView) findViewById(R.id.tv_type_2);
		tv_type_2.setOnClickListener(this);
		
		lin_type_1= (LinearLayout) findViewById(R.id.lin_type_1);
		lin_type_2= (LinearLayout) findViewById(R.id.lin_type_2);
		
		
		// Only the label backgrounds are set here, so which panel is visible at first is left to
		// the layout.
		changeTop(1);
		
	}
	
	/**
	 * Gives the chosen label the checked drawable and the other label the unchecked one. Any type
	 * other than 1 or 2 changes neither.
	 */
	private void changeTop(int type){
		switch (type) {
			case 1:
				tv_type_1.setBackgroundResource(R.drawable.shape_persion_main_checked);
				tv_type_2.setBackgroundResource(R.drawable.shape_persion_main_unchecked);
			break;
			case 2:
				tv_type_2.setBackgroundResource(R.drawable.shape_persion_main_checked);
				tv_type_1.setBackgroundResource(R.drawable.shape_persion_main_unchecked);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
		break;
		case R.id.tv_type_1:
			changeTop(1);
			// GONE rather than INVISIBLE, so the hidden panel takes no room and the visible one
			// moves up into its place.
			lin_type_1.setVisibility(View.VISIBLE);
			lin_type_2.setVisibility(View.GONE);
		break;
		case R.id.tv_type_2:
			changeTop(2);
			lin_type_2.setVisibility(View.VISIBLE);
			lin_type_1.setVisibility(View.GONE);
		break;
		default:
			break;
		}
	}

}
