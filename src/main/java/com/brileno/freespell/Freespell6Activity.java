/*
 * Collects delivery, payment, greeting and invoice choices for an item passed in the launching
 * Intent's extras, then posts them as one order to the OrderAdd endpoint. onCreate binds views and
 * reads the extras in findView, then getGoodsDetail fetches product detail. That detail's slot
 * list, production hours and default address feed minDate and minExpressDate, which compute the
 * earliest pickup and delivery instants. The date pickers and the slot dialogs in initDeliveryTime
 * and initExpressTime use those instants as lower bounds. Address pickers return through
 * onActivityResult, which resets the chosen date and time and recomputes the bounds. Checkbox
 * listeners keep PayWay, StatePay and IsInvoice in step with the screen, and subMitOrder reads
 * them once the buy button passes validation.
 */
package com.brileno.freespell;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.brileno.order.OrderConfirmBusinessAddressActivity;
import com.brileno.order.OrderDeliveryAddressActivity;
import com.brileno.order.OrderWebActivity;
import com.brileno.util.Common;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the one click listener for the back button, both order-type tabs, both address rows, the
 * date and time fields and the buy button; onClick routes each by view id.
 */
public class Freespell6Activity extends BaseActivity implements View.OnClickListener {
	/**
	 * Product key from the extras, sent as baseid in the product-detail request.
	 */
	private String baseid = "";
	private TextView tv_title;                                        
	private ImageView img_back;
	private RelativeLayout relin_huodao;
	LinearLayout f6_llt;
	private TextView tv_order_type_1,tv_order_type_2;          //订单类型
	private LinearLayout lin_type_1 ,lin_type_2,lin_delivery_addr,lin_order_businessaddress;    //商家地址展开
	private LinearLayout lin_order_blesscard;                  //贺卡展开
	private CheckBox cbox_check_1,cbox_tab_01,cbox_tab_02,cbox_tab_03; //卡片
	private LinearLayout lin_check_1;                          //卡片n展开
	private CheckBox cbox_check_2;                             // 卡片
	private EditText edit_card;                                //卡片
	private CheckBox cbox_check_3;                             //图册
	private EditText edit_order_qiaokeli;                      //乔克力
	private LinearLayout lin_atlas;                            //图册展开
	private CheckBox cbox_pay_01,cbox_pay_02;                           //支付
	private LinearLayout lin_pay_02;                           //支付展开
	private CheckBox cbox_pay_02_01,cbox_pay_02_02,cbox_pay_02_03;              //支付
	private CheckBox cbox_check_4;                             //开具发票
	private LinearLayout lin_invoice;                          //开具发票展开
	private CheckBox cbox_check_4_01,cbox_check_4_02;
	private LinearLayout lin_check_4;                          //开具发票展开
	/**
	 * Launch extras, kept as a field because subMitOrder reads the price from it again at submit
	 * time.
	 */
	private Bundle bundle;
	private SharedPreferences preferences;
	private PathMap goods_map;
	
	private TextView tv_order_price;                           //价格
	
	private EditText edit_take_name,edit_take_phone;           //提货人信息
	private EditText edit_order_name,edit_order_phone;         //订单联系人信息
	
	private TextView tv_order_username,tv_order_userphone,tv_order_useraddress,tv_order_userbuilding;     //收货人信息
	private TextView tv_order_date,tv_order_time,tv_order_addressname,tv_order_address,tv_order_phone;    //配送日期时间，商家地址
	private TextView tv_order_userdate,tv_order_usertime;                                                 //收货日期时间
	private TextView btn_go;                                   //立即购买
	/**
	 * Order type from the extras; a value of 2 hides the relin_huodao row in findView, and the
	 * value is sent unchanged as Type.
	 */
	private int Type ;               //类型
	private int weight_position;
	/**
	 * 0 means store pickup and 1 home delivery; the two type tabs set it, and it decides which
	 * validation path onClick takes and which date and time fields subMitOrder sends.
	 */
	private int DeliveryType = 0; 		 //配送方式
	/**
	 * Starts at the value that cbox_pay_01 also sets; the pay_02 listeners set 0, 5 or 6, and
	 * subMitOrder turns 3 into StatePay 0 and 0, 5 or 6 into StatePay 1.
	 */
	private int PayWay = 3  ;            //支付方式
	private double PriceAmount = 0;		 //预交金额
	private double PriceActual = 0;      //实付金额（扣除优惠后的金额）
	/**
	 * Set to 0 by pay_01 and 1 by pay_02, and read in the OrderAdd success callback to choose
	 * between finishing the screen and opening OrderWebActivity.
	 */
	private int StatePay = 0;          //支付状态
	
	private String SId = "";             //商家门店配送地址id
	/**
	 * Both come from the store picker result; while AreaId is empty the pickup date picker refuses
	 * to open and getGoodsDetail skips minDate.
	 */
	private String AreaId = "";          //商家门店地址AreaId
	
	private int IsInvoice = 0;         //开具发票
	private String PlaceId = "";         //配送地区ID
	private int DiscountType = -1;          //优惠券类型，-1，0,1
	private double DiscountMoney = 0;		 //优惠金额
	private String PId= "12655";               //产品ID
	private String MId= "11530";               //规格ID
	private double PriceUnit = 0;        //单价
	private int Amount = 0;		         //数量
	private double Discount = 0;		 //折扣率
	private String DiscountCode = "";    //优惠码
	private double PeijianMoney = 0;        //基础配件价格
	private String OrderPeiList = "";       //配件
	
	private int IsVoucher = 0;           //是否支持代金券
	private int IsCookie = 0;            //彩绘标识
	
	/**
	 * Production lead time in hours from product detail; the earliest-date methods add its whole
	 * days (Hour/24) and compare its leftover hours (Hour%24) with the slot hours.
	 */
	private int Hour = 0;                //生产所需时间
	private int IsPriorityTime = 0;      //是否有配送区域优先级  0为无  1为有
	private int PriorityTime = 0;        //优先生产所需时间
	/**
	 * Compared with AreaId or UserAreaId; on a match PriorityTime replaces Hour as the lead time.
	 * When the product has no priority it is "0" and PriorityTime is 0.
	 */
	private String PriorityTimeArea = "";   //优先时间区域
	/**
	 * Captured once when the activity object is built and never changed afterwards, so both
	 * earliest-date computations measure from that instant, not from the moment they run.
	 */
	private Calendar calendar = Calendar.getInstance();                       //系统时间
	/**
	 * Earliest allowed pickup instant, filled by minDate; the pickup picker opens on its date and
	 * rejects days that are not after it.
	 */
	private Calendar calendar_min_deliverydate = Calendar.getInstance();      //配送日期最小时间
	/**
	 * Chosen pickup day; the picker sets only its year, month and day, and initDeliveryTime
	 * compares only those fields with the minimum.
	 */
	private Calendar calendar_deliverydate = Calendar.getInstance();          //配送日期
	/**
	 * Rebuilt on each time tap from list_temptime; deliverytime holds the same entries' names in
	 * the same order, so a dialog index maps straight back.
	 */
	private List<PathMap> list_deliverytime = new ArrayList<PathMap>(); 	     //显示可用配送时间段(最小时间后的所有时间段)
	private String[] deliverytime;                                            //配送时间段名称数组
	/**
	 * Delivery counterparts of the three pickup fields above, filled by minExpressDate, the
	 * delivery date picker and initExpressTime.
	 */
	private Calendar calendar_min_expressdate = Calendar.getInstance();      //配送日期最小时间
	private Calendar calendar_expressdate = Calendar.getInstance();          //配送日期
	private List<PathMap> list_expresstime = new ArrayList<PathMap>(); 	     //显示可用配送时间段(最小时间后的所有时间段)
	/**
	 * Holds one entry per product slot, each with the slot Name and an Hour text taken from the
	 * slot start; both earliest-date methods return without change while it is empty.
	 */
	private List<PathMap> list_temptime = new ArrayList<PathMap>(); 	     //系统上预设所有时间段
	private String[] expresstime;                                            //配送时间段名称数组
	/**
	 * Area of the chosen receiving address; while empty the delivery date picker refuses to open,
	 * and minExpressDate compares it with PriorityTimeArea.
	 */
	private String UserAreaId = "";                         //用户配送区域ID
	/**
	 * City of the receiving address; the value "241" switches minExpressDate to its fixed-day
	 * rule.
	 */
	private String CityId = "";             //用户配送所在城市id
	
