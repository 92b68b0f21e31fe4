/*
 * Shows a submit-order screen. findViews binds a list adapter to the item list, then getInfor
 * fills that list with ten sample entries and tells the adapter to refresh. The join button opens
 * JoinSuccessActivity.
 */
package com.dalnotro.happiness.getaward;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;
import com.brileno.R;
import com.dalnotro.happiness.adapter.BooklistCommonAdapter;

import java.util.ArrayList;
import java.util.List;

public class SubmitAwardActivity extends BaseActivity {
	private RefreshAndReadMoreListView listview;
	private List<PathMap> item = new ArrayList<PathMap>();
	private BooklistCommonAdapter adapter;
	protected int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_award);
		findViews();
		// getInfor must run after findViews. It calls notifyDataSetChanged on the adapter that
		// findViews creates, and in the opposite order adapter is still null.
		getInfor();
	}

	protected void getInfor() {
		// Each of the ten maps holds only a "title" key with the same text. Calling this again
		// appends ten more entries instead of replacing the existing ones.
		for (int i = 0; i < 10; i++) {
			PathMap map = new PathMap();
			map.put("title", "biaoti");
			item.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	private void findViews() {
		((TextView)findViewById(R.id.ttv_title)).setText("提交订单");
		listview = (RefreshAndReadMoreListView) findViewById(R.id.listview);
		adapter = new BooklistCommonAdapter(this, item);
		listview.setAdapter(adapter);
		findViewById(R.id.btn_join).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),JoinSuccessActivity.class));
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
