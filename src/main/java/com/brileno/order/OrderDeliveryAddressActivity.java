/*
 * Lists the user's saved delivery addresses, fetched from the server with the stored user id.
 * Tapping an entry returns its fields to the caller. A long press offers deletion, and the add
 * button opens the add-address screen. The single list is shared by the adapter and every network
 * callback. Each reload clears it, notifies the adapter and then calls getUserList, which only
 * appends. findView must run before any request because it sets preferences and the adapter that
 * the callbacks use.
 */
package com.brileno.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;
import com.brileno.R;
import com.brileno.adapter.OrderAddrAdapter;
import com.brileno.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDeliveryAddressActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView img_back;
	
	private TextView tv_title;
	
	private LinearLayout lin_order_addaddress;
	
	private RefreshAndReadMoreListView lv_addr;
	
	/**
	 * Changed only in place (cleared, then refilled), so the adapter built over it in findView
	 * keeps seeing current data.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	
	private OrderAddrAdapter adapter;
	
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_manageaddress);
		
		findView();
		
		// Must come after findView, which assigns the preferences and adapter that this request
		// and its callback read.
		getUserList();
	}
	
	/**
	 * Posts the saved "_USER_ID" as "baseid", or an empty string if none is stored, and appends
	 * the response's "data" entries to list. It never clears list itself, so callers clear first,
	 * or the entries appear twice.
	 */
	private void getUserList(){
		PathMap map = Common.getMap();
		map.put("baseid", preferences.getString("_USER_ID", ""));
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this,
				"Product/AddressList", map, new HttpPathMapResp() {
					@Override
					public void success(String success) {
						PathMap map = new PathMap(success);

						list.addAll(map.getList("data", PathMap.class));
						
						// Sets both "check" and "checked" to 0 on every entry in list, not only on
						// the ones just added.
						for (int i = 0; i < list.size(); i++) {
							list.get(i).put("check", 0);
							list.get(i).put("checked", 0);
						}
						
						adapter.notifyDataSetChanged();
					}
					
					@Override
					public void fail(String fail) {
						
					}
				});
	}
	
	private void findView(){
		// Assigned before anything else because getUserList reads it right after findView returns.
		preferences = Common.getSharedPreferences(getApplicationContext());
		tv_title= (TextView) findViewById(R.id.tv_title);
		tv_title.setText("收货地址");
		
		img_back= (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		
		lin_order_addaddress= (LinearLayout) findViewById(R.id.lin_order_addaddress);
		lin_order_addaddress.setOnClickListener(this);
		
		
		lv_addr= (RefreshAndReadMoreListView) findViewById(R.id.lv_addr);
		adapter = new OrderAddrAdapter(getApplicationContext(), list);
		lv_addr.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		//下啦刷新
		lv_addr.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Cleared first because getUserList appends. Without this, each pull-to-refresh
				// would duplicate every address.
				list.clear();
				adapter.notifyDataSetChanged();
				getUserList();
				lv_addr.onRefreshComplete();
			}
		});
		//item点击事件
		lv_addr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent= new Intent();
				Bundle bundle = new Bundle();
				// List positions are one ahead of list indexes, so tapping position 1 reads
				// list.get(0).
				bundle.putString("username", list.get(position-1).getString("Consignee"));
				bundle.putString("userphone",list.get(position-1).getString("Phone"));
				bundle.putString("useraddress",list.get(position-1).getString("DetailAddress"));
				bundle.putString("userbuilding",list.get(position-1).getString("BuildingSign"));
				bundle.putString("UserAreaId", list.get(position-1).getString("AreaId"));
				bundle.putString("AreaName", list.get(position-1).getString("AreaName"));
				bundle.putString("CityId", list.get(position-1).getString("CityId"));
				bundle.putString("CityName", list.get(position-1).getString("CityName"));
				bundle.putString("ProvinceName", list.get(position-1).getString("ProvinceName"));
				// Result code 2 carries the chosen address under these bundle keys; the calling
				// screen reads them back by the same names.
				setResult(2,intent.putExtras(bundle));
				finish();
			}
		});
		//长按
		lv_addr.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Uses the same one-position shift as the tap handler, so the dialog deletes the
				// pressed entry.
				initDeleteDialog(position-1);
				
				
				// The long press is consumed, so releasing the finger does not also pick the address.
				return true;
			}
			
			
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
		break;
		case R.id.lin_order_addaddress:
			// Request code 0 is what onActivityResult checks before it reloads.
			startActivityForResult(new Intent(getApplicationContext(),
					OrderAddAddressActivity.class), 0);
		break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result of 1 from the add screen triggers a reload; any other result, such as
		// backing out, leaves the list as it is.
		if(requestCode==0&&resultCode==1){
			list.clear();
			adapter.notifyDataSetChanged();
			getUserList();
		}
	}
	
	private void initDeleteDialog(final int position) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The custom layout is set on the window after show(), because the dialog builds its own
		// content when it is first shown and would replace views set earlier.
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
		final Window window = dialog.getWindow();
		
		window.setContentView(R.layout.dialog_delete_useraddress);
		// Widens the dialog to the full screen width; its height follows the content.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index was fixed when the long press happened and is passed straight to
				// deleteAddress.
				deleteAddress(position);
				dialog.dismiss();
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Sends the entry's "Id" under the key "Baseid". On success the server's "msg" is toasted and
	 * the list is reloaded even if that reply cannot be parsed.
	 */
	private void deleteAddress(int position){
		PathMap map = Common.getMap();
		map.put("Baseid", list.get(position).getString("Id"));
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this,
				"MyAccount/AddressDelete", map, new HttpPathMapResp() {
					@Override
					public void success(String success) {
						try {
							JSONObject json = new JSONObject(success);
							Toast.makeText(OrderDeliveryAddressActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						list.clear();
						adapter.notifyDataSetChanged();
						getUserList();
					}

					@Override
					public void fail(String fail) {
						try {
							JSONObject json = new JSONObject(fail);
							Toast.makeText(OrderDeliveryAddressActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							// A reply that is not JSON with a "msg" field falls back to a fixed
							// failure message. The list is not reloaded on failure.
							Toast.makeText(OrderDeliveryAddressActivity.this, "操作失败!", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				});
	}

}
