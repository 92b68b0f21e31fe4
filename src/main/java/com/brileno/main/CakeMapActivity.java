/*
 * Shows the stores of one district as markers on an AMap map. onCreate passes the saved state to
 * the MapView first, then builds the district popup, obtains the map and requests the store list
 * for the default district in str_3. Tapping the district bar loads the district list for str_2
 * once, caches it in list_3 and shows it as a drop-down; picking a district stores its region id
 * in str_3 and reloads the stores. Each store reply replaces list, clears the map and redraws all
 * markers, centring on the first store. The lifecycle overrides forward each Activity event to the
 * MapView.
 */
package com.brileno.main;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.util.Common;

import java.util.ArrayList;
import java.util.List;

public class CakeMapActivity extends BaseActivity implements View.OnClickListener,
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener,
		AMap.OnMapLoadedListener, AMap.InfoWindowAdapter {

	private MapView mapView;
	private AMap aMap;

	private TextView tv_title;
	private ImageView img_back;

	private List<PathMap> list = new ArrayList<PathMap>();
	/**
	 * Fallback camera centre used when a district has no stores.
	 */
	private LatLng point1 = new LatLng(22.536708, 114.058169);

	private RelativeLayout rlin_goods_top_3;
	private TextView tv_goods_top_3;
	private ListView lv_goods_3;
	private SimpleAdapter adapter3;
	/**
	 * District rows for the popup; the SimpleAdapter copies each row's "name" value into the
	 * item's text view.
	 */
	private List<PathMap> list_3 = new ArrayList<PathMap>();
	private PopupWindow popupWindow_3;
	private LinearLayout lin_top;
	private String str_1 = "19";// 广东
	private String str_2 = "233";// 深圳
	private String str_3 = "2142";// 罗湖区
	/**
	 * Sequence number for district-list requests; only the reply to the latest one is used.
	 */
	private int requests;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		findView();
		initPopupWindow();
		// init sets aMap, and addMarkersToMap needs it; the store callback also skips drawing
		// while aMap is null.
		init();
		getShopList();
	}

	private void initPopupWindow() {
		View popView3 = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_address, null);
		lv_goods_3 = (ListView) popView3.findViewById(R.id.lv_address);
		adapter3 = new SimpleAdapter(this, list_3, R.layout.item_address,
				new String[] { "name" }, new int[] { R.id.tv });
		lv_goods_3.setAdapter(adapter3);

		popupWindow_3 = new PopupWindow(popView3,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// A background drawable is needed for setOutsideTouchable to close the popup on taps
		// outside it.
		popupWindow_3.setBackgroundDrawable(new BitmapDrawable());
		popupWindow_3.setOutsideTouchable(true);
		popupWindow_3.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow_3.update();
		popupWindow_3.setTouchable(true);
		popupWindow_3.setFocusable(true);
		lv_goods_3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The chosen district's region id becomes the filter for the next store request,
				// and its name replaces the bar's label.
				str_3 = list_3.get(position).getString("regionid");
				tv_goods_top_3.setText(list_3.get(position).getString("name"));
				popupWindow_3.dismiss();
				// Empties the stores at once; the success callback clears the list again before
				// filling it.
				list.clear();
				getShopList();
			}
		});
	}

	private void getShopList() {
		PathMap pathmap = Common.getMap();
		pathmap.put("baseid", str_3);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "StoreList", pathmap,
				new HttpPathMapResp() {

					@Override
					public void success(String content) {
						PathMap map = new PathMap(content);
						// Replacing rather than appending keeps stores of the previous district
						// out of the redraw.
						list.clear();
						list.addAll(map.getList("data", PathMap.class));
						if (aMap != null) {
							// Removes every earlier marker so only this district's stores remain.
							aMap.clear();
							addMarkersToMap();// 往地图上添加marker
						}
					}

					@Override
					public void fail(String content) {
					}
				});
	}

	private void findView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("幸福地图");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		rlin_goods_top_3 = (RelativeLayout) findViewById(R.id.rlin_goods_top_3);
		rlin_goods_top_3.setOnClickListener(this);
		tv_goods_top_3 = (TextView) findViewById(R.id.tv_goods_top_3);
		tv_goods_top_3.setText("罗湖区");
		lin_top = (LinearLayout) findViewById(R.id.lin_top);
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些AMap的属性
	 */
	private void setUpMap() {
		aMap.setOnMarkerDragListener(this);// 设置marker可拖拽事件监听器
		aMap.setOnMapLoadedListener(this);// 设置amap加载成功事件监听器
		aMap.setOnMarkerClickListener(this);// 设置点击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
	}

	private void getList3() {
		final int request = ++requests;
		PathMap pathmap = Common.getMap();
		pathmap.put("baseid", str_2);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "RegionList", pathmap,
				new HttpPathMapResp() {

					@Override
					public void success(String content) {
						if (request != requests) {
							return;
						}
						PathMap map = new PathMap(content);
						// Districts are fetched only once: onClick reuses list_3 when it is not
						// empty, and a reply to an earlier tap still pending is dropped above.
						list_3.addAll(map.getList("data", PathMap.class));
						// The popup opens only when the list arrives; a failed request shows
						// nothing and leaves list_3 empty, so the next tap asks again.
						popupWindow_3.showAsDropDown(lin_top);
					}

					@Override
					public void fail(String content) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlin_goods_top_3:
			// A non-empty list_3 means the districts were already fetched, so the popup opens
			// without a new request.
			if (list_3.size() != 0) {
				popupWindow_3.showAsDropDown(lin_top);
			} else {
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

	@Override
	public View getInfoContents(Marker marker) {
		// Returning null from both adapter methods leaves AMap to draw its default info window
		// from the marker title.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}

	/**
	 * 往地图上添加marker
	 */
	private void addMarkersToMap() {

		// Location is "longitude,latitude": for "114.06,22.54" index 1 gives latitude 22.54 and
		// index 0 gives longitude 114.06.
		if (list.size() != 0) {
			Double lat = Double
					.parseDouble(list.get(0).getString("Location").split(",")[1]);
			Double lon = Double
					.parseDouble(list.get(0).getString("Location").split(",")[0]);
			LatLng point = new LatLng(lat, lon);

			aMap.moveCamera(CameraUpdateFactory.newLatLng(point));
			// Zoom is applied as a separate camera move after centring, at level 13 in both
			// branches.
			aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
		} else {
			aMap.moveCamera(CameraUpdateFactory.newLatLng(point1));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
		}

		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		for (int i = 0; i < list.size(); i++) {
			PathMap map = list.get(i);
			giflist.add(BitmapDescriptorFactory
					.fromResource(R.drawable.map_icon));
			Double lat = Double
					.parseDouble(map.getString("Location").split(",")[1]);
			Double lon = Double
					.parseDouble(map.getString("Location").split(",")[0]);

			LatLng point = new LatLng(lat, lon);
			// The title joins company name, phone and address separated by CRLF.
			aMap.addMarker(new MarkerOptions().position(point)
					.title(map.getString("CompanyName") + "\r\n"
							+ map.getString("Tel") + "\r\n"
							+ map.getString("Add")).icons(giflist)
					.perspective(true).draggable(true));
		}
	}

	@Override
	public void onMarkerDragStart(Marker marker) {

	}

	@Override
	public void onMarkerDrag(Marker marker) {

	}

	@Override
	public void onMarkerDragEnd(Marker marker) {

	}

	@Override
	public void onMapLoaded() {

	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the click to AMap's default marker handling.
		return false;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView needs each lifecycle event forwarded to manage its rendering and resources.
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
