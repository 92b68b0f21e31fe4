/*
 * Lists the orders that MyOrder/MyStateOrderNon returns for the user id stored in preferences, in
 * a pull-to-refresh list that can load more rows. getList posts the user id with start and limit,
 * then appends the reply's data rows to list. Refresh clears list and resets start to 0; load-more
 * raises start by one, and a failed load lowers it again. Tapping a row opens OrderDetailActivity
 * with type 3, a typename and the row's Id.
 */
package com.brileno.order;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpKit.PLATFORM;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;
import com.brileno.R;
import com.brileno.adapter.OrderNoreceiptAdapter;
import com.brileno.util.Common;

import java.util.ArrayList;
import java.util.List;

public class OrderNoreceiptActivity extends BaseActivity implements OnClickListener {
	private SharedPreferences preferences;
	private TextView tv_title;
	private ImageView img_back;
	private HttpKit httpKit = HttpKit.create(PLATFORM.OTHER);
	private RefreshAndReadMoreListView lv_order_nopay;
	private List<PathMap> list = new ArrayList<PathMap>();
	private OrderNoreceiptAdapter adapter;
	private TextView tv_nodata;
	/**
	 * Sent as start. It is 0 after a refresh and goes up by one for each load-more.
	 */
	private int start = 0;
	private int limit = 10;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_nopay);
		findView();
		// findView runs first because it sets preferences, adapter and tv_nodata, which getList
		// and its reply need.
		getList();
	}
	private void getList() {
		PathMap map = Common.getMap();
		map.put("baseid", preferences.getString("_USER_ID", ""));
		map.put("start", start);
		map.put("limit", limit);
		httpKit.post(this, "MyOrder/MyStateOrderNon", map, new HttpPathMapResp() {
			@Override
			public void success(String result) {
				PathMap map = new PathMap(result);
				// Appended, so load-more rows follow the ones already shown. Refresh empties list
				// before calling.
				list.addAll(map.getList("data", PathMap.class));
				adapter.notifyDataSetChanged();
				if(list.size() == 0){
					tv_nodata.setVisibility(View.VISIBLE);
				}else {
					tv_nodata.setVisibility(View.GONE);
				}
				// The footer is shown only if this reply held a full limit of rows; 4 rows of 10
				// hide it.
				if(map.getList("data", PathMap.class).size() < limit){
					lv_order_nopay.showFooter(false);
				}else {
					lv_order_nopay.showFooter(true);
				}
			}
			
			@Override
			public void fail(String result) {
				// Takes back onLoad's increment, so a retry asks for the same start again. A start
				// of 0 is left as it is.
				if (start != 0) {
					start--;
				}
			}
		});
	}
	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("待收货订单");
		img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_nodata = (TextView)findViewById(R.id.tv_nodata);
		lv_order_nopay = (RefreshAndReadMoreListView) findViewById(R.id.lv_order_nopay);
		adapter = new OrderNoreceiptAdapter(getApplicationContext(), list);
		lv_order_nopay.setAdapter(adapter);
		lv_order_nopay.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Emptying list first makes the fresh reply the whole content instead of adding to
				// the old rows.
				list.clear();
				adapter.notifyDataSetChanged();
				start = 0;
				getList();
				lv_order_nopay.onRefreshComplete();
			}
		});

		lv_order_nopay.setOnLoadListener(new RefreshAndReadMoreListView.OnLoadListener() {
			@Override
			public void onLoad() {
				start ++;
				getList();
				lv_order_nopay.onLoadComplete();
			}
		});
		
		lv_order_nopay.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 3);
				bundle.putString("typename", "待收货");
				// Adapter positions run one ahead of list indexes, so position 1 reads
				// list.get(0).
				bundle.putString("BaseId",list.get(position - 1).getString("Id"));
				startActivity(new Intent(getApplicationContext(), OrderDetailActivity.class).putExtras(bundle));
			}
		});
	}

	@Override 
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			this.onBackPressed();
			break;
		default:
			break;
		}
	}
}
