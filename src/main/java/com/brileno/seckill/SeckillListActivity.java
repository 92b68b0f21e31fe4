/*
 * Shows a paged list of seckill products fetched from Product/ProductList, filtered by the "type"
 * extra of the launching Intent. onCreate binds the views and loads page 0. Pull-to-refresh
 * empties the list and reloads page 0, while load-more advances the page number and appends the
 * next page to the same list the adapter shows. Each request takes a sequence number, and only the
 * newest request's reply is applied. A failed load-more steps the page back, and tapping a row
 * opens SeckillDetailActivity with that product's Id.
 */
package com.brileno.seckill;

import android.content.Intent;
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
import com.brileno.adapter.SeckillAdapter;
import com.brileno.util.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * - 秒杀
 */
public class SeckillListActivity extends BaseActivity implements View.OnClickListener {

	private ImageView img_back, img_map, img_search;
	private TextView tv_title;
	private EditText edit_search;
	private RefreshAndReadMoreListView lv_seckill;
	private SeckillAdapter adapter;

	private Bundle bundle;
	/**
	 * Read from the "type" extra in findView and sent with every list request.
	 */
	private int type;
	/**
	 * Backing list shared with the adapter; replies append to it and refresh empties it.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	private String typeid = "";// 分类
	private int start = 0;// 页号(从0起), 不是第几项
	private int limit = 10;// 每页条数
	/**
	 * Incremented before each request; a reply whose captured number no longer matches is dropped,
	 * so a slow earlier reply arriving after a refresh is not appended on top of the new page.
	 */
	private int requests;// 列表请求数: 旧请求的回复丢弃

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seckilllist);

		findView();
		getGoodsList();
	}

	private void findView() {
		bundle = getIntent().getExtras();
		type = bundle.getInt("type");

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("秒杀");

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		img_map = (ImageView) findViewById(R.id.img_map);
		img_search = (ImageView) findViewById(R.id.img_search);
		img_search.setVisibility(View.VISIBLE);
		img_search.setOnClickListener(this);
		edit_search = (EditText) findViewById(R.id.edit_search);

		lv_seckill = (RefreshAndReadMoreListView) findViewById(R.id.lv_seckill);
		adapter = new SeckillAdapter(getApplicationContext(), list);
		lv_seckill.setAdapter(adapter);

		lv_seckill.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Cleared before start is reset so the reply for page 0 lands in an empty list
				// instead of after old rows.
				list.clear();
				adapter.notifyDataSetChanged();
				start = 0;
				getGoodsList();
				lv_seckill.onRefreshComplete();
			}
		});
		lv_seckill.setOnLoadListener(new RefreshAndReadMoreListView.OnLoadListener() {
			@Override
			public void onLoad() {
				start++;
				getGoodsList();
				lv_seckill.onLoadComplete();
			}
		});
		lv_seckill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
				Bundle bundle = new Bundle();
				// Click positions are one higher than list indices, so tapping position 1 reads
				// list element 0.
				bundle.putString("baseid", list.get(position - 1).getString("Id"));
				startActivity(new Intent(getApplicationContext(),
						SeckillDetailActivity.class).putExtras(bundle));
			}
		});
	}

	private void getGoodsList() {
		final int request = ++requests;
		PathMap map = Common.getMap();
		map.put("type", type);
		map.put("typeid", typeid);
		map.put("start", start);
		map.put("limit", limit);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this,
				"Product/ProductList", map, new HttpPathMapResp() {
					@Override
					public void success(String success) {
						if (request != requests) {
							return;
						}
						PathMap map = new PathMap(success);
						// Rows are only appended, never replaced, which is why refresh must clear
						// the list first.
						list.addAll(map.getList("data", PathMap.class));
						adapter.notifyDataSetChanged();
						// A short page marks the end: with limit 10, a reply of 7 rows hides the
						// load-more footer, while a full 10 keeps it shown.
						if (map.getList("data", PathMap.class).size() < limit)
							lv_seckill.showFooter(false);
						else
							lv_seckill.showFooter(true);

					}

					@Override
					public void fail(String fail) {
						if (request != requests) {
							return;
						}
						// Undoes the start++ of a failed load-more so the next attempt asks for
						// the same page again; page 0 is never taken below zero.
						if (start != 0)
							start--;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_search:
			// Toggles the search box; showing it also empties its text.
			if (edit_search.getVisibility() == View.GONE) {
				edit_search.setVisibility(View.VISIBLE);
				edit_search.setText("");
			} else {
				edit_search.setVisibility(View.GONE);
				edit_search.getText().toString().equals("");
			}
			break;
		case R.id.img_back:
			onBackPressed();
			break;
		}
	}
}
