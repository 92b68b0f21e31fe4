/*
 * Collects and submits one product order. It reads the order parameters from the launching
 * intent's extras and loads product detail from "Product/ProductDetail". The user then picks store
 * pickup or delivery to an address, a date and time slot no earlier than a computed minimum, a
 * payment option and optional extras. The result is posted to "OrderAdd". The slot list built from
 * the detail response is shared state: minDate and minExpressDate return early until it exists, so
 * they run both from the detail callback and from onActivityResult, whichever comes last.
 * StatePay, set by the payment checkboxes, decides whether a successful submit finishes this
 * screen or opens OrderWebActivity.
 */
package com.brileno.order;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.util.Common;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the tabs, date and time fields, address rows, back and submit through a single
 * onClick switch on view id; checkbox changes go to the separate listener fields below.
 */
public class OrderActivity extends BaseActivity implements OnClickListener{
	
	/**
	 * Supplies "_USER_ID", sent as "uid" with the detail request and as "UId" with the order.
	 */
	private SharedPreferences preferences;
	
	/**
	 * Taken from the "baseid" extra in findView and sent to the detail request.
	 */
	private String baseid = "";
	
	private TextView tv_title;
	/**
	 * Pickup and express tabs; tv_order_type_2 is hidden when the product's IsVoucher is 0.
	 */
	private TextView tv_order_type_1,tv_order_type_2;
	private LinearLayout lin_type_1,lin_type_2;
	private LinearLayout lin_delivery_addr,lin_order_businessaddress;
	private LinearLayout lin_order_blesscard,lin_atlas,lin_pay_02,lin_invoice;
	private ImageView img_back;
	private RelativeLayout relin_huodao,relin_zhifubao;
	
	private TextView btn_go;
	
	/**
	 * Kept after findView because subMitOrder reads the "price" extra from it again.
	 */
	private Bundle bundle;
	
	/**
	 * Respectively control the Benison text, the BenisonCard text and the Brochure flag sent with
	 * the order.
	 */
	private CheckBox cbox_check_1,cbox_check_2,cbox_check_3;
	
	/**
	 * cbox_check_4 toggles the invoice section; cbox_check_4_01 and cbox_check_4_02 act as a pair,
	 * as do cbox_pay_01 and cbox_pay_02.
	 */
	private CheckBox cbox_check_4,cbox_check_4_01,cbox_check_4_02,cbox_pay_01,cbox_pay_02;
	
	/**
	 * Sub-options under cbox_pay_02 that set PayWay to 0, 5 and 6.
	 */
	private CheckBox cbox_pay_02_01,cbox_pay_02_02,cbox_pay_02_03;
	
	/**
	 * edit_take_name and edit_take_phone are validated only for pickup orders; the order name and
	 * phone are sent unchecked.
	 */
	private EditText edit_order_name,edit_order_phone,edit_take_name,edit_take_phone,edit_card;
	
	private LinearLayout lin_check_1,lin_check_4;
	/**
	 * Three choices for the Benison text, kept mutually exclusive by their listeners; all three
	 * may end up unchecked.
	 */
	private CheckBox cbox_tab_01,cbox_tab_02,cbox_tab_03;
	private EditText edit_order_qiaokeli;
	
	private TextView tv_order_price;
	
	/**
	 * tv_order_date and tv_order_time, like tv_order_userdate and tv_order_usertime, hold
	 * placeholder text until a choice is made, and onClick tests for exactly those strings.
	 */
	private TextView tv_order_username,tv_order_userphone,tv_order_useraddress,tv_order_userbuilding,tv_order_date,tv_order_time;
	
	/**
	 * Filled from the store picker result; an empty tv_order_phone is what onClick treats as "no
	 * store chosen".
	 */
	private TextView tv_order_addressname,tv_order_address,tv_order_phone;
	private TextView tv_order_userdate,tv_order_usertime;
	
	// 获取商品信息
	private PathMap goods_map;
	/**
	 * From the "Type" extra; 2 hides relin_huodao, and the value is sent as "Type".
	 */
	private int Type;
	/**
	 * Index into the product's "Spec" list that selects PId, MId and the price fields.
	 */
	private int weight_position;
	
	/**
	 * Changed only by the two tabs; it picks both the validation branch in onClick and which date
	 * and time fields subMitOrder sends.
	 */
	private int DeliveryType = 0; // 0 = 自己提货  1 = 快递
	/**
	 * Starts at 3 and is rewritten by the payment listeners to 3, 0, 5 or 6; subMitOrder maps 3 to
	 * StatePay 0 and 0, 5 or 6 to StatePay 1.
	 */
	private int PayWay = 3; // 支付方式
	private double PriceAmount = 0;
	private double PriceActual = 0; // 优惠后的总价
	/**
	 * Set only by cbox_pay_01 (0) and cbox_pay_02 (1); read in the order success callback, not
	 * sent directly.
	 */
	private int StatePay = 0; // 支付状态
	/**
	 * Store id returned by the store picker (result code 1).
	 */
	private String SId = ""; // 提货店铺主键ID
	/**
	 * Area of the chosen store; while empty the pickup date dialog refuses to open, and minDate
	 * compares it to PriorityTimeArea.
	 */
	private String AreaId = ""; // 所在区域主键ID
	private int IsInvoice = 0; // 是否开发票 0 = 不开发票  1 = 开发票
	private String PlaceId = ""; // 配送区域ID
	private int DiscountType = -1; // 优惠方式
	private double DiscountMoney = 0; // 优惠金额
	private String PId = ""; // 产品规格ID
	private String MId = ""; // 产品ID
	/**
	 * Computed in the detail callback from the chosen Spec entry, rounded to two decimals, then
	 * multiplied by Amount in subMitOrder.
	 */
	private double PriceUnit = 0; // 真实单价
	private int Amount = 0; // 订购数量
	private double Discount = 0; // 折扣
	private String DiscountCode = ""; // 优惠券ID
	private double PeijianMoney = 0; // 配件金额
	private String OrderPeiList = ""; //  配件清单
	
	private int IsVoucher = 0; // 0 = 不显示快递配送
	
	/**
	 * Also selects which minimum-date rule minDate and minExpressDate apply: slot-based when 0, a
	 * fixed 16:00 cutoff otherwise.
	 */
	private int IsCookie = 0; // 生日祝福卡 0 = 使用  1 = 不使用
	/**
	 * Lead time in hours from the product detail; minDate splits it into whole days (hour/24) and
	 * extra hours (hour%24).
	 */
	private int Hour = 0; // 时间限制 
	
