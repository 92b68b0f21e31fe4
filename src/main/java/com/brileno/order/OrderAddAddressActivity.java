/*
 * Collects a delivery address and submits it to the server. Province, city and district come from
 * three popup lists, each filled by a "RegionList" request keyed on the parent region's id and
 * held in list_1, list_2 and list_3. ProvinceId, CityId and AreaId hold the current choices, with
 * an empty string meaning none; picking a parent resets every choice below it. The submit button
 * checks the three ids and four text fields in a fixed order. It then posts everything to
 * "MyAccount/AddressAdd" and, on a successful reply, finishes the screen with result code 1.
 */
package com.brileno.order;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAddAddressActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView img_back;
	private TextView tv_title;
	private TextView tv_user_province;
	private TextView tv_user_city;
	private TextView tv_user_area;
	private EditText edit_user_name;
	private EditText edit_user_phone;
	private EditText edit_user_address;
	private EditText edit_user_building;
	private CheckBox cbox_order_default;
	private Button btn_go;

	// PopupWindow
	private PopupWindow popupWindow_1, popupWindow_2, popupWindow_3;
	private ListView lv_goods_1, lv_goods_2, lv_goods_3;
	private SimpleAdapter adapter1, adapter2, adapter3;

	private SharedPreferences preferences;
	// list 省 市 区
	private List<PathMap> list_1 = new ArrayList<PathMap>();
	/**
	 * Each list is the live data of its SimpleAdapter, so it is cleared and refilled in place.
	 * Assigning a new list would detach it from its ListView.
	 */
	private List<PathMap> list_2 = new ArrayList<PathMap>();
	private List<PathMap> list_3 = new ArrayList<PathMap>();

	/**
	 * The province and city ids start already set, so the district list can be opened without
	 * picking either. AreaId starts empty, so submitting still requires a district.
	 */
	private String ProvinceId = "19";
	private String CityId = "233";
	private String AreaId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_addaddress);
		findView();
		// Runs after findView because the item listeners write to the text views found there. Both
		// finish inside onCreate, before any click reaches onClick, which uses the adapters
		// created here.
		initPopupWindow();
	}

	private void initPopupWindow() {
		// 省
		View popupWindow_view_1 = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_address, null);
		lv_goods_1 = (ListView) popupWindow_view_1
				.findViewById(R.id.lv_address);
		adapter1 = new SimpleAdapter(this, list_1, R.layout.item_address,
				new String[] { "name" }, new int[] { R.id.tv });
		lv_goods_1.setAdapter(adapter1);
		popupWindow_1 = new PopupWindow(popupWindow_view_1,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable together with setOutsideTouchable lets a touch outside the popup
		// dismiss it, and setFocusable lets the popup take focus.
		popupWindow_1.setBackgroundDrawable(new BitmapDrawable());
		popupWindow_1.setOutsideTouchable(true);
		popupWindow_1.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow_1.update();
		popupWindow_1.setTouchable(true);
		popupWindow_1.setFocusable(true);
		lv_goods_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 选中省份
				ProvinceId = list_1.get(position).getString("regionid");
				tv_user_province.setText(list_1.get(position).getString("name"));
				// 清空市和区
				CityId = "";
				AreaId = "";
				list_2.clear();
				adapter2.notifyDataSetChanged();
				list_3.clear();
				adapter3.notifyDataSetChanged();
				tv_user_city.setText("请选择市");
				tv_user_area.setText("请选择区");
				popupWindow_1.dismiss();
			}
		});

		// 市
		View popupWindow_view_2 = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_address, null);
		lv_goods_2 = (ListView) popupWindow_view_2
				.findViewById(R.id.lv_address);
		adapter2 = new SimpleAdapter(this, list_2, R.layout.item_address,
				new String[] { "name" }, new int[] { R.id.tv });
		lv_goods_2.setAdapter(adapter2);
		popupWindow_2 = new PopupWindow(popupWindow_view_2,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow_2.setBackgroundDrawable(new BitmapDrawable());
		popupWindow_2.setOutsideTouchable(true);
		popupWindow_2.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow_2.update();
		popupWindow_2.setTouchable(true);
		popupWindow_2.setFocusable(true);
		lv_goods_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 只允许选择支持的城市
				if (list_2.get(position).getString("regionid").equals("233")
						|| list_2.get(position).getString("regionid")
								.equals("241")) {
					CityId = list_2.get(position).getString("regionid");
					tv_user_city.setText(list_2.get(position).getString("name"));
					// 清空区县
					AreaId = "";
					list_3.clear();
					adapter3.notifyDataSetChanged();
					tv_user_area.setText("请选择区");
					popupWindow_2.dismiss();
				} else {
					Toast.makeText(OrderAddAddressActivity.this,
							"目前只支持深圳市和惠州市！", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 区
		View popupWindow_view_3 = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_address, null);
		lv_goods_3 = (ListView) popupWindow_view_3
				.findViewById(R.id.lv_address);
		adapter3 = new SimpleAdapter(this, list_3, R.layout.item_address,
				new String[] { "name" }, new int[] { R.id.tv });
		lv_goods_3.setAdapter(adapter3);
		popupWindow_3 = new PopupWindow(popupWindow_view_3,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow_3.setBackgroundDrawable(new BitmapDrawable());
		popupWindow_3.setOutsideTouchable(true);
		popupWindow_3.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow_3.update();
		popupWindow_3.setTouchable(true);
		popupWindow_3.setFocusable(true);
		lv_goods_3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 选中区县
				AreaId = list_3.get(position).getString("regionid");
				tv_user_area.setText(list_3.get(position).getString("name"));
				adapter3.notifyDataSetChanged();
				popupWindow_3.dismiss();
			}
		});
	}

	private void findView() {
		// Read later by addAddress for the stored user id.
		preferences = Common.getSharedPreferences(getApplicationContext());

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("收货地址");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		tv_user_province = (TextView) findViewById(R.id.tv_user_province);
		tv_user_city = (TextView) findViewById(R.id.tv_user_city);
		tv_user_city.setOnClickListener(this);
		tv_user_area = (TextView) findViewById(R.id.tv_user_area);
		tv_user_area.setOnClickListener(this);
		edit_user_name = (EditText) findViewById(R.id.edit_user_name);
		edit_user_phone = (EditText) findViewById(R.id.edit_user_phone);
		edit_user_address = (EditText) findViewById(R.id.edit_user_address);
		edit_user_building = (EditText) findViewById(R.id.edit_user_building);
		cbox_order_default = (CheckBox) findViewById(R.id.cbox_order_default);

		btn_go = (Button) findViewById(R.id.btn_go);
		btn_go.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.tv_user_province:
			// 清空
			list_1.clear();
			adapter1.notifyDataSetChanged();
			getList1();
			break;
		case R.id.tv_user_city:
			// 先判断省份ID
			if (!ProvinceId.equals("")) {
				// 清空
				list_2.clear();
				adapter2.notifyDataSetChanged();
				getList2();
			} else {
				Toast.makeText(OrderAddAddressActivity.this, "请先选择省份!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_user_area:
			// 先判断省份ID和城市ID
			if (!ProvinceId.equals("") && !CityId.equals("")) {
				// 清空
				list_3.clear();
				adapter3.notifyDataSetChanged();
				getList3();
			} else {
				Toast.makeText(OrderAddAddressActivity.this, "请先选择省份或市区!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_go:
			// 开始判断
			if (!ProvinceId.equals("") && !CityId.equals("")
					&& !AreaId.equals("")) {
				if (!edit_user_name.getText().toString().equals("")) {
					if (!edit_user_phone.getText().toString().equals("")) {
						if (!edit_user_address.getText().toString().equals("")) {
							if (!edit_user_building.getText().toString()
									.equals("")) {
								addAddress();
							} else {
								Toast.makeText(OrderAddAddressActivity.this,
										"请填写收货人地址附近标志性建筑！", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(OrderAddAddressActivity.this,
									"请填写收货人地址！", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(OrderAddAddressActivity.this, "请填写收货人电话！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(OrderAddAddressActivity.this, "请填写收货人姓名！",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(OrderAddAddressActivity.this, "请选择省市区！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 查询省列表
	 */
	private void getList1() {
		// baseid 0 requests the top-level regions.
		PathMap p = Common.getMap();
		p.put("baseid", 0);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "RegionList", p,
				new HttpPathMapResp() {
					@Override
					public void success(String success) {
						// Each PathMap in the reply's "data" array needs a "name" for the adapter
						// and a "regionid" for the item listener. The popup opens only once the
						// reply arrives, so a failed request shows nothing because fail is empty.
						PathMap result = new PathMap(success);
						list_1.addAll(result.getList("data", PathMap.class));
						popupWindow_1.showAsDropDown(tv_user_province);
					}

					@Override
					public void fail(String fail) {
					}
				});
	}

	private void getList2() {
		PathMap p = Common.getMap();
		// Cities are requested with the chosen province as their parent.
		p.put("baseid", ProvinceId);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "RegionList", p,
				new HttpPathMapResp() {
					@Override
					public void success(String success) {
						PathMap result = new PathMap(success);
						list_2.addAll(result.getList("data", PathMap.class));
						popupWindow_2.showAsDropDown(tv_user_city);
					}

					@Override
					public void fail(String fail) {
					}
				});
	}

	private void getList3() {
		PathMap p = Common.getMap();
		// Districts are requested with the chosen city as their parent.
		p.put("baseid", CityId);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "RegionList", p,
				new HttpPathMapResp() {
					@Override
					public void success(String success) {
						PathMap result = new PathMap(success);
						list_3.addAll(result.getList("data", PathMap.class));
						popupWindow_3.showAsDropDown(tv_user_area);
					}

					@Override
					public void fail(String fail) {
					}
				});
	}

	private void addAddress() {
		PathMap p = Common.getMap();
		// Sends an empty user id when nothing is stored under "_USER_ID".
		p.put("UId", preferences.getString("_USER_ID", ""));
		p.put("ProvinceId", ProvinceId);
		p.put("CityId", CityId);
		p.put("AreaId", AreaId);
		p.put("Consignee", edit_user_name.getText().toString());
		p.put("Phone", edit_user_phone.getText().toString());
		p.put("DetailAddress", edit_user_address.getText().toString());
		p.put("BuildingSign", edit_user_building.getText().toString());
		p.put("IsDefault", cbox_order_default.isChecked() ? 1 : 0);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "MyAccount/AddressAdd", p,
				new HttpPathMapResp() {
					@Override
					public void success(String success) {
						// Shows the server's "msg" as a toast. If the body is not JSON or lacks
						// "msg", the exception is only logged.
						try {
							JSONObject json = new JSONObject(success);
							Toast.makeText(OrderAddAddressActivity.this,
									json.getString("msg"), Toast.LENGTH_SHORT)
									.show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs whether or not the message was parsed, so any reply that reaches
						// the success callback gives the caller result 1.
						setResult(1);
						finish();
					}

					@Override
					public void fail(String fail) {
					}
				});
	}

}
