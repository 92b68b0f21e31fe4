/*
 * Lets the user pick a store for an order by narrowing the region through three dropdown popups:
 * province, city, then area. Each popup is filled from RegionList with the parent region id
 * selected at the level above. The chosen ids are kept in str_1, str_2 and str_3, and picking a
 * higher level clears the lower levels' ids, lists and labels. Choosing an area, or refreshing,
 * loads StoreList for str_3 into the main list. Tapping a store returns its details with result
 * code 1 and finishes. The ids and labels start preset, so the store list loads in onCreate before
 * any choice.
 */
package com.brileno.order;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;
import com.brileno.R;
import com.brileno.adapter.OrderBusinessAddressAdapter;
import com.brileno.util.Common;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单-选择门店
 */
public class OrderConfirmBusinessAddressActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private ImageView img_back;

    /**
     * Each numbered set of fields belongs to one level: 1 is province, 2 is city, 3 is area, with
     * a header label, a clickable row, a popup, its list view, its adapter and its backing list.
     */
    private TextView tv_goods_top_1, tv_goods_top_2, tv_goods_top_3;
    private RelativeLayout rlin_goods_top_1, rlin_goods_top_2, rlin_goods_top_3;
    private PopupWindow popupWindow_1, popupWindow_2, popupWindow_3;
    private ListView lv_goods_1, lv_goods_2, lv_goods_3;
    private SimpleAdapter adapter1, adapter2, adapter3;
    /**
     * These back SimpleAdapters that show each row's "name" key, and they are filled in place by
     * getList1 to getList3.
     */
    private List<PathMap> list_1 = new ArrayList<PathMap>();
    private List<PathMap> list_2 = new ArrayList<PathMap>();
    private List<PathMap> list_3 = new ArrayList<PathMap>();

    /**
     * Selected region ids per level, where an empty string means the level is not chosen. They
     * start non-empty, so getShopList in onCreate has an area id before any pick.
     */
    private String str_1 = "19",str_2 = "233",str_3 = "2142";

    private RefreshAndReadMoreListView lv_business;
    private List<PathMap> list = new ArrayList<>();

    private OrderBusinessAddressAdapter adapter;
    private LinearLayout lin_top;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_businessaddress);
        findView();
        // Must run before any header click, because onClick uses adapter1 to adapter3, which are
        // created here.
        initPopupWindow();
        getShopList();
    }


    private void findView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("选择门店");
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        rlin_goods_top_1 = (RelativeLayout) findViewById(R.id.rlin_goods_top_1);
        rlin_goods_top_1.setOnClickListener(this);
        rlin_goods_top_2 = (RelativeLayout) findViewById(R.id.rlin_goods_top_2);
        rlin_goods_top_2.setOnClickListener(this);
        rlin_goods_top_3 = (RelativeLayout) findViewById(R.id.rlin_goods_top_3);
        rlin_goods_top_3.setOnClickListener(this);
        tv_goods_top_1 = (TextView) findViewById(R.id.tv_goods_top_1);
        tv_goods_top_1.setText("广州省");
        tv_goods_top_2 = (TextView) findViewById(R.id.tv_goods_top_2);
        tv_goods_top_2.setText("深圳市");
        tv_goods_top_3 = (TextView) findViewById(R.id.tv_goods_top_3);
        tv_goods_top_3.setText("罗湖区");
        lv_business = (RefreshAndReadMoreListView) findViewById(R.id.lv_business);
        adapter = new OrderBusinessAddressAdapter(getApplicationContext(), list);
        lv_business.setAdapter(adapter);
        lin_top = (LinearLayout) findViewById(R.id.lin_top);
        adapter.notifyDataSetChanged();
        lv_business.setOnRefreshListener(new RefreshAndReadMoreListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh reloads stores only when an area is chosen; otherwise it shows a hint,
                // and the refresh indicator is ended in both cases.
                if (!str_3.equals("")) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                    getShopList();
                } else {
                    Toast.makeText(OrderConfirmBusinessAddressActivity.this, "请先选择省市区！", Toast.LENGTH_SHORT).show();
                }
                lv_business.onRefreshComplete();
            }
        });
        lv_business.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // Positions are one ahead of list indices (position 1 is index 0), so each field
                // is read from row position - 1.
                bundle.putString("name", list.get(position - 1).getString("CompanyName"));
                bundle.putString("phone", list.get(position - 1).getString("Tel"));
                bundle.putString("address", list.get(position - 1).getString("Add"));
                bundle.putString("id", list.get(position - 1).getString("Id"));
                bundle.putString("CityName", list.get(position - 1).getString("CityName"));
                bundle.putString("ProvinceName", list.get(position - 1).getString("ProvinceName"));
                bundle.putString("AreaName", list.get(position - 1).getString("AreaName"));
                // AreaId is the currently selected area id, not a value read from the store row.
                bundle.putString("AreaId", str_3);
                // Result code 1 with these extras is what the calling screen receives before this
                // one finishes.
                setResult(1, intent.putExtras(bundle));
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlin_goods_top_1:
                // The old rows are cleared before fetching so the popup, opened only when the
                // reply succeeds, holds just the fresh regions; on failure no popup appears.
                list_1.clear();
                adapter1.notifyDataSetChanged();
                getList1();
                break;
            case R.id.rlin_goods_top_2:
                // The city list needs a chosen province, and the area list needs both a province
                // and a city. Because picking a province empties str_2, the area header stays
                // blocked until a city is picked.
                if (str_1.equals("")) {
                    Toast.makeText(this, "请先选择省份!", Toast.LENGTH_SHORT).show();
                } else {
                    list_2.clear();
                    adapter2.notifyDataSetChanged();
                    getList2();
                }
                break;
            case R.id.rlin_goods_top_3:
                if (str_1.equals("") || str_2.equals("")) {
                    Toast.makeText(this, "请先选择省份或市区!", Toast.LENGTH_SHORT).show();
                } else {
                    list_3.clear();
                    adapter3.notifyDataSetChanged();
                    getList3();
                }
                break;
            case R.id.img_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * 获取省份列表
     */
    private void getList1() {
        PathMap params = Common.getMap();
        // Provinces are requested with parent id 0, cities with str_1 and areas with str_2, all
        // from the same RegionList endpoint.
        params.put("baseid", 0);
        HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "RegionList", params, new HttpPathMapResp() {
            @Override
            public void success(String success) {
                PathMap resp = new PathMap(success);
                list_1.addAll(resp.getList("data", PathMap.class));
                // The popup opens below lin_top only after the rows are added, so it shows the new
                // list.
                popupWindow_1.showAsDropDown(lin_top);
            }

            @Override
            public void fail(String fail) {
            }
        });
    }

    private void getList2() {
        PathMap params = Common.getMap();
        // The city request uses the selected province id as its parent.
        params.put("baseid", str_1);
        HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "RegionList", params, new HttpPathMapResp() {
            @Override
            public void success(String success) {
                PathMap resp = new PathMap(success);
                list_2.addAll(resp.getList("data", PathMap.class));
                popupWindow_2.showAsDropDown(lin_top);
            }

            @Override
            public void fail(String fail) {
            }
        });
    }


    private void getList3() {
        PathMap params = Common.getMap();
        // The area request uses the selected city id as its parent.
        params.put("baseid", str_2);
        HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "RegionList", params, new HttpPathMapResp() {
            @Override
            public void success(String success) {
                PathMap resp = new PathMap(success);
                list_3.addAll(resp.getList("data", PathMap.class));
                popupWindow_3.showAsDropDown(lin_top);
            }

            @Override
            public void fail(String fail) {
            }
        });
    }

    private void initPopupWindow() {
        //第一个
        View popupView_1 = LayoutInflater.from(this).inflate(R.layout.popupwindow_address, null);
        lv_goods_1 = (ListView) popupView_1.findViewById(R.id.lv_address);
        adapter1 = new SimpleAdapter(this, list_1, R.layout.item_address, new String[]{"name"}, new int[]{R.id.tv});
        lv_goods_1.setAdapter(adapter1);
        popupWindow_1 = new PopupWindow(popupView_1, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A background is set so the outside-touch setting just above can dismiss the popup, since
        // PopupWindow handles outside touches only when it has a background.
        popupWindow_1.setBackgroundDrawable(new BitmapDrawable());
        popupWindow_1.setOutsideTouchable(true);
        popupWindow_1.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow_1.update();
        popupWindow_1.setTouchable(true);
        // A focusable popup receives key events, so back closes it before reaching the activity.
        popupWindow_1.setFocusable(true);
        lv_goods_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a province stores its regionid, shows its name, and then resets every
                // lower level. Example: after a new province, str_2 and str_3 are "", the city and
                // area popups are emptied and the headers show placeholders. The store list is
                // left unchanged until an area is picked.
                str_1 = list_1.get(position).getString("regionid");
                tv_goods_top_1.setText(list_1.get(position).getString("name"));
                str_2 = "";
                str_3 = "";
                list_2.clear();
                adapter2.notifyDataSetChanged();
                list_3.clear();
                adapter3.notifyDataSetChanged();
                tv_goods_top_2.setText("市");
                tv_goods_top_3.setText("区");
                popupWindow_1.dismiss();
            }
        });

        //第二个
        View popupView_2 = LayoutInflater.from(this).inflate(R.layout.popupwindow_address, null);
        lv_goods_2 = (ListView) popupView_2.findViewById(R.id.lv_address);
        adapter2 = new SimpleAdapter(this, list_2, R.layout.item_address, new String[]{"name"}, new int[]{R.id.tv});
        lv_goods_2.setAdapter(adapter2);
        popupWindow_2 = new PopupWindow(popupView_2, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow_2.setBackgroundDrawable(new BitmapDrawable());
        popupWindow_2.setOutsideTouchable(true);
        popupWindow_2.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow_2.update();
        popupWindow_2.setTouchable(true);
        popupWindow_2.setFocusable(true);
        lv_goods_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a city resets only the area level, keeping the province choice.
                str_2 = list_2.get(position).getString("regionid");
                tv_goods_top_2.setText(list_2.get(position).getString("name"));
                str_3 = "";
                list_3.clear();
                adapter3.notifyDataSetChanged();
                tv_goods_top_3.setText("区");
                popupWindow_2.dismiss();
            }
        });

        //第三个
        View popupView_3 = LayoutInflater.from(this).inflate(R.layout.popupwindow_address, null);
        lv_goods_3 = (ListView) popupView_3.findViewById(R.id.lv_address);
        adapter3 = new SimpleAdapter(this, list_3, R.layout.item_address, new String[]{"name"}, new int[]{R.id.tv});
        lv_goods_3.setAdapter(adapter3);
        popupWindow_3 = new PopupWindow(popupView_3, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow_3.setBackgroundDrawable(new BitmapDrawable());
        popupWindow_3.setOutsideTouchable(true);
        popupWindow_3.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow_3.update();
        popupWindow_3.setTouchable(true);
        popupWindow_3.setFocusable(true);
        lv_goods_3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only an area pick reloads stores: list is cleared first because getShopList
                // appends to it.
                str_3 = list_3.get(position).getString("regionid");
                tv_goods_top_3.setText(list_3.get(position).getString("name"));
                popupWindow_3.dismiss();
                list.clear();
                adapter.notifyDataSetChanged();
                getShopList();
            }
        });

    }

    /**
     * Loads stores for the area id in str_3 and appends the reply's "data" rows to list; each
     * caller clears list before calling it. A failed request leaves the list as it is.
     */
    private void getShopList() {
        PathMap params = Common.getMap();
        params.put("baseid", str_3);
        HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "StoreList", params, new HttpPathMapResp() {
            @Override
            public void success(String success) {
                PathMap resp = new PathMap(success);
                list.addAll(resp.getList("data", PathMap.class));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void fail(String fail) {
            }
        });
    }
}
