/*
 * Shows the user's points history as a paged list. Pages are requested with a start value and a
 * limit of 10. Pull-to-refresh resets start to 0 and empties the list, while load-more adds one to
 * start. Both go through getIntegralList, and each call takes a new request number, so a reply
 * that arrives after a newer request was sent is ignored. The footer that offers more rows is
 * shown or hidden based on the size of the last page.
 */
package com.brileno.integral;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;
import com.brileno.R;
import com.brileno.adapter.IntegralRecordAdapter;
import com.brileno.util.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分列表
 * 
 */
public class IntegralRecordActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title;
	private TextView tv_integral_num;// 积分数
	private ImageView img_back;
	private SharedPreferences preferences;

	private List<PathMap> list;
	private RefreshAndReadMoreListView lv_integral_record;
	private IntegralRecordAdapter adapter;
	private int start;
	private int limit;
	/** Counts the record requests; a reply to an older one is dropped. */
	private int requests;
	private HttpKit httpKit = HttpKit.create(HttpKit.PLATFORM.OTHER);

	/**
	 * Sets up the list and paging values before onCreate, because findView hands this list to the
	 * adapter.
	 */
	public IntegralRecordActivity() {
		super();
		list = new ArrayList<PathMap>();
		start = 0;
		limit = 10;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_record);
		findView();
		getIntegralList();
	}

	/**
	 * 获得积分记录
	 */
	private void getIntegralList() {
		// For example, load-more sends request 1 and then a refresh sends request 2. When request
		// 1's reply arrives, 1 != 2, so it is dropped and no old page is added after the clear.
		final int request = ++requests;
		PathMap map = Common.getMap();
		// Paging is driven only by start and limit. start is sent exactly as it is held, after
		// refresh or load-more has changed it.
		map.put("BaseId", preferences.getString("_USER_ID", ""));
		map.put("start", start);
		map.put("limit", limit);

		httpKit.post(this, "MyAccount/IntegralRecord", map,
				new HttpPathMapResp() {
					@Override
					public void success(String str) {
						if (request != requests) {
							return;
						}

						PathMap map = new PathMap(str);
						list.addAll(map.getList("data", PathMap.class));
						adapter.notifyDataSetChanged();

						// A page shorter than limit, for example 7 rows against 10, means no more
						// rows, so the footer is hidden. A full page of 10 keeps it shown.
						if (map.getList("data", PathMap.class).size() < limit) {
							lv_integral_record.showFooter(false);
						} else {
							lv_integral_record.showFooter(true);
						}
					}

					@Override
					public void fail(String str) {
						if (request != requests) {
							return;
						}
						// Undoes the increment that load-more made, so the next load asks for the
						// same start again. At 0 there is nothing to undo.
						if (start != 0) {
							start--;
						}
					}
				});
	}

	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("积分记录");

		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		tv_integral_num = (TextView) findViewById(R.id.tv_integral_num);
		// Read once when the screen is built. This screen does not read the stored total again.
		tv_integral_num.setText(preferences.getInt("_USER_INTEGRAL", 0)
				+ "");

		lv_integral_record = (RefreshAndReadMoreListView) findViewById(R.id.lv_integral_record);
		// The adapter holds this same list. Reply handlers change it in place and then call
		// notifyDataSetChanged.
		adapter = new IntegralRecordAdapter(getApplicationContext(), list);
		lv_integral_record.setAdapter(adapter);

		lv_integral_record.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				list.clear();
				adapter.notifyDataSetChanged();
				// Reset before the request so the refresh fetches from the first page. The new
				// request number also makes any pending load-more reply get dropped.
				start = 0;
				getIntegralList();
				lv_integral_record.onRefreshComplete();
			}
		});

		lv_integral_record.setOnLoadListener(new RefreshAndReadMoreListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// Moves to the next start value before requesting. A failed reply moves it back.
				start++;
				getIntegralList();
				lv_integral_record.onRefreshComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

}
