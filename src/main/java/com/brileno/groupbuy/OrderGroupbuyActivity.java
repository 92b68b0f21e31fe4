/*
 * Fills the unpaid group-buy voucher screen with four identical rows built in code, each holding
 * name, time and pwd, and shows them through OrderGroupAdapter. Only the back icon reacts,
 * returning through onBackPressed.
 */
package com.brileno.groupbuy;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;
import com.brileno.R;
import com.brileno.adapter.OrderGroupAdapter;

import java.util.ArrayList;
import java.util.List;

/** 
 * ClassName: OrderGroupbuyActivity 
 *  
 * Description: 未支付团购券 
 */
public class OrderGroupbuyActivity extends BaseActivity implements OnClickListener {
	private ImageView img_back;
	private TextView tv_title;
	private RefreshAndReadMoreListView lv_order_nopay;
	/**
	 * Rows handed to OrderGroupAdapter; a change here shows only after
	 * adapter.notifyDataSetChanged().
	 */
	private List<PathMap> list=new ArrayList<PathMap>();
	private OrderGroupAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_nopay);
		findView();
	}

	private void findView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("幸福团购卷");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		lv_order_nopay=(RefreshAndReadMoreListView) findViewById(R.id.lv_order_nopay);
		adapter=new OrderGroupAdapter(getApplicationContext(), list);
		lv_order_nopay.setAdapter(adapter);
		// fixed sample entries
		for(int i=0;i<4;i++){
			PathMap map=new PathMap();
			map.put("name", "芒果茫茫");
			map.put("time", "2014-08-08");
			map.put("pwd", "0139 9945 2029");
			list.add(map);
		}
		// Needed because the rows were added after the adapter was set on the list view.
		adapter.notifyDataSetChanged();
		
		lv_order_nopay.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		}
	}

}