	private int IsPriorityTime = 0; // 是否优先送达 0 = 关闭优先送达  1 = 开启优先送达
	private int PriorityTime = 0; // 优先送达时间 单位：小时
	/**
	 * Set to "0" when IsPriorityTime is 0, so PriorityTime applies only to an area id equal to
	 * "0".
	 */
	private String PriorityTimeArea = ""; // 优先送达 寄送地址 ID
	
	
	/**
	 * Captured once when the activity is created and never refreshed; it serves as "now" for every
	 * minimum-date computation.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Earliest allowed pickup time; a picked date passes only if that date at 23:00 is later than
	 * this.
	 */
	private Calendar calendar_min_deliverydate = Calendar.getInstance();
	/**
	 * Date part of the accepted pickup date; initDeliveryTime compares it day by day with the
	 * minimum.
	 */
	private Calendar calendar_deliverydate = Calendar.getInstance();
	/**
	 * Slot names shown in the pickup time dialog; its click handler indexes this array, so it must
	 * match the dialog items.
	 */
	private String deliverytime[];
	private List<PathMap> list_deliverytime = new ArrayList<PathMap>();
	private Calendar calendar_min_expressdate = Calendar.getInstance();
	private Calendar calendar_expressdate = Calendar.getInstance();
	private String expresstime[];
	private List<PathMap> list_expresstime = new ArrayList<PathMap>();
	/**
	 * Slots parsed from the product's "DeliveryTime": each keeps "Name" and "Hour", the start hour
	 * of the range. While this list is empty, both minimum-date methods return early.
	 */
	private List<PathMap> list_temptime = new ArrayList<PathMap>();
	
	private String UserAreaId = ""; // 用户收货地区域ID
	private String CityId = ""; // 用户收货城市ID
	
	/**
	 * The "#.00" pattern gives two decimals but no leading zero (0.5 becomes ".50", which
	 * Double.parseDouble still accepts), and DecimalFormat rounds HALF_EVEN by default.
	 */
	private DecimalFormat df = new DecimalFormat("#.00"); // 保留两位小数
	
