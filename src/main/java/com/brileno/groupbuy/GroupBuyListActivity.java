/*
 * Shows a paged list of group-buy products from the "Product/ProductList" endpoint, filtered by
 * category, search word and price or sales sort. Every filter change runs the same steps: set
 * start to 0, empty list, hide the footer, notify the adapter, then call getGoodsList, whose reply
 * appends to list. Pull-to-refresh resets the list and fetches it again, and reaching the end asks
 * for the next batch. The category tree is fetched when the category bar is tapped while left_list
 * is empty, and it fills the two-pane popup. Tapping a row opens GoodsDetailActivity with that
 * product's Id.
 */
package com.brileno.groupbuy;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.bririvo.widget.RefreshAndReadMoreListView.OnLoadListener;
import com.bririvo.widget.RefreshAndReadMoreListView.OnRefreshListener;
import com.brileno.R;
import com.brileno.adapter.GroupBuyAdapter;
import com.brileno.good.GoodsDetailActivity;
import com.brileno.util.Common;
import com.dalnotro.happiness.adapter.CategoryLeftAdapter;
import com.dalnotro.happiness.adapter.CategoryRightAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: GroupBuyListActivity
 * 
 * Description: 团购列表页面
 * 
 */
public class GroupBuyListActivity extends BaseActivity implements
		OnClickListener {
	private ImageView img_back;
	private ImageView img_search;
	private TextView tv_title;
	private ImageView img_map;
	private EditText edit_search;
	/**
	 * Holds the loaded product rows in display order; the adapter is built on it, so every change
	 * here is followed by adapter.notifyDataSetChanged().
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	private RefreshAndReadMoreListView lv_groupbuy;
	private GroupBuyAdapter adapter;
	private Bundle bundle;
	/**
	 * Read once from the "type" extra and sent with every list request; a missing key gives 0.
	 */
	private int type;
	private RelativeLayout rlin_goods_class;
	private RelativeLayout rlin_goods_sales;
	private RelativeLayout rlin_goods_price;
	private TextView tv_goods_class;
	private LinearLayout lin_goods_top;

	private ListView lv_goods_left;
	private ListView lv_goods_right;
	private PopupWindow popupWindow;
	/**
	 * Category id sent as a filter; it stays empty until a category is picked in the popup.
	 */
	private String typeid = "";
	/**
	 * Batch counter sent to the server: onLoad adds 1 per batch, not limit, filter changes reset
	 * it to 0, and a failed load steps it back.
	 */
	private int start = 0;
	private int limit = 10;
	/** Counts the list requests; a reply to an older one is dropped. */
	private int requests;
	/**
	 * Top-level categories from the type request; while this is empty, a tap on the category bar
	 * fetches them again.
	 */
	private List<PathMap> left_list = new ArrayList<PathMap>();
	private List<PathMap> right_list = new ArrayList<PathMap>();
	private CategoryLeftAdapter leftAdapter = null; 
	private CategoryRightAdapter rightAdapter = null;

	/**
	 * Sort field, "SellPrice" or "Sold" once a sort bar is tapped; it is sent with orderisasc,
	 * which is 0 or 1, on each list request.
	 */
	private String ordername="";
	private int orderisasc=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupbuylist);
		findView();
		initPopupWindow();
		getGoodsList();
	}

	private void findView() {
		// getExtras() returns null when the Intent carries no extras, so this activity must be
		// started with a Bundle or the next line throws.
		bundle = getIntent().getExtras();
		type = bundle.getInt("type");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("团购");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		img_map = (ImageView) findViewById(R.id.img_map);
		img_search = (ImageView) findViewById(R.id.img_search);
		img_search.setVisibility(View.VISIBLE);
		img_search.setOnClickListener(this);
		edit_search = (EditText) findViewById(R.id.edit_search);
		tv_goods_class = (TextView) findViewById(R.id.tv_goods_class);
		rlin_goods_class = (RelativeLayout) findViewById(R.id.rlin_goods_class);
		rlin_goods_class.setOnClickListener(this);
		rlin_goods_price = (RelativeLayout) findViewById(R.id.rlin_goods_price);
		rlin_goods_price.setOnClickListener(this);
		rlin_goods_sales = (RelativeLayout) findViewById(R.id.rlin_goods_sales);
		rlin_goods_sales.setOnClickListener(this);

		lin_goods_top = (LinearLayout) findViewById(R.id.lin_goods_top);

		lv_groupbuy = (RefreshAndReadMoreListView) findViewById(R.id.lv_groupbuy);
		adapter = new GroupBuyAdapter(getApplicationContext(), list);
		lv_groupbuy.setAdapter(adapter);
		lv_groupbuy.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The list is cleared before the fetch so the new first batch is not appended
				// after the old rows.
				list.clear();
				adapter.notifyDataSetChanged();
				start = 0;
				getGoodsList();
				lv_groupbuy.onRefreshComplete();
			}
		});
		lv_groupbuy.setOnLoadListener(new OnLoadListener() {

			@Override
			public void onLoad() {
				// The batch number moves on before the request; fail() steps it back so that a
				// retry asks for the same batch.
				start++;
				getGoodsList();
				lv_groupbuy.onLoadComplete();
			}
		});

		lv_groupbuy.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("type", 2);
				// the list has a header row, so item positions start at 1
				bundle.putString("baseid", list.get(position - 1).getString("Id"));
				startActivity((new Intent(getApplicationContext(),GoodsDetailActivity.class)).putExtras(bundle));
			}
		});

	}
	
	
	private void getGoodsList(){
		// Captures this call's number; the handlers compare it with requests, so after two quick
		// sort taps only the second reply fills the list.
		final int request = ++requests;
		PathMap params=Common.getMap();
		params.put("type", type);
		params.put("typeid", typeid);
		params.put("start", start);
		params.put("limit", limit);
		// The word is read even while the box is hidden, so after a search every later page, sort
		// or category request keeps that word until the box is reopened, which empties it.
		params.put("word", edit_search.getText().toString().trim());
		params.put("ordername", ordername);
		params.put("orderisasc", orderisasc);
		
		
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "Product/ProductList", params,
				
				new HttpPathMapResp() {
					
					@Override
					public void success(String msg) {
						if (request != requests) {
							return;
						}
						PathMap map=new PathMap(msg);
						list.addAll(map.getList("data", PathMap.class));
						adapter.notifyDataSetChanged();
							// A short batch means nothing is left: with limit 10, a reply of 7
							// rows hides the load-more footer, while 10 rows keep it shown.
							if(map.getList("data", PathMap.class).size()<limit){
								lv_groupbuy.showFooter(false);
							}else{
								lv_groupbuy.showFooter(true);
							}
					}
					
					@Override
					public void fail(String msg) {
						if (request != requests) {
							return;
						}
						// Undoes the increment made by onLoad; at 0 there was none to undo.
						if(start!=0){
							start--;
						}
					}
				});
	}


	/** 初始化分类弹出窗口 */
	private void initPopupWindow() {
		View contentView = LayoutInflater.from(this).inflate(
					R.layout.popupwindow_goods_type, null);

		lv_goods_left = (ListView) contentView
					.findViewById(R.id.lv_goods_left);
		leftAdapter = new CategoryLeftAdapter(GroupBuyListActivity.this,left_list);
		lv_goods_left.setAdapter(leftAdapter);
			
		lv_goods_right = (ListView) contentView
					.findViewById(R.id.lv_goods_right);
		rightAdapter = new CategoryRightAdapter(
					GroupBuyListActivity.this, right_list);
		lv_goods_right.setAdapter(rightAdapter);

		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		// Without a background drawable, older Android releases ignore outside touches, so the
		// popup would not close when the user taps outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
			popupWindow.update();
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);

			lv_goods_left.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Marks the tapped group and fills the right pane with its children.
					leftAdapter.setSelectedPosition(position);
					right_list.clear();
					right_list.addAll(left_list.get(position).getList(
							"TypeChild", PathMap.class));
					leftAdapter.notifyDataSetChanged();
					rightAdapter.notifyDataSetChanged();
					// A group with no children is itself the chosen category, so the popup closes
					// and the list reloads filtered by its Id; otherwise the popup stays open for
					// a child pick.
					if (right_list.size() == 0) {
						popupWindow.dismiss();
						tv_goods_class.setText(left_list.get(position).getString("TypeName"));
						
						start=0;
                        typeid=left_list.get(position).getString("Id");
						list.clear();
						lv_groupbuy.showFooter(false);
						adapter.notifyDataSetChanged();
						getGoodsList();
					}
				}
			});

			lv_goods_right.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					popupWindow.dismiss();
					// Child rows use the keys "TypeName2" and "Id2", not "TypeName" and "Id".
					tv_goods_class.setText(right_list.get(position).getString("TypeName2"));
					start=0;
                    typeid=right_list.get(position).getString("Id2");
					list.clear();
					lv_groupbuy.showFooter(false);
					adapter.notifyDataSetChanged();
					getGoodsList();
				}
			});
	}
	/**获得分类列表*/
	private void getTypeList(){
		PathMap params=Common.getMap();
		params.put("page", 1);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "Product/ProductTypeLayer", params,
							
				new HttpPathMapResp() {
					
					@Override
					public void success(String msg) {
						PathMap map=new PathMap(msg);
						// A second reply (two taps before the first came) replaces the first.
						left_list.clear();
						right_list.clear();
						left_list.addAll(map.getList("data", PathMap.class));
						if(left_list.size()!=0){
							// Preloads the first group's children so the right pane is not empty
							// when the popup opens.
							right_list.addAll(left_list.get(0).getList("TypeChild", PathMap.class));
						}
						leftAdapter.notifyDataSetChanged();
						rightAdapter.notifyDataSetChanged();
						// Overlapping replies could otherwise call showAsDropDown on a popup that
						// is already showing.
						if (!popupWindow.isShowing()) {
							popupWindow.showAsDropDown(lin_goods_top);
						}
					}
					
					@Override
					public void fail(String msg) {
					}
				});
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.img_search:
			// The icon toggles the search: the first tap opens an empty box, and the second hides
			// it and reloads with the typed word.
			if (edit_search.getVisibility() == View.GONE) {
				edit_search.setVisibility(View.VISIBLE);
				edit_search.setText("");
			} else {
				edit_search.setVisibility(View.GONE);
				start=0;
				list.clear();
				lv_groupbuy.showFooter(false);
				adapter.notifyDataSetChanged();
				getGoodsList();
			}
			break;
		case R.id.rlin_goods_class:
			// After one successful type reply, the popup is shown from memory with no new request.
			if (left_list.size() != 0) {
				if (!popupWindow.isShowing()) {
					popupWindow.showAsDropDown(lin_goods_top);
				}
			} else {
				getTypeList();
			}
			break;
		case R.id.rlin_goods_price:
			// A new sort field starts at orderisasc 0, and tapping the same field again flips it
			// between 0 and 1. Example: price, price, price sends 0, 1, 0.
			if(!ordername.equals("SellPrice")){
				orderisasc=0;
			}else{
				if(orderisasc==1){
					orderisasc=0;
				}else if(orderisasc==0){
					orderisasc=1;
				}
			}
			ordername="SellPrice";
			start=0;
			list.clear();
			lv_groupbuy.showFooter(false);
			adapter.notifyDataSetChanged();
			getGoodsList();
			break;
		case R.id.rlin_goods_sales:
            // Same toggle as price, keyed on "Sold"; switching from price to sales resets
            // orderisasc to 0.
            if(!ordername.equals("Sold")){
            	orderisasc=0;
			}else{
				if(orderisasc==1){
					orderisasc=0;
				}else if(orderisasc==0){
					orderisasc=1;
				}
			}
            ordername="Sold";
			start=0;
			list.clear();
			lv_groupbuy.showFooter(false);
			adapter.notifyDataSetChanged();
			getGoodsList();
			break;
		}

	}

}
