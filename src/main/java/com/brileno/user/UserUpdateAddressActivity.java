/*
 * Screen for editing one saved delivery address, identified by the "Id" extra of the launching
 * intent. On creation it binds the views, builds three drop-down lists for province, city and
 * area, and posts "MyAccount/AddressGetOne" to fill the form and the three region ids. Tapping a
 * region field fetches that level's children from "RegionList" into its list and shows the
 * drop-down. Choosing a region resets every level below it. The submit button checks the form and
 * posts "MyAccount/AddressUpdate", then returns result code 1 and closes.
 */
package com.brileno.user;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpKit.PLATFORM;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUpdateAddressActivity extends BaseActivity implements OnClickListener {

    private ImageView img_back;
    private TextView tv_title;
    private Bundle bundle;
    /**
     * Server id of the address being edited, read from the intent extras in findView and sent as
     * "baseid" when loading and as "Id" when updating.
     */
    private String Id = "";

    private TextView tv_user_province, tv_user_city, tv_user_area;
    private EditText edit_user_name, edit_user_phone, edit_user_address, edit_user_building;
    private CheckBox cbox_order_default;
    private Button btn_go;
    private SharedPreferences preferences;
    /**
     * Selected region ids; an empty string means that level is not chosen yet, and the click
     * handlers and submit check test for exactly that.
     */
    private String ProvinceId = "", CityId = "", AreaId = "";

    private ListView lv_goods_1, lv_goods_2, lv_goods_3;
    private SimpleAdapter adapter1, adapter2, adapter3;
    /**
     * Backing data for the three drop-downs; each adapter holds a reference to its list, so the
     * lists are mutated in place and followed by notifyDataSetChanged rather than replaced.
     */
    private List<PathMap> list_1 = new ArrayList<PathMap>();
    private List<PathMap> list_2 = new ArrayList<PathMap>();
    private List<PathMap> list_3 = new ArrayList<PathMap>();

    /**
     * One drop-down per region level; each is shown only once its level's region request succeeds.
     */
    private PopupWindow popupWindow_1, popupWindow_2, popupWindow_3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_updateaddress);
        // findView must run first: it sets Id and the views that initPopupWindow's listeners and
        // getAddressDetail's callback write to.
        findView();
        initPopupWindow();
        getAddressDetail();
    }

    /**
     * Loads the stored address and copies its fields into the form, so the region ids start out
     * filled and the city and area fields can be opened without picking a province again.
     */
    private void getAddressDetail() {
        PathMap map = Common.getMap();
        map.put("baseid", Id);
        HttpKit.create(PLATFORM.OTHER).post(this, "MyAccount/AddressGetOne", map, new HttpPathMapResp() {

            @Override
            public void success(String success) {
                try {
                    JSONObject object = new JSONObject(success).getJSONObject("data");
                    ProvinceId = object.getString("ProvinceId");
                    CityId = object.getString("CityId");
                    AreaId = object.getString("AreaId");
                    tv_user_province.setText(object.getString("ProvinceName"));
                    tv_user_city.setText(object.getString("CityName"));
                    tv_user_area.setText(object.getString("AreaName"));
                    // org.json's getString turns a JSON null into the text "null", so each
                    // optional text field maps that back to an empty box; the four region and name
                    // fields above are used as returned.
                    edit_user_name.setText(object.getString("Consignee").equals("null") ? "" : object.getString("Consignee"));
                    edit_user_phone.setText(object.getString("Phone").equals("null") ? "" : object.getString("Phone"));
                    edit_user_address.setText(object.getString("DetailAddress").equals("null") ? "" : object.getString("DetailAddress"));
                    edit_user_building.setText(object.getString("BuildingSign").equals("null") ? "" : object.getString("BuildingSign"));
                    // The server sends the default flag as an integer; only 1 ticks the box, and
                    // updateAddress sends the same 1 or 0 back.
                    if (object.getInt("IsDefault") == 1) {
                        cbox_order_default.setChecked(true);
                    } else {
                        cbox_order_default.setChecked(false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void fail(String fail) {

            }

        });
    }

    /**
     * Builds the three drop-downs from the same popup layout and item layout, each binding the
     * "name" key of its list's entries to the row text.
     */
    private void initPopupWindow() {
        View view_1 = LayoutInflater.from(this).inflate(R.layout.popupwindow_address, null);
        lv_goods_1 = (ListView) view_1.findViewById(R.id.lv_address);
        adapter1 = new SimpleAdapter(this, list_1, R.layout.item_address, new String[]{"name"}, new int[]{R.id.tv});
        lv_goods_1.setAdapter(adapter1);
        popupWindow_1 = new PopupWindow(view_1, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it, and focusable lets the back key close it.
        popupWindow_1.setBackgroundDrawable(new BitmapDrawable());
        popupWindow_1.setOutsideTouchable(true);
        popupWindow_1.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow_1.update();
        popupWindow_1.setTouchable(true);
        popupWindow_1.setFocusable(true);

        lv_goods_1.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries from "RegionList" carry "regionid" and "name"; the id is kept for
                // requests and the name is shown.
                ProvinceId = list_1.get(position).getString("regionid");
                tv_user_province.setText(list_1.get(position).getString("name"));

                // A new province invalidates any city and area chosen under the old one, so their
                // ids, lists and labels are reset; the area check on submit then fails until both
                // are picked again.
                CityId = "";
                AreaId = "";
                list_2.clear();
                adapter2.notifyDataSetChanged();
                list_3.clear();
                adapter3.notifyDataSetChanged();
                tv_user_city.setText("请选择市");
                tv_user_area.setText("请选择区");
                popupWindow_1.dismiss();
            }

        });

        View view_2 = LayoutInflater.from(this).inflate(R.layout.popupwindow_address, null);
        lv_goods_2 = (ListView) view_2.findViewById(R.id.lv_address);
        adapter2 = new SimpleAdapter(this, list_2, R.layout.item_address, new String[]{"name"}, new int[]{R.id.tv});
        lv_goods_2.setAdapter(adapter2);
        popupWindow_2 = new PopupWindow(view_2, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow_2.setBackgroundDrawable(new BitmapDrawable());
        popupWindow_2.setOutsideTouchable(true);
        popupWindow_2.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow_2.update();
        popupWindow_2.setTouchable(true);
        popupWindow_2.setFocusable(true);

        lv_goods_2.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // only the two supported cities may be chosen
                if (list_2.get(position).getString("regionid").equals("233") || list_2.get(position).getString("regionid").equals("241")) {
                    CityId = list_2.get(position).getString("regionid");
                    tv_user_city.setText(list_2.get(position).getString("name"));
                    // As with the province, a new city clears the area so a stale area id can
                    // never be submitted with it.
                    AreaId = "";
                    list_3.clear();
                    adapter3.notifyDataSetChanged();
                    tv_user_area.setText("请选择区");
                    popupWindow_2.dismiss();
                } else {
                    Toast.makeText(UserUpdateAddressActivity.this, "目前只支持深圳市和惠州市！", Toast.LENGTH_SHORT).show();
                }
            }

        });

        View view_3 = LayoutInflater.from(this).inflate(R.layout.popupwindow_address, null);
        lv_goods_3 = (ListView) view_3.findViewById(R.id.lv_address);
        adapter3 = new SimpleAdapter(this, list_3, R.layout.item_address, new String[]{"name"}, new int[]{R.id.tv});
        lv_goods_3.setAdapter(adapter3);
        popupWindow_3 = new PopupWindow(view_3, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupWindow_3.setBackgroundDrawable(new BitmapDrawable());
        popupWindow_3.setOutsideTouchable(true);
        popupWindow_3.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow_3.update();
        popupWindow_3.setTouchable(true);
        popupWindow_3.setFocusable(true);

        lv_goods_3.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Area is the last level, so only its id and label change.
                AreaId = list_3.get(position).getString("regionid");
                tv_user_area.setText(list_3.get(position).getString("name"));
                adapter3.notifyDataSetChanged();

                popupWindow_3.dismiss();
            }

        });

    }

    /**
     * Reads the intent extras, loads the shared preferences used for the user id, and wires click
     * handling; the province, city and area labels and the submit and back controls all route to
     * onClick.
     */
    private void findView() {
        bundle = getIntent().getExtras();
        // Id comes straight from the extras, so the launching intent is expected to carry an "Id"
        // string.
        Id = bundle.getString("Id");

        preferences = Common.getSharedPreferences(getApplicationContext());

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("收货地址");
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);

        tv_user_province = (TextView) findViewById(R.id.tv_user_province);
        tv_user_province.setOnClickListener(this);
        tv_user_city = (TextView) findViewById(R.id.tv_user_city);
        tv_user_city.setOnClickListener(this);
        tv_user_area = (TextView) findViewById(R.id.tv_user_area);
        tv_user_area.setOnClickListener(this);
        edit_user_name = (EditText) findViewById(R.id.edit_user_name);
        edit_user_phone = (EditText) findViewById(R.id.edit_user_phone);
        edit_user_address = (EditText) findViewById(R.id.edit_user_address);
        edit_user_building = (EditText) findViewById(R.id.edit_user_building);

        cbox_order_default = (CheckBox) findViewById(R.id.cbox_order_default);
        btn_go = (Button) findViewById(R.id.btn_go);
        btn_go.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                this.onBackPressed();
                break;

            // Each region field clears its list before requesting it again, so the popup shows
            // only the fresh response rather than appending to the last one.
            case R.id.tv_user_province:

                list_1.clear();
                adapter1.notifyDataSetChanged();
                getList1();
                break;

            // City needs a province id as its parent; with ProvinceId empty the request is skipped
            // and a toast is shown.
            case R.id.tv_user_city:

                if (ProvinceId.equals("")) {
                    Toast.makeText(UserUpdateAddressActivity.this, "请先选择省份!", Toast.LENGTH_SHORT).show();
                } else {
                    list_2.clear();
                    adapter2.notifyDataSetChanged();
                    getList2();
                }
                break;

            // Area needs both parents, for example ProvinceId set but CityId reset to "" by a new
            // province choice shows the toast instead of requesting.
            case R.id.tv_user_area:
                if (ProvinceId.equals("") || CityId.equals("")) {
                    Toast.makeText(UserUpdateAddressActivity.this, "请先选择省份或市区!", Toast.LENGTH_SHORT).show();
                } else {
                    list_3.clear();
                    adapter3.notifyDataSetChanged();
                    getList3();
                }
                break;

            // Checks run in a fixed order: region ids, name, phone, detail address, then landmark,
            // and only the first missing item gets a toast. For example, with every field filled
            // but the landmark box empty, the landmark toast appears and no request is sent.
            case R.id.btn_go:
                if (!ProvinceId.equals("") && !CityId.equals("") && !AreaId.equals("")) {
                    if (!edit_user_name.getText().toString().equals("")) {
                        if (!edit_user_phone.getText().toString().equals("")) {
                            if (!edit_user_address.getText().toString().equals("")) {
                                if (!edit_user_building.getText().toString().equals("")) {
                                    updateAddress();
                                } else {
                                    Toast.makeText(UserUpdateAddressActivity.this, "请填写收货人地址附近标志性建筑！", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(UserUpdateAddressActivity.this, "请填写收货人地址！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(UserUpdateAddressActivity.this, "请填写收货人电话！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(UserUpdateAddressActivity.this, "请填写收货人姓名！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(UserUpdateAddressActivity.this, "请选择省市区！", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * Fetches top-level regions; a "baseid" of 0 asks for the root level rather than the children
     * of a chosen region.
     */
    private void getList1() {
        PathMap map = Common.getMap();
        map.put("baseid", 0);
        HttpKit.create(PLATFORM.OTHER).post(this, "RegionList", map, new HttpPathMapResp() {

            @Override
            public void success(String success) {
                PathMap map = new PathMap(success);
                list_1.addAll(map.getList("data", PathMap.class));
                // The popup is shown only after the data has arrived, anchored under the province
                // label.
                popupWindow_1.showAsDropDown(tv_user_province);
            }

            @Override
            public void fail(String fail) {

            }

        });
    }

    /**
     * Fetches the cities under the current ProvinceId, which onClick has already checked is not
     * empty.
     */
    private void getList2() {
        PathMap map = Common.getMap();
        map.put("baseid", ProvinceId);
        HttpKit.create(PLATFORM.OTHER).post(this, "RegionList", map, new HttpPathMapResp() {

            @Override
            public void success(String success) {
                PathMap map = new PathMap(success);
                list_2.addAll(map.getList("data", PathMap.class));
                popupWindow_2.showAsDropDown(tv_user_city);
            }

            @Override
            public void fail(String fail) {

            }

        });
    }

    /**
     * Fetches the areas under the current CityId; the response fills list_3 and opens the area
     * popup under its label.
     */
    private void getList3() {
        PathMap map = Common.getMap();
        map.put("baseid", CityId);
        HttpKit.create(PLATFORM.OTHER).post(this, "RegionList", map, new HttpPathMapResp() {

            @Override
            public void success(String success) {
                PathMap map = new PathMap(success);
                list_3.addAll(map.getList("data", PathMap.class));
                popupWindow_3.showAsDropDown(tv_user_area);
            }

            @Override
            public void fail(String fail) {

            }

        });
    }

    /**
     * Sends the whole form, including the user id stored under "_USER_ID" in shared preferences
     * (empty string if absent) and the three region ids, as an update of the address named by Id.
     */
    private void updateAddress() {
        PathMap map = Common.getMap();
        map.put("Id", Id);
        map.put("UId", preferences.getString("_USER_ID", ""));
        map.put("ProvinceId", ProvinceId);
        map.put("CityId", CityId);
        map.put("AreaId", AreaId);
        map.put("Consignee", edit_user_name.getText().toString());
        map.put("Phone", edit_user_phone.getText().toString());
        map.put("DetailAddress", edit_user_address.getText().toString());
        map.put("BuildingSign", edit_user_building.getText().toString());
        // The checkbox is encoded as 1 or 0, matching how getAddressDetail reads "IsDefault".
        map.put("IsDefault", cbox_order_default.isChecked() ? 1 : 0);
        HttpKit.create(PLATFORM.OTHER).post(this, "MyAccount/AddressUpdate", map, new HttpPathMapResp() {

            @Override
            public void success(String success) {
                try {
                    // The reply is parsed only to confirm it is JSON; the success toast appears
                    // only if parsing works.
                    new JSONObject(success);
                    Toast.makeText(UserUpdateAddressActivity.this, "更改地址成功!", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Result code 1 and finish happen whether or not the reply parsed, so the calling
                // screen sees the same result either way.
                UserUpdateAddressActivity.this.setResult(1);
                UserUpdateAddressActivity.this.finish();
            }

            @Override
            public void fail(String fail) {

            }

        });
    }

}
