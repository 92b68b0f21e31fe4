/*
 * Shows the "my prize draws" list in a pull-to-refresh, load-more list view, backed by an
 * OrderLuckAdapter over the shared item list. onCreate calls findViews first so the adapter exists
 * before getInfor notifies it. A refresh empties item and sets page back to 1 before reloading,
 * while a load-more raises page and appends. getInfor ignores page, so each load adds the same
 * sample rows.
 */
package com.dalnotro.happiness.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;
import com.brileno.R;
import com.brileno.adapter.OrderLuckAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的中奖
 */
public class MyGetAwardAcitivty extends BaseActivity {

	private RefreshAndReadMoreListView listview;
	private OrderLuckAdapter adapter;
	private List<PathMap> item = new ArrayList<PathMap>();
	protected int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		findViews();
		getInfor();
		listview.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				item.clear();
				page = 1;
				getInfor();
				listview.onRefreshComplete();
			}
		});
		listview.setOnLoadListener(new RefreshAndReadMoreListView.OnLoadListener() {
			@Override
			public void onLoad() {
				page++;
				getInfor();
				listview.onLoadComplete();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	protected void getInfor() {
		// Appends ten sample rows titled "biaoti" on every call. After one refresh the list holds
		// ten rows again, because item was cleared first.
		for (int i = 0; i < 10; i++) {
			PathMap map = new PathMap();
			map.put("title", "biaoti");
			item.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	private void findViews() {
		((TextView) findViewById(R.id.ttv_title)).setText("我的抽奖");
		listview = (RefreshAndReadMoreListView) findViewById(R.id.listview);
		adapter = new OrderLuckAdapter(this, item);
		listview.setAdapter(adapter);
	}

	public void onBackClick(View v) {
		onBackPressed();
	}

}
