/*
 * Shows an order confirmation screen for a "自由拼" item whose parts, shape code and size arrive in
 * the intent extras, and lets the user add accessories, spend points or one voucher, and change
 * the quantity before the order moves on. onCreate reads the extras and binds views in findView,
 * then getGoodsDetail computes the unit price and name string through updata and posts two HTTP
 * requests whose callbacks fill in the product detail, points, vouchers and accessory rows. The
 * running total has no field of its own: every listener recomputes it from goods_price,
 * accessroies_price and the texts of tv_order_integral_price and tv_daijinjuan_num, so those text
 * views act as shared state. The go button packs these figures and the accessory JSON from
 * str_peijian into a bundle for Freespell6Activity, and a result code of 1 from that screen closes
 * this one.
 */
package com.brileno.freespell;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.freespell.view.vo.DataVO;
import com.brileno.util.Common;
import com.brileno.util.ImageUtil;
import com.dalnotro.happiness.personal.LoginActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for back, go and the main quantity buttons in onClick; every other view gets its
 * own anonymous listener.
 */
public class Freespell5Activity extends BaseActivity implements android.view.View.OnClickListener {

	private TextView tv_title;
	private ImageView img_back;
	private Button btn_go;
	private PathMap discount_map;
	private CheckBox cbox_order_integral;
	private LinearLayout lin_order_integral;
	private CheckBox cbox_order_daijin;
	private LinearLayout lin_order_daijin;
	private TextView tv_order_name;
	private TextView tv_goods_price;
	private ImageView img_goods_logo;
	private TextView tv_goods_weight;
	private Button btn_sub;
	private TextView tv_num;
	private TextView btn_add;
	private LinearLayout lin_order_accessories;
	private TextView tv_order_integral;
	private TextView tv_order_integral_price;
	private TextView tv_order_totalprice;
	private TextView tv_user_integral;
	private LinearLayout lin_order_jifen;
	private LinearLayout lin_order_daijinjuan;
	/**
	 * Vouchers from the detail response's "Voucher" list; index i here matches index i in
	 * list_daijinjuan_checkbox.
	 */
	private List<PathMap> list_daijinjuan=new ArrayList<PathMap>();
	private PathMap goods_map;
	/**
	 * Accessories from the list request, kept only when their Spec list is non-empty.
	 */
	private List<PathMap> list_accessroies=new ArrayList<PathMap>();
	/**
	 * Main item price times quantity, scaled by discount when discount is above zero; recomputed
	 * on every quantity change.
	 */
	private double goods_price=0;
	int goods_priceint=0;
	/**
	 * Sum of accessory line prices: it grows when an accessory is added and shrinks when that
	 * row's checkbox is unchecked.
	 */
	private double accessroies_price=0;
	private String baseid;
	private List<CheckBox> list_daijinjuan_checkbox=new ArrayList<CheckBox>();
	private TextView tv_daijinjuan_num;
	/**
	 * Read on a scale of ten, so a value of 8 multiplies the price by 0.8.
	 */
	private double discount=0;//折扣
	/**
	 * Set in onClick: -1 for no discount, 2 for the plain discount, 0 for points, 1 for a voucher.
	 */
	private int DiscountType=-1;
	private String DiscountCode="";
	private SharedPreferences preferences;
	/**
	 * One map per accessory entry with PId, MId, PriceUnit, PriceCost, Amount and, once added,
	 * Remark; entries with Amount 0 are left out of str_peijian.
	 */
	private List<PathMap> list_peijian=new ArrayList<PathMap>();
	/**
	 * Parts from the "list" extra; updata sums their prices and joins their names.
	 */
	ArrayList<DataVO> list=null;
	/**
	 * Shape and split code from the extras, 1 to 6; it picks the price divisor in updata and the
	 * strfang label.
	 */
	int number=0;
	int size=0;
	String msg=null;
	String strfang="";
	String Benison="";
	private Bundle bundle;
	/**
	 * Unit price in whole units: the sum of each part's rounded share, set by updata.
	 */
	int nummoney=0;
	/**
	 * Part names joined with commas, sent as GroupName.
	 */
	String names="";
	String imgpath="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_submit);
		findView();
		getGoodsDetail();
		getAccessroies();
	}

	/**
	 * 获取配件列表
	 */
	private void getAccessroies() {
		PathMap map=Common.getMap();
		map.put("page", 1);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post("Product/ProductPeiList", map, new HttpPathMapResp() {

			@Override
			public void success(String success) {
				PathMap map=new PathMap(success);
				List<PathMap> temp_list=new ArrayList<PathMap>();
				temp_list.addAll(map.getList("data", PathMap.class));
				for(int i=0;i<temp_list.size();i++){
					// Accessories without a spec are dropped here, because their rows could show
					// no price.
					if(temp_list.get(i).getList("Spec", PathMap.class).size()!=0){
						list_accessroies.add(temp_list.get(i));
					}
				}
				initAccessroies();
			}

			@Override
			public void fail(String fail) {
			}
		});
	}

	/**
	 * 获取商品详情
	 */
	private void getGoodsDetail() {
		updata();
		PathMap map=Common.getMap();
		map.put("baseid", baseid);
		map.put("uid", preferences.getString("_USER_ID", ""));
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "Product/ProductDetail", map, new HttpPathMapResp() {

			@Override
			public void success(String success) {
				Log.v("success", success);
				PathMap map=new PathMap(success);
				// Only the first element of "data" is used. goods_map stays null until this point,
				// which onClick checks before placing the order and which str_peijian relies on
				// for PlaceId.
				goods_map=map.getList("data", PathMap.class).get(0);
				goods_map.put("ProductName", "自由拼");
				// Example: nummoney 120, num 2, discount 8 gives 120*0.8*2 = 192; with discount 0
				// it is 120*2 = 240.
				if(discount>0){
					goods_price=nummoney*(discount/10)*num;
				}else{
					goods_price=nummoney*num;
				}
				// The cast truncates, so 191.9 is shown as 191.
				goods_priceint=(int)goods_price;
				tv_goods_price.setText(""+goods_priceint);
				// The total starts as the goods price alone because no points, vouchers or
				// accessories have been applied yet.
				tv_order_totalprice.setText(""+goods_priceint);
				img_goods_logo.setTag(imgpath);
				if (!ImageUtil.IMAGE_SD_CACHE_120.get(imgpath, img_goods_logo)) {
					img_goods_logo.setImageResource(R.drawable.default_square);
				}
				// The user's points, and the usable points: the points cap or the user's points,
				// whichever is fewer, rounded down to a multiple of 20.
				tv_user_integral.setText(goods_map.getList("UserInfo", PathMap.class).get(0).getString("Integral"));
				// Example: ScoreLimit 500 and 437 user points give min 437, then 437/20 = 21 in
				// integer division, times 20 = 420 usable points.
				tv_order_integral.setText(""+Math.min(goods_map.getList("Discount2", PathMap.class).get(0).getInt("ScoreLimit"), Integer.parseInt(tv_user_integral.getText().toString()))/20*20);
				// Vouchers are appended, then their rows are built; the response can arrive after
				// the user has already touched the screen.
				list_daijinjuan.addAll(goods_map.getList("Voucher", PathMap.class));
				initDaijinjuan();
			}

			@Override
			public void fail(String fail) {
				Toast.makeText(Freespell5Activity.this, "网络连接失败,请检查网络!", Toast.LENGTH_SHORT).show();
			}
		});

	}
	
	/**
	 * Builds nummoney and names from the parts. Each priced part contributes a share of its price
	 * chosen by number: half for 1 and 2, a third for 4, a quarter for 5 and 6. For 3 the last
	 * part takes a quarter and is marked "(大)" while the others take half. A number outside 1 to 6
	 * adds 0. Example: number 5 with prices 60, 80, 100, 40 gives 15+20+25+10 = 70.
	 */
	protected void updata() 
	{
		nummoney=0;
		for(int i=0;i<list.size();i++){
			// Parts with a null price are skipped both in the sum and in the name string.
			if(list.get(i).getPrict()!=null){	
				float s=0;
				switch (number) {
				case 1:
					s=Float.parseFloat(list.get(i).getPrict())/2;
					break;
				case 2:
					s= Float.parseFloat(list.get(i).getPrict())/2;
					break;
				case 3:
					if(i==list.size()-1){
						s=Float.parseFloat(list.get(i).getPrict())/4;
					}else{
						s= Float.parseFloat(list.get(i).getPrict())/2;
					}
					break;
				case 4:
					s= Float.parseFloat(list.get(i).getPrict())/3;
					break;
				case 5:
					s= Float.parseFloat(list.get(i).getPrict())/4;
					break;
				case 6:
					s= Float.parseFloat(list.get(i).getPrict())/4;
					break;
				}
				
				
				// Adding 0.5 before the int cast rounds a non-negative share half up: 37.5 becomes
				// 38 and 37.4 becomes 37.
				nummoney+= (int)(s+0.5);
				if(i==list.size()-1&&number==3){
					names+=list.get(i).getName()+"(大),";
				}else{
					names+=list.get(i).getName()+",";
				}
				
			}
		}
		// Drops the trailing comma. At least one priced part is needed here: with none, names is
		// empty and substring(0,-1) throws StringIndexOutOfBoundsException.
		names=names.substring(0,names.length()-1);
		tv_order_name.setText("自由拼");
		switch (number) {
		case 1:
			strfang="1/2,方形";
			break;
		case 2:
			strfang="1/2,圆形";
			break;
		case 3:
			strfang="1/3,方形";
			break;
		case 4:
			strfang="1/3,圆形";
			break;
		case 5:
			strfang="1/4,方形";
			break;
		case 6:
			strfang="1/4,圆形";
			break;
		}
		// Example: size 2 and number 5 give "2磅1/4,方形".
		tv_goods_weight.setText(size+"磅"+strfang);
		
	}

	/**
	 * 初始化配件
	 */
	private void initAccessroies() {
		for(int i=0;i<list_accessroies.size();i++){
			final int position=i;
			View view=View.inflate(getApplicationContext(), R.layout.item_order_accessories, null);
			final LinearLayout lin_accessories_detail=(LinearLayout) view.findViewById(R.id.lin_accessories_detail);
			final TextView tv_accessories_num=(TextView) view.findViewById(R.id.tv_accessories_num);
			final TextView tv_accessories_price=(TextView) view.findViewById(R.id.tv_accessories_price);
			final CheckBox cbox_accessories_name=(CheckBox) view.findViewById(R.id.cbox_accessories_name);
			cbox_accessories_name.setText(list_accessroies.get(i).getString("ProductName"));
			cbox_accessories_name.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking only opens the detail panel; the price changes when the add button
					// is pressed.
					if(isChecked){
						lin_accessories_detail.setVisibility(View.VISIBLE);
					}else{
						lin_accessories_detail.setVisibility(View.GONE);
						// Removes this row's last added line price, then recomputes the total with
						// an int cast, zeroes the row and sets Amount to 0 so str_peijian leaves
						// it out.
						accessroies_price-=Double.parseDouble(tv_accessories_price.getText().toString());
						tv_order_totalprice.setText((int)(goods_price+accessroies_price-Double.parseDouble(tv_order_integral_price.getText().toString())-Double.parseDouble(tv_daijinjuan_num.getText().toString()))+"");
						tv_accessories_price.setText("0.0");
						tv_accessories_num.setText("0");
						list_peijian.get(position).put("Amount", 0);
					}
				}
			});
			TextView tv_accessories_desc=(TextView) view.findViewById(R.id.tv_accessories_desc);
			tv_accessories_desc.setText(list_accessroies.get(i).getString("ProductDesc"));
			ImageView img_accessories_logo=(ImageView) view.findViewById(R.id.img_accessories_logo);
			img_accessories_logo.setTag("http://www.shop.example/Upload/Product/Show/Source/"+list_accessroies.get(i).getString("TitleImg"));
			if (!ImageUtil.IMAGE_SD_CACHE_120.get("http://www.shop.example/Upload/Product/Show/Source/"+list_accessroies.get(i).getString("TitleImg"), img_accessories_logo)) {
				img_accessories_logo.setImageResource(R.drawable.default_squareness);
			}
			final TextView tv_goods_newprice=(TextView) view.findViewById(R.id.tv_goods_newprice);
			final TextView tv_goods_coupon=(TextView) view.findViewById(R.id.tv_goods_coupon);
			final TextView tv_goods_oldprice=(TextView) view.findViewById(R.id.tv_goods_oldprice);
			tv_goods_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//在文字中间加横杠
			LinearLayout lin_goods_spec=(LinearLayout) view.findViewById(R.id.lin_goods_spec);
			// Always true here, because getAccessroies kept only accessories with a non-empty Spec
			// list.
			if(list_accessroies.get(i).getList("Spec", PathMap.class).size()!=0){
				initSpec(list_accessroies.get(i).getList("Spec", PathMap.class),tv_goods_newprice,tv_goods_coupon,tv_goods_oldprice,lin_goods_spec);
				// Each entry takes its ids and prices from the accessory's first Spec, the same
				// spec that initSpec highlights at start.
				for(int j=0;j<list_accessroies.size();j++){
					PathMap map=new PathMap();
					map.put("PId", list_accessroies.get(j).getList("Spec", PathMap.class).get(0).getString("Id"));
					map.put("MId", list_accessroies.get(j).getList("Spec", PathMap.class).get(0).getString("Mid"));
					map.put("PriceUnit", list_accessroies.get(j).getList("Spec", PathMap.class).get(0).getString("PricePhone"));
					map.put("PriceCost", list_accessroies.get(j).getList("Spec", PathMap.class).get(0).getString("PriceCost"));
					map.put("Amount", 0);
					list_peijian.add(map);
				}
			}
			
			final TextView tv_num=(TextView) view.findViewById(R.id.tv_num);
			Button btn_sub=(Button) view.findViewById(R.id.btn_sub);
			btn_sub.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Decrementing stops at 1, so the count never goes below one.
					if(Integer.parseInt(tv_num.getText().toString())!=1){
						tv_num.setText((Integer.parseInt(tv_num.getText().toString())-1)+"");
					}else{
						tv_num.setText("1");
					}
				}
			});
			Button btn_add=(Button) view.findViewById(R.id.btn_add);
			btn_add.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tv_num.setText((Integer.parseInt(tv_num.getText().toString())+1)+"");
				}
			});
			LinearLayout lin_accessroies=(LinearLayout) view.findViewById(R.id.lin_accessroies);
			final TextView tv_accessroies_title=(TextView) view.findViewById(R.id.tv_accessroies_title);
			final EditText edit_accessroies_content=(EditText) view.findViewById(R.id.edit_accessroies_content);
			// Two accessory ids get an extra input line. The first gets a free-text hint; the
			// second takes digits only, and the number of digits typed sets the count.
			if(list_accessroies.get(i).getString("Id").equals("1158")){
				lin_accessroies.setVisibility(View.VISIBLE);
				tv_accessroies_title.setText("颜色:");
				edit_accessroies_content.setHint("蓝色，红色和默认的金色");
			}else if(list_accessroies.get(i).getString("Id").equals("10385")){
				lin_accessroies.setVisibility(View.VISIBLE);
				tv_accessroies_title.setText("数字:");
				edit_accessroies_content.setHint("请填写所需数字");
				edit_accessroies_content.setInputType(InputType.TYPE_CLASS_NUMBER);
				edit_accessroies_content.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Each typed digit counts as one piece, so typing "25" sets the count to
						// 2.
						tv_num.setText(s.length()+"");
					
					}
				});
			}else{
				lin_accessroies.setVisibility(View.GONE);
			}
			Button btn_acccessories_add=(Button) view.findViewById(R.id.btn_acccessories_add);
			btn_acccessories_add.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// For the digit accessory, the add is refused while the text is empty or its
					// length differs from the count.
					if(list_accessroies.get(position).getString("Id").equals("10385")){
						if(edit_accessroies_content.getText().toString().equals("")){
							Toast.makeText(Freespell5Activity.this, "请输入生日牌对应的数字!", Toast.LENGTH_SHORT).show();
						}else if(edit_accessroies_content.getText().toString().length()!=Integer.parseInt(tv_num.getText().toString())){
							Toast.makeText(Freespell5Activity.this, "所选数字长度与数量不相符!", Toast.LENGTH_SHORT).show();
						}else{
							// Records the count and line price, adds that price to
							// accessroies_price, recomputes the total, stores Amount and Remark,
							// closes the panel and resets the count to 1. Example: count 3 at
							// price 5.0 gives "15.0".
							tv_accessories_num.setText(tv_num.getText().toString());
							tv_accessories_price.setText(Double.parseDouble(tv_num.getText().toString())*Double.parseDouble(tv_goods_newprice.getText().toString())+"");
							accessroies_price+=Double.parseDouble(tv_num.getText().toString())*Double.parseDouble(tv_goods_newprice.getText().toString());
							tv_order_totalprice.setText((goods_price+accessroies_price-Double.parseDouble(tv_order_integral_price.getText().toString())-Double.parseDouble(tv_daijinjuan_num.getText().toString()))+"");
							list_peijian.get(position).put("Amount", Integer.parseInt(tv_num.getText().toString()));
							list_peijian.get(position).put("Remark", edit_accessroies_content.getText().toString());
							lin_accessories_detail.setVisibility(View.GONE);
							tv_num.setText("1");
						}
					}else if(list_accessroies.get(position).getString("Id").equals("1158")){
						tv_accessories_num.setText(tv_num.getText().toString());
						tv_accessories_price.setText(Double.parseDouble(tv_num.getText().toString())*Double.parseDouble(tv_goods_newprice.getText().toString())+"");
						accessroies_price+=Double.parseDouble(tv_num.getText().toString())*Double.parseDouble(tv_goods_newprice.getText().toString());
						tv_order_totalprice.setText((goods_price+accessroies_price-Double.parseDouble(tv_order_integral_price.getText().toString())-Double.parseDouble(tv_daijinjuan_num.getText().toString()))+"");
						list_peijian.get(position).put("Amount", Integer.parseInt(tv_num.getText().toString()));
						list_peijian.get(position).put("Remark", edit_accessroies_content.getText().toString());
						lin_accessories_detail.setVisibility(View.GONE);
						tv_num.setText("1");
					}else{
						tv_accessories_num.setText(tv_num.getText().toString());
						tv_accessories_price.setText(Double.parseDouble(tv_num.getText().toString())*Double.parseDouble(tv_goods_newprice.getText().toString())+"");
						accessroies_price+=Double.parseDouble(tv_num.getText().toString())*Double.parseDouble(tv_goods_newprice.getText().toString());
						tv_order_totalprice.setText((goods_price+accessroies_price-Double.parseDouble(tv_order_integral_price.getText().toString())-Double.parseDouble(tv_daijinjuan_num.getText().toString()))+"");
						list_peijian.get(position).put("Amount", Integer.parseInt(tv_num.getText().toString()));
						// Accessories without an input line send an empty remark.
						list_peijian.get(position).put("Remark", "");
						lin_accessories_detail.setVisibility(View.GONE);
						tv_num.setText("1");
					}
				}
			});
			lin_order_accessories.addView(view);
		}
	}
	
	/**
	 * 初始化规格
	 */
	private void initSpec(final List<PathMap> list,final TextView tv_goods_newprice,final TextView tv_goods_coupon,final TextView tv_goods_oldprice,LinearLayout lin_goods_spec) {
		View view=null;
		Button tv_spec_1 = null;
		Button tv_spec_2 = null;
		Button tv_spec_3 = null;
		Button tv_spec_4 = null;
		final List<Button> list_btn=new ArrayList<Button>();
		for(int i=0;i<list.size();i++){
			// Example: 6 specs give 2 rows, the second with only its first two slots filled;
			// unused slots keep their layout visibility.
			if(i%4==0){
				view=View.inflate(this, R.layout.item_goods_spec, null);
				 tv_spec_1=(Button) view.findViewById(R.id.tv_spec_1);
				 tv_spec_2=(Button) view.findViewById(R.id.tv_spec_2);
				 tv_spec_3=(Button) view.findViewById(R.id.tv_spec_3);
				 tv_spec_4=(Button) view.findViewById(R.id.tv_spec_4);
				 lin_goods_spec.addView(view);
			}
			// list_btn gets one button per spec in order, so index j in the click loop is the same
			// as the spec index.
			final int positon=i;
			switch (i%4) {
			case 0:
				tv_spec_1.setVisibility(View.VISIBLE);
				tv_spec_1.setText(list.get(i).getString("ProductAttr"));
				tv_spec_1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						for(int j=0;j<list_btn.size();j++){
							if(positon==j){
								list_btn.get(j).setBackgroundResource(R.drawable.pound_checked);
								changePrice(list.get(positon).getString("PricePhone"), list.get(positon).getString("PriceShow"),tv_goods_newprice,tv_goods_coupon,tv_goods_oldprice);
							}else{
								list_btn.get(j).setBackgroundResource(R.drawable.pound_normal);
							}
						}
					}
				});
				// Only the first spec is preselected, so the row shows a price before any click.
				if(i==0){
					tv_spec_1.setBackgroundResource(R.drawable.pound_checked);
					changePrice(list.get(positon).getString("PricePhone"), list.get(positon).getString("PriceShow"), tv_goods_newprice, tv_goods_coupon, tv_goods_oldprice);
				}
				list_btn.add(tv_spec_1);
				break;
			case 1:
				tv_spec_2.setVisibility(View.VISIBLE);
				tv_spec_2.setText(list.get(i).getString("ProductAttr"));
				tv_spec_2.setId(i);
				tv_spec_2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						for(int j=0;j<list_btn.size();j++){
							if(positon==j){
								list_btn.get(j).setBackgroundResource(R.drawable.pound_checked);
								changePrice(list.get(positon).getString("PricePhone"), list.get(positon).getString("PriceShow"),tv_goods_newprice,tv_goods_coupon,tv_goods_oldprice);
							}else{
								list_btn.get(j).setBackgroundResource(R.drawable.pound_normal);
							}
						}
					}
				});
				list_btn.add(tv_spec_2);
				break;
			case 2:
				tv_spec_3.setVisibility(View.VISIBLE);
				tv_spec_3.setText(list.get(i).getString("ProductAttr"));
				tv_spec_3.setId(i);
				tv_spec_3.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						for(int j=0;j<list_btn.size();j++){
							if(positon==j){
								list_btn.get(j).setBackgroundResource(R.drawable.pound_checked);
								changePrice(list.get(positon).getString("PricePhone"), list.get(positon).getString("PriceShow"),tv_goods_newprice,tv_goods_coupon,tv_goods_oldprice);
							}else{
								list_btn.get(j).setBackgroundResource(R.drawable.pound_normal);
							}
						}
					}
				});
				list_btn.add(tv_spec_3);
				break;
			case 3:
				tv_spec_4.setVisibility(View.VISIBLE);
				tv_spec_4.setText(list.get(i).getString("ProductAttr"));
				tv_spec_4.setId(i);
				tv_spec_4.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						for(int j=0;j<list_btn.size();j++){
							if(positon==j){
								list_btn.get(j).setBackgroundResource(R.drawable.pound_checked);
								changePrice(list.get(positon).getString("PricePhone"), list.get(positon).getString("PriceShow"),tv_goods_newprice,tv_goods_coupon,tv_goods_oldprice);
							}else{
								list_btn.get(j).setBackgroundResource(R.drawable.pound_normal);
							}
						}
					}
				});
				list_btn.add(tv_spec_4);
				break;
			}
		}
	}
	
	/**
	 * 切换价格优惠
	 */
	private void changePrice(String PricePhone,String PriceShow,TextView tv_goods_newprice,TextView tv_goods_coupon,TextView tv_goods_oldprice){
		tv_goods_newprice.setText(PricePhone);
		tv_goods_oldprice.setText(PriceShow+"元");
		DecimalFormat df=new DecimalFormat("0.0");
		tv_goods_coupon.setText(df.format(Double.parseDouble(PricePhone)/Double.parseDouble(PriceShow)*10)+"折");
	}

	/**
	 * 初始化代金券
	 */
	private void initDaijinjuan() {
		for(int i=0;i<list_daijinjuan.size();i++){
			View view=View.inflate(getApplicationContext(), R.layout.item_order_daijinjuan, null);
			CheckBox cbox_daijinjuan_pwd=(CheckBox) view.findViewById(R.id.cbox_daijinjuan_pwd);
			TextView tv_daijinjuan_price=(TextView) view.findViewById(R.id.tv_daijinjuan_price);
			cbox_daijinjuan_pwd.setText(list_daijinjuan.get(i).getString("No"));
			tv_daijinjuan_price.setText(list_daijinjuan.get(i).getString("Par")+"元");
			final int position=i;
			list_daijinjuan_checkbox.add(cbox_daijinjuan_pwd);
			cbox_daijinjuan_pwd.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						tv_daijinjuan_num.setText((Double.parseDouble(tv_daijinjuan_num.getText().toString())+Double.parseDouble(list_daijinjuan.get(position).getString("Par")))+"");
						tv_order_totalprice.setText((goods_price+accessroies_price-Double.parseDouble(tv_order_integral_price.getText().toString())-Double.parseDouble(tv_daijinjuan_num.getText().toString()))+"");
						// A voucher that would take the total below zero is unchecked right away.
						if(Double.parseDouble(tv_order_totalprice.getText().toString())<0){
							buttonView.setChecked(false);
							tv_daijinjuan_num.setText((Double.parseDouble(tv_daijinjuan_num.getText().toString())-Double.parseDouble(list_daijinjuan.get(position).getString("Par")))+"");
							tv_order_totalprice.setText((goods_price+accessroies_price-Double.parseDouble(tv_order_integral_price.getText().toString())-Double.parseDouble(tv_daijinjuan_num.getText().toString()))+"");
						}
						for(int j=0;j<list_daijinjuan_checkbox.size();j++){
							if(position!=j){
								list_daijinjuan_checkbox.get(j).setChecked(false);
							}
						}
					}else{
						tv_daijinjuan_num.setText((Double.parseDouble(tv_daijinjuan_num.getText().toString())-Double.parseDouble(list_daijinjuan.get(position).getString("Par")))+"");
						tv_order_totalprice.setText((goods_price+accessroies_price-Double.parseDouble(tv_order_integral_price.getText().toString())-Double.parseDouble(tv_daijinjuan_num.getText().toString()))+"");
					}
				}
			});
			lin_order_daijin.addView(view);
		}
		
	}

	/**
	 * 找控件
	 */
	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		bundle=getIntent().getExtras();
		Benison=bundle.getString("Benison");
		number=bundle.getInt("number");
		size=bundle.getInt("size");
		list= (ArrayList<DataVO>) bundle.getSerializable("list");
		msg=bundle.getString("msg");
		imgpath=bundle.getString("imgpath");
		baseid=bundle.getString("baseid");
		weight_position=bundle.getInt("weight_position");
		Type=bundle.getInt("Type");
		num=bundle.getInt("num");
		// 顶部
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("确认订单");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		btn_go = (Button) findViewById(R.id.btn_go);
		btn_go.setOnClickListener(this);

		// 积分
		cbox_order_integral = (CheckBox) findViewById(R.id.cbox_order_integral);
		cbox_order_integral.setOnCheckedChangeListener(changeListener_order_integral);
		
		lin_order_integral = (LinearLayout) findViewById(R.id.lin_order_integral);
		// 代金券
		cbox_order_daijin = (CheckBox) findViewById(R.id.cbox_order_daijin);
		cbox_order_daijin.setOnCheckedChangeListener(changeListener_order_daijin);
		
		lin_order_daijin = (LinearLayout) findViewById(R.id.lin_order_daijin);
		
		
		// 商品信息
		tv_order_name = (TextView) findViewById(R.id.tv_order_name);
		tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
		img_goods_logo = (ImageView) findViewById(R.id.img_goods_logo);
		tv_goods_weight = (TextView) findViewById(R.id.tv_goods_weight);
		btn_sub = (Button) findViewById(R.id.btn_sub);
		tv_num = (TextView) findViewById(R.id.tv_num);
		// The main quantity starts at the num extra.
		tv_num.setText(num+"");
		btn_add = (TextView) findViewById(R.id.btn_add);
		// With Type 2 the main quantity buttons get no listener, so the quantity stays at num.
		if (Type!=2) {
			btn_sub.setOnClickListener(this);
			btn_add.setOnClickListener(this);
		}
		tv_daijinjuan_num=(TextView) findViewById(R.id.tv_daijinjuan_num);
		//配件
		lin_order_accessories=(LinearLayout) findViewById(R.id.lin_order_accessories);
		//积分
		tv_user_integral=(TextView) findViewById(R.id.tv_user_integral);
		tv_order_totalprice=(TextView) findViewById(R.id.tv_order_totalprice);
		tv_order_integral=(TextView) findViewById(R.id.tv_order_integral);
		tv_order_integral_price=(TextView) findViewById(R.id.tv_order_integral_price);
		lin_order_jifen=(LinearLayout) findViewById(R.id.lin_order_jifen);
		//代金券
		lin_order_daijinjuan=(LinearLayout) findViewById(R.id.lin_order_daijinjuan);
	}
	
	/**
	 * 使用积分切换
	 */
	private OnCheckedChangeListener changeListener_order_integral=new OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
			if (isChecked) {
				lin_order_integral.setVisibility(View.VISIBLE);
				if(Double.parseDouble(tv_user_integral.getText().toString())>0&&Double.parseDouble(tv_user_integral.getText().toString())<Double.parseDouble(tv_order_integral.getText().toString())){
					tv_order_integral_price.setText(Double.parseDouble(tv_user_integral.getText().toString())/20+"");
					tv_order_totalprice.setText((goods_price+accessroies_price-Double.parseDouble(tv_order_integral_price.getText().toString())-Double.parseDouble(tv_daijinjuan_num.getText().toString()))+"");
				}else if(Double.parseDouble(tv_user_integral.getText().toString())>=Double.parseDouble(tv_order_integral.getText().toString())){
					tv_order_integral_price.setText(Double.parseDouble(tv_order_integral.getText().toString())/20+"");
					tv_order_totalprice.setText((goods_price+accessroies_price-Double.parseDouble(tv_order_integral_price.getText().toString())-Double.parseDouble(tv_daijinjuan_num.getText().toString()))+"");
				}
				if(Double.parseDouble(tv_user_integral.getText().toString())<=0){
					Toast.makeText(Freespell5Activity.this, "您的积分不足!", Toast.LENGTH_SHORT).show();
					cbox_order_integral.setChecked(false);
					tv_order_integral_price.setText("0.0");
					tv_order_totalprice.setText((goods_price+accessroies_price-Double.parseDouble(tv_order_integral_price.getText().toString())-Double.parseDouble(tv_daijinjuan_num.getText().toString()))+"");
				}
				if(Double.parseDouble(tv_order_totalprice.getText().toString())<0){
					cbox_order_integral.setChecked(false);
					tv_order_integral_price.setText("0.0");
					tv_order_totalprice.setText((goods_price+accessroies_price-Double.parseDouble(tv_order_integral_price.getText().toString())-Double.parseDouble(tv_daijinjuan_num.getText().toString()))+"");
				}
				// Unchecking the voucher box keeps points and vouchers from both applying; its
				// listener also clears every voucher checkbox.
				cbox_order_daijin.setChecked(false);
			} else {
				lin_order_integral.setVisibility(View.GONE);
				tv_order_integral_price.setText("0.0");
				tv_order_totalprice.setText((goods_price+accessroies_price-Double.parseDouble(tv_order_integral_price.getText().toString())-Double.parseDouble(tv_daijinjuan_num.getText().toString()))+"");
			}
		}
	};
	
	/**
	 * 使用代金券切换
	 */
	private OnCheckedChangeListener changeListener_order_daijin=new OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
			if (isChecked) {
				lin_order_daijin.setVisibility(View.VISIBLE);
				cbox_order_integral.setChecked(false);
			} else {
				lin_order_daijin.setVisibility(View.GONE);
				tv_order_totalprice.setText((goods_price+accessroies_price-Double.parseDouble(tv_order_integral_price.getText().toString())-Double.parseDouble(tv_daijinjuan_num.getText().toString()))+"");
				for(int i=0;i<list_daijinjuan_checkbox.size();i++){
					list_daijinjuan_checkbox.get(i).setChecked(false);
				}
			}
		}
	};
	/**
	 * Quantity taken from the extras; weight_position is passed on unchanged and Type also decides
	 * whether the quantity buttons work.
	 */
	private int num;
	private int weight_position;
	private int Type;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_go:
			// An empty stored token sends the user to login instead of placing the order. Without
			// the product detail there is no price yet, so the order waits for it.
			if(goods_map==null){
				Toast.makeText(Freespell5Activity.this, "网络连接失败,请检查网络!", Toast.LENGTH_SHORT).show();
			}else if(!preferences.getString("_USER_TOKEN", "").equals("")){
				// Later assignments win. A checked voucher overrides points, and points override
				// the plain discount in DiscountType/DiscountCode; with none of them the order
				// goes without a discount, whatever an earlier tap on this button chose.
				DiscountType=-1;
				DiscountCode="";
				if(discount!=0){
					DiscountType=2;
				}
				if(cbox_order_integral.isChecked()){
					DiscountCode=tv_order_integral.getText().toString();
					DiscountType=0;					
				}
				for(int i=0;i<list_daijinjuan_checkbox.size();i++){
					if(list_daijinjuan_checkbox.get(i).isChecked()){
						DiscountCode=list_daijinjuan.get(i).getString("No");
						DiscountType=1;
					}
				}
				Bundle order_bundle=new Bundle();
				// price is the total as shown, so it already includes points and voucher
				// deductions.
				order_bundle.putDouble("price", Double.parseDouble(tv_order_totalprice.getText().toString()));
				order_bundle.putString("DiscountCode", DiscountCode);//折扣代码
				order_bundle.putDouble("PeijianMoney", accessroies_price);//配件价格
				order_bundle.putString("baseid", baseid);
				order_bundle.putInt("Type", Type);
				order_bundle.putString("Benison", Benison);
				order_bundle.putString("OrderPeiList", str_peijian());
				// PriceUnit is the single unit price before quantity and discount; PriceAmount is
				// goods plus accessories before deductions.
				order_bundle.putDouble("PriceUnit", nummoney);
				order_bundle.putDouble("PriceAmount", goods_price+accessroies_price);
				order_bundle.putInt("weight_position", weight_position);
				Log.v("weight_num", weight_position+"");
				order_bundle.putInt("Amount", Integer.parseInt(tv_num.getText().toString()));
				// Same formula as the total view, but without the int cast some listeners apply to
				// that view.
				order_bundle.putDouble("PriceActual", goods_price+accessroies_price-Double.parseDouble(tv_order_integral_price.getText().toString())-Double.parseDouble(tv_daijinjuan_num.getText().toString()));
				order_bundle.putInt("DiscountType", DiscountType);//折扣类型
				order_bundle.putDouble("Discount", discount);
				order_bundle.putDouble("DiscountMoney", Double.parseDouble(tv_order_integral_price.getText().toString())+Double.parseDouble(tv_daijinjuan_num.getText().toString()));
				order_bundle.putString("GroupImg", msg);
				order_bundle.putString("GroupSpec", size+"磅,"+strfang);
				order_bundle.putString("GroupName", names);
				// Request code 0 is what onActivityResult checks to close this screen.
				startActivityForResult(new Intent(getApplicationContext(), Freespell6Activity.class).putExtras(order_bundle),0);
			}else{
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			}
			break;
		case R.id.btn_sub:
			// Example: quantity 3 down to 2 with nummoney 70 and no discount gives goods_price
			// 140.
			if(Integer.parseInt(tv_num.getText().toString())!=1){
				tv_num.setText((Integer.parseInt(tv_num.getText().toString())-1)+"");
				if(discount>0){
					goods_price=nummoney*(discount/10)*Integer.parseInt(tv_num.getText().toString());
					tv_goods_price.setText((int)goods_price+"");
				}else{
					goods_price=nummoney*Integer.parseInt(tv_num.getText().toString());
					tv_goods_price.setText((int)goods_price+"");
				}
				tv_order_totalprice.setText((int)(goods_price+accessroies_price-Double.parseDouble(tv_order_integral_price.getText().toString())-Double.parseDouble(tv_daijinjuan_num.getText().toString()))+"");
			}else{
				tv_num.setText("1");
			}
			break;
		case R.id.btn_add:
			tv_num.setText((Integer.parseInt(tv_num.getText().toString())+1)+"");
			if(discount>0){
				goods_price=nummoney*(discount/10)*Integer.parseInt(tv_num.getText().toString());
				tv_goods_price.setText((int)goods_price+"");
			}else{
				goods_price=nummoney*Integer.parseInt(tv_num.getText().toString());
				tv_goods_price.setText((int)goods_price+"");
			}
			tv_order_totalprice.setText((int)(goods_price+accessroies_price-Double.parseDouble(tv_order_integral_price.getText().toString())-Double.parseDouble(tv_daijinjuan_num.getText().toString()))+"");
			break;
		case R.id.img_back:
			onBackPressed();
			break;
		}
	}

	/***
	 * 
	 * 根据配件列表和数量，生成配件json
	 * 
	 */
	private String str_peijian() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		for (int i = 0; i < list_peijian.size(); i++) {
			if (list_peijian.get(i).getInt("Amount") != 0) {
				// 备注为用户输入，需转义后再拼入json
				String remark = list_peijian.get(i).getString("Remark");
				if (remark != null) {
					remark = remark.replace("\\", "\\\\").replace("\"", "\\\"");
				}
				buffer.append("{");
				buffer.append("\"" + "PId" + "\":" + "\""
						+ list_peijian.get(i).getString("PId") + "\"" + ",");
				buffer.append("\"" + "MId" + "\":" + "\""
						+ list_peijian.get(i).getString("MId") + "\"" + ",");
				buffer.append("\"" + "PriceUnit" + "\":" + "\""
						+ list_peijian.get(i).getString("PriceUnit") + "\""
						+ ",");
				buffer.append("\"" + "PriceCost" + "\":" + "\""
						+ list_peijian.get(i).getString("PriceCost") + "\""
						+ ",");
				buffer.append("\"" + "Amount" + "\":" + "\""
						+ list_peijian.get(i).getString("Amount") + "\"" + ",");
				buffer.append("\"" + "BenisonCard" + "\":" + "\""
						+ remark + "\"" + ",");
				buffer.append(
						"\""
								+ "PriceAmount"
								+ "\":"
								+ "\""
								+ (Double.parseDouble(list_peijian.get(i)
										.getString("PriceUnit")) * Double
										.parseDouble(list_peijian.get(i)
												.getString("Amount"))) + "\""
								+ ",");
				// PlaceId comes from goods_map, which onClick has already checked for null before
				// calling this.
				buffer.append("\"" + "PlaceId" + "\":" + "\""
						+ goods_map.getString("PlaceId") + "\"");
				buffer.append("}");
				// The comma follows each object unless i is the last index. When the last entries
				// are skipped a trailing comma is left, and the check below removes it.
				if (i != list_peijian.size() - 1) {
					buffer.append(",");
				}
			}
		}
		String s;
		if (buffer.toString().lastIndexOf(",") == buffer.toString().length() - 1) {
			s = buffer.toString().substring(0, buffer.toString().length() - 1);
		} else {
			s = buffer.toString();
		}
		String str = s + "]";
		Log.v("buffer", str);
		return str;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==0&&resultCode==1){
			finish();
		}
	}
}
