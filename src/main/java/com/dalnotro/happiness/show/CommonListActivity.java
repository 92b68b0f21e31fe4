/*
 * Shows a paged product list for the type and typeid passed in the launching Intent, with a
 * category popup above it. findViews must run before the first getGoodsList, because it reads the
 * extras and builds the adapter over item, the list each response appends to. Pull-to-refresh
 * empties item and restarts at page 1, and pull-up loads the next page. A tapped row opens
 * GoodsDetailActivity with that product's Id. The popup is built on the first tap of the header
 * bar or tv_select; choosing a left category fills the right list from rightString and posts
 * message 20 so the handler redraws both lists.
 */
package com.dalnotro.happiness.show;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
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
import com.brileno.good.GoodsDetailActivity;
import com.brileno.util.Common;
import com.dalnotro.happiness.adapter.CategoryLeftAdapter;
import com.dalnotro.happiness.adapter.CategoryRightAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 *产品展示,如幸福西饼也是此Activity
 */
public class CommonListActivity extends BaseActivity implements View.OnClickListener {

	private Bundle bundle;
	private RefreshAndReadMoreListView listview;
	private TextView tv_select;
	private List<PathMap> item = new ArrayList<PathMap>();
	/**
	 * A 1-based page counter: onRefresh resets it to 1 and onLoad advances it by one.
	 */
	protected int page = 1;
	private CollectionAdapter adapter;
	private int type;
	private String typeid;
	private RelativeLayout rlin_goods_top_1;
	ListView listView = null;
	LayoutInflater inflater = null;
	View view1 = null;
	/**
	 * These are static, so every instance shares the last measured screen size; they size the
	 * category popup.
	 */
	private static int screen_w = 0;
	private static int screen_h = 0;
	TranslateAnimation animation;

	String[] leftStrings = { "全部分类", "私房定制蛋糕", "慕斯蛋糕", "栗子蛋糕", "榴莲蛋糕", "巧克力蛋糕",
			"混合型蛋糕", "下午茶", "幸福楼深圳手信" };
	/**
	 * Indexed in step with leftStrings, so row i holds the subcategories of left category i and
	 * both arrays have 9 rows. Row 0 is empty, so choosing the first category leaves the right
	 * list blank.
	 */
	String[][] rightString = {
			{},
			{ "榴莲芝士系列", "坚果芝士系列", "清爽夏日系列", "秋季恋歌主题系列", "芒果清爽系列",
					"夏日百合系列" },
			{ "榴莲芝士系列", "坚果芝士系列", "清爽夏日系列", "秋季恋歌主题系列", "芒果清爽系列",
					"夏日百合系列" },
			{ "榴莲芝士系列", "坚果芝士系列", "清爽夏日系列", "秋季恋歌主题系列", "芒果清爽系列",
					"夏日百合系列" },
			{ "榴莲芝士系列", "坚果芝士系列", "清爽夏日系列", "秋季恋歌主题系列", "芒果清爽系列",
					"夏日百合系列" },
			{ "榴莲芝士系列", "坚果芝士系列", "清爽夏日系列", "秋季恋歌主题系列", "芒果清爽系列",
					"夏日百合系列" },
			{ "榴莲芝士系列", "坚果芝士系列", "清爽夏日系列", "秋季恋歌主题系列", "芒果清爽系列",
					"夏日百合系列" },
			{ "榴莲芝士系列", "坚果芝士系列", "清爽夏日系列", "秋季恋歌主题系列", "芒果清爽系列",
					"夏日百合系列" },
			{ "榴莲芝士系列", "坚果芝士系列", "清爽夏日系列", "秋季恋歌主题系列", "芒果清爽系列",
					"夏日百合系列" } };

	ListView listView1 = null;
	ListView listView2 = null;

	CategoryLeftAdapter leftAdapter = null;
	CategoryRightAdapter rightAdapter = null;
	/**
	 * The list the right adapter reads. It is cleared and refilled in place so the adapter keeps
	 * the same reference.
	 */
	private List<PathMap> right = new ArrayList<PathMap>();

