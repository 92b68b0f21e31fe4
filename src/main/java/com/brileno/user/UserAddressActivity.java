/*
 * Shows the signed-in user's shipping addresses in a pull-to-refresh list loaded from the server
 * with the user id kept in preferences. Tapping a row opens the edit screen, long-pressing asks to
 * confirm a delete, and the add row opens the add screen. A refresh, a successful delete or a
 * child screen returning result 1 clears list, notifies the adapter and reloads. list is shared by
 * the adapter and every loader, so it must be emptied before each load appends to it.
 */
package com.brileno.user;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;
import com.bririvo.widget.RefreshAndReadMoreListView.OnRefreshListener;
import com.brileno.R;
import com.brileno.adapter.OrderAddrAdapter;
import com.brileno.order.OrderAddAddressActivity;
import com.brileno.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAddressActivity extends BaseActivity implements OnClickListener {

	private SharedPreferences preferences;
	private TextView tv_title;
	private ImageView img_back;
	private RefreshAndReadMoreListView lv_addr;
	private OrderAddrAdapter adapter;
	private List<PathMap> list = new ArrayList<PathMap>();
	private LinearLayout lin_order_addaddress;
	/**
	 * Counts address loads; a reply is applied only while its own number still equals this, so
	 * after two quick reloads numbered 1 and 2 the reply tagged 1 is dropped.
	 */
	private int requests;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manageaddress);
		findView();
		getUserList();
	}

	/**
	 * Appends the server's address list to list. Every caller clears list first; a reply to an
	 * older request still pending is dropped, so it can't append a second copy.
	 */
	private void getUserList() {
		// The number is taken before posting so the reply callback can compare it with the latest
		// one.
		final int request = ++requests;
		PathMap map = Common.getMap();
		// With no saved _USER_ID an empty string is sent as baseid.
		map.put("baseid", preferences.getString("_USER_ID", ""));
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this,
				"Product/AddressList", map, new HttpPathMapResp() {

					@Override
					public void success(String success) {
						if (request != requests) {
							return;
						}
						PathMap map = new PathMap(success);
						list.addAll(map.getList("data", PathMap.class));
						for (int i = 0; i < list.size(); i++) {
							// Every row in list gets check and checked reset to 0; since callers
							// clear list first, these are only the rows just received.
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

	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("收货地址");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		lin_order_addaddress = (LinearLayout) findViewById(R.id.lin_order_addaddress);
		lin_order_addaddress.setOnClickListener(this);
		lv_addr = (RefreshAndReadMoreListView) findViewById(R.id.lv_addr);
		adapter = new OrderAddrAdapter(getApplicationContext(), list);
		lv_addr.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		lv_addr.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Clearing and notifying first keeps old rows off screen while the new load runs;
				// onRefreshComplete is called at once, not when the reply arrives.
				list.clear();
				adapter.notifyDataSetChanged();
				getUserList();
				lv_addr.onRefreshComplete();
			}
		});
		lv_addr.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				 Bundle bundle = new Bundle();  
			        // The tapped position is reduced by one, so view position 1 maps to list index
			        // 0.
			        bundle.putString("Id", list.get(position-1).getString("Id"));  
			        // Request code 0 matches the check in onActivityResult, so a result of 1 from
			        // the edit screen reloads the list.
			        startActivityForResult(new Intent(getApplicationContext(),UserUpdateAddressActivity.class).putExtras(bundle), 0);  
				
			}
		});
		lv_addr.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the same one-off mapping from view position to list index as the tap
				// handler.
				initDeleteDialog(position-1);
				// Consumes the press, so the tap handler does not open the edit screen as well.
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
			startActivityForResult(new Intent(getApplicationContext(),
					OrderAddAddressActivity.class), 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with result 1 reloads; a cancel or any other result leaves list as
		// it is.
		if(requestCode==0&&resultCode==1){
			list.clear();
			adapter.notifyDataSetChanged();
			getUserList();
		}
	}
	
	private void initDeleteDialog(final int position) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is set, since showing it installs the
		// default alert layout that would otherwise replace the custom one.
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_delete_useraddress);
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index was captured when the dialog opened, so a reload in between can point
				// it at a different row.
				deleteAddress(position);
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
	
	private void deleteAddress(int position) {
		PathMap map = Common.getMap();
		// The address Id is sent under the key Baseid.
		map.put("Baseid", list.get(position).getString("Id"));
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this,
				"MyAccount/AddressDelete", map, new HttpPathMapResp() {

					@Override
					public void success(String success) {
						try {
							JSONObject json = new JSONObject(success);
							Toast.makeText(UserAddressActivity.this,
									json.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The list is reloaded even when the reply has no readable msg.
						list.clear();
						adapter.notifyDataSetChanged();
						getUserList();
					}

					@Override
					public void fail(String fail) {
						try {
							JSONObject json = new JSONObject(fail);
							Toast.makeText(UserAddressActivity.this,
									json.getString("msg"), Toast.LENGTH_SHORT).show();
						} catch (JSONException e) {
							// A reply that is not JSON or lacks msg falls back to a fixed failure
							// message.
							Toast.makeText(UserAddressActivity.this,"操作失败!", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
						
					}
				});

	}
}
