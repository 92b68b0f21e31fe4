/*
 * Lists lottery products page by page: onCreate reads the "type" extra, wires the list view and
 * fetches the first page. Pull-to-refresh clears the list and refetches from page 0, while
 * load-more advances start by one and appends the next page. Every request takes a number from the
 * requests counter, and its reply is applied only if no newer request has been made since, so a
 * refresh that overtakes a slow load-more doesn't get stale rows appended. Tapping a row opens its
 * detail screen for a logged-in user and the login screen otherwise.
 */
package com.brileno.luck;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;
import com.brileno.R;
import com.brileno.adapter.LuckAdapter;
import com.brileno.util.Common;
import com.dalnotro.happiness.personal.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class LuckListActivity extends BaseActivity implements View.OnClickListener {

	private SharedPreferences preferences;// 系统配置
	private Bundle bundle;

	private ImageView img_back;
	private TextView tv_title;
	private EditText edit_search;
	private ImageView img_search;

	private ImageView img_map;
	private RefreshAndReadMoreListView lv_luck;
	private LuckAdapter adapter;
	private List<PathMap> list = new ArrayList<PathMap>();
	/**
	 * Product category taken from the starting intent and sent with every list request.
	 */
	private int type;
	private String typeid = "";
	/**
	 * Page index rather than a row offset: it goes 0, 1, 2 as pages load and is sent alongside
	 * limit, so start 1 asks for the second block of 10.
	 */
	private int start = 0;
	private int limit = 10;
	/** Counts the list requests; a reply to an older one is dropped. */
	private int requests;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lucklist);
		findView();
		getGoodsList();
	}

	private void findView() {
		bundle = this.getIntent().getExtras();
		// The starting intent must carry extras, since bundle is used without a null check.
		type = bundle.getInt("type");

		preferences = Common.getSharedPreferences(getApplicationContext());
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("抽奖");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		img_map = (ImageView) findViewById(R.id.img_map);
		img_search = (ImageView) findViewById(R.id.img_search);
		img_search.setVisibility(View.VISIBLE);
		img_search.setOnClickListener(this);
		edit_search = (EditText) findViewById(R.id.edit_search);
		lv_luck = (RefreshAndReadMoreListView) findViewById(R.id.lv_luck);

		adapter = new LuckAdapter(getApplicationContext(), list);
		lv_luck.setAdapter(adapter);
		lv_luck.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Clearing before the request means the list stays empty until the first page
				// arrives.
				list.clear();
				adapter.notifyDataSetChanged();
				start = 0;
				getGoodsList();
				lv_luck.onRefreshComplete();
			}
		});
		lv_luck.setOnLoadListener(new RefreshAndReadMoreListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// Incremented before the call so the request asks for the next page; fail rolls it
				// back.
				start++;
				getGoodsList();
				lv_luck.onLoadComplete();
			}
		});

		lv_luck.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			
				// An empty stored user id means no one is logged in.
				if (!preferences.getString("_USER_ID", "").equals("")) {
					Bundle bundle = new Bundle();
					// the list has a header row, so positions start at 1
					bundle.putString("baseid", list.get(position - 1).getString(
							"Id"));
					startActivity(new Intent(getApplicationContext(),
							LuckDetailActivity.class).putExtras(bundle));
				} else {
					startActivity(new Intent(getApplicationContext(),
							LoginActivity.class));
				}
			}
		});

	}

	private void getGoodsList() {
		// Taking the number before posting makes this the newest request; a reply to any earlier
		// call then sees a different requests value and is ignored.
		final int request = ++requests;
		PathMap pathMap = Common.getMap();
		pathMap.put("type", type);
		pathMap.put("typeid", typeid);
		pathMap.put("start", start);
		pathMap.put("limit", limit);

		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "Product/ProductList",
				pathMap, new HttpPathMapResp() {
					@Override
					public void success(String content) {
						if (request != requests) {
							return;
						}
						PathMap map = new PathMap(content);
						// Rows are appended, so a refresh relies on its own list.clear to start
						// over.
						list.addAll(map.getList("data", PathMap.class));
						adapter.notifyDataSetChanged();
						// A page shorter than limit, e.g. 7 rows with limit 10, is taken as the
						// last one and hides the load-more footer; exactly 10 rows keeps it
						// showing.
						if (map.getList("data", PathMap.class).size() < limit) {
							lv_luck.showFooter(false);
						} else {
							lv_luck.showFooter(true);
						}
					}

					@Override
					public void fail(String content) {
						if (request != requests) {
							return;
						}
						// Undoes load-more's increment so the next load asks for the same page
						// again; page 0 is left as is.
						if (start != 0) {
							start--;
						}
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
			// The search icon toggles the text box, and showing it clears any earlier text.
			if (edit_search.getVisibility() == View.GONE) {
				edit_search.setVisibility(View.VISIBLE);
				edit_search.setText("");
			} else {
				edit_search.setVisibility(View.GONE);
				if (!edit_search.getText().toString().equals("")) {

				} else {
				}
			}
			break;
		default:
			break;
		}
	}

}