	/**
	 * findView must run before getGoodsDetail, since the request reads baseid and preferences that
	 * findView sets.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordergo);
		findView();
		getGoodsDetail();
	}
	
	/**
	 * Posts baseid and user id to "Product/ProductDetail" and, on success, copies product flags,
	 * spec price and time slots into fields. It then recomputes any minimum dates whose area is
	 * already known and fills the address fields from the default address.
	 */
	private void getGoodsDetail(){
		PathMap map = Common.getMap();
		map.put("baseid", this.baseid);
		map.put("uid", preferences.getString("_USER_ID", ""));
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "Product/ProductDetail", map, new HttpPathMapResp() {
			@Override
			public void success(String success) {
				Log.v("success", success.toString());
				PathMap map = new PathMap(success);
				// Only the first element of "data" is used; an empty list throws here.
				goods_map = map.getList("data", PathMap.class).get(0);
				
				IsCookie = goods_map.getInt("IsCookie");
				if(IsCookie == 0){
					lin_order_blesscard.setVisibility(View.VISIBLE);
				} else {
					lin_order_blesscard.setVisibility(View.GONE);
				}
				
				Hour = goods_map.getInt("Hour");
				
				// When 0, only the express tab is hidden; DeliveryType keeps its current value.
				IsVoucher = goods_map.getInt("IsVoucher");
				if(IsVoucher == 0){
					tv_order_type_2.setVisibility(View.GONE);
				} else {
					tv_order_type_2.setVisibility(View.VISIBLE);
				}
				
				IsPriorityTime = goods_map.getInt("IsPriorityTime");
				if(IsPriorityTime == 0){
					PriorityTime = 0;
					PriorityTimeArea = "0";
				} else {
					PriorityTime = goods_map.getInt("PriorityTime");
					PriorityTimeArea = goods_map.getString("PriorityTimeArea");
				}
				
				// PId, MId and the price all come from the same Spec entry, chosen by
				// weight_position from the extras.
				PId = goods_map.getList("Spec", PathMap.class).get(weight_position).getString("Id");
				MId = goods_map.getList("Spec", PathMap.class).get(weight_position).getString("Mid");
				// With a discount, PriceShow is scaled by Discount/10 and rounded through df; for
				// example PriceShow 198 and Discount 8.5 give 198 × 0.85 = 168.3, formatted
				// "168.30" and parsed back to 168.3. Otherwise PricePhone is rounded the same way.
				if(Discount > 0){
					PriceUnit = Double.parseDouble(df.format(Double.parseDouble(goods_map.getList("Spec", PathMap.class).get(weight_position).getString("PriceShow"))*(Discount/10)));
				} else {
					PriceUnit = Double.parseDouble(df.format(Double.parseDouble(goods_map.getList("Spec", PathMap.class).get(weight_position).getString("PricePhone"))));
				}
				PlaceId = goods_map.getString("PlaceId");
				
				List<PathMap> list_temp = new ArrayList<PathMap>();
				list_temp.addAll(goods_map.getList("DeliveryTime", PathMap.class));
				// Cleared first so that a repeated detail response does not append duplicate
				// slots.
				list_temptime.clear();
				for (int i = 0; i < list_temp.size(); i++) {
					PathMap temp = new PathMap();
					temp.put("Name", list_temp.get(i).getString("Name"));
					// Takes the text before "~", then before ":"; a name "14:00~16:00" yields Hour
					// "14", later read with getInt.
					temp.put("Hour", list_temp.get(i).getString("Name").split("~")[0].split(":")[0]);
					list_temptime.add(temp);
				}
				// a store or an address picked before the slots arrived gets its earliest date now
				if(!AreaId.equals("")){
					minDate();
				}
				if(!UserAreaId.equals("")){
					minExpressDate();
				}
				
				// Each entry with IsDefault 1 overwrites the address fields, so the last default
				// entry wins; missing AreaId or CityId become "" and keep the express date dialog
				// closed.
				for (int j = 0; j < goods_map.getList("Address", PathMap.class).size(); j++) {
					if(goods_map.getList("Address", PathMap.class).get(j).getInt("IsDefault")==1){
						tv_order_username.setText(goods_map.getList("Address", PathMap.class).get(j).getString("Consignee"));
						tv_order_userphone.setText(goods_map.getList("Address", PathMap.class).get(j).getString("Phone"));
						tv_order_useraddress.setText(goods_map.getList("Address", PathMap.class).get(j).getString("DetailAddress"));
						tv_order_userbuilding.setText(goods_map.getList("Address", PathMap.class).get(j).getString("BuildingSign"));
						UserAreaId = goods_map.getList("Address", PathMap.class).get(j).get("AreaId")!=null?goods_map.getList("Address", PathMap.class).get(j).getString("AreaId"):"";
						CityId = goods_map.getList("Address", PathMap.class).get(j).get("CityId")!=null?goods_map.getList("Address", PathMap.class).get(j).getString("CityId"):"";
						// Runs after list_temptime is filled above, so the early return in
						// minExpressDate does not trigger here.
						minExpressDate();
					}
				}
			}
			@Override
			public void fail(String fail) {
				try {
					JSONObject jsonObject = new JSONObject(fail);
					Toast.makeText(OrderActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});	
	}
	
	/**
	 * Reads every order parameter from the intent extras, so the launching intent must carry them,
	 * then binds each view and registers listeners. It finishes with changeTop(1), which matches
	 * the initial DeliveryType of 0.
	 */
	private void findView(){
		bundle = getIntent().getExtras();
		baseid = bundle.getString("baseid");
		Type = bundle.getInt("Type");
		weight_position = bundle.getInt("weight_position");
		DiscountType = bundle.getInt("DiscountType");
		PriceAmount = bundle.getDouble("PriceAmount");
		PriceActual = bundle.getDouble("PriceActual");
		DiscountMoney = bundle.getDouble("DiscountMoney");
		OrderPeiList = bundle.getString("OrderPeiList");
		Discount = bundle.getDouble("Discount");
		Amount = bundle.getInt("Amount");
		DiscountCode = bundle.getString("DiscountCode");
		PeijianMoney = bundle.getDouble("PeijianMoney");
		
		preferences = Common.getSharedPreferences(getApplicationContext());
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("支付方式");
		
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		relin_huodao = (RelativeLayout) findViewById(R.id.relin_huodao);
		
		// Type 2 hides relin_huodao and nothing else here.
		if(Type==2){
			relin_huodao.setVisibility(View.GONE);
		}
		
		tv_order_type_1 = (TextView) findViewById(R.id.tv_order_type_1);
		tv_order_type_1.setOnClickListener(this);
		tv_order_type_2 = (TextView) findViewById(R.id.tv_order_type_2);
		tv_order_type_2.setOnClickListener(this);
		
		lin_type_1 = (LinearLayout) findViewById(R.id.lin_type_1);
		lin_type_2 = (LinearLayout) findViewById(R.id.lin_type_2);
		
		lin_delivery_addr = (LinearLayout) findViewById(R.id.lin_delivery_addr);
		lin_delivery_addr.setOnClickListener(this);
		lin_order_businessaddress = (LinearLayout) findViewById(R.id.lin_order_businessaddress);
		lin_order_businessaddress.setOnClickListener(this);
		
		lin_order_blesscard = (LinearLayout) findViewById(R.id.lin_order_blesscard);
		
		cbox_check_1 = (CheckBox) findViewById(R.id.cbox_check_1);
		cbox_check_1.setOnCheckedChangeListener(cbox_check_1_changeListener);
		
		cbox_tab_01 = (CheckBox) findViewById(R.id.cbox_tab_01);
		cbox_tab_01.setOnCheckedChangeListener(cbox_tab_01_changeListener);
		cbox_tab_02 = (CheckBox) findViewById(R.id.cbox_tab_02);
		cbox_tab_02.setOnCheckedChangeListener(cbox_tab_02_changeListener);
		cbox_tab_03 = (CheckBox) findViewById(R.id.cbox_tab_03);
		cbox_tab_03.setOnCheckedChangeListener(cbox_tab_03_changeListener);
		lin_check_1 = (LinearLayout) findViewById(R.id.lin_check_1);
		
		cbox_check_2 = (CheckBox) findViewById(R.id.cbox_check_2);
		cbox_check_2.setOnCheckedChangeListener(cbox_check_2_changeListener);
		edit_card = (EditText) findViewById(R.id.edit_card);
		
		cbox_check_3 = (CheckBox) findViewById(R.id.cbox_check_3);
		cbox_check_3.setOnCheckedChangeListener(cbox_check_3_changeListener);
		edit_order_qiaokeli = (EditText) findViewById(R.id.edit_order_qiaokeli);
		lin_atlas = (LinearLayout) findViewById(R.id.lin_atlas);
		
		cbox_pay_01 = (CheckBox) findViewById(R.id.cbox_pay_01);
		cbox_pay_01.setOnCheckedChangeListener(cbox_pay_01_changeListener);
		cbox_pay_02 = (CheckBox) findViewById(R.id.cbox_pay_02);
		cbox_pay_02.setOnCheckedChangeListener(cbox_pay_02_changeListener);
		
		lin_pay_02 = (LinearLayout) findViewById(R.id.lin_pay_02);
		
		cbox_pay_02_01 = (CheckBox) findViewById(R.id.cbox_pay_02_01);
		cbox_pay_02_01.setOnCheckedChangeListener(cbox_pay_02_01_changeListener);
		cbox_pay_02_02 = (CheckBox) findViewById(R.id.cbox_pay_02_02);
		cbox_pay_02_02.setOnCheckedChangeListener(cbox_pay_02_02_changeListener);
		cbox_pay_02_03 = (CheckBox) findViewById(R.id.cbox_pay_02_03);
		cbox_pay_02_03.setOnCheckedChangeListener(cbox_pay_02_03_changeListener);
		
		cbox_check_4 = (CheckBox) findViewById(R.id.cbox_check_4);
		cbox_check_4.setOnCheckedChangeListener(cbox_check_4_changeListener);
		
		lin_invoice = (LinearLayout) findViewById(R.id.lin_invoice);
		
		cbox_check_4_01 = (CheckBox) findViewById(R.id.cbox_check_4_01);
		cbox_check_4_01.setOnCheckedChangeListener(cbox_check_4_01_changeListener);
		cbox_check_4_02 = (CheckBox) findViewById(R.id.cbox_check_4_02);
		cbox_check_4_02.setOnCheckedChangeListener(cbox_check_4_02_changeListener);
		
		lin_check_4 = (LinearLayout) findViewById(R.id.lin_check_4);
		
		tv_order_price = (TextView) findViewById(R.id.tv_order_price);
		// The same "price" extra is sent again as PriceAmount in subMitOrder.
		tv_order_price.setText("￥"+df.format(bundle.getDouble("price")));
		
		tv_order_username = (TextView) findViewById(R.id.tv_order_username);
		tv_order_userphone = (TextView) findViewById(R.id.tv_order_userphone);
		tv_order_useraddress = (TextView) findViewById(R.id.tv_order_useraddress);
		tv_order_userbuilding = (TextView) findViewById(R.id.tv_order_userbuilding);
		tv_order_date = (TextView) findViewById(R.id.tv_order_date);
		tv_order_date.setOnClickListener(this);
		tv_order_userdate = (TextView) findViewById(R.id.tv_order_userdate);
		tv_order_userdate.setOnClickListener(this);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_order_time.setOnClickListener(this);
		
		tv_order_addressname = (TextView) findViewById(R.id.tv_order_addressname);
		tv_order_address = (TextView) findViewById(R.id.tv_order_address);
		tv_order_phone = (TextView) findViewById(R.id.tv_order_phone);
		tv_order_usertime = (TextView) findViewById(R.id.tv_order_usertime);
		tv_order_usertime.setOnClickListener(this);
		
		btn_go = (TextView) findViewById(R.id.btn_go);
		btn_go.setOnClickListener(this);
		
		edit_order_name = (EditText) findViewById(R.id.edit_order_name);
		edit_order_phone = (EditText) findViewById(R.id.edit_order_phone);
		edit_take_name = (EditText) findViewById(R.id.edit_take_name);
		edit_take_phone = (EditText) findViewById(R.id.edit_take_phone);
		
		changeTop(1);
	}
	
	/**
	 * Only restyles the two tabs, highlighting 1 (pickup) or 2 (express); other values do nothing,
	 * and DeliveryType is set by the callers.
	 */
	private void changeTop(int i) {
		switch (i) {
		case 1:
			tv_order_type_1.setBackgroundResource(R.drawable.shape_persion_main_checked);
			tv_order_type_1.setTextColor(getResources().getColor(R.color.black));
			tv_order_type_2
					.setBackgroundResource(R.drawable.shape_persion_main_unchecked);
			tv_order_type_2.setTextColor(getResources().getColor(
					R.color.person_common));
			break;
		case 2:
			tv_order_type_2.setBackgroundResource(R.drawable.shape_persion_main_checked);
			tv_order_type_2.setTextColor(getResources().getColor(R.color.black));
			tv_order_type_1
					.setBackgroundResource(R.drawable.shape_persion_main_unchecked);
			tv_order_type_1.setTextColor(getResources().getColor(
					R.color.person_common));
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in order and stop at the first failure. For pickup: store chosen, date and
		// time not placeholders, pickup name non-empty, pickup phone exactly 11 characters. For
		// express: receiver name, phone and address non-empty, then date and time not
		// placeholders.
		case R.id.btn_go:
			if(DeliveryType == 0){
				if(!tv_order_phone.getText().toString().equals("")){
					// A missing time alone also shows the "choose date" message, because date and
					// time are tested together.
					if(!(tv_order_date.getText().toString().equals("请选择配送日期") || tv_order_time.getText().toString().equals("请选择配送时间"))){
						if(!edit_take_name.getText().toString().equals("")){
							if(edit_take_phone.getText().toString().length() == 11){
								subMitOrder();
							} else {
								Toast.makeText(OrderActivity.this, "请填写正确的11位提货人电话!", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(OrderActivity.this, "请填写提货人姓名!", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(OrderActivity.this, "请选择配送日期!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(OrderActivity.this, "请选择提货店铺!", Toast.LENGTH_SHORT).show();
				}
			} else {
				if(!tv_order_username.getText().toString().equals("")&&!tv_order_userphone.getText().toString().equals("")&&!tv_order_useraddress.getText().toString().equals("")){
					if(!(tv_order_userdate.getText().toString().equals("请选择收货日期") || tv_order_usertime.getText().toString().equals("请选择收货时间"))){
						subMitOrder();
					} else {
						Toast.makeText(OrderActivity.this, "请选择收货日期!", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(OrderActivity.this, "请添加收货信息或者选择门店自提!", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.img_back:
			onBackPressed();
			break;
		// The slot list needs a chosen date, since initDeliveryTime filters slots against the
		// minimum for that day.
		case R.id.tv_order_time:
			if(!tv_order_date.getText().toString().equals("请选择配送日期")){
				initDeliveryTime();
			} else {
				Toast.makeText(OrderActivity.this, "请选择配送日期!", Toast.LENGTH_SHORT).show();
			}
			break;
		// Both address pickers use request code 0; onActivityResult tells them apart by result
		// code 1 (store) or 2 (user address).
		case R.id.lin_order_businessaddress:
			Bundle bundle_address = new Bundle();
			bundle_address.putString("name", "name");
			startActivityForResult(new Intent(getApplicationContext(), OrderConfirmBusinessAddressActivity.class).putExtras(bundle_address), 0);
			break;
		case R.id.lin_delivery_addr:
			Bundle bundle_useraddress = new Bundle();
			bundle_useraddress.putString("name", "name");
			startActivityForResult(new Intent(getApplicationContext(), OrderDeliveryAddressActivity.class).putExtras(bundle_useraddress), 0);
			break;
		// Only toggles the visible section; values entered in the hidden section are kept.
		case R.id.tv_order_type_1:
			changeTop(1);
			DeliveryType = 0;
			lin_type_1.setVisibility(View.VISIBLE);
			lin_type_2.setVisibility(View.GONE);
			break;
		case R.id.tv_order_type_2:
			changeTop(2);
			DeliveryType = 1;
			lin_type_2.setVisibility(View.VISIBLE);
			lin_type_1.setVisibility(View.GONE);
			break;
		case R.id.tv_order_date:
			// Blocked until a store is chosen, because calendar_min_deliverydate is meaningless
			// without AreaId; the dialog opens on the minimum date.
			if(!AreaId.equals("")){
				new DatePickerDialog(
						this, 
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
								Calendar temp_calender = Calendar.getInstance();
								temp_calender.set(Calendar.YEAR, year);
								temp_calender.set(Calendar.MONTH, monthOfYear);
								temp_calender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								// The picked day is moved to 23:00 (minutes and seconds stay those
								// of the current time) so that a day equal to the minimum still
								// passes when the minimum hour is earlier; for example a minimum
								// of 14:00 accepts the same day, while an earlier day is rejected.
								temp_calender.set(Calendar.HOUR_OF_DAY, 23);
								Log.v("选择时间", temp_calender.get(Calendar.YEAR)+"-"+(temp_calender.get(Calendar.MONTH)+1)+"-"+temp_calender.get(Calendar.DAY_OF_MONTH));
								if(calendar_min_deliverydate.getTimeInMillis() < temp_calender.getTimeInMillis()){
									// Builds yyyy-MM-dd with zero padding; Calendar months start
									// at 0, so month index 2 is shown as "03".
									tv_order_date.setText(temp_calender.get(Calendar.YEAR)+"-"+(temp_calender.get(Calendar.MONTH)+1 < 10?("0"+(temp_calender.get(Calendar.MONTH)+1)):(temp_calender.get(Calendar.MONTH)+1))+"-"+(temp_calender.get(Calendar.DAY_OF_MONTH) < 10?("0"+temp_calender.get(Calendar.DAY_OF_MONTH)):(temp_calender.get(Calendar.DAY_OF_MONTH))));
									// Only year, month and day are copied; initDeliveryTime needs
									// no more.
									calendar_deliverydate.set(Calendar.YEAR, year);
									calendar_deliverydate.set(Calendar.MONTH, monthOfYear);
									calendar_deliverydate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								} else {
									Toast.makeText(OrderActivity.this, "请选择"+calendar_min_deliverydate.get(Calendar.YEAR)+"-"+(calendar_min_deliverydate.get(Calendar.MONTH)+1)+"-"+calendar_min_deliverydate.get(Calendar.DAY_OF_MONTH)+"之后的日期!", Toast.LENGTH_SHORT).show();
								}
							}
						},
						calendar_min_deliverydate.get(Calendar.YEAR),
						calendar_min_deliverydate.get(Calendar.MONTH),
						calendar_min_deliverydate.get(Calendar.DAY_OF_MONTH)
				).show();
			} else {
				Toast.makeText(OrderActivity.this, "请先选择配送店铺!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_order_userdate:
			// Same flow as the pickup date, but gated on UserAreaId and checked against
			// calendar_min_expressdate.
			if(!UserAreaId.equals("")){
				new DatePickerDialog(
						this, 
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
								Calendar temp_calender = Calendar.getInstance();
								temp_calender.set(Calendar.YEAR, year);
								temp_calender.set(Calendar.MONTH, monthOfYear);
								temp_calender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								temp_calender.set(Calendar.HOUR_OF_DAY, 23);
								if(calendar_min_expressdate.getTimeInMillis() < temp_calender.getTimeInMillis()){
									tv_order_userdate.setText(temp_calender.get(Calendar.YEAR)+"-"+(temp_calender.get(Calendar.MONTH)+1 < 10?("0"+(temp_calender.get(Calendar.MONTH)+1)):(temp_calender.get(Calendar.MONTH)+1))+"-"+(temp_calender.get(Calendar.DAY_OF_MONTH) < 10?("0"+temp_calender.get(Calendar.DAY_OF_MONTH)):(temp_calender.get(Calendar.DAY_OF_MONTH))));
									calendar_expressdate.set(Calendar.YEAR, year);
									calendar_expressdate.set(Calendar.MONTH, monthOfYear);
									calendar_expressdate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								} else {
									Toast.makeText(OrderActivity.this, "请选择"+calendar_min_expressdate.get(Calendar.YEAR)+"-"+(calendar_min_expressdate.get(Calendar.MONTH)+1)+"-"+calendar_min_expressdate.get(Calendar.DAY_OF_MONTH)+"之后的日期!", Toast.LENGTH_SHORT).show();
								}
							}
						},
						calendar_min_expressdate.get(Calendar.YEAR),
						calendar_min_expressdate.get(Calendar.MONTH),
						calendar_min_expressdate.get(Calendar.DAY_OF_MONTH)
				).show();
			} else {
				Toast.makeText(OrderActivity.this, "请选择收货地址!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_order_usertime:
			// Requires a receiver date, since initExpressTime filters slots against the minimum
			// for that day.
			if(!tv_order_userdate.getText().toString().equals("请选择收货日期")){
				initExpressTime();
			} else {
				Toast.makeText(OrderActivity.this, "请选择收货日期!", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==0&&resultCode==1){
			Bundle bundle_back_address = data.getExtras();
			tv_order_addressname.setText(bundle_back_address.getString("name"));
			tv_order_address.setText(bundle_back_address.getString("address"));
			tv_order_phone.setText(bundle_back_address.getString("phone"));
			SId = bundle_back_address.getString("id");
			AreaId = bundle_back_address.getString("AreaId");
			tv_order_date.setText("请选择配送日期");
			tv_order_time.setText("请选择配送时间");			
			minDate();
		} else if(requestCode==0&&resultCode==2){
			Bundle bundle_back_user_address = data.getExtras();
			tv_order_username.setText(bundle_back_user_address.getString("username"));
			tv_order_userphone.setText(bundle_back_user_address.getString("userphone"));
			tv_order_useraddress.setText(bundle_back_user_address.getString("useraddress"));
			tv_order_userbuilding.setText(bundle_back_user_address.getString("userbuilding"));
			UserAreaId = bundle_back_user_address.getString("UserAreaId");
			CityId = bundle_back_user_address.getString("CityId");
			tv_order_userdate.setText("请选择收货日期");
			tv_order_usertime.setText("请选择收货时间");
			minExpressDate();
		}
	}
	
	/**
	 * Builds the order map from fields and views and posts it to "OrderAdd". onClick calls it only
	 * after validation, and it does not itself check that the detail response has arrived.
	 */
	private void subMitOrder(){
		PathMap map = Common.getMap();
		map.put("UId", preferences.getString("_USER_ID", ""));
		Log.v("UId", preferences.getString("_USER_ID", ""));
		map.put("PayWay", PayWay);
		Log.v("PayWay", PayWay+"");
		// A PayWay outside 3, 0, 5 and 6 would leave "StatePay" out of the map.
		if(PayWay==3){
			map.put("StatePay", 0);
			Log.v("StatePay", "0");
		} else if(PayWay==0||PayWay==5||PayWay==6){
			map.put("StatePay", 1);
			Log.v("StatePay", "1");
		}
		map.put("Type", Type);
		Log.v("Type", Type+"");
		map.put("DeliveryType", DeliveryType);
		Log.v("DeliveryType", DeliveryType+"");
		
		// DeliveryTime is the date text, a space and the slot name, taken from the pickup or the
		// express fields according to DeliveryType.
		if(DeliveryType == 0){
			map.put("DeliveryTime", tv_order_date.getText().toString()+" "+tv_order_time.getText().toString().trim());	
			Log.v("DeliveryTime", tv_order_date.getText().toString()+" "+tv_order_time.getText().toString().trim());
		} else {
			map.put("DeliveryTime", tv_order_userdate.getText().toString()+" "+tv_order_usertime.getText().toString().trim());
			Log.v("DeliveryTime", tv_order_userdate.getText().toString()+" "+tv_order_usertime.getText().toString().trim());
		}
		if(DeliveryType == 0){
			map.put("CurDate", tv_order_date.getText().toString());
			Log.v("CurDate", tv_order_date.getText().toString());
		} else {
			map.put("CurDate", tv_order_userdate.getText().toString());
			Log.v("CurDate", tv_order_userdate.getText().toString());
		}
		
		// 姓名/联系电话/收货地址/详细楼层
		map.put("Addr", tv_order_username.getText().toString()+"/"+tv_order_userphone.getText().toString()+"/"+tv_order_useraddress.getText().toString()+"/"+tv_order_userbuilding.getText().toString());	
		Log.v("Addr", tv_order_username.getText().toString()+"/"+tv_order_userphone.getText().toString()+"/"+tv_order_useraddress.getText().toString()+"/"+tv_order_userbuilding.getText().toString());
		map.put("SId", SId);
		Log.v("SId", SId+"");
		map.put("PlaceId", PlaceId);
		Log.v("PlaceId", PlaceId+"");
		map.put("OrderName", edit_order_name.getText().toString());
		Log.v("OrderName", edit_order_name.getText().toString()+"");
		map.put("OrderPhone", edit_order_phone.getText().toString());
		Log.v("OrderPhone", edit_order_phone.getText().toString()+"");
		map.put("TakeName", edit_take_name.getText().toString());
		Log.v("TakeName", edit_take_name.getText().toString()+"");
		map.put("TakePhone", edit_take_phone.getText().toString());
		Log.v("TakePhone", edit_take_phone.getText().toString()+"");
		map.put("IsInvoice", IsInvoice);
		Log.v("IsInvoice", IsInvoice+"");
		map.put("DiscountType", DiscountType);
		Log.v("DiscountType", DiscountType+"");
		map.put("DiscountMoney", DiscountMoney);
		Log.v("DiscountMoney", DiscountMoney+"");
		map.put("PId", PId);
		Log.v("PId", PId+"");
		map.put("MId", MId);
		Log.v("MId", MId+"");
		map.put("Amount", Amount);
		Log.v("Amount", Amount+"");
		map.put("PriceAmount", bundle.getDouble("price"));
		Log.v("PriceAmount", bundle.getDouble("price")+"");
		map.put("Discount", Discount);
		Log.v("Discount", Discount+"");
		map.put("PriceUnit", PriceUnit);
		Log.v("PriceUnit", PriceUnit+"");
		// Totals are recomputed here rather than taken from the extras: PriceUnit 168.3 with
		// Amount 2 gives PriceSum 336.6; adding PeijianMoney 20 gives 356.6; subtracting
		// DiscountMoney 30 gives PriceActual 326.6.
		map.put("PriceSum", PriceUnit*Amount);
		Log.v("PriceSum", PriceUnit*Amount+"");
		map.put("PeijianMoney", PeijianMoney);
		Log.v("PeijianMoney", PeijianMoney+"");
		map.put("PriceAmount", PriceUnit*Amount+PeijianMoney);
		Log.v("PriceAmount", PriceUnit*Amount+PeijianMoney+"");
		map.put("PriceActual", PriceUnit*Amount+PeijianMoney-DiscountMoney);
		Log.v("PriceActual", PriceUnit*Amount+PeijianMoney-DiscountMoney+"");
		map.put("PriceCost", PriceUnit);
		Log.v("PriceCost", PriceUnit+"");
		map.put("DiscountCode", DiscountCode);
		Log.v("DiscountCode", DiscountCode+"");
		map.put("OrderPeiList", OrderPeiList);
		Log.v("OrderPeiList", OrderPeiList+"");
		
		// Benison is sent only when cbox_check_1 is checked; the first checked tab in the order
		// 01, 02, 03 wins, and none checked sends "".
		if(cbox_check_1.isChecked()){
			if(cbox_tab_01.isChecked()){
				map.put("Benison", "生日快乐");
			} else if(cbox_tab_02.isChecked()){
				map.put("Benison", "HappyBirthday");
			} else if(cbox_tab_03.isChecked()){
				map.put("Benison", edit_order_qiaokeli.getText().toString());
			} else {
				map.put("Benison", "");
			}
		} else {
			map.put("Benison", "");
		}
		if(cbox_check_2.isChecked()){
			map.put("BenisonCard", edit_card.getText().toString());
		} else {
			map.put("BenisonCard", "");
		}
		if(cbox_check_3.isChecked()){
			map.put("Brochure", 1);
		} else {
			map.put("Brochure", 0);
		}
		
		// Success with StatePay 1 finishes with result code 1; otherwise OrderWebActivity opens
		// with the response "msg" and this screen stays open.
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "OrderAdd", map, new HttpPathMapResp() {
			@Override
			public void success(String success) {
				if(StatePay == 1){
					Toast.makeText(OrderActivity.this, "预订成功!", Toast.LENGTH_SHORT).show();
					setResult(1);
					finish();
				} else {
					PathMap map = new PathMap(success);
					startActivity(new Intent(OrderActivity.this, OrderWebActivity.class).putExtra("msg", map.getString("msg")));
				}
			}
			@Override
			public void fail(String fail) {
				try {
					JSONObject jsonObject = new JSONObject(fail);
					Toast.makeText(OrderActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});	
	}
	
	/**
	 * The invoice-type pair works like a radio group: checking one disables it so it cannot be
	 * tapped off, re-enables and unchecks the other, and sets lin_check_4's visibility. Uncheck
	 * events are ignored, so the calls to setChecked(false) do not loop.
	 */
	private OnCheckedChangeListener cbox_check_4_01_changeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				cbox_check_4_01.setEnabled(false);
				cbox_check_4_02.setEnabled(true);
				cbox_check_4_02.setChecked(false);
				lin_check_4.setVisibility(View.GONE);
			}
		}
	};
	
	private OnCheckedChangeListener cbox_check_4_02_changeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				cbox_check_4_01.setEnabled(true);
				cbox_check_4_02.setEnabled(false);
				cbox_check_4_01.setChecked(false);
				lin_check_4.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * Keeps IsInvoice in step with the checkbox; subMitOrder sends that field.
	 */
	private OnCheckedChangeListener cbox_check_4_changeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				IsInvoice=1;
				lin_invoice.setVisibility(View.VISIBLE);
			} else {
				IsInvoice=0;
				lin_invoice.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Selecting this option sets PayWay 3 and StatePay 0, hides the sub-options and clears
	 * cbox_pay_02 and two of its sub-options. cbox_pay_02_01 may stay checked, but cbox_pay_02
	 * re-checks it anyway. Disabling itself keeps one of the pair selected.
	 */
	private OnCheckedChangeListener cbox_pay_01_changeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				StatePay=0;
				PayWay=3;
				lin_pay_02.setVisibility(View.GONE);
				cbox_pay_02.setChecked(false);
				cbox_pay_02_02.setChecked(false);
				cbox_pay_02_03.setChecked(false);
				cbox_pay_01.setEnabled(false);
				cbox_pay_02.setEnabled(true);
			}
		}
	};
	
	/**
	 * Selecting this option sets StatePay 1 and defaults to the first sub-option. Checking
	 * cbox_pay_02_01 runs its listener, which also sets PayWay 0 and clears the other two
	 * sub-options.
	 */
	private OnCheckedChangeListener cbox_pay_02_changeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				StatePay=1;
				PayWay=0;
				lin_pay_02.setVisibility(View.VISIBLE);
				cbox_pay_01.setChecked(false);
				cbox_pay_02_01.setChecked(true);
				cbox_pay_01.setEnabled(true);
				cbox_pay_02.setEnabled(false);
			}
		}
	};
	
	/**
	 * The three sub-options act as a radio group, each writing its own PayWay. Unchecking the
	 * current one leaves PayWay at its last value.
	 */
	private OnCheckedChangeListener cbox_pay_02_01_changeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				PayWay=0;
				cbox_pay_02_02.setChecked(false);
				cbox_pay_02_03.setChecked(false);
			}
		}
	};
	
	/**
	 * PayWay 5 is one of the values subMitOrder maps to StatePay 1.
	 */
	private OnCheckedChangeListener cbox_pay_02_02_changeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				PayWay=5;
				cbox_pay_02_01.setChecked(false);
				cbox_pay_02_03.setChecked(false);
			}
		}
	};
	
	/**
	 * PayWay 6 is likewise mapped to StatePay 1.
	 */
	private OnCheckedChangeListener cbox_pay_02_03_changeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				PayWay=6;
				cbox_pay_02_01.setChecked(false);
				cbox_pay_02_02.setChecked(false);
			}
		}
	};
	
	/**
	 * Only shows or hides the Benison tabs; subMitOrder reads the checkbox state itself.
	 */
	private OnCheckedChangeListener cbox_check_1_changeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				lin_check_1.setVisibility(View.VISIBLE);
			} else {
				lin_check_1.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Only shows or hides the card text; BenisonCard is sent only while this box is checked.
	 */
	private OnCheckedChangeListener cbox_check_2_changeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				edit_card.setVisibility(View.VISIBLE);
			} else {
				edit_card.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Only shows or hides lin_atlas; Brochure is 1 or 0 from this box's state.
	 */
	private OnCheckedChangeListener cbox_check_3_changeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				lin_atlas.setVisibility(View.VISIBLE);
			} else {
				lin_atlas.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * The three tabs uncheck each other; unchecking a tab directly is allowed, leaving none
	 * selected.
	 */
	private OnCheckedChangeListener cbox_tab_01_changeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				cbox_tab_02.setChecked(false);
				cbox_tab_03.setChecked(false);
			}
		}
	};
	
	private OnCheckedChangeListener cbox_tab_02_changeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				cbox_tab_01.setChecked(false);
				cbox_tab_03.setChecked(false);
			}
		}
	};
	
	private OnCheckedChangeListener cbox_tab_03_changeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				cbox_tab_01.setChecked(false);
				cbox_tab_02.setChecked(false);
			}
		}
	};
	
	/**
	 * Sets calendar_min_deliverydate from the creation-time "now" and the store area's lead hours.
	 * A worked case with IsCookie 0, Hour 26 and slots starting at 10, 12, 14, 16 and 18 follows
	 * below.
	 */
	private void minDate(){
		if(list_temptime.size() == 0){
			return;
		}
		int hour = 0;
		// Priority lead time applies only when the store area equals PriorityTimeArea.
		if(AreaId.equals(PriorityTimeArea)){
			hour = PriorityTime;
		} else {
			hour = Hour;
		}
		calendar_min_deliverydate.setTimeInMillis(calendar.getTimeInMillis());
		// Whole days of lead time are added first; the leftover hour%24 is applied against slot
		// start hours below.
		calendar_min_deliverydate.add(Calendar.DAY_OF_MONTH, hour/24);
		
		if(IsCookie==0){
			// With the current hour 10, the guard tests 11 <= 18 - 2. The loop then wants a slot
			// start >= 2 + 10 + 1 = 13 and picks 14, giving tomorrow 14:00. The guard is the
			// loop's test applied to the last slot, so when it passes the loop finds a slot.
			if(calendar.get(Calendar.HOUR_OF_DAY)+1 <= list_temptime.get(list_temptime.size()-1).getInt("Hour")-hour%24){
				for (int i = 0; i < list_temptime.size(); i++) {
					if(hour%24+calendar.get(Calendar.HOUR_OF_DAY)+1 <= list_temptime.get(i).getInt("Hour")){
						calendar_min_deliverydate.set(Calendar.HOUR_OF_DAY, list_temptime.get(i).getInt("Hour"));
						calendar_min_deliverydate.set(Calendar.MINUTE, 0);
						calendar_min_deliverydate.set(Calendar.SECOND, 0);
						break;
					}
				}
				
			} else {
				// With the current hour 17, the guard fails (18 > 16), so the minimum moves one
				// more day to the first slot's start: the day after tomorrow at 10.
				calendar_min_deliverydate.add(Calendar.DAY_OF_MONTH, 1);
				calendar_min_deliverydate.set(Calendar.HOUR_OF_DAY, list_temptime.get(0).getInt("Hour"));
			}
		} else {
			// With IsCookie not 0, the lead hours only shift the day: from 15:00 on, the minimum
			// is the next day's first slot; before that, the first slot of the same shifted day.
			if(calendar.get(Calendar.HOUR_OF_DAY)+1 >= 16){
				calendar_min_deliverydate.add(Calendar.DAY_OF_MONTH, 1);
				calendar_min_deliverydate.set(Calendar.HOUR_OF_DAY, list_temptime.get(0).getInt("Hour"));
				calendar_min_deliverydate.set(Calendar.MINUTE, 0);
				calendar_min_deliverydate.set(Calendar.SECOND, 0);
			} else {
				calendar_min_deliverydate.set(Calendar.HOUR_OF_DAY, list_temptime.get(0).getInt("Hour"));
				calendar_min_deliverydate.set(Calendar.MINUTE, 0);
				calendar_min_deliverydate.set(Calendar.SECOND, 0);
			}
		}
		Log.v("最早提货时间", calendar_min_deliverydate.get(Calendar.YEAR)+"-"+(calendar_min_deliverydate.get(Calendar.MONTH)+1)+"-"+(calendar_min_deliverydate.get(Calendar.DAY_OF_MONTH))+" "+(calendar_min_deliverydate.get(Calendar.HOUR_OF_DAY)));
	}
	
	/**
	 * Same rules as minDate, applied to the receiver address, except that CityId "241" uses its
	 * own fixed schedule that ignores the lead hours and IsCookie.
	 */
	private void minExpressDate(){
		if(list_temptime.size() == 0){
			return;
		}
		if(CityId.equals("241")){
			calendar_min_expressdate.setTimeInMillis(calendar.getTimeInMillis());
			// For that city, a current hour up to 20 gives the next day at the first slot; from
			// 21:00 on, the day after.
			if(calendar.get(Calendar.HOUR_OF_DAY)+1 <= 21){
				calendar_min_expressdate.add(Calendar.DAY_OF_MONTH, 1);
				calendar_min_expressdate.set(Calendar.HOUR_OF_DAY, list_temptime.get(0).getInt("Hour"));				
			} else {
				calendar_min_expressdate.add(Calendar.DAY_OF_MONTH, 2);
				calendar_min_expressdate.set(Calendar.HOUR_OF_DAY, list_temptime.get(0).getInt("Hour"));
			}
		} else {
			int hour = 0;
			// Priority lead time applies only when the receiver area equals PriorityTimeArea.
			if(UserAreaId.equals(PriorityTimeArea)){
				hour = PriorityTime;
			} else {
				hour = Hour;
			}
			Log.v("UserAreaId", UserAreaId+"");
			Log.v("PriorityTimeArea", PriorityTimeArea+"");
			Log.v("Hour", hour+"");
			calendar_min_expressdate.setTimeInMillis(calendar.getTimeInMillis());
			calendar_min_expressdate.add(Calendar.DAY_OF_MONTH, hour/24);
			
			if(IsCookie==0){
				// Same guard and slot search as in minDate; see the worked numbers there.
				if(calendar.get(Calendar.HOUR_OF_DAY)+1 <= list_temptime.get(list_temptime.size()-1).getInt("Hour")-hour%24){
					for (int i = 0; i < list_temptime.size(); i++) {
						if(hour%24+calendar.get(Calendar.HOUR_OF_DAY)+1 <= list_temptime.get(i).getInt("Hour")){
							calendar_min_expressdate.set(Calendar.HOUR_OF_DAY, list_temptime.get(i).getInt("Hour"));
							calendar_min_expressdate.set(Calendar.MINUTE, 0);
							calendar_min_expressdate.set(Calendar.SECOND, 0);
							break;
						}
					}
				} else {
					calendar_min_expressdate.add(Calendar.DAY_OF_MONTH, 1);
					calendar_min_expressdate.set(Calendar.HOUR_OF_DAY, list_temptime.get(0).getInt("Hour"));
				}
			} else {
				if(calendar.get(Calendar.HOUR_OF_DAY)+1 >= 16){
					calendar_min_expressdate.add(Calendar.DAY_OF_MONTH, 1);
					calendar_min_expressdate.set(Calendar.HOUR_OF_DAY, list_temptime.get(0).getInt("Hour"));
					calendar_min_expressdate.set(Calendar.MINUTE, 0);
					calendar_min_expressdate.set(Calendar.SECOND, 0);
				} else {
					calendar_min_expressdate.set(Calendar.HOUR_OF_DAY, list_temptime.get(0).getInt("Hour"));
					calendar_min_expressdate.set(Calendar.MINUTE, 0);
					calendar_min_expressdate.set(Calendar.SECOND, 0);
				}
			}
		}
		Log.v("最早送货时间", calendar_min_expressdate.get(Calendar.YEAR)+"-"+(calendar_min_expressdate.get(Calendar.MONTH)+1)+"-"+calendar_min_expressdate.get(Calendar.DAY_OF_MONTH)+" "+(calendar_min_expressdate.get(Calendar.HOUR_OF_DAY)));
	}
	
	/**
	 * Lists the pickup slots for the chosen date. On the minimum day, only slots starting at or
	 * after the minimum hour are offered; on later days, all slots are. For example, a minimum of
	 * 14:00 with slots at 10, 12, 14 and 16 offers 14 and 16.
	 */
	private void initDeliveryTime(){
		list_deliverytime.clear();
		if(calendar_min_deliverydate.get(Calendar.YEAR)==calendar_deliverydate.get(Calendar.YEAR)&&calendar_min_deliverydate.get(Calendar.MONTH)==calendar_deliverydate.get(Calendar.MONTH)&&calendar_min_deliverydate.get(Calendar.DAY_OF_MONTH)==calendar_deliverydate.get(Calendar.DAY_OF_MONTH)){
			for (int i = 0; i < list_temptime.size(); i++) {
				if(calendar_min_deliverydate.get(Calendar.HOUR_OF_DAY) <= list_temptime.get(i).getInt("Hour")){
					list_deliverytime.add(list_temptime.get(i));
				}
			}
		} else {
			for (int i = 0; i < list_temptime.size(); i++) {
				list_deliverytime.add(list_temptime.get(i));
			}
		}
		// The array is rebuilt on each opening, so the click handler below indexes the list that
		// was just shown.
		deliverytime = null;
		deliverytime = new String[list_deliverytime.size()];
		for (int i = 0; i < list_deliverytime.size(); i++) {
			deliverytime[i] = list_deliverytime.get(i).getString("Name");
		}
		
		new AlertDialog.Builder(this)
		.setTitle("时间段")
		.setItems(deliverytime, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_order_time.setText(deliverytime[which]);
			}
		})
		.create().show();
	}
	
	/**
	 * Mirrors initDeliveryTime for the receiver date, using calendar_min_expressdate and
	 * calendar_expressdate and writing the chosen slot name to tv_order_usertime.
	 */
	private void initExpressTime(){
		list_expresstime.clear();
		// Only the calendar date is compared; the minimum's hour is used just to filter the slots
		// below.
		if(calendar_min_expressdate.get(Calendar.YEAR)==calendar_expressdate.get(Calendar.YEAR)&&calendar_min_expressdate.get(Calendar.MONTH)==calendar_expressdate.get(Calendar.MONTH)&&calendar_min_expressdate.get(Calendar.DAY_OF_MONTH)==calendar_expressdate.get(Calendar.DAY_OF_MONTH)){
			for (int i = 0; i < list_temptime.size(); i++) {
				if(calendar_min_expressdate.get(Calendar.HOUR_OF_DAY) <= list_temptime.get(i).getInt("Hour")){
					list_expresstime.add(list_temptime.get(i));
				}
			}
		} else {
			for (int i = 0; i < list_temptime.size(); i++) {
				list_expresstime.add(list_temptime.get(i));
			}
		}
		expresstime = null;
		expresstime = new String[list_expresstime.size()];
		for (int i = 0; i < list_expresstime.size(); i++) {
			expresstime[i] = list_expresstime.get(i).getString("Name");
		}
		new AlertDialog.Builder(this)
		.setTitle("时间段")
		.setItems(expresstime, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_order_usertime.setText(expresstime[which]);
			}
		})
		.create().show();
	}
	
}
