/*
 * Shows the orders that MyOrder/MyStatePayNon returns for the user id stored in preferences, in a
 * pull-to-refresh list that can load more rows, with a long press offering to delete an order.
 * getList posts the user id, start and limit, appends the returned data rows to list, and updates
 * the empty view and footer. Refresh clears list and resets start to 0, and load-more raises start
 * by one. The requests counter ties each reply to its call, so only the latest reply touches list
 * or start. A tap opens OrderDetailActivity, and a confirmed delete posts to MyOrder/MyOrderDel
 * and reloads from start 0.
 */
package com.brileno.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpKit.PLATFORM;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;
import com.brileno.R;
import com.brileno.adapter.OrderNopayAdapter;
import com.brileno.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderNopayActivity extends BaseActivity implements OnClickListener {
	private SharedPreferences preferences;
	private TextView tv_title, tv_content;
	private ImageView img_back;
	private HttpKit httpKit = HttpKit.create(PLATFORM.OTHER);
	private RefreshAndReadMoreListView lv_order_nopay;
	private List<PathMap> list = new ArrayList<PathMap>();
	private OrderNopayAdapter adapter;
	private TextView tv_nodata;
	private int check = 1;//判断加选按钮显示
	/**
	 * Sent as the start parameter. Refresh and delete reset it to 0, each load-more adds one, and
	 * a failed load takes that one back.
	 */
	private int start = 0;
	private int limit = 10;
	/** Counts list requests; a reply to any but the latest is dropped. */
	private int requests = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_nopay);
		findView();
		// findView must run first because it sets preferences, adapter and tv_nodata, which
		// getList and its reply use.
		getList();
	}
	private void getList() {
		PathMap map = Common.getMap();
		map.put("baseid", preferences.getString("_USER_ID", ""));
		map.put("start", start);
		map.put("limit", limit);
		// Each call takes the next number. If a refresh starts while a load-more is still waiting
		// (requests 3 then 4), the reply to 3 is ignored, so its rows never land in the
		// just-cleared list.
		final int request = ++requests;
		httpKit.post(this, "MyOrder/MyStatePayNon", map, new HttpPathMapResp() {
			@Override
			public void success(String result) {
				if (request != requests) {
					return;
				}
				PathMap map = new PathMap(result);
				// Rows are appended rather than replacing list, so a load-more adds to what is
				// shown. Refresh and delete clear list before they call getList.
				list.addAll(map.getList("data", PathMap.class));
				adapter.notifyDataSetChanged();
				if(list.size() == 0){
					tv_nodata.setVisibility(View.VISIBLE);
				}else {
					tv_nodata.setVisibility(View.GONE);
				}
				// The footer is shown only when this reply filled the whole limit: 7 rows of 10
				// hide it, and 10 of 10 show it.
				if(map.getList("data", PathMap.class).size() < limit){
					lv_order_nopay.showFooter(false);
				}else {
					lv_order_nopay.showFooter(true);
				}
			}
			
			@Override
			public void fail(String result) {
				if (request != requests) {
					return;
				}
				// Undoes the increment from onLoad, so the next load asks for the same start again
				// (2 goes back to 1). At 0 nothing is lowered.
				if (start != 0) {
					start--;
				}
			}
		});
	}
	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText("待付款订单");
		img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_content = (TextView)findViewById(R.id.tv_content);
		tv_content.setVisibility(View.GONE);
		tv_content.setText("删除");
		tv_content.setOnClickListener(this);
		
		tv_nodata = (TextView)findViewById(R.id.tv_nodata);
		
		lv_order_nopay = (RefreshAndReadMoreListView) findViewById(R.id.lv_order_nopay);
		adapter = new OrderNopayAdapter(getApplicationContext(), list);
		lv_order_nopay.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		lv_order_nopay.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing before the request means the reply's rows become the whole list.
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
				bundle.putInt("type", 1);
				bundle.putString("typename", "付款");
				// The list view's position is one past the matching list index, so position 1
				// reads list.get(0). Type 1 and typename go to the detail screen, with the row's
				// Id sent as BaseId.
				bundle.putString("BaseId",list.get(position - 1).getString("Id"));
				startActivity(new Intent(getApplicationContext(), OrderDetailActivity.class).putExtras(bundle));
			}
		});
		lv_order_nopay.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				initDeleteDialog(position - 1);
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}
	private void initDeleteDialog(final int position) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();  
		// show() comes before setContentView on the window, because AlertDialog builds its own
		// layout when first shown and would replace a custom view set earlier.
		dialog.show();  
		dialog.setCanceledOnTouchOutside(true); 
        Window window = dialog.getWindow();  
        window.setContentView(R.layout.dialog_delete_order);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
        Button btn_ok = (Button) window.findViewById(R.id.btn_ok); 
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);  
        btn_ok.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {  
            	// position was already shifted by one in the long-click handler, so it indexes
            	// list directly.
            	deleteOrder(position);
                dialog.dismiss();  
            }  
        });  
        btn_cancel.setOnClickListener(new OnClickListener() {  
            @Override  
            public void onClick(View v) {  
                dialog.dismiss();  
            }  
        });
	}
	private void deleteOrder(int position) {
		PathMap params = Common.getMap();
		// Only the row's Id is sent, under the key Baseid.
		params.put("Baseid", list.get(position).getString("Id"));
		HttpKit.create(PLATFORM.OTHER).post(OrderNopayActivity.this, "MyOrder/MyOrderDel", params, new HttpPathMapResp() {
			
			@Override
			public void success(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					Toast.makeText(OrderNopayActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// After a successful reply the whole list is cleared and fetched again from start
				// 0, so the deleted row drops out and loading restarts.
				list.clear();adapter.notifyDataSetChanged();
				start = 0;
				getList();
			}

			@Override
			public void fail(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					Toast.makeText(OrderNopayActivity.this, obj.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					// Reached when the fail result is not JSON or has no msg field, so a generic
					// failure toast is shown instead.
					Toast.makeText(OrderNopayActivity.this, "操作失败!", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			this.onBackPressed();
			break;
		case R.id.tv_content:
			// Flips check between 1 and 2, writes the new value into every row already loaded
			// under "check", then redraws. Rows added by later loads are not touched here.
			if (check == 1) {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).put("check", 2);
				}
				adapter.notifyDataSetChanged();
				check = 2;
			} else {
				for (int i = 0; i < list.size(); i++) {
					list.get(i).put("check", 1);
				}
				adapter.notifyDataSetChanged();
				check = 1;
			}
			break;
		default:
			break;
		}
	}
}
