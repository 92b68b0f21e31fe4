/*
 * Shows the user's favourites in a list with pull-to-refresh and load-more, pages them from
 * MyAccount/MyFav, opens a detail screen on tap and deletes an entry after a long press and a
 * confirm dialog. getList is the single loader: refresh and a successful delete clear the list and
 * reset start to 0 before calling it, while load-more raises start by one. Each reply appends to
 * the list that the CollectionAdapter renders, and the requests counter ensures that only the
 * latest request's reply changes the list or the cursor. onCreate must run findView before
 * getList, because getList needs the preferences and adapter that findView sets up.
 */
package com.brileno.collection;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;
import com.brileno.R;
import com.brileno.adapter.CollectionAdapter;
import com.brileno.good.GoodsDetailActivity;
import com.brileno.luck.LuckDetailActivity;
import com.brileno.seckill.SeckillDetailActivity;
import com.brileno.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户收藏页面
 */

public class CollectionActivity extends BaseActivity implements View.OnClickListener {
	private ImageView img_back;
	private RefreshAndReadMoreListView lv_collection;
	private CollectionAdapter adapter;
	private List<PathMap> list = new ArrayList<PathMap>();
	private TextView tv_title;
	/**
	 * Paging cursor sent as start: reset to 0 by refresh and delete, raised by one per load-more,
	 * lowered by one when a request fails.
	 */
	private int start = 0;
	/**
	 * Page size; a reply with fewer rows than this hides the load-more footer.
	 */
	private int limit = 10;
	/** Counts the list requests; a reply to an older one is dropped. */
	private int requests;
	/**
	 * Assigned in findView; getList reads the user id from it.
	 */
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		findView();
		// Runs after findView, which creates the preferences and adapter this call needs.
		getList();
	}

	private void getList() {
		// Each call takes a new number. If a refresh sends request 3 while request 2 is still
		// pending, request 2's reply fails this check and cannot append rows or move start.
		final int request = ++requests;
		PathMap map = Common.getMap();
		// Sends an empty id when no user id is stored.
		map.put("baseid", preferences.getString("_USER_ID", ""));
		map.put("start", start);
		map.put("limit", limit);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "MyAccount/MyFav", map,
				new HttpPathMapResp() {

					@Override
					public void success(String success) {
						if (request != requests) {
							return;
						}
						// Rows are appended, never replaced; refresh and delete clear the list
						// before requesting the first page.
						PathMap map = new PathMap(success);

						list.addAll(map.getList("data", PathMap.class));
						adapter.notifyDataSetChanged();
						// With limit 10, a 7-row page hides the footer and a 10-row page keeps it;
						// after an exactly full last page the footer stays until an empty page
						// arrives.
						if (map.getList("data", PathMap.class).size() < limit) {
							lv_collection.showFooter(false);
						} else {
							lv_collection.showFooter(true);
						}
					}

					@Override
					public void fail(String fail) {
						if (request != requests) {
							return;
						}
						// Steps the cursor back so the next load-more asks for the same page
						// again; at 0 it stays at 0.
						if (start != 0) {
							start = start - 1;
						}
					}
				});
	}

	private void findView() {
		// Must be set before onCreate calls getList, which reads the user id from it.
		preferences = Common.getSharedPreferences(getApplicationContext());
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("收藏");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		lv_collection = (RefreshAndReadMoreListView) findViewById(R.id.lv_collection);
		adapter = new CollectionAdapter(getApplicationContext(), list);
		lv_collection.setAdapter(adapter);
		lv_collection.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Clearing first keeps the new first page from landing after old rows, and the new
				// request number makes any older reply still in flight be ignored.
				list.clear();
				adapter.notifyDataSetChanged();
				start = 0;
				getList();
				// Called right after the request is sent, so the refresh indicator ends before the
				// reply arrives.
				lv_collection.onRefreshComplete();
			}
		});
		lv_collection.setOnLoadListener(new RefreshAndReadMoreListView.OnLoadListener() {

			@Override
			public void onLoad() {
				// Raised before the request; a failed reply lowers it again.
				start += 1;
				getList();
				lv_collection.onLoadComplete();
			}
		});
		lv_collection.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// position is offset by one for the list header
				switch (list.get(position - 1).getInt("Type")) {
				// Types 0 and 1 both open GoodsDetailActivity, with type 1 or 2; Types 2 and 3
				// open the seckill and luck screens with only baseid; any other Type does nothing.
				case 0:
					Bundle bundle0 = new Bundle();
					bundle0.putInt("type", 1);
					bundle0.putString("baseid", list.get(position - 1).getString(
							"Id"));
					startActivity(new Intent(getApplicationContext(),
							GoodsDetailActivity.class).putExtras(bundle0));

					break;
				case 1:
					Bundle bundle1 = new Bundle();
					bundle1.putInt("type", 2);
					bundle1.putString("baseid", list.get(position - 1).getString(
							"Id"));
					startActivity(new Intent(getApplicationContext(),
							GoodsDetailActivity.class).putExtras(bundle1));

					break;
				case 2:
					Bundle bundle2 = new Bundle();
					bundle2.putString("baseid", list.get(position - 1).getString(
							"Id"));
					startActivity(new Intent(getApplicationContext(),
							SeckillDetailActivity.class).putExtras(bundle2));

					break;
				case 3:
					Bundle bundle3 = new Bundle();
					bundle3.putString("baseid", list.get(position - 1).getString(
							"Id"));
					startActivity(new Intent(getApplicationContext(),
							LuckDetailActivity.class).putExtras(bundle3));
					break;

				default:
					break;
				}
			}
		});
		lv_collection.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Applies the same one-row header offset as the tap handler, so the dialog
				// receives an index into list.
				initDeleteDialog(position - 1);
				// The long press is consumed, so the list does not also treat it as a click.
				return true;
			}
		});
	}

	private void initDeleteDialog(final int position) {
		// Shown before the window's content is replaced, so the custom layout takes the place of
		// the AlertDialog's own content.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_delete_order);
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the index captured at long-press time; deleteCollection reads the row at
				// that index when OK is tapped.
				deleteCollection(position);
				dialog.dismiss();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	private void deleteCollection(int position) {
		PathMap map = Common.getMap();
		// The delete is keyed by the row's Id2, while taps open detail screens by Id.
		map.put("Baseid", list.get(position).getString("Id2"));
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "MyAccount/MyFavDelete", map, new HttpPathMapResp() {
			
			@Override
			public void success(String success) {
				JSONObject json;
				try {
					json = new JSONObject(success);
					Toast.makeText(CollectionActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Any success reloads from the first page, even if the reply had no readable msg;
				// resetting start and taking a new request number discards any page still loading.
				list.clear();
				adapter.notifyDataSetChanged();
				start = 0;
				getList();
			}
			
			@Override
			public void fail(String fail) {
				// A failure body without a JSON msg falls back to a generic toast, and the list is
				// left unchanged.
				JSONObject json;
				try {
					json = new JSONObject(fail);
					Toast.makeText(CollectionActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					Toast.makeText(CollectionActivity.this, "操作失败!", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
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

		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// The back arrow goes through this method too, so both ways out return result code 1.
		setResult(1);
		finish();
	}
}