	/**
	 * Overwritten by whichever address was picked last, store or receiver, and sent as Province,
	 * City and Area.
	 */
	private String AreaName = "";           //区域名称
	private String CityName = "";           //城市名称
	private String ProvinceName = ""; 		//省份名称
	/**
	 * Always shows two decimals, e.g. a price of 12.5 shows as 12.50 in the price label.
	 */
	private DecimalFormat df = new DecimalFormat("#.00");
	String GroupImg;
	String GroupSpec;
	String GroupName;
	/**
	 * Greeting from the extras; when it is non-empty it is sent as is and the greeting checkboxes
	 * are ignored.
	 */
	String Benison="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ordergo);
		findView();
		// findView has to run first because it assigns preferences and baseid, and both are read
		// while the detail request is built.
		getGoodsDetail();
	}
	/**
	 * Posts baseid and the stored user id to Product/ProductDetail; on success it configures the
	 * screen from the first element of the response's data list.
	 */
	private void getGoodsDetail() {
		
		PathMap map = Common.getMap();		
		map.put("baseid", baseid);
		map.put("uid", preferences.getString("_USER_ID", ""));
		
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(Freespell6Activity.this, "Product/ProductDetail", map, new HttpPathMapResp() {

			@Override
			public void success(String success) {
				Log.v("success", success.toString());
				PathMap map = new PathMap(success);
				// Only the first data entry is used, and every field read below comes from it.
				goods_map = map.getList("data",PathMap.class).get(0);
				//是否显示贺卡
				IsCookie = goods_map.getInt("IsCookie");
				// IsCookie 0 shows the greeting-card section; any other value hides it and also
				// switches both earliest-date methods to their rule based on the 16th hour.
				if(IsCookie == 0){
					lin_order_blesscard.setVisibility(View.VISIBLE);
				}else{
					lin_order_blesscard.setVisibility(View.GONE);
				}
				
				//生产所需时间（钟）
				Hour = goods_map.getInt("Hour");
				//是否支持蛋糕券
				IsVoucher = goods_map.getInt("IsVoucher");
				// Products without voucher support hide the home-delivery tab, so DeliveryType
				// stays at its pickup value of 0.
				if(IsVoucher == 0){
					tv_order_type_2.setVisibility(View.GONE);
				}else{
					tv_order_type_2.setVisibility(View.VISIBLE);
				}
				//是否有优先日期
				IsPriorityTime = goods_map.getInt("IsPriorityTime");
				if(IsPriorityTime == 0){
					PriorityTime = 0;
					PriorityTimeArea = "0";
				}else{
					PriorityTime = goods_map.getInt("PriorityTime");
					PriorityTimeArea = goods_map.getString("PriorityTimeArea");
				}
				
				//可配送地区id集合
				PlaceId = goods_map.getString("PlaceId");
				
				//配送时间段
				List<PathMap> list_temp = new ArrayList<PathMap>();
				list_temp.addAll(goods_map.getList("DeliveryTime", PathMap.class));
				// Cleared before refilling so that a repeated response does not duplicate slots.
				list_temptime.clear();
				for(int i = 0; i < list_temp.size(); i++){
					 PathMap temp = new PathMap();
					 temp.put("Name", list_temp.get(i).getString("Name"));
					 // Hour is the text before the first colon of the slot start: a Name of
					 // "09:00~12:00" splits on "~" to "09:00" and then on ":" to "09".
					 temp.put("Hour", list_temp.get(i).getString("Name").split("~")[0].split(":")[0]);
					 list_temptime.add(temp);
				}
				//时间段到达前已选的店铺, 现在定下最小配送日期
				if(!AreaId.equals("")){
					minDate();
				}
				
				//初始化收货地址（默认地址）
				for(int j = 0 ; j < goods_map.getList("Address", PathMap.class).size() ; j++){
					if( goods_map.getList("Address", PathMap.class).get(j).getInt("IsDefault") == 1){
						tv_order_username.setText(goods_map.getList("Address", PathMap.class).get(j).getString("Consignee"));   //收货人
						tv_order_userphone.setText(goods_map.getList("Address", PathMap.class).get(j).getString("Phone"));      //收货人电话
						tv_order_useraddress.setText(goods_map.getList("Address", PathMap.class).get(j).getString("DetailAddress"));//收货人详细信息
						tv_order_userbuilding.setText(goods_map.getList("Address", PathMap.class).get(j).getString("BuildingSign"));//收货人所属建筑
						
						CityName = goods_map.getList("Address", PathMap.class).get(j).getString("CityName"); 		//城市名
						ProvinceName = goods_map.getList("Address", PathMap.class).get(j).getString("ProvinceName");//省名，
						AreaName = goods_map.getList("Address", PathMap.class).get(j).getString("AreaName"); 		//区/县名
						
						// A missing AreaId or CityId becomes an empty string, so the later equals
						// checks always have a value to compare.
						UserAreaId = ((goods_map.getList("Address", PathMap.class).get(j).get("AreaId") != null) ? goods_map.getList("Address", PathMap.class).get(j).getString("AreaId") : "");       //区域id
						CityId = ((goods_map.getList("Address", PathMap.class).get(j).get("CityId") != null) ? goods_map.getList("Address", PathMap.class).get(j).getString("CityId") : "");         //城市id
						// Runs after CityId and UserAreaId are set, because minExpressDate reads
						// both.
						minExpressDate();
					}
				}
				
			}
			
			@Override
			public void fail(String fail) {
				try {
					// The error body is parsed as JSON and its msg is shown; a body that is not
					// JSON only prints the stack trace.
					JSONObject jsonObject = new JSONObject(fail);
					Toast.makeText(Freespell6Activity.this,jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
			}
		});
		
	}
	/**
	 * Reads every launch extra into fields, binds views and their listeners, and ends by applying
	 * the pickup tab's styling.
	 */
	private void findView() {
		
		bundle = this.getIntent().getExtras();
		// The launching Intent has to carry extras, because every value below is read from that
		// bundle.
		baseid = bundle.getString("baseid");
		
		GroupImg = bundle.getString("GroupImg");
		GroupSpec = bundle.getString("GroupSpec");
		GroupName = bundle.getString("GroupName");
		Benison = bundle.getString("Benison");
		PriceUnit = bundle.getDouble("PriceUnit");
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
		preferences = Common.getSharedPreferences(this.getApplicationContext());
		
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_title.setText("支付方式");
		img_back = (ImageView) this.findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		relin_huodao = (RelativeLayout)findViewById(R.id.relin_huodao);
		if(Type==2){
		relin_huodao.setVisibility(View.GONE);
		}
		f6_llt = (LinearLayout)findViewById(R.id.f6_llt);
		// Hidden unconditionally on this screen.
		f6_llt.setVisibility(View.GONE);
		tv_order_type_1 = (TextView) this.findViewById(R.id.tv_order_type_1);
		tv_order_type_1.setOnClickListener(this);
		
		tv_order_type_2 = (TextView) this.findViewById(R.id.tv_order_type_2);
		tv_order_type_2.setOnClickListener(this);
		
		lin_type_1 = (LinearLayout) this.findViewById(R.id.lin_type_1);
		lin_type_2 = (LinearLayout) this.findViewById(R.id.lin_type_2);
		
		lin_delivery_addr = (LinearLayout) this.findViewById(R.id.lin_delivery_addr);    //选择配送信息
		lin_delivery_addr.setOnClickListener(this);
		
		lin_order_businessaddress = (LinearLayout)this.findViewById(R.id.lin_order_businessaddress);   //商家配送地址选择
		lin_order_businessaddress.setOnClickListener(this);
		
		lin_order_blesscard = (LinearLayout) this.findViewById(R.id.lin_order_blesscard);
		
		
		cbox_check_1 = (CheckBox) this.findViewById(R.id.cbox_check_1);
		cbox_check_1.setOnCheckedChangeListener(cbox_check_1_changeListener);
		//祝福语：生日快乐、HappyBirthday、乔克力
		cbox_tab_01 = (CheckBox) this.findViewById(R.id.cbox_tab_01);
		cbox_tab_01.setOnCheckedChangeListener(cbox_tab_01_changeListener);
		cbox_tab_02 = (CheckBox) this.findViewById(R.id.cbox_tab_02);
		cbox_tab_02.setOnCheckedChangeListener(cbox_tab_02_changeListener);
		cbox_tab_03 = (CheckBox) this.findViewById(R.id.cbox_tab_03);
		cbox_tab_03.setOnCheckedChangeListener(cbox_tab_03_changeListener);
		
		lin_check_1 = (LinearLayout) this.findViewById(R.id.lin_check_1);     //卡片n展开
		
		//卡片
		cbox_check_2 = (CheckBox) this.findViewById(R.id.cbox_check_2);
		cbox_check_2.setOnCheckedChangeListener(cbox_check_2_changeListener);
		
		edit_card = (EditText) this.findViewById(R.id.edit_card);               //卡片
		
		//图册
		cbox_check_3 = (CheckBox) this.findViewById(R.id.cbox_check_3);
		cbox_check_3.setOnCheckedChangeListener(cbox_check_3_changeListener);
		
		
		edit_order_qiaokeli = (EditText) this.findViewById(R.id.edit_order_qiaokeli);     //乔克力
		lin_atlas = (LinearLayout) this.findViewById(R.id.lin_atlas);
		
		//支付方式
		cbox_pay_01 = (CheckBox) this.findViewById(R.id.cbox_pay_01);
		cbox_pay_01.setOnCheckedChangeListener(cbox_pay_01_changeListener);
		cbox_pay_02 = (CheckBox) this.findViewById(R.id.cbox_pay_02);
		cbox_pay_02.setOnCheckedChangeListener(cbox_pay_02_changeListener);
		lin_pay_02 = (LinearLayout) this.findViewById(R.id.lin_pay_02);       //其他支付方式展开
		//其他支付方式 
			cbox_pay_02_01 = (CheckBox) this.findViewById(R.id.cbox_pay_02_01);
			cbox_pay_02_01.setOnCheckedChangeListener(cbox_pay_02_01_changeListener);
			cbox_pay_02_02 = (CheckBox) this.findViewById(R.id.cbox_pay_02_02);
			cbox_pay_02_02.setOnCheckedChangeListener(cbox_pay_02_02_changeListener);
			cbox_pay_02_03 = (CheckBox) this.findViewById(R.id.cbox_pay_02_03);
			cbox_pay_02_03.setOnCheckedChangeListener(cbox_pay_02_03_changeListener);
		
		//开具发票
		cbox_check_4 = (CheckBox) this.findViewById(R.id.cbox_check_4);
		cbox_check_4.setOnCheckedChangeListener(cbox_check_4_changeListener);
		lin_invoice = (LinearLayout) this.findViewById(R.id.lin_invoice);  //发票展开
			cbox_check_4_01 = (CheckBox) this.findViewById(R.id.cbox_check_4_01);
			cbox_check_4_01.setOnCheckedChangeListener(cbox_check_4_01_changeListener);
			
			cbox_check_4_02 = (CheckBox) this.findViewById(R.id.cbox_check_4_02);
			cbox_check_4_02.setOnCheckedChangeListener(cbox_check_4_02_changeListener);
		
		   lin_check_4 = (LinearLayout) this.findViewById(R.id.lin_check_4);     //增票
		
		
		tv_order_price = (TextView) this.findViewById(R.id.tv_order_price);        //价格
		tv_order_price.setText("￥"+df.format(bundle.getDouble("price")));
		
		tv_order_username = (TextView) this.findViewById(R.id.tv_order_username);			  //收货人昵称
		tv_order_userphone = (TextView) this.findViewById(R.id.tv_order_userphone);	    	  //收货人电话
		tv_order_useraddress = (TextView) this.findViewById(R.id.tv_order_useraddress);       //收货人地址
		tv_order_userbuilding = (TextView) this.findViewById(R.id.tv_order_userbuilding);     //收货人所属建筑（例如：例如 3号楼）
		
		tv_order_date = (TextView) this.findViewById(R.id.tv_order_date);
		tv_order_date.setOnClickListener(this);
		tv_order_userdate = (TextView) this.findViewById(R.id.tv_order_userdate);
		tv_order_userdate.setOnClickListener(this);
		tv_order_time = (TextView) this.findViewById(R.id.tv_order_time);
		tv_order_time.setOnClickListener(this);
		
		tv_order_addressname = (TextView) this.findViewById(R.id.tv_order_addressname);            //商家配送地址维护（门店名称）
		tv_order_address = (TextView) this.findViewById(R.id.tv_order_address);                    //商家配送地址维护（配送地址）
		tv_order_phone = (TextView) this.findViewById(R.id.tv_order_phone);                        //商家配送地址维护（联系电话）
		
		tv_order_usertime = (TextView) this.findViewById(R.id.tv_order_usertime);
		tv_order_usertime.setOnClickListener(this);
		
		btn_go = (TextView) this.findViewById(R.id.btn_go);
		btn_go.setOnClickListener(this);
		
		//订单联系信息
		edit_order_name = (EditText) this.findViewById(R.id.edit_order_name);
		edit_order_phone = (EditText) this.findViewById(R.id.edit_order_phone);
		//提货人信息
		edit_take_name = (EditText) this.findViewById(R.id.edit_take_name);
		edit_take_phone = (EditText) this.findViewById(R.id.edit_take_phone);
		
		// Changes styling only; DeliveryType already starts at 0, so the tab style and the state
		// agree from the start.
		changeTop(1);
		
	}
	
	
	/**
	 * Swaps checked and unchecked styling between the two type tabs: 1 marks pickup, 2 marks
	 * delivery, and any other value changes nothing.
	 */
	private void changeTop(int i) {
		switch (i) {
		case 1:
			tv_order_type_1.setBackgroundResource(R.drawable.shape_persion_main_checked);
			tv_order_type_1.setTextColor(getResources().getColor(R.color.black));
			tv_order_type_2.setBackgroundResource(R.drawable.shape_persion_main_unchecked);
			tv_order_type_2.setTextColor(getResources().getColor(R.color.person_common));
			break;
		case 2:
			tv_order_type_2.setBackgroundResource(R.drawable.shape_persion_main_checked);
			tv_order_type_2.setTextColor(getResources().getColor(R.color.black));
			tv_order_type_1.setBackgroundResource(R.drawable.shape_persion_main_unchecked);
			tv_order_type_1.setTextColor(getResources().getColor(R.color.person_common));
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_go:	
			
			// Pickup checks, in this order, for a store (its phone text is set by the store
			// picker), a date and a time other than the placeholders, a pickup name and an
			// 11-character pickup phone; the first check that fails shows its own toast.
			if(DeliveryType == 0){
				
				if(!tv_order_phone.getText().toString().equals("")){
					if(!(tv_order_date.getText().toString().equals("请选择配送日期") || tv_order_time.getText().toString().equals("请选择配送时间"))){
						if(!edit_take_name.getText().toString().equals("")){
							// Checks length only, so any 11 characters pass.
							if(edit_take_phone.getText().toString().length() == 11){
								
								subMitOrder();
								
							}else{
								Toast.makeText(Freespell6Activity.this, "请填写正确的11位提货人电话!", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(Freespell6Activity.this, "请填写提货人姓名!", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(Freespell6Activity.this, "请选择配送日期!", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(Freespell6Activity.this, "请选择提货店铺!", Toast.LENGTH_SHORT).show();
				}
			}else{
				
				// Delivery needs receiver name, phone and address text, plus a date and a time
				// that are no longer the placeholders.
				if((!tv_order_username.getText().toString().equals("")) && (!tv_order_userphone.getText().toString().equals(""))  && (!tv_order_useraddress.getText().toString().equals(""))){
						if(!(tv_order_userdate.getText().toString().equals("请选择收货日期") || tv_order_usertime.getText().toString().equals("请选择收货时间"))){
							
							subMitOrder();
							
						}else{
							Toast.makeText(Freespell6Activity.this, "请选择收货日期!", Toast.LENGTH_SHORT).show();
						}
				}else{
					Toast.makeText(Freespell6Activity.this, "请添加收货信息或者选择门店自提!", Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
		case R.id.img_back:                                                //返回
			this.onBackPressed();
			break;		
		case R.id.tv_order_time:
			// The slot list depends on the chosen date, so a date has to be picked first.
			if(!tv_order_date.getText().toString().equals("请选择配送日期")){
				initDeliveryTime();
			}else{
				Toast.makeText(Freespell6Activity.this, "请选择配送日期!", Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.lin_order_businessaddress:     //商家地址选择
			Bundle bundle_address = new Bundle();
			bundle_address.putString("name", "name");
			// Both pickers use request code 0; onActivityResult tells them apart by result code, 1
			// for a store and 2 for a receiver address.
			startActivityForResult(new Intent(getApplicationContext(), OrderConfirmBusinessAddressActivity.class).putExtras(bundle_address),0);
			break;
		case R.id.lin_delivery_addr:           //收货人地址选择
			Bundle bundle_useraddress = new Bundle();
			bundle_useraddress.putString("name", "name");
			startActivityForResult(new Intent(getApplicationContext(), OrderDeliveryAddressActivity.class).putExtras(bundle_useraddress),0);
			
			break;

		case R.id.tv_order_type_1:             //门店自提
			changeTop(1);
			// Switching tabs changes only the type and visibility; fields already filled on the
			// other tab keep their text and are still sent.
			DeliveryType = 0;
			lin_type_1.setVisibility(View.VISIBLE);
			lin_type_2.setVisibility(View.GONE);
			break;
		case R.id.tv_order_type_2:             //送货上门
			changeTop(2);
			DeliveryType = 1;
			lin_type_2.setVisibility(View.VISIBLE);
			lin_type_1.setVisibility(View.GONE);
			break;

		case R.id.tv_order_date:                  //配送日期
			
			// The earliest pickup date depends on the store's area, so a store has to be chosen
			// first.
			if(!AreaId.equals("")){
			
				DatePickerDialog dialog = new DatePickerDialog(Freespell6Activity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								
								Calendar temp_calender = Calendar.getInstance();
								temp_calender.set(Calendar.YEAR, year);
								temp_calender.set(Calendar.MONTH, monthOfYear);
								temp_calender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								// Moves the picked day to hour 23 so that the strict check below
								// accepts the minimum's own day when the minimum falls earlier
								// that day; e.g. a minimum on the 5th at 18:00 accepts the 5th and
								// rejects the 4th.
								temp_calender.set(Calendar.HOUR_OF_DAY,23);
								
								Log.v("选择时间",temp_calender.get(Calendar.YEAR)+"-"+(temp_calender.get(Calendar.MONTH)+1)+"-"+temp_calender.get(Calendar.DAY_OF_MONTH));
								
								if(calendar_min_deliverydate.getTimeInMillis() < temp_calender.getTimeInMillis()){
									// Shown as year-month-day with the month and day zero-padded,
									// so month 3 and day 7 give 03 and 07.
									tv_order_date.setText(temp_calender.get(Calendar.YEAR)+"-"+((temp_calender.get(Calendar.MONTH)+1) < 10 ? "0"+(temp_calender.get(Calendar.MONTH)+1) : (temp_calender.get(Calendar.MONTH)+1))+"-"+(temp_calender.get(Calendar.DAY_OF_MONTH) < 10 ? "0"+temp_calender.get(Calendar.DAY_OF_MONTH) : temp_calender.get(Calendar.DAY_OF_MONTH)));
									
								    // Only the day fields are copied, and those are all that
								    // initDeliveryTime compares with the minimum.
								    calendar_deliverydate.set(Calendar.YEAR, year);
								    calendar_deliverydate.set(Calendar.MONTH, monthOfYear);
								    calendar_deliverydate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								}else{
									// The toast names the minimum's date with a 1-based month and
									// no padding.
									Toast.makeText(Freespell6Activity.this, "请选择"+calendar_min_deliverydate.get(Calendar.YEAR)+"-"+(calendar_min_deliverydate.get(Calendar.MONTH)+1)+"-"+calendar_min_deliverydate.get(Calendar.DAY_OF_MONTH)+"之后的日期!", Toast.LENGTH_SHORT).show();
								}	
							}

						},
						calendar_min_deliverydate.get(Calendar.YEAR),
						calendar_min_deliverydate.get(Calendar.MONTH),
						calendar_min_deliverydate.get(Calendar.DAY_OF_MONTH));

				dialog.show();
			}else{
				Toast.makeText(Freespell6Activity.this, "请先选择配送店铺!", Toast.LENGTH_SHORT).show();
			}
			
			break;
			
		case R.id.tv_order_userdate:                  //收货日期
			
			// Works like the pickup picker but is bounded by calendar_min_expressdate, so a
			// receiving address has to be chosen first.
			if(!UserAreaId.equals("")){
			
				DatePickerDialog dialog = new DatePickerDialog(Freespell6Activity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								
								Calendar temp_calender = Calendar.getInstance();
								temp_calender.set(Calendar.YEAR, year);
								temp_calender.set(Calendar.MONTH, monthOfYear);
								temp_calender.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								temp_calender.set(Calendar.HOUR_OF_DAY,23);
								
								if(calendar_min_expressdate.getTimeInMillis() < temp_calender.getTimeInMillis()){
									tv_order_userdate.setText(temp_calender.get(Calendar.YEAR)+"-"+((temp_calender.get(Calendar.MONTH)+1) < 10 ? "0"+(temp_calender.get(Calendar.MONTH)+1) : (temp_calender.get(Calendar.MONTH)+1))+"-"+(temp_calender.get(Calendar.DAY_OF_MONTH) < 10 ? "0"+temp_calender.get(Calendar.DAY_OF_MONTH) : temp_calender.get(Calendar.DAY_OF_MONTH)));
									calendar_expressdate.set(Calendar.YEAR, year);
								    calendar_expressdate.set(Calendar.MONTH, monthOfYear);
								    calendar_expressdate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
								}else{
									Toast.makeText(Freespell6Activity.this, "请选择"+calendar_min_expressdate.get(Calendar.YEAR)+"-"+(calendar_min_expressdate.get(Calendar.MONTH)+1)+"-"+calendar_min_expressdate.get(Calendar.DAY_OF_MONTH)+"之后的日期!", Toast.LENGTH_SHORT).show();
								}
								
							}

						},
						calendar_min_expressdate.get(Calendar.YEAR),
						calendar_min_expressdate.get(Calendar.MONTH),
						calendar_min_expressdate.get(Calendar.DAY_OF_MONTH));

				dialog.show();
			}else{
				Toast.makeText(Freespell6Activity.this, "请选择收货地址!", Toast.LENGTH_SHORT).show();
			}
			
			
			break;	
			
		case R.id.tv_order_usertime:
			// A delivery date has to come first, because initExpressTime filters the slots by it.
			if(!tv_order_userdate.getText().toString().equals("请选择收货日期")){
				initExpressTime();
			}else{
				Toast.makeText(Freespell6Activity.this, "请选择收货日期!", Toast.LENGTH_SHORT).show();
			}
			
			break;
			
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 carries a store and 2 a receiver address; any other result code, such as a
		// cancel, leaves everything unchanged.
		if (requestCode == 0 && resultCode == 1) {
			//商家地址切换
			Bundle bundle_back_address = data.getExtras();
			tv_order_addressname.setText(bundle_back_address.getString("name"));
			tv_order_address.setText(bundle_back_address.getString("address"));
			tv_order_phone.setText(bundle_back_address.getString("phone"));
			SId = bundle_back_address.getString("id");
			AreaId = bundle_back_address.getString("AreaId");
			
			CityName = bundle_back_address.getString("CityName");
			ProvinceName = bundle_back_address.getString("ProvinceName");
			AreaName = bundle_back_address.getString("AreaName");
			
			
			// The earlier date and time may now fall before the new store's minimum, so both go
			// back to the placeholders that validation rejects.
			tv_order_date.setText("请选择配送日期");
			tv_order_time.setText("请选择配送时间");
			
			//设置最小分配日期
			minDate();
			
		}else if(requestCode == 0 && resultCode == 2){
			//用户地址切换
			Bundle bundle_back_user_address = data.getExtras();
			tv_order_username.setText(bundle_back_user_address.getString("username"));
			tv_order_userphone.setText(bundle_back_user_address.getString("userphone"));
			tv_order_useraddress.setText(bundle_back_user_address.getString("useraddress"));
			tv_order_userbuilding.setText(bundle_back_user_address.getString("userbuilding"));
			UserAreaId = bundle_back_user_address.getString("UserAreaId");
			CityId = bundle_back_user_address.getString("CityId");
			
			CityName = bundle_back_user_address.getString("CityName");
			ProvinceName = bundle_back_user_address.getString("ProvinceName");
			AreaName = bundle_back_user_address.getString("AreaName");
			
			// Reset for the same reason as the store branch, because the receiver's area or city
			// may change the earliest delivery.
			tv_order_userdate.setText("请选择收货日期");
			tv_order_usertime.setText("请选择收货时间");
			
			//设置最小送货日期
			minExpressDate();
		}
	}
	
	//提交订单
	private void subMitOrder(){
		
		// Builds the OrderAdd request from fields, the launch extras and the current text of the
		// form views, then posts it.
		PathMap map = Common.getMap();
		
		map.put("UId", preferences.getString("_USER_ID", ""));    //用户ID
		Log.v("UId", preferences.getString("_USER_ID", ""));
		
		map.put("PayWay", PayWay);                       //支付方式
		Log.v("PayWay", PayWay+"");
		// PayWay 3 sends StatePay 0, and PayWay 0, 5 or 6 send 1; this screen assigns PayWay no
		// other value.
		if(PayWay == 3){
			map.put("StatePay",0);                        //支付状态
			Log.v("StatePay", "0");
		}else if(PayWay == 0 || PayWay == 5 || PayWay == 6){
			map.put("StatePay",1);
			Log.v("StatePay", "1");
		}
		
		
		map.put("Type",Type );                          //订单类型
		Log.v("Type", Type+"");
		map.put("DeliveryType", DeliveryType);          //配送方式,0店面自取，1送货上门
		Log.v("DeliveryType", DeliveryType+"");
		if(DeliveryType == 0){
			// Joined as the date text, one space and the trimmed slot name.
			map.put("DeliveryTime", tv_order_date.getText().toString()+" "+tv_order_time.getText().toString().trim());  //配送时间
			Log.v("DeliveryTime", tv_order_date.getText().toString()+" "+tv_order_time.getText().toString().trim());
			map.put("CurDate", tv_order_date.getText().toString());                                                //当前选择的日期
			Log.v("CurDate", tv_order_date.getText().toString());
		}else{
			map.put("DeliveryTime", tv_order_userdate.getText().toString()+" "+tv_order_usertime.getText().toString().trim());  //配送时间
			Log.v("DeliveryTime", tv_order_userdate.getText().toString()+" "+tv_order_usertime.getText().toString().trim());
			map.put("CurDate", tv_order_userdate.getText().toString());                                                //当前选择的日期
			Log.v("CurDate", tv_order_userdate.getText().toString());
		}
		// Receiver fields are joined with "/" and sent for either delivery type.
		map.put("Addr", tv_order_username.getText().toString()+"/"+tv_order_userphone.getText().toString() +"/"+tv_order_useraddress.getText().toString()+"/"+tv_order_userbuilding.getText().toString());//送货地址
		Log.v("Addr", tv_order_username.getText().toString()+"/"+tv_order_userphone.getText().toString() +"/"+tv_order_useraddress.getText().toString()+"/"+tv_order_userbuilding.getText().toString());
		map.put("SId", SId);                            //商家门店配送地址id
		Log.v("SId", SId+"");
		
		map.put("PlaceId", PlaceId);                    //配送地区ID
		Log.v("PlaceId", PlaceId+"");
		map.put("OrderName", edit_order_name.getText().toString());    //订单联系人名字
		Log.v("OrderName", edit_order_name.getText().toString()+"");
		map.put("OrderPhone", edit_order_phone.getText().toString());  //订单联系电话
		Log.v("OrderPhone", edit_order_phone.getText().toString()+"");
		
		map.put("TakeName", edit_take_name.getText().toString());    //提货人名字
		Log.v("TakeName", edit_take_name.getText().toString()+"");
		map.put("TakePhone", edit_take_phone.getText().toString());  //提货人电话
		Log.v("TakePhone", edit_take_phone.getText().toString()+"");
		
		
		map.put("IsInvoice", IsInvoice);               //是否开具发票
		Log.v("IsInvoice", IsInvoice+"");
		map.put("DiscountType", DiscountType);         //优惠券类型，-1，0,1
		Log.v("DiscountType", DiscountType+"");
		map.put("DiscountMoney", DiscountMoney);       //优惠金额
		Log.v("DiscountMoney", DiscountMoney+"");
		map.put("PId", PId+"");                             //产品ID
		Log.v("PId", PId+"");
		map.put("MId", MId+"");                             //规格ID
		Log.v("MId", MId+"");
		map.put("Amount", Amount);                   //数量
		Log.v("Amount", Amount+"");
		
		map.put("PriceAmount", bundle.getDouble("price"));              //未扣除优惠前的总价
		Log.v("PriceAmount", bundle.getDouble("price")+"");

		map.put("Discount", Discount);               //折扣率
		Log.v("Discount", Discount+"");
		map.put("PriceUnit", PriceUnit);                //单价
		Log.v("PriceUnit", PriceUnit+"");
		map.put("PriceSum", PriceUnit*Amount);                //单价 * 数量
		Log.v("PriceSum", (PriceUnit*Amount)+"");
		map.put("PeijianMoney", PeijianMoney);          //基础配件价格
		Log.v("PeijianMoney", PeijianMoney+"");
		
		// Totals come from unit price, quantity, accessory price and discount, e.g. 88 × 2 + 10
		// gives PriceAmount 186, and minus a discount of 20 gives PriceActual 166.
		map.put("PriceAmount", PriceUnit*Amount+PeijianMoney);        //数量 * 单价 + 配件价格
		Log.v("PriceAmount", (PriceUnit*Amount+PeijianMoney)+"");
		map.put("PriceActual", PriceUnit*Amount+PeijianMoney-DiscountMoney);        //实付金额
		Log.v("PriceActual", (PriceUnit*Amount+PeijianMoney-DiscountMoney)+"");
		
		map.put("PriceCost", PriceUnit);               //成本
		Log.v("PriceCost", PriceUnit+"");
		map.put("DiscountCode", DiscountCode);         //优惠码
		Log.v("DiscountCode", DiscountCode+"");

		map.put("OrderPeiList", OrderPeiList);         //配件
		Log.v("OrderPeiList", OrderPeiList+"");
		map.put("GroupImg", GroupImg);         //缩略图
		Log.v("GroupImg", GroupImg+"");
		// A fixed marker sent with every order from this screen.
		map.put("IsGroup", "1");         //团购标记
		Log.v("IsGroup", "1");
		map.put("GroupSpec", GroupSpec);         //规格名称
		Log.v("GroupSpec", GroupSpec+"");
		
		map.put("Province", ProvinceName);    	 //省份
		Log.v("Province", ProvinceName+"");
		
		map.put("City", CityName);    	 //城市
		Log.v("City", CityName+"");
		
		map.put("Area", AreaName);    	 //区
		Log.v("Area", AreaName+"");
		
		map.put("GroupName", GroupName);           //商品名称
		Log.v("GroupName", GroupName+"");
		
		// A greeting from the extras wins. Otherwise the card box has to be checked and the first
		// checked tab decides the text: the third tab sends the typed text, and no checked tab
		// sends an empty string.
		if(Benison==null||Benison.equals("")){
			if(cbox_check_1.isChecked()){
				//祝福语
				if(cbox_tab_01.isChecked()){               //生日快乐
					map.put("Benison", "生日快乐");
				}else if(cbox_tab_02.isChecked()){         //HappyBirthday
					map.put("Benison","HappyBirthday");
				}else if(cbox_tab_03.isChecked()){         //乔克力，自行输入
					map.put("Benison", edit_order_qiaokeli.getText().toString());
				}else{
					//未选择祝福语，传空
					map.put("Benison", "");
				}
			}else{
				//未选择卡片，传空
				map.put("Benison", "");
			}
		}else{
			map.put("Benison", Benison);
		
		}
		
		// Card text and the brochure flag count only while their boxes are checked; otherwise an
		// empty text and 0 are sent.
		if(cbox_check_2.isChecked()){
			map.put("BenisonCard", edit_card.getText().toString());         //卡片
		}else{
			map.put("BenisonCard", "");
		}
		
		if(cbox_check_3.isChecked()){
			map.put("Brochure", 1);         //是否需要图册
		}else{
			map.put("Brochure", 0);
		}
		
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(Freespell6Activity.this, "OrderAdd", map, new HttpPathMapResp() {

			@Override
			public void success(String success) {
				
				// Uses the StatePay field set by the pay checkboxes: 1 finishes with result 1, and
				// any other value opens OrderWebActivity with the response's msg.
				if(StatePay == 1){
					Toast.makeText(Freespell6Activity.this, "预订成功!", Toast.LENGTH_SHORT).show();
					setResult(1);
					Freespell6Activity.this.finish();
				}else{
					PathMap map = new PathMap(success);
					startActivity(new Intent(Freespell6Activity.this,OrderWebActivity.class).putExtra("msg", map.getString("msg")));
				}
				
			}
			
			@Override
			public void fail(String fail) {
				try {
					JSONObject jsonObject = new JSONObject(fail);
					Toast.makeText(Freespell6Activity.this,jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
			}
		});
	}
	
	
	//设置最小配送日期
	private void minDate(){
		// Returns without change until slots are loaded; getGoodsDetail runs it again once they
		// are.
		if(list_temptime.size() == 0){
			return;
		}
		
		//根据所需生产的时间，定下最小配送日期和时间
		int hour;
		// The store's area selects the priority lead time when it matches PriorityTimeArea.
		if(AreaId.equals(PriorityTimeArea)){
			hour = PriorityTime;
		}else{
			hour = Hour;
		}
		//当前最小日期
		calendar_min_deliverydate.setTimeInMillis(calendar.getTimeInMillis());
		//判断增加天数
		calendar_min_deliverydate.add(Calendar.DATE, hour/24);
		//无彩绘
		if(IsCookie == 0){
			
			// Without painting, the first slot whose start is at least the leftover lead hours
			// after the next full hour is chosen. With lead time 30 (1 day plus 6 hours), slots at
			// 9, 14 and 18 and current hour 10: 11 ≤ 18 − 6 holds, then 17 is tested against 9, 14
			// and 18, and 18 on the next day is picked.
			if(calendar.get(Calendar.HOUR_OF_DAY)+1 <= list_temptime.get(list_temptime.size()-1).getInt("Hour") - hour%24){
				for(int i = 0; i < list_temptime.size(); i++){
					if( hour%24 + calendar.get(Calendar.HOUR_OF_DAY)+1 <= list_temptime.get(i).getInt("Hour")){
						calendar_min_deliverydate.set(Calendar.HOUR_OF_DAY,list_temptime.get(i).getInt("Hour"));
						calendar_min_deliverydate.set(Calendar.MINUTE, 0);
						calendar_min_deliverydate.set(Calendar.SECOND, 0);
						break;
					}
				}
			}else{
				// Too late today for the last slot, so one more day is added and the first slot is
				// used; at hour 13 in that example, 14 > 12 leads here.
				calendar_min_deliverydate.add(Calendar.DATE, 1);
				calendar_min_deliverydate.set(Calendar.HOUR_OF_DAY,list_temptime.get(0).getInt("Hour"));
			}
			//支持彩绘
		}else{
		
			// With painting, the leftover lead hours are ignored: from hour 15 on (15 + 1 ≥ 16)
			// the first slot of the following day is used, and before that the first slot of the
			// day reached by the whole days.
			if(calendar.get(Calendar.HOUR_OF_DAY)+1 >= 16){
				calendar_min_deliverydate.add(Calendar.DATE, 1);
				calendar_min_deliverydate.set(Calendar.HOUR_OF_DAY,list_temptime.get(0).getInt("Hour"));
				calendar_min_deliverydate.set(Calendar.MINUTE, 0);
				calendar_min_deliverydate.set(Calendar.SECOND, 0);
			}else{
				calendar_min_deliverydate.set(Calendar.HOUR_OF_DAY,list_temptime.get(0).getInt("Hour"));
				calendar_min_deliverydate.set(Calendar.MINUTE, 0);
				calendar_min_deliverydate.set(Calendar.SECOND, 0);
			}
			
		}
		
		Log.v("最早提货时间",calendar_min_deliverydate.get(Calendar.YEAR)+"-"+(calendar_min_deliverydate.get(Calendar.MONTH)+1)+"-"+calendar_min_deliverydate.get(Calendar.DAY_OF_MONTH)+" "+ calendar_min_deliverydate.get(Calendar.HOUR_OF_DAY));

	}
	
	//设置最小收货日期
	private void minExpressDate(){
		// Returns early like minDate while no slots are loaded.
		if(list_temptime.size() == 0){
			return;
		}
		
		//城市241按固定天数计算
		if(CityId.equals("241")){
			calendar_min_expressdate.setTimeInMillis(calendar.getTimeInMillis());
			//21点前顺延一天，否则顺延两天
			if(calendar.get(Calendar.HOUR_OF_DAY)+1 <= 21 ){
				calendar_min_expressdate.add(Calendar.DATE,1);
				calendar_min_expressdate.set(Calendar.HOUR_OF_DAY,list_temptime.get(0).getInt("Hour"));
			}else{
				calendar_min_expressdate.add(Calendar.DATE,2);
				calendar_min_expressdate.set(Calendar.HOUR_OF_DAY,list_temptime.get(0).getInt("Hour"));
			}
		}else{
			
			int hour;
			// For other cities the rule matches minDate, with the receiver's area used in place of
			// the store's.
			if(UserAreaId.equals(PriorityTimeArea)){
				hour = PriorityTime;
			}else{
				hour = Hour;
			}
			Log.v("UserAreaId",UserAreaId+"");
			Log.v("PriorityTimeArea",PriorityTimeArea+"");
			Log.v("Hour",hour+"");
			//根据所需生产的时间，定下最小配送日期和时间
			//当前最小日期
			calendar_min_expressdate.setTimeInMillis(calendar.getTimeInMillis());
			//判断增加天数
			calendar_min_expressdate.add(Calendar.DATE, hour/24);
			//无彩绘
			if(IsCookie == 0){
				
				if(calendar.get(Calendar.HOUR_OF_DAY)+1 <= list_temptime.get(list_temptime.size()-1).getInt("Hour") - hour%24){
					for(int i = 0; i < list_temptime.size(); i++){
						if( hour%24 + calendar.get(Calendar.HOUR_OF_DAY)+1 <= list_temptime.get(i).getInt("Hour")){
							calendar_min_expressdate.set(Calendar.HOUR_OF_DAY,list_temptime.get(i).getInt("Hour"));
							calendar_min_expressdate.set(Calendar.MINUTE, 0);
							calendar_min_expressdate.set(Calendar.SECOND, 0);
							break;
						}
					}
				}else{
					calendar_min_expressdate.add(Calendar.DATE, 1);
					calendar_min_expressdate.set(Calendar.HOUR_OF_DAY,list_temptime.get(0).getInt("Hour"));
				}
				//支持彩绘
			}else{
			
				if(calendar.get(Calendar.HOUR_OF_DAY)+1 >= 16){
					calendar_min_expressdate.add(Calendar.DATE, 1);
					calendar_min_expressdate.set(Calendar.HOUR_OF_DAY,list_temptime.get(0).getInt("Hour"));
					calendar_min_expressdate.set(Calendar.MINUTE, 0);
					calendar_min_expressdate.set(Calendar.SECOND, 0);
				}else{
					calendar_min_expressdate.set(Calendar.HOUR_OF_DAY,list_temptime.get(0).getInt("Hour"));
					calendar_min_expressdate.set(Calendar.MINUTE, 0);
					calendar_min_expressdate.set(Calendar.SECOND, 0);
				}
				
			}
			
		}
		
		
		Log.v("最早送货时间",calendar_min_expressdate.get(Calendar.YEAR)+"-"+(calendar_min_expressdate.get(Calendar.MONTH)+1)+"-"+calendar_min_expressdate.get(Calendar.DAY_OF_MONTH)+" "+calendar_min_expressdate.get(Calendar.HOUR_OF_DAY));

	}
	
    /**
     * For a later day it offers every slot; for the minimum's own day it offers only slots
     * starting at or after the minimum hour, e.g. a minimum at 14 with slots 9, 14 and 18 offers
     * 14 and 18.
     */
    private void initDeliveryTime(){
		
    	//生成配送时间段
    	list_deliverytime.clear();
    	if(calendar_min_deliverydate.get(Calendar.YEAR) == calendar_deliverydate.get(Calendar.YEAR) && calendar_min_deliverydate.get(Calendar.MONTH) == calendar_deliverydate.get(Calendar.MONTH) && calendar_min_deliverydate.get(Calendar.DAY_OF_MONTH) == calendar_deliverydate.get(Calendar.DAY_OF_MONTH)){
    		
    		for(int i = 0; i < list_temptime.size();i++){
    			
    			if(calendar_min_deliverydate.get(Calendar.HOUR_OF_DAY) <= list_temptime.get(i).getInt("Hour") ){
    				list_deliverytime.add(list_temptime.get(i));
    			}
    			
    		}
    	}else{
    		for(int i = 0; i < list_temptime.size();i++){
    			list_deliverytime.add(list_temptime.get(i));
    		}
    	}
    	
    	deliverytime = null;
    	// The name array is rebuilt for each dialog so that the click index points into the list
    	// just shown.
    	deliverytime = new String[list_deliverytime.size()];
    	
    	for(int i = 0; i < list_deliverytime.size(); i++){
    		
    		deliverytime[i] = list_deliverytime.get(i).getString("Name");
    		
    	}
		
    	new AlertDialog.Builder(this).setTitle("时间段").setItems(deliverytime, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_order_time.setText(deliverytime[which]);
			}
		}).create().show();
	
	}
    
/**
 * Applies the same filtering as initDeliveryTime, using the delivery minimum and the chosen
 * delivery day.
 */
private void initExpressTime(){
		
    	//生成配送时间段
    	list_expresstime.clear();
    	if(calendar_min_expressdate.get(Calendar.YEAR) == calendar_expressdate.get(Calendar.YEAR) && calendar_min_expressdate.get(Calendar.MONTH) == calendar_expressdate.get(Calendar.MONTH) && calendar_min_expressdate.get(Calendar.DAY_OF_MONTH) == calendar_expressdate.get(Calendar.DAY_OF_MONTH)){
    		
    		for(int i = 0; i < list_temptime.size();i++){
    			
    			if(calendar_min_expressdate.get(Calendar.HOUR_OF_DAY) <= list_temptime.get(i).getInt("Hour") ){
    				list_expresstime.add(list_temptime.get(i));
    			}
    			
    		}
    	}else{
    		for(int i = 0; i < list_temptime.size();i++){
    			list_expresstime.add(list_temptime.get(i));
    		}
    	}
    	
    	expresstime = null;
    	expresstime = new String[list_expresstime.size()];
    	
    	for(int i = 0; i < list_expresstime.size(); i++){
    		
    		expresstime[i] = list_expresstime.get(i).getString("Name");
    		
    	}
		
    	new AlertDialog.Builder(this).setTitle("时间段").setItems(expresstime, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_order_usertime.setText(expresstime[which]);
			}
		}).create().show();
	
	}
	
	
	
	/**
	 * The two invoice sub-options work as a pair: checking one disables it so it cannot be
	 * unchecked directly, then enables and clears the other. Only the second one shows
	 * lin_check_4.
	 */
	private CompoundButton.OnCheckedChangeListener cbox_check_4_01_changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isChecked){
				cbox_check_4_01.setEnabled(false);
				cbox_check_4_02.setEnabled(true);
				cbox_check_4_02.setChecked(false);
				lin_check_4.setVisibility(View.GONE);
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener cbox_check_4_02_changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if(isChecked){
				cbox_check_4_01.setEnabled(true);
				cbox_check_4_02.setEnabled(false);
				cbox_check_4_01.setChecked(false);
				lin_check_4.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Only this box sets IsInvoice; the sub-options change visibility and nothing else.
	 */
	private CompoundButton.OnCheckedChangeListener cbox_check_4_changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				IsInvoice=1;
				lin_invoice.setVisibility(View.VISIBLE);
			}else{
				IsInvoice=0;
				lin_invoice.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * The two top pay boxes pair up the same way, and the checked one stays disabled until the
	 * other is chosen. This one restores PayWay 3 and StatePay 0 and collapses the other methods.
	 */
	private CompoundButton.OnCheckedChangeListener cbox_pay_01_changeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				StatePay = 0;
				PayWay = 3;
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
	 * Sets StatePay 1, opens the method list and checks its first entry, whose listener then sets
	 * PayWay 0 again.
	 */
	private CompoundButton.OnCheckedChangeListener cbox_pay_02_changeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				StatePay = 1;
				PayWay = 0;
				lin_pay_02.setVisibility(View.VISIBLE);
				cbox_pay_01.setChecked(false);
				cbox_pay_02_01.setChecked(true);
				cbox_pay_01.setEnabled(true);
				cbox_pay_02.setEnabled(false);
			}
		}
	};
	
	/**
	 * The three sub-methods clear one another when checked, but none is disabled, so unchecking
	 * one by hand leaves PayWay at its last value.
	 */
	private CompoundButton.OnCheckedChangeListener cbox_pay_02_01_changeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				PayWay = 0;
				cbox_pay_02_02.setChecked(false);
				cbox_pay_02_03.setChecked(false);
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener cbox_pay_02_02_changeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				PayWay = 5;
				cbox_pay_02_01.setChecked(false);
				cbox_pay_02_03.setChecked(false);
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener cbox_pay_02_03_changeListener = new CompoundButton.OnCheckedChangeListener(){
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked){
				PayWay = 6;
				cbox_pay_02_01.setChecked(false);
				cbox_pay_02_02.setChecked(false);
			}
		}
	};
	
	/**
	 * Shows the greeting options only while checked; subMitOrder reads the tab boxes only when
	 * this box is checked.
	 */
	private CompoundButton.OnCheckedChangeListener cbox_check_1_changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			if(isChecked){
				lin_check_1.setVisibility(View.VISIBLE);
			}else{
				lin_check_1.setVisibility(View.GONE);
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener cbox_check_2_changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			if(isChecked){
				edit_card.setVisibility(View.VISIBLE);
			}else{
				edit_card.setVisibility(View.GONE);
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener cbox_check_3_changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			if(isChecked){
				lin_atlas.setVisibility(View.VISIBLE);
			}else{
				lin_atlas.setVisibility(View.GONE);
			}
		}
	};
	
	
	/**
	 * Checking any greeting tab clears the other two, so at most one stays checked after a check;
	 * unlike the pay boxes, all three can be unchecked.
	 */
	private CompoundButton.OnCheckedChangeListener cbox_tab_01_changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			if(isChecked){
				cbox_tab_02.setChecked(false);
				cbox_tab_03.setChecked(false);
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener cbox_tab_02_changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			if(isChecked){
				cbox_tab_01.setChecked(false);
				cbox_tab_03.setChecked(false);
			}
		}
	};
	
	private CompoundButton.OnCheckedChangeListener cbox_tab_03_changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
			if(isChecked){
				cbox_tab_01.setChecked(false);
				cbox_tab_02.setChecked(false);
			}
		}
	};
}