	/**
	 * The page size; each request sends page - 1 as start, the 0-based page index.
	 */
	private int limit = 9;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_list);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screen_w = dm.widthPixels;
		screen_h = dm.heightPixels;
		findViews();
		getGoodsList();
		listview.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {// 下拉
					@Override
					public void onRefresh() {
						// item is emptied and the adapter notified before the request, so old rows
						// vanish at once. onRefreshComplete runs as soon as the request is sent.
						item.clear();
						adapter.notifyDataSetChanged();
						page = 1;
						getGoodsList();
						listview.onRefreshComplete();
					}
				});

		listview.setOnLoadListener(new RefreshAndReadMoreListView.OnLoadListener() {// 上拉
					@Override
					public void onLoad() {
						// getGoodsList asks for page (1-based) as the 0-based start, and its
						// results are appended to item.
						page++;
						getGoodsList();
						listview.onLoadComplete();
					}
				});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// Every row opens the detail screen with type 1 and the tapped product's Id;
				// position 0 is the list's refresh header.
				bundle.putInt("type", 1);
				bundle.putString("baseid", item.get(position - 1).getString("Id"));
				startActivity(new Intent(getApplicationContext(),
						GoodsDetailActivity.class).putExtras(bundle));// 进入详情页
			}
		});
	}

	private void getGoodsList() {
		PathMap map = Common.getMap();
		map.put("type", type);
		map.put("typeid", typeid);
		// For example, page 1 sends start 0 and the first pull-up sends start 1, each with limit
		// 9.
		map.put("start", page - 1);
		map.put("limit", limit);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "Product/ProductList", map,
				new HttpPathMapResp() {
					@Override
					public void success(String success) {
						PathMap map = new PathMap(success);
						List<PathMap> list = map.getList("data", PathMap.class);
						// Rows are appended, which is why the refresh path clears item first.
						item.addAll(list);
						adapter.notifyDataSetChanged();
						// A full page of 9 shows the footer for another load; a short page, say 4
						// rows, hides it.
						listview.showFooter(list.size() == limit);// 满一页才显示"加载更多"
					}

					@Override
					public void fail(String fail) {
						
					}
				});
	}

	private void findViews() {
		bundle = getIntent().getExtras();
		// The launching Intent must carry extras. A missing type reads as 0 and a missing typeid
		// as null.
		type = bundle.getInt("type");
		typeid = bundle.getString("typeid");

		((TextView) findViewById(R.id.ttv_title)).setText("幸福西饼");
		listview = (RefreshAndReadMoreListView) findViewById(R.id.listview);
		adapter = new CollectionAdapter(this, item);
		listview.setAdapter(adapter);


		tv_select = (TextView) findViewById(R.id.tv_select);
		tv_select.setOnClickListener(this);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 位移动画出现效果
		int location[] = new int[2];
		tv_select.getLocationOnScreen(location); // 获取一个view在屏幕中的位置
		// The slide runs over 500 ms from 700 px above down to the y position tv_select had on
		// screen when this line ran.
		animation = new TranslateAnimation(0.0f, 0.0f, -700.0f, location[1]);
		animation.setDuration(500);

		rlin_goods_top_1 = (RelativeLayout) findViewById(R.id.rlin_goods_top_1);
		rlin_goods_top_1.setOnClickListener(this);
	}

	public void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlin_goods_top_1:
			showQuyuPop();
			break;
		case R.id.tv_select:
			showQuyuPop();
			break;
		default:
			break;
		}
	}

	public void initPopuWindow(View view) {
		// Full screen width and 70% of screen height; e.g. a screen 1920 px tall gives 1920 * 7 /
		// 10 = 1344 px.
		mPopupWindow = new PopupWindow(view, screen_w, screen_h * 7 / 10);
		mPopupWindow
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg)); // 设置背景
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.update(); // 用于刷新
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		view.setFocusableInTouchMode(true);

	}

	private void showQuyuPop() {

		// Built only once. Later calls reuse view1, both lists and the left adapter.
		if (mPopupWindow == null) {
			view1 = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.pop_quyu_choose_view, null);
			initPopuWindow(view1);

			listView1 = (ListView) view1.findViewById(R.id.listView1);
			listView2 = (ListView) view1.findViewById(R.id.listView2);

			leftAdapter = new CategoryLeftAdapter(this, categories(leftStrings, "TypeName"));
			listView1.setAdapter(leftAdapter);

		}

		// The slide-in animation replays each time the popup is shown.
		view1.setAnimation(animation);
		view1.startAnimation(animation);

		mPopupWindow.showAsDropDown(rlin_goods_top_1, -5, 10);

		// Both item listeners are set again on every show, replacing the previous ones.
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				leftAdapter.setSelectedPosition(position);

				// The right adapter is created on the first left tap and bound to the shared right
				// list.
				if (rightAdapter == null) {
					rightAdapter = new CategoryRightAdapter(getApplicationContext(), right);
					listView2.setAdapter(rightAdapter);
				}
				right.clear();
				// position indexes rightString, so leftStrings and rightString must stay the same
				// length.
				right.addAll(categories(rightString[position], "TypeName2"));

				Message msg = new Message();
				msg.what = 20;
				msg.arg1 = position;

				// The adapter refresh is posted to the handler rather than done here; message 20
				// redraws both lists, and the left one then shows the new selected position.
				handler.sendMessage(msg);
			}

		});

		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap on the right side closes the popup if it is showing.
				if (mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}

			}
		});

	}

	/**
	 * Null until the first showQuyuPop, whose null check decides whether the popup gets built.
	 */
	PopupWindow mPopupWindow = null;

	/** The category names as the rows the category adapters read (key TypeName or TypeName2). */
	private List<PathMap> categories(String[] names, String key) {
		// One map per name, in array order; an empty array yields an empty list.
		List<PathMap> rows = new ArrayList<PathMap>();
		for (String name : names) {
			PathMap map = new PathMap();
			map.put(key, name);
			rows.add(map);
		}
		return rows;
	}

	/**
	 * This Handler is created when the activity is constructed on the main thread, so its messages
	 * run on the UI thread, where adapter changes are allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 20:
				rightAdapter.notifyDataSetChanged();
				leftAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

}
