/*
 * Shows a paged list of the user's already-evaluated orders, fetched from "MyOrder/MyCommentYes",
 * with pull-to-refresh, load-more and a tap that opens the order detail screen. onCreate must run
 * findView before getList, because getList reads preferences and its reply writes to the adapter,
 * tv_nodata and the list view. The shared list backs the adapter and gathers every page received.
 * The start field moves with refresh, load and failure. The requests counter lets only the newest
 * reply change the screen.
 */
package com.brileno.order;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;
import com.brileno.R;
import com.brileno.adapter.OrderEvaluatedAdapter;
import com.brileno.util.Common;

import java.util.ArrayList;
import java.util.List;

public class OrderEvaluatedActivity extends BaseActivity implements
		View.OnClickListener {

	private SharedPreferences preferences;
	private TextView tv_title, tv_nodata;
	private ImageView img_back;
	private RefreshAndReadMoreListView lv_order_nopay;
	/**
	 * Backing data of the adapter; replies append to it and only a refresh clears it.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	private OrderEvaluatedAdapter adapter;
	/**
	 * Position sent as "start": onLoad adds one, onRefresh resets it to 0, and a failed request
	 * takes one back unless it is already 0.
	 */
	private int start = 0;
	private int limit = 10;
	/** Counts list requests; a reply to any but the latest is dropped. */
	private int requests = 0;
	private HttpKit httpKit = HttpKit.create(HttpKit.PLATFORM.OTHER);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_nopay);

		findView();
		// Needs the preferences and adapter that findView has just set up.
		getList();
	}

	private void getList() {
		PathMap map = Common.getMap();
		map.put("baseid", preferences.getString("_USER_ID", ""));
		map.put("start", start);
		map.put("limit", limit);
		// Each callback keeps its own number. If load sends request 2 and a refresh then sends
		// request 3, reply 2 sees requests == 3 and returns, so an old page is not appended after
		// the clear.
		final int request = ++requests;
		httpKit.post(this, "MyOrder/MyCommentYes", map, new HttpPathMapResp() {
			@Override
			public void success(String success) {
				if (request != requests) {
					return;
				}
				PathMap map = new PathMap(success);
				// Appends rather than replaces, so earlier pages stay in the list.
				list.addAll(map.getList("data", PathMap.class));
				adapter.notifyDataSetChanged();
				if (list.size() == 0) {
					tv_nodata.setVisibility(View.VISIBLE);
				} else {
					tv_nodata.setVisibility(View.GONE);
				}

				// The footer stays only when a full page came back; with limit 10, a reply of 7
				// rows hides it.
				if (map.getList("data", PathMap.class).size() < limit) {
					lv_order_nopay.showFooter(false);
				} else {
					lv_order_nopay.showFooter(true);
				}
			}

			@Override
			public void fail(String fail) {
				if (request != requests) {
					return;
				}
				// Undoes the step taken by onLoad so that the next load asks for the same position
				// again.
				if (start != 0) {
					start--;
				}
			}
		});
	}

	private void findView() {

		preferences = Common.getSharedPreferences(getApplicationContext());
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("已评价订单");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		lv_order_nopay = (RefreshAndReadMoreListView) findViewById(R.id.lv_order_nopay);

		adapter = new OrderEvaluatedAdapter(getApplicationContext(), list);
		lv_order_nopay.setAdapter(adapter);
		lv_order_nopay
				.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						list.clear();
						adapter.notifyDataSetChanged();
						start = 0;
						getList();
						// Ends the refresh indicator at once, before the reply arrives.
						lv_order_nopay.onRefreshComplete();
					}
				});

		lv_order_nopay
				.setOnLoadListener(new RefreshAndReadMoreListView.OnLoadListener() {

					@Override
					public void onLoad() {
						start++;
						getList();

						lv_order_nopay.onLoadComplete();
					}
				});

		lv_order_nopay.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {

						Bundle bundle=new Bundle();
						bundle.putInt("type",3);
						bundle.putString("typename","已评价");
						// The list view's positions are one ahead of list indexes, so a tap at
						// position 1 reads list.get(0).
						bundle.putString("BaseId",list.get(position-1).getString("Id"));
						startActivity(new Intent(getApplicationContext(),OrderDetailActivity.class).putExtras(bundle));
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:

			onBackPressed();

			break;

		default:
			break;
		}
	}
}
