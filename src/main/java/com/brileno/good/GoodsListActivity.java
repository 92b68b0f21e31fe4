/*
 * Shows a paged, sortable, filterable list of goods and opens a detail screen for a tapped row.
 * The starting filters come from the launching intent's extras. After that, the sort headers, the
 * search field and a two-column category popup change them, and each change clears goods_list,
 * resets start to 0 and calls getGoodsList again. getGoodsList posts the current filters to the
 * product list endpoint and appends the reply's data rows; pull-to-refresh and load-more reuse it
 * with start reset or advanced. The category popup is filled on first use from a separate request
 * and kept in left_list and right_list for later taps.
 */
package com.brileno.good;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;
import com.brileno.R;
import com.brileno.adapter.CollectionAdapter;
import com.brileno.util.Common;
import com.dalnotro.happiness.adapter.CategoryLeftAdapter;
import com.dalnotro.happiness.adapter.CategoryRightAdapter;

import java.util.ArrayList;
import java.util.List;

public class GoodsListActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title;
	private ImageView img_back, img_map, img_search;
	private RefreshAndReadMoreListView lv_goods;
	private List<PathMap> goods_list = new ArrayList<PathMap>();
	private CollectionAdapter adapter;

	/**
	 * type and typeid are sent unchanged as list filters; typeid is replaced whenever a category
	 * is picked in the popup.
	 */
	private int type;
	private String typeid = "";
	/**
	 * start counts pages from 0; limit is both the page size sent and the threshold for hiding the
	 * load-more footer.
	 */
	private int start = 0, limit = 10;
	// counts the list requests; a reply to an older one is dropped
	private int requests;
	private Bundle bundle;
	private EditText edit_search;

	private LinearLayout lin_goods_top;
	private ListView lv_goods_left, lv_goods_right;
	private List<PathMap> left_list = new ArrayList<PathMap>();
	private List<PathMap> right_list = new ArrayList<PathMap>();
	private CategoryLeftAdapter leftAdapter = null;
	private CategoryRightAdapter rightAdapter = null;

	private TextView tv_goods_class;
	private RelativeLayout rlin_goods_class, rlin_goods_price, rlin_goods_sales;
	private PopupWindow popupWindow;
	/**
	 * ordername stays empty until a sort header is tapped, then holds "SellPrice" or "Sold";
	 * orderisasc switches between 0 and 1 and is sent with it.
	 */
	private String ordername = "";
	private int orderisasc = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_list);
		findViews();
		initPopupWindow();
		getGoodsList();
		lv_goods.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				goods_list.clear();
				// Notifying right after clearing empties the visible list before the new first
				// page arrives.
				adapter.notifyDataSetChanged();
				start = 0;
				getGoodsList();
				lv_goods.onRefreshComplete();
			}
		});
		lv_goods.setOnLoadListener(new RefreshAndReadMoreListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// If this page fails, fail() steps start back, so the next load asks for the same
				// page again: start 2 becomes 3, fails, and returns to 2.
				start++;
				getGoodsList();
				lv_goods.onLoadComplete();
			}
		});
		lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 1);
				// Row positions are shifted by one against goods_list: tapping position 1 opens
				// goods_list.get(0).
				bundle.putString("baseid", goods_list.get(position - 1).getString("Id"));
				startActivity(new Intent(getApplicationContext(),
						GoodsDetailActivity.class).putExtras(bundle));
			}
		});
	}

	/**
	 * Results are appended to goods_list, so every caller that starts a new query resets start to
	 * 0 and clears the list first. start is sent as a page number, not a row offset: paging adds 1
	 * per load while limit stays 10. A reply that a newer request has overtaken is dropped.
	 */
	private void getGoodsList() {
		final int request = ++requests;
		PathMap map = Common.getMap();
		map.put("type", type);
		map.put("typeid", typeid);
		map.put("start", start);
		map.put("PlaceId", 1);
		map.put("limit", limit);
		map.put("word", edit_search.getText().toString().trim());
		map.put("ordername", ordername);
		map.put("orderisasc", orderisasc);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "Product/ProductList", map,
				new HttpPathMapResp() {

					@Override
					public void success(String body) {
						// Each successful response adds one page to the end of goods_list.
						if (request != requests) {
							return;
						}
						PathMap map = new PathMap(body);
						goods_list.addAll(map.getList("data", PathMap.class));
						adapter.notifyDataSetChanged();
						// A page shorter than limit is taken as the last one: 7 rows hides the
						// footer, while exactly 10 keeps it even if the next page turns out empty.
						if (map.getList("data", PathMap.class).size() < limit) {
							lv_goods.showFooter(false);
						} else {
							lv_goods.showFooter(true);
						}
					}

					@Override
					public void fail(String error) {
						if (request != requests) {
							return;
						}
						// Only undoes the increment made by onLoad; a failed first page leaves
						// start at 0.
						if (start != 0) {
							start--;
						}
					}
				});
	}

	private void findViews() {
		// The launching intent must carry extras. type, typeid and word are read from them, and
		// word seeds the search field that getGoodsList reads on every call.
		bundle = getIntent().getExtras();
		type = bundle.getInt("type");
		typeid = bundle.getString("typeid");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("甜心糕点");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		img_map = (ImageView) findViewById(R.id.img_map);
		img_search = (ImageView) findViewById(R.id.img_search);
		img_search.setVisibility(View.VISIBLE);
		img_search.setOnClickListener(this);
		edit_search = (EditText) findViewById(R.id.edit_search);
		edit_search.setText(bundle.getString("word"));
		lv_goods = (RefreshAndReadMoreListView) findViewById(R.id.lv_goods);
		adapter = new CollectionAdapter(GoodsListActivity.this, goods_list);
		lv_goods.setAdapter(adapter);
		tv_goods_class = (TextView) findViewById(R.id.tv_goods_class);
		rlin_goods_class = (RelativeLayout) findViewById(R.id.rlin_goods_class);
		rlin_goods_class.setOnClickListener(this);
		rlin_goods_price = (RelativeLayout) findViewById(R.id.rlin_goods_price);
		rlin_goods_price.setOnClickListener(this);
		rlin_goods_sales = (RelativeLayout) findViewById(R.id.rlin_goods_sales);
		rlin_goods_sales.setOnClickListener(this);
		lin_goods_top = (LinearLayout) findViewById(R.id.lin_goods_top);
	}

	public void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.rlin_goods_class:
			// The category tree is fetched once, and later taps show the cached lists without a
			// request. If the fetch fails, left_list stays empty and the next tap tries again.
			if (left_list.size() != 0) {
				if (!popupWindow.isShowing()) {
					popupWindow.showAsDropDown(lin_goods_top);
				}
			} else {
				getTypeList();
			}
			break;
		case R.id.rlin_goods_price:
			// A newly chosen sort column starts at orderisasc 0, and tapping the same column again
			// flips it. For example, price tapped three times sends 0, 1, 0, and then tapping
			// sales sends 0.
			if (!ordername.equals("SellPrice")) {
				orderisasc = 0;
			} else {
				if (orderisasc == 1) {
					orderisasc = 0;
				} else if (orderisasc == 0) {
					orderisasc = 1;
				}
			}
			ordername = "SellPrice";
			start = 0;
			goods_list.clear();
			lv_goods.showFooter(false);
			adapter.notifyDataSetChanged();
			getGoodsList();
			break;
		case R.id.rlin_goods_sales:
			if (!ordername.equals("Sold")) {
				orderisasc = 0;
			} else {
				if (orderisasc == 1) {
					orderisasc = 0;
				} else if (orderisasc == 0) {
					orderisasc = 1;
				}
			}
			ordername = "Sold";
			start = 0;
			goods_list.clear();
			lv_goods.showFooter(false);
			adapter.notifyDataSetChanged();
			getGoodsList();
			break;
		case R.id.img_search:
			// The first tap only reveals the field; the second hides it and runs the query with
			// the typed word. The text stays in the field, so later queries keep filtering by it
			// even while it is hidden.
			if (edit_search.getVisibility() == View.GONE) {
				edit_search.setVisibility(View.VISIBLE);
			} else {
				edit_search.setVisibility(View.GONE);
				start = 0;
				goods_list.clear();
				lv_goods.showFooter(false);
				adapter.notifyDataSetChanged();
				getGoodsList();
			}
			break;
		}
	}

	private void getTypeList() {
		PathMap map = Common.getMap();
		// Only the first page of the category tree is requested.
		map.put("page", 1);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "Product/ProductTypeLayer",
				map, new HttpPathMapResp() {

					@Override
					public void success(String body) {
						PathMap map = new PathMap(body);
						// The right column starts with the children of the first top-level
						// category, matching the default selection on the left. A second reply
						// (two taps before the first came) replaces the first.
						left_list.clear();
						right_list.clear();
						left_list.addAll(map.getList("data", PathMap.class));
						if (left_list.size() != 0) {
							right_list.addAll(left_list.get(0).getList("TypeChild", PathMap.class));
						}
						leftAdapter.notifyDataSetChanged();
						rightAdapter.notifyDataSetChanged();
						if (!popupWindow.isShowing()) {
							popupWindow.showAsDropDown(lin_goods_top);
						}
					}
					
					@Override
					public void fail(String error) {
						
					}
				});
	}

	private void initPopupWindow() {
		View view = LayoutInflater.from(GoodsListActivity.this).inflate(
				R.layout.popupwindow_goods_type, null);
		lv_goods_left = (ListView) view.findViewById(R.id.lv_goods_left);
		leftAdapter = new CategoryLeftAdapter(this, left_list);
		lv_goods_left.setAdapter(leftAdapter);
		lv_goods_right = (ListView) view.findViewById(R.id.lv_goods_right);
		rightAdapter = new CategoryRightAdapter(this, right_list);
		lv_goods_right.setAdapter(rightAdapter);

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Older Android versions let a PopupWindow react to outside touches and the back key only
		// when it has a background, so this empty drawable goes with setOutsideTouchable and
		// setFocusable.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);

		lv_goods_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				// A top-level category that has children keeps the popup open, so a child can be
				// picked in the right column.
				leftAdapter.setSelectedPosition(pos);
				right_list.clear();
				right_list.addAll(left_list.get(pos).getList("TypeChild", PathMap.class));
				leftAdapter.notifyDataSetChanged();
				rightAdapter.notifyDataSetChanged();
				// a top-level category without children is selected directly
				if (right_list.size() == 0) {
					popupWindow.dismiss();
					tv_goods_class.setText(left_list.get(pos).getString("TypeName"));
					start = 0;
					typeid = left_list.get(pos).getString("Id");
					goods_list.clear();
					lv_goods.showFooter(false);
					adapter.notifyDataSetChanged();
					getGoodsList();
				}
			}
		});
		lv_goods_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				popupWindow.dismiss();
				// Child rows use the keys TypeName2 and Id2, unlike the TypeName and Id keys of
				// top-level rows.
				tv_goods_class.setText(right_list.get(pos).getString("TypeName2"));
				start = 0;
				typeid = right_list.get(pos).getString("Id2");
				goods_list.clear();
				lv_goods.showFooter(false);
				adapter.notifyDataSetChanged();
				getGoodsList();
			}
		});
	}
}
