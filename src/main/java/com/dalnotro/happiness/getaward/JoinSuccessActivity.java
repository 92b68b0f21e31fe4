/*
 * Shows a join-success screen. Its check-result button opens AwardResultActivity, and onBackClick
 * acts like the system back key.
 */
package com.dalnotro.happiness.getaward;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bririvo.activity.BaseActivity;
import com.brileno.R;

public class JoinSuccessActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_success);
		findViews();
	}
	private void findViews(){
		// Each tap starts a new AwardResultActivity, and this screen stays on the back stack
		// beneath it.
		findViewById(R.id.btn_check_result).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),AwardResultActivity.class));
			}
		});
	}
	
	
	/**
	 * 返回按钮方法
	 */
	public void onBackClick(View v) {
		onBackPressed();
	}

}
