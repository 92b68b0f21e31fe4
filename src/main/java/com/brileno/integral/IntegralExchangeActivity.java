/*
 * Lists the vouchers that points can be exchanged for, using one server request whose reply fills
 * a pull-to-refresh list. The activity owns one list instance and passes it to the adapter. Reply
 * handlers change that list in place and then notify the adapter. A refresh empties the list
 * first, because the success handler only appends.
 */
package com.brileno.integral;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;
import com.brileno.R;
import com.brileno.adapter.IntegralExchangeAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralExchangeActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title;

	private ImageView img_back;

	private RefreshAndReadMoreListView lv_integral_exchange;

	/**
	 * The same instance is passed to the adapter, so it must never be reassigned. Only add to it
	 * or clear it.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	private IntegralExchangeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_exchange);
		findView();
		getIntegralList();
	}

	/**
	 * Sends the request and, on success, appends every entry under "data" to the shared list, so
	 * calling it twice without clearing would show rows twice.
	 */
	private void getIntegralList() {
		PathMap map = new PathMap();
		map.put("a", "a");

		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this,
				"MyAccount/VoucherActivity", map, new HttpPathMapResp() {
					@Override
					public void success(String str) {

						PathMap map = new PathMap(str);
						list.addAll(map.getList("data", PathMap.class));
						adapter.notifyDataSetChanged();
					}

					@Override
					public void fail(String str) {

						// The error body is parsed for a "msg" field. If it is not JSON, or has no
						// "msg" string, the exception is only printed and no toast appears.
						try {
							JSONObject jsonObject = new JSONObject(str);
							Toast.makeText(IntegralExchangeActivity.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	private void findView() {

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("积分换劵");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		lv_integral_exchange = (RefreshAndReadMoreListView) findViewById(R.id.lv_integral_exchange);

		// Built after the list exists and before any reply can arrive, so the success handler can
		// always notify it.
		adapter = new IntegralExchangeAdapter(getApplicationContext(), list);

		lv_integral_exchange.setAdapter(adapter);

		lv_integral_exchange.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// Clearing and notifying before the new request empties the screen at once, and
				// keeps the appended reply from stacking on the old rows.
				list.clear();
				adapter.notifyDataSetChanged();
				getIntegralList();
				lv_integral_exchange.onRefreshComplete();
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
