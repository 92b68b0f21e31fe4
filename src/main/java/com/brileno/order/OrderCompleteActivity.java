/*
 * Shows the signed-in user's completed orders in a paged pull-to-refresh list loaded from
 * MyOrder/MyStateOrderYes. findView must run first: it loads the preferences that getList reads
 * the user id from, and it binds the adapter to the shared list that each reply appends to.
 * Refresh clears that list and restarts at page 0, load-more advances start, a tap opens
 * OrderDetailActivity, and a long press offers deletion through MyOrder/MyOrderDel, followed by a
 * reload from page 0. The requests counter makes only the newest list reply change the list or
 * paging state.
 */
package com.brileno.order;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;
import com.bririvo.widget.RefreshAndReadMoreListView.OnLoadListener;
import com.bririvo.widget.RefreshAndReadMoreListView.OnRefreshListener;
import com.brileno.R;
import com.brileno.adapter.OrderCompleteAdapter;
import com.brileno.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单完成界面
 */
public class OrderCompleteActivity extends BaseActivity implements OnClickListener {
    private TextView tv_title, tv_nodata;
    private ImageView img_back;
    private RefreshAndReadMoreListView lv_order_nopay;
    /**
     * Backs the adapter and is changed in place, so each change needs
     * adapter.notifyDataSetChanged() to show.
     */
    private List<PathMap> list = new ArrayList<>();
    private OrderCompleteAdapter adapter;
    /**
     * Page counter sent as "start": load-more adds one, not limit, so after two loads it is 2;
     * refresh and delete reset it to 0.
     */
    private int start = 0;
    private int limit = 10;
    /**
     * Counts list requests; a reply to any but the latest is dropped.
     */
    private int requests = 0;
    private HttpKit httpKit = HttpKit.create(HttpKit.PLATFORM.OTHER);
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_nopay);
        // Must precede getList, because getList reads preferences and uses adapter and tv_nodata,
        // which findView assigns.
        findView();
        getList();
    }

    //    获取订单列表
    private void getList() {
        PathMap params = Common.getMap();
        params.put("baseid", preferences.getString("_USER_ID", ""));
        params.put("start", start);
        params.put("limit", limit);
        // Each call takes the next number and keeps it. Example: page 1 is pending as request 1
        // when a refresh sends request 2, so reply 1 is dropped when it arrives and cannot add
        // stale rows or change start.
        final int request = ++requests;
        httpKit.post(this, "MyOrder/MyStateOrderYes", params, new HttpPathMapResp() {
            @Override
            public void success(String success) {
                if (request != requests) {
                    return;
                }
                PathMap resp = new PathMap(success);
                // Rows are appended, never replaced, so every caller that reloads from page 0
                // clears list first.
                list.addAll(resp.getList("data", PathMap.class));
                adapter.notifyDataSetChanged();
                if (list.size() == 0) {
                    tv_nodata.setVisibility(View.VISIBLE);
                } else {
                    tv_nodata.setVisibility(View.GONE);
                }
                // A page shorter than limit means nothing more to load. Example: 7 rows with limit
                // 10 hide the load-more footer, while exactly 10 keep it, so one more request may
                // return an empty page.
                if (resp.getList("data", PathMap.class).size() < limit) {
                    lv_order_nopay.showFooter(false);
                } else {
                    lv_order_nopay.showFooter(true);
                }
            }

            @Override
            public void fail(String fail) {
                if (request != requests) {
                    return;
                }
                // Undoes the load-more increment so the next attempt asks for the same page again;
                // start never goes below 0.
                if (start != 0) {
                    start--;
                }
            }
        });
    }

    private void findView() {
        preferences = Common.getSharedPreferences(getApplicationContext());
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("已完成订单");
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        tv_nodata = (TextView) findViewById(R.id.tv_nodata);
        lv_order_nopay = (RefreshAndReadMoreListView) findViewById(R.id.lv_order_nopay);
        adapter = new OrderCompleteAdapter(getApplicationContext(), list);
        lv_order_nopay.setAdapter(adapter);
        lv_order_nopay.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Old rows are cleared before start is reset, so page 0 does not append after
                // them.
                list.clear();
                adapter.notifyDataSetChanged();
                start = 0;
                getList();
                lv_order_nopay.onRefreshComplete();
            }
        });
        lv_order_nopay.setOnLoadListener(new OnLoadListener() {
            @Override
            public void onLoad() {
                start++;
                getList();
                lv_order_nopay.onRefreshComplete();
            }
        });
        lv_order_nopay.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", 2);
                bundle.putString("typename", "已完成");
                // Positions from this list view are one ahead of indices in list (position 1 is
                // list index 0), so the row is read at position - 1.
                bundle.putString("BaseId", list.get(position - 1).getString("Id"));
                startActivity(new Intent(getApplicationContext(), OrderDetailActivity.class).putExtras(bundle));
            }
        });
        lv_order_nopay.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The same one-row shift applies here. Returning true consumes the long click, so
                // no item click follows it.
                initDeleteDialog(position - 1);
                return true;
            }
        });
    }

    private void initDeleteDialog(final int position) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced, so the layout set next is not
        // overwritten when the dialog first builds its own.
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_delete_order);
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        Button btn_ok = (Button) window.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        btn_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteOrder(position);
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void deleteOrder(int position) {
        PathMap params = Common.getMap();
        // The order Id is read from list when OK is pressed, using the index already shifted by
        // the long-click listener.
        params.put("Baseid", list.get(position).getString("Id"));
        HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "MyOrder/MyOrderDel", params, new HttpPathMapResp() {
            @Override
            public void success(String success) {
                try {
                    JSONObject json = new JSONObject(success);
                    Toast.makeText(OrderCompleteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // After a delete, the list is reloaded from page 0 even if the reply has no
                // readable msg, so rows and paging match the server.
                list.clear();
                adapter.notifyDataSetChanged();
                start = 0;
                getList();
            }

            @Override
            public void fail(String fail) {
                try {
                    // A fail body that is not JSON, or lacks msg, falls back to a generic failure
                    // toast.
                    JSONObject json = new JSONObject(fail);
                    Toast.makeText(OrderCompleteActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Toast.makeText(OrderCompleteActivity.this, "操作失败!", Toast.LENGTH_SHORT).show();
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
}
