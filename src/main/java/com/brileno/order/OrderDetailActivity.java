/*
 * Shows one order's details. findView reads the intent extras "type", "BaseId" and "typename" and
 * sets the first visibility of the status and evaluation views by type. getOrderDetail posts
 * BaseId and fills the header from the first returned record. It then calls initOrder, which
 * inflates one item row per record into lin_order_item. The appointment button calls Pay, which
 * opens OrderWebActivity with the server's message. The evaluation button opens
 * OrderEvaluationActivity with ids taken from the first record. findView must run before the
 * request because the request reads BaseId, type and bundle.
 */
package com.brileno.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.util.Common;
import com.brileno.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView img_back, img_orderlogo;

	private TextView tv_title, tv_order_item_coupon, tv_order_evaluation, tv_order_no,
			tv_order_phone, tv_order_time, tv_order_par, id_order_unit,
			tv_order_totalprice, tv_orderstatus, tv_orderid, tv_ordername,
			tv_ordermoney, tv_orderappointment;

	/**
	 * Records from the detail response: the first one fills the header fields, and every one
	 * becomes an item row.
	 */
	private List<PathMap> list_goods = new ArrayList<PathMap>();

	private LinearLayout lin_order_item, lin_order_evaluation;

	private String BaseId;

	/**
	 * Selects the layout variant: 1 is decided later by the payment state in the response, 2 shows
	 * status plus evaluation, and any other value shows status only.
	 */
	private int type;

	/**
	 * Kept so the response callback can read "typename" for the appointment button label.
	 */
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order_detail);
		findView();
		
		// Must follow findView, which sets BaseId and binds every view that the callback writes
		// to.
		getOrderDetail();
	}

	private void getOrderDetail() {
		PathMap map = Common.getMap();
		map.put("BaseId", BaseId);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this,
				"MyOrder/MyOrderDetail", map, new HttpPathMapResp() {
					@Override
					public void success(String success) {
						PathMap map = new PathMap(success);
						// Appends without clearing; this runs once per onCreate, so there are no
						// duplicate rows.
						list_goods.addAll(map.getList("data", PathMap.class));
						// An empty response skips the header, but initOrder still runs and adds no
						// rows.
						if (list_goods.size() != 0) {
							// Only for type 1 does the first record's StatePay decide the footer.
							// 0 shows the appointment button, labelled with "typename" and given
							// its click listener. Any other value shows fixed status text. Other
							// types keep what findView set.
							if (type == 1&& list_goods.get(0).getInt("StatePay")==0) {
								tv_orderappointment.setVisibility(View.VISIBLE);
								tv_orderappointment.setOnClickListener(OrderDetailActivity.this);
								tv_orderappointment.setText(bundle
										.getString("typename"));
								tv_orderstatus.setVisibility(View.GONE);
								lin_order_evaluation.setVisibility(View.GONE);
							} else if (type == 1&&list_goods.get(0).getInt("StatePay")!=0) {
								tv_orderappointment.setVisibility(View.GONE);
								tv_orderstatus.setText("货到付款");
								tv_orderstatus.setVisibility(View.VISIBLE);
								lin_order_evaluation.setVisibility(View.GONE);
							} 
							tv_orderid.setText("订单编号："+ list_goods.get(0).getString("No"));
							// IsGroup 1 builds the image path from "GroupImg" and uses the
							// list-sized cache; any other value uses "TitleImg" and the 120 cache.
							// In both cases the tag is set to the same path, and the default
							// square image is shown when the cache call returns false.
							int IsGroup = list_goods.get(0).getInt("IsGroup");
							if (IsGroup == 1) {
								img_orderlogo.setTag("http://groupbuy-images.example/Upload/group/Show/Source/"
										+ list_goods.get(0).getString(
												"GroupImg"));
								if (!ImageUtil.IMAGE_SD_CACHE_LIST
										.get("http://groupbuy-images.example/Upload/group/Show/Source/"
												+ list_goods.get(0).getString(
														"GroupImg"),
												img_orderlogo))
									img_orderlogo
											.setImageResource(R.drawable.default_square);
							} else {
								img_orderlogo
										.setTag("http://product-images.example/Upload/Product/Show/Source/"
												+ list_goods.get(0)
														.getString("TitleImg"));
								if (!ImageUtil.IMAGE_SD_CACHE_120
										.get("http://product-images.example/Upload/Product/Show/Source/"
												+ list_goods.get(0).getString(
														"TitleImg"),
												img_orderlogo))
									img_orderlogo
											.setImageResource(R.drawable.default_square);
							}
							tv_ordername.setText(list_goods.get(0).getString(
									"ProductName"));
							tv_ordermoney.setText(list_goods.get(0).getString(
									"PriceActual"));
							tv_order_totalprice.setText("小计：￥"+ list_goods.get(0).getString(
									"PriceActual"));
							tv_order_no.setText(list_goods.get(0).getString("No"));
							tv_order_phone.setText(list_goods.get(0).getString(
									"OrderPhone"));
							tv_order_time.setText(list_goods.get(0).getString(
									"InputTime"));
							tv_order_par.setText(list_goods.get(0).getString(
									"PIdStr"));
							id_order_unit.setText("￥"+ list_goods.get(0).getString(
									"PriceUnit"));
							// A nonzero discount gets a minus sign: "5.00" shows as "￥-5.00",
							// while "0.00" parses to 0 and shows as "￥0.00". A value that is not a
							// number makes parseDouble throw.
							if (Double.parseDouble(list_goods.get(0).getString("DiscountMoney"))!=0) {
								tv_order_item_coupon.setText("￥-"+ list_goods.get(0).getString("DiscountMoney"));
							} else {
								tv_order_item_coupon.setText("￥"+ list_goods.get(0).getString("DiscountMoney"));
							}
						}
						// Runs on every success, even when no records came back, after the header
						// is filled.
						initOrder();
					}

					@Override
					public void fail(String fail) {
					}
				});
	}

	private void initOrder() {
		// Each record gives one row with its name, "￥" plus unit price, "X" plus amount, and "￥"
		// plus "PriceAmount2".
		for (int i = 0; i < list_goods.size(); i++) {
			View view = View.inflate(OrderDetailActivity.this,
					R.layout.item_order, null);
			TextView tv_order_item_name = (TextView) view
					.findViewById(R.id.tv_order_item_name);
			TextView tv_order_item_price = (TextView) view
					.findViewById(R.id.tv_order_item_price);
			TextView tv_order_item_num = (TextView) view
					.findViewById(R.id.tv_order_item_num);
			TextView tv_order_item_totalprice = (TextView) view
					.findViewById(R.id.tv_order_item_totalprice);

			tv_order_item_name.setText(list_goods.get(i).getString(
					"ProductName"));
			tv_order_item_price.setText("￥"
					+ list_goods.get(i).getString("PriceUnit"));
			tv_order_item_num.setText("X"
					+ list_goods.get(i).getString("Amount"));
			tv_order_item_totalprice.setText("￥"
					+ list_goods.get(i).getString("PriceAmount2"));

			// Rows are added without clearing the container, so each load adds to the rows already
			// shown.
			lin_order_item.addView(view);

		}
	}

	private void findView() {
		// The screen needs extras; getInt gives 0 for a missing "type", which falls into the
		// status-only branch below.
		bundle = getIntent().getExtras();
		type = bundle.getInt("type");
		BaseId = bundle.getString("BaseId");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("订单详情");

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		tv_orderappointment = (TextView) findViewById(R.id.tv_orderappointment);
		tv_orderstatus = (TextView) findViewById(R.id.tv_orderstatus);

		lin_order_evaluation = (LinearLayout) findViewById(R.id.lin_order_evaluation);

		// Type 1 leaves both views as laid out until the response arrives. Type 2 shows the
		// "typename" status and the evaluation section. Every other type shows the status but
		// hides evaluation.
		if (type == 1) {

		} else if (type == 2) {
			tv_orderappointment.setVisibility(View.GONE);
			tv_orderstatus.setText(bundle.getString("typename"));
			tv_orderstatus.setVisibility(View.VISIBLE);
			lin_order_evaluation.setVisibility(View.VISIBLE);
		} else {
			tv_orderappointment.setVisibility(View.GONE);
			tv_orderstatus.setText(bundle.getString("typename"));
			tv_orderstatus.setVisibility(View.VISIBLE);
			lin_order_evaluation.setVisibility(View.GONE);
		}

		tv_orderid = (TextView) findViewById(R.id.tv_orderid);
		img_orderlogo = (ImageView) findViewById(R.id.img_orderlogo);
		tv_ordername = (TextView) findViewById(R.id.tv_ordername);
		tv_ordermoney = (TextView) findViewById(R.id.tv_ordermoney);

		tv_order_no = (TextView) findViewById(R.id.tv_order_no);
		tv_order_phone = (TextView) findViewById(R.id.tv_order_phone);
		tv_order_time = (TextView) findViewById(R.id.tv_order_time);
		tv_order_par = (TextView) findViewById(R.id.tv_order_par);
		id_order_unit = (TextView) findViewById(R.id.id_order_unit);
		tv_order_totalprice = (TextView) findViewById(R.id.tv_order_totalprice);

		lin_order_item = (LinearLayout) findViewById(R.id.lin_order_item);

		tv_order_item_coupon= (TextView) findViewById(R.id.tv_order_item_coupon);
		
		tv_order_evaluation = (TextView) findViewById(R.id.tv_order_evaluation);
		tv_order_evaluation.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.tv_orderappointment:
			// This only happens for type 1 with StatePay 0, because that is the only path that
			// sets this listener.
			Pay();
			break;
		case R.id.tv_order_evaluation:
			// Reads the first record, so a tap before the detail has loaded does nothing.
			if (list_goods.size() == 0) {
				break;
			}
			Bundle bundle = new Bundle(); 
			// These ids from the first record, plus its product name, are what the evaluation
			// screen receives.
			bundle.putString("OId", list_goods.get(0).getString("OId")); 
			bundle.putString("MId", list_goods.get(0).getString("MId")); 
			bundle.putString("UId", list_goods.get(0).getString("UId")); 
			bundle.putString("ProductName", list_goods.get(0).getString("ProductName")); 
			startActivity(new Intent(getApplicationContext(),
					OrderEvaluationActivity.class).putExtras(bundle));
			break;
		default:
			break;
		}
	}

	/**
	 * Posts BaseId and, on success, passes the response's "msg" to OrderWebActivity under the key
	 * "msg". A failure does nothing visible.
	 */
	private void Pay() {
		PathMap map = Common.getMap();
		map.put("BaseId", BaseId);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this,
				"MyOrder/MyOrderPay", map, new HttpPathMapResp() {
					@Override
					public void success(String success) {
						PathMap map = new PathMap(success);
						startActivity(new Intent(OrderDetailActivity.this,
								OrderWebActivity.class).putExtra("msg", map.getString("msg")));
					}
					@Override
					public void fail(String fail) {
					}
				});
	}

}
