/*
 * Shows a paged list of vouchers for the signed-in user. onCreate calls findView, which reads the
 * shared preferences and wires the list and its adapter, and then calls getList. getList posts the
 * user id with start and limit to the VoucherList request. The success callback appends the
 * returned "data" rows to the list the adapter was built on, and hides the load-more footer once a
 * page comes back shorter than limit. Pull-to-refresh clears the list and resets start to 0;
 * load-more raises start by one, and a failed request steps it back.
 */
package com.brileno.coupon;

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
import com.brileno.adapter.CouponAdapter;
import com.brileno.util.Common;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView tv_title;
	private ImageView img_back;
	private RefreshAndReadMoreListView lv_integral_coupon;
	private CouponAdapter adapter;
	private SharedPreferences preferences;
	
	/**
	 * The adapter is built on this list and notified after each change, so rows are appended and
	 * cleared in place rather than by assigning a new list.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	/**
	 * Request cursor sent as "start": 0 on the first load and after a refresh, and raised by one
	 * for each load-more.
	 */
	private int start = 0;
	private int limit = 10;
	
	private HttpKit httpKit = HttpKit.create(HttpKit.PLATFORM.OTHER);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		// findView has to run first, because it sets preferences and adapter, which getList and
		// its callback use.
		findView();
		getList();
	}
	
	private void getList(){
		PathMap map = Common.getMap();
		map.put("BaseId", preferences.getString("_USER_ID", ""));
		map.put("start", start);
		map.put("limit", limit);
		
		httpKit.post(this, "VoucherList", map, new HttpPathMapResp() {
			@Override
			public void success(String success) {
				PathMap map = new PathMap(success);
				list.addAll(map.getList("data", PathMap.class));
				adapter.notifyDataSetChanged();
				// A short page means there are no more rows. With limit 10, a reply of 7 rows
				// hides the footer, while a reply of 10 keeps it shown.
				if(map.getList("data", PathMap.class).size() < limit){
					lv_integral_coupon.showFooter(false);
				}else {
					lv_integral_coupon.showFooter(true);
				}
			}
			@Override
			public void fail(String fail) {
				// Undoes the load-more increment so the next load asks for the same start again;
				// at 0 there is nothing to undo.
				if(start != 0){
					start--;
				}
			}
		});
	}
	
	private void findView(){
		preferences  = Common.getSharedPreferences(getApplicationContext());
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("代金劵");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		lv_integral_coupon = (RefreshAndReadMoreListView) findViewById(R.id.lv_coupon);
	
		adapter = new CouponAdapter(getApplicationContext(), list);
		
		lv_integral_coupon.setAdapter(adapter);
		
		lv_integral_coupon.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The list is cleared before start is reset so that old rows do not stay above the
				// reloaded first page.
				list.clear();
				start = 0;
				getList();
				lv_integral_coupon.onRefreshComplete();
			}
		});
		
		lv_integral_coupon.setOnLoadListener(new RefreshAndReadMoreListView.OnLoadListener() {
			
			@Override
			public void onLoad() {
				start++;
				getList();
				lv_integral_coupon.onRefreshComplete();
			}
		});
		
		lv_integral_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener(){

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
		default:
			break;
		}
	}
}
