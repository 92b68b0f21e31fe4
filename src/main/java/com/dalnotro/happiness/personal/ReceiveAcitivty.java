/*
 * Lists orders awaiting delivery in a pull-to-refresh, load-more list backed by the inner
 * MyAdapter. MyAdapter reads the activity's item list directly, so the number of rows shown
 * follows item.size(). getInfor appends ten sample order rows and notifies the adapter, so
 * findViews must create the adapter first. A refresh clears item and resets page to 1, and a
 * load-more increments page, though getInfor does not read it. Each row is inflated from
 * item_unpay without any of its stored fields being bound.
 */
package com.dalnotro.happiness.personal;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;
import com.brileno.R;

import java.util.ArrayList;
import java.util.List;

public class ReceiveAcitivty extends BaseActivity {
	private RefreshAndReadMoreListView listview;
	private MyAdapter adapter;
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
		// Each row stores title, number and price as strings and edit as false, ten rows per call.
		for (int i = 0; i < 10; i++) {
			PathMap map = new PathMap();
			map.put("title", "2磅方形蛋糕4选1");
			map.put("number", "201408191449");
			map.put("price", "556元");
			map.put("edit", false);
			item.add(map);
		}
		adapter.notifyDataSetChanged();
	}

	private void findViews() {
		((TextView) findViewById(R.id.ttv_title)).setText("待收货订单");
		listview = (RefreshAndReadMoreListView) findViewById(R.id.listview);
		adapter = new MyAdapter(this);
		listview.setAdapter(adapter);
	}

	public void onBackClick(View v) {
		onBackPressed();
	}

	/**
	 * Sets "edit" on every current row. It does not refresh the list itself.
	 */
	protected void changeStatus(boolean edit) {
		for (int i = 0; i < item.size(); i++) {
			item.get(i).put("edit", edit);
		}

	}

	public class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return item.size();
		}

		/**
		 * Returns the position itself rather than the row's PathMap, so code that needs the row
		 * data must index item.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given, otherwise inflates item_unpay with no parent.
			// No row fields are set, so every row shows the layout's own contents.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_unpay, null);
			}

			return convertView;
		}
	}
}
