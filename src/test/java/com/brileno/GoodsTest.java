/*
 * Robolectric tests that drive the goods screens end to end: home tiles into the category list,
 * sorting, paging and the two-level category popup, search, the product detail, favourites,
 * sharing and the store map. Each test seeds or reads rows of the server tables held by the base
 * test case, builds an activity with Robolectric, then polls with await until the asynchronous
 * reply has been rendered before it asserts. The static helpers are shared steps: texts reads row
 * texts straight from a list's adapter, signIn writes the login keys the app reads from its
 * preferences, popup waits for the newest popup window to show, and detail opens a product page
 * and waits until its spec buttons exist.
 */
package com.brileno;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.bririvo.widget.RefreshAndReadMoreListView;
import com.brileno.good.GoodsDetailActivity;
import com.brileno.good.GoodsListActivity;
import com.brileno.main.CakeMainActivity;
import com.brileno.main.CakeMapActivity;
import com.brileno.main.CakeSearchActivity;
import com.brileno.util.Common;
import com.dalnotro.happiness.personal.LoginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Goods: browse by category, search, detail, favourite, share, stores on the map (issue 3). */
public class GoodsTest extends ShopTestCase {
	/** The texts of view `id` in each row a list shows (header and footer rows left out). */
	static List<String> texts(ListView list, int id) {
		// Lists with header or footer rows wrap their real adapter in a HeaderViewListAdapter;
		// unwrapping it makes index 0 the first data row and keeps the load-more footer out of the
		// count.
		Adapter rows = list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.getCount(); i++) {
			// Each row is built fresh through getView with no recycled view, so this reads what
			// the adapter would render even for rows scrolled off screen; it throws
			// ClassCastException if id is not a TextView in the row.
			out.add(((TextView) rows.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	/**
	 * Writes the id, token and name the app treats as a login; an empty id also writes an empty
	 * token, which the favourite test uses to act signed out, and commit writes synchronously so
	 * the next tap already sees the values.
	 */
	static void signIn(Context context, String id) {
		Common.getSharedPreferences(context).edit().putString("_USER_ID", id).putString("_USER_TOKEN", id.isEmpty() ? "" : "t")
				.putString("_USER_NAME", "test").commit();
	}

	/**
	 * Popups open from click handlers or after a reply arrives, so this polls the application
	 * shadow until its newest popup window exists and is showing, then returns that window.
	 */
	static PopupWindow popup() throws Exception {
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		await(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
		return app.getLatestPopupWindow();
	}

	/**
	 * Returns only once the spec container has at least one child, which is the sign that the
	 * product reply has been rendered; callers can then read name, prices and tabs without waiting
	 * again.
	 */
	static GoodsDetailActivity detail(int type, String baseid) throws Exception {
		final GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("type", type).putExtra("baseid", baseid)).setup().get();
		await(() -> ((LinearLayout) detail.findViewById(R.id.lin_goods_spec)).getChildCount() > 0);
		return detail;
	}

	/**
	 * Reads a TextView's current text from an activity; a view of another type under that id makes
	 * the cast throw.
	 */
	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void homeTileListsCategoryGoodsSortsPagesAndFiltersByThePopup() throws Exception {
		// Each copy keeps every other field of product 101, which is how the copies join its
		// category; ids 111 to 118 avoid the seeded ids, prices 101 to 108 put copy 1 at the head
		// of the cheapest-first order, and sales 1 to 8 stay below the best sellers.
		for (int i = 1; i <= 8; i++) { // 11 fruit cakes: a full page of 10, then one more
			Map<String, Object> p = new LinkedHashMap<String, Object>(server.find("products", "Id", 101));
			p.put("Id", 110 + i);
			p.put("ProductName", "草莓杯子蛋糕" + i);
			p.put("SellPrice", 100 + i);
			p.put("Sold", i);
			p.put("Hot", 0);
			server.table("products").add(p);
		}
		final CakeMainActivity home = Robolectric.buildActivity(CakeMainActivity.class).setup().get();
		// The tile caption comes from a reply, so the test waits for the first tile to be labelled
		// before tapping it.
		await(() -> "水果蛋糕".equals(text(home, R.id.tv_main_top_1)));
		home.findViewById(R.id.img_main_top_1).performClick();
		// The started intent is captured and replayed into a new activity; its typeid extra
		// carries the category id the list loads.
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals("1", open.getStringExtra("typeid"));
		final GoodsListActivity screen = Robolectric.buildActivity(GoodsListActivity.class, open).setup().get();
		final RefreshAndReadMoreListView goods = screen.findViewById(R.id.lv_goods);
		await(() -> texts(goods, R.id.tv_title).size() == 10);
		// The last adapter position is the load-more footer row, read from the wrapping adapter
		// because texts leaves footers out.
		View more = goods.getAdapter().getView(goods.getAdapter().getCount() - 1, null, goods).findViewById(R.id.load_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		await(() -> texts(goods, R.id.tv_title).size() == 11);
		// The second page holds one item, fewer than the page size of 10, so the same footer view
		// is hidden.
		assertEquals("a short page hides load-more", View.GONE, more.getVisibility());

		screen.findViewById(R.id.rlin_goods_price).performClick(); // first tap: dearest first
		// A sort reloads from page one, so the list drops back to 10 rows; the first four prices
		// are the dearest seeded goods, ahead of the copies priced 101 to 108.
		await(() -> texts(goods, R.id.tv_title).size() == 10);
		assertEquals(asList("188", "168", "128", "108"), texts(goods, R.id.tv_nowprice).subList(0, 4));
		screen.findViewById(R.id.rlin_goods_price).performClick(); // second tap: cheapest first
		// The first price is checked in the wait as well, because the size is already 10 from the
		// previous sort and would pass at once.
		await(() -> texts(goods, R.id.tv_nowprice).size() == 10 && texts(goods, R.id.tv_nowprice).get(0).equals("101"));
		screen.findViewById(R.id.rlin_goods_sales).performClick(); // best sellers first
		// Waiting for the expected first title ensures the sales reply has replaced the
		// price-sorted rows before the top three are compared.
		await(() -> texts(goods, R.id.tv_title).size() == 10 && texts(goods, R.id.tv_title).get(0).equals("巧克力慕斯"));
		assertEquals(asList("巧克力慕斯", "草莓奶油蛋糕", "芒果千层"), texts(goods, R.id.tv_title).subList(0, 3));

		screen.findViewById(R.id.rlin_goods_class).performClick();
		PopupWindow popup = popup();
		ListView left = popup.getContentView().findViewById(R.id.lv_goods_left);
		ListView right = popup.getContentView().findViewById(R.id.lv_goods_right);
		// Before any tap the popup lists parents on the left and the first parent's children on
		// the right.
		assertEquals(asList("水果蛋糕", "巧克力蛋糕", "经典蛋糕", "面包"), texts(left, R.id.tv));
		assertEquals(asList("草莓", "芒果"), texts(right, R.id.tv));
		// Tapping a parent that has children swaps the right list to them and keeps the popup
		// open.
		shadowOf(left).performItemClick(1);
		assertEquals(asList("慕斯", "卡通"), texts(right, R.id.tv));
		shadowOf(right).performItemClick(0);
		// Picking a child closes the popup, reloads the list filtered to that subcategory and
		// writes its name into the class label.
		assertFalse(popup.isShowing());
		await(() -> texts(goods, R.id.tv_title).equals(asList("提拉米苏")));
		assertEquals("慕斯", text(screen, R.id.tv_goods_class));
		// a parent without children is applied at once
		screen.findViewById(R.id.rlin_goods_class).performClick();
		// Index 2 is the parent with no children, so this single tap filters the list and sets the
		// label without a second choice.
		shadowOf(left).performItemClick(2);
		await(() -> texts(goods, R.id.tv_title).equals(asList("黑森林")));
		assertEquals("经典蛋糕", text(screen, R.id.tv_goods_class));
	}

	@Test
	public void aSortTappedBeforeThePageArrivesShowsOnlyTheSortedPage() throws Exception {
		// Requests run on a paused executor, so the first page request and the sort request both
		// wait in its queue; runAll then runs them, and the test checks that only the sorted page
		// remains rather than both pages joined.
		PausedExecutorService requests = new PausedExecutorService(); // replies wait until runAll
		ShadowPausedAsyncTask.overrideExecutor(requests);
		GoodsListActivity screen = Robolectric.buildActivity(GoodsListActivity.class,
				new Intent().putExtra("type", 0).putExtra("typeid", "1")).setup().get();
		screen.findViewById(R.id.rlin_goods_price).performClick();
		requests.runAll();
		final ListView goods = screen.findViewById(R.id.lv_goods);
		await(() -> !texts(goods, R.id.tv_nowprice).isEmpty());
		// Exactly the three fruit prices, dearest first; an unsorted page kept alongside would
		// make this list longer.
		assertEquals(asList("188", "168", "128"), texts(goods, R.id.tv_nowprice));
	}

	@Test
	public void searchOpensTheListOfGoodsWhoseNamesHoldTheWord() throws Exception {
		CakeSearchActivity search = Robolectric.buildActivity(CakeSearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.edit_search)).setText(" 蛋糕 ");
		search.findViewById(R.id.img_search).performClick();
		Intent open = shadowOf(search).getNextStartedActivity();
		// The search screen hands the query to the goods list and finishes itself rather than
		// staying on the back stack.
		assertTrue(search.isFinishing());
		final ListView goods = Robolectric.buildActivity(GoodsListActivity.class, open).setup().get().findViewById(R.id.lv_goods);
		await(() -> texts(goods, R.id.tv_title).equals(asList("草莓奶油蛋糕", "儿童卡通蛋糕")));

		// a category's list: the box starts hidden, the first tap shows it, the second searches
		final CakeMainActivity home = Robolectric.buildActivity(CakeMainActivity.class).setup().get();
		await(() -> "水果蛋糕".equals(text(home, R.id.tv_main_top_1)));
		home.findViewById(R.id.img_main_top_1).performClick();
		GoodsListActivity fruit = Robolectric.buildActivity(GoodsListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		final ListView fruitGoods = fruit.findViewById(R.id.lv_goods);
		// The fruit category holds the three seeded fruit cakes in this test, since the copies
		// above belong to another test.
		await(() -> texts(fruitGoods, R.id.tv_title).size() == 3);
		EditText box = fruit.findViewById(R.id.edit_search);
		assertEquals(View.GONE, box.getVisibility());
		// On a category list the first tap on the search icon only reveals the box; no search runs
		// yet.
		fruit.findViewById(R.id.img_search).performClick();
		assertEquals(View.VISIBLE, box.getVisibility());
		box.setText("芒果");
		// The second tap hides the box again and filters the category by the typed word.
		fruit.findViewById(R.id.img_search).performClick();
		assertEquals(View.GONE, box.getVisibility());
		await(() -> texts(fruitGoods, R.id.tv_title).equals(asList("芒果千层")));
	}

	@Test
	public void detailShowsPicturesTabsSpecPricesAndQuantityNeverBelowOne() throws Exception {
		// Two comments on product 101 go into the server table: one with a shop reply and a copy
		// with the Reply key removed, so the screen must cope with the missing field.
		Map<String, Object> comment = new LinkedHashMap<String, Object>();
		comment.put("MId", 101);
		comment.put("UserName", "小王");
		comment.put("InputTime", "2026-12-01 10:00:00");
		comment.put("Mark", 5);
		comment.put("MarkContent", "很好吃");
		comment.put("ImgPath", "");
		comment.put("Reply", "谢谢惠顾");
		server.table("comments").add(comment);
		Map<String, Object> noReply = new LinkedHashMap<String, Object>(comment);
		noReply.remove("Reply");
		server.table("comments").add(noReply);
		GoodsDetailActivity detail = detail(1, "101");
		assertEquals("草莓奶油蛋糕", text(detail, R.id.tv_goods_name));
		// Two pictures give two pager pages, and the indicator group gets one dot per page.
		assertEquals(2, ((ViewPager) detail.findViewById(R.id.viewpager_top)).getAdapter().getCount());
		assertEquals(2, ((ViewGroup) detail.findViewById(R.id.viewGroup_top)).getChildCount());
		assertEquals("168.00", text(detail, R.id.tv_goods_newprice));
		// the second spec button (its id is replaced by the spec index)
		TextView spec2 = (TextView) ((ViewGroup) ((ViewGroup) detail.findViewById(R.id.lin_goods_spec)).getChildAt(0)).getChildAt(1);
		assertEquals("2磅", spec2.getText().toString());
		spec2.performClick();
		// 336.00 is twice the 168.00 shown for the first spec, and the struck-out old price
		// carries the currency unit after the number.
		assertEquals("336.00", text(detail, R.id.tv_goods_newprice));
		assertEquals("396.00元", text(detail, R.id.tv_goods_oldprice));

		assertEquals(View.VISIBLE, detail.findViewById(R.id.lin_goods_left).getVisibility());
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.web_goods_left)).getLastLoadDataWithBaseURL().data.contains("新鲜草莓与动物奶油"));
		// Tapping the second tab hides the first panel and shows the second, whose web view holds
		// the delivery notes.
		detail.findViewById(R.id.tv_goods_center_2).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.lin_goods_left).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.lin_goods_center).getVisibility());
		assertTrue(shadowOf((WebView) detail.findViewById(R.id.web_goods_center)).getLastLoadDataWithBaseURL().data.contains("配送须知"));
		detail.findViewById(R.id.tv_goods_center_3).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.lin_goods_right).getVisibility());
		LinearLayout comments = detail.findViewById(R.id.lin_goods_comment);
		// The comments are inflated into a LinearLayout, one child per comment, in table order.
		assertEquals("a comment without a reply is shown too", 2, comments.getChildCount());
		assertEquals("商家回复：谢谢惠顾", ((TextView) comments.getChildAt(0).findViewById(R.id.tv_comment_reply)).getText().toString());
		assertEquals("", ((TextView) comments.getChildAt(1).findViewById(R.id.tv_comment_reply)).getText().toString());

		// Subtracting at 1 leaves 1, so the count never drops below one; then 1 + 1 + 1 − 1 = 2.
		detail.findViewById(R.id.btn_sub).performClick();
		assertEquals("1", text(detail, R.id.tv_num));
		detail.findViewById(R.id.btn_add).performClick();
		detail.findViewById(R.id.btn_add).performClick();
		detail.findViewById(R.id.btn_sub).performClick();
		assertEquals("2", text(detail, R.id.tv_num));
	}

	@Test
	public void favouriteIsStoredOnceWhenSignedInElseLoginOpens() throws Exception {
		signIn(RuntimeEnvironment.getApplication(), "1");
		GoodsDetailActivity detail = detail(1, "101");
		detail.findViewById(R.id.img_collection).performClick();
		// The toast is shown after the favourite reply, so the test polls for its text rather than
		// reading it at once.
		await(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.img_collection).performClick();
		await(() -> "已收藏过该商品!".equals(ShadowToast.getTextOfLatestToast()));
		// The second tap must not add a row: one favourite holding product 101 and user 1;
		// String.valueOf compares them whether the table stored a number or a string.
		assertEquals(1, server.table("favorites").size());
		assertEquals("101", String.valueOf(server.table("favorites").get(0).get("MId")));
		assertEquals("1", String.valueOf(server.table("favorites").get(0).get("UId")));

		// Clearing the login through the detail's own context makes the next tap start the login
		// screen instead of posting a favourite.
		signIn(detail, "");
		detail.findViewById(R.id.img_collection).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareCopiesTheIconToTheCakeFolderAndSharesTheShopText() throws Exception {
		final File cake = new File(Environment.getExternalStorageDirectory(), "Cake");
		GoodsDetailActivity detail = detail(1, "101");
		// The folder sits on Robolectric's external storage directory and must be absent first, so
		// its existence afterwards comes from the share.
		assertFalse(cake.exists()); // the share makes the folder
		detail.findViewById(R.id.img_share).performClick();
		OnekeyShare share = OnekeyShare.lastShown();
		assertEquals("甜点小站网上续订您想要的糕点，详情请见http://www.cakeshop.example/", share.getTitle());
		// The share uses the same shop text as both title and body.
		assertEquals(share.getTitle(), share.getText());
		assertEquals("http://www.cakeshop.example", share.getUrl());
		assertEquals(new File(cake, "cake_icon.png").getPath(), share.getImagePath());
		// The copied icon must decode as a real image, 48 pixels wide, at the path handed to the
		// share.
		assertEquals(48, BitmapFactory.decodeFile(share.getImagePath()).getWidth());
	}

	@Test
	public void mapMarksTheDistrictsStoresAndCentresOnTheFallbackWhenThereIsNone() throws Exception {
		CakeMapActivity screen = Robolectric.buildActivity(CakeMapActivity.class).setup().get();
		final AMap map = ((MapView) screen.findViewById(R.id.map)).getMap();
		// The first district has two stores; the marker title joins name, phone and address with
		// CRLF breaks.
		await(() -> map.getMarkers().size() == 2);
		assertEquals("罗湖店\r\n0755-1000001\r\n罗湖区人民南路1号", map.getMarkers().get(0).getTitle());
		// The camera is centred on the given coordinates once the markers are placed, compared to
		// within 1e-9.
		assertEquals(22.548, map.getCameraTarget().latitude, 1e-9);
		assertEquals(114.118, map.getCameraTarget().longitude, 1e-9);

		screen.findViewById(R.id.rlin_goods_top_3).performClick();
		ListView districts = popup().getContentView().findViewById(R.id.lv_address);
		assertEquals(asList("罗湖区", "福田区", "南山区"), texts(districts, R.id.tv));
		// Picking district index 1 reloads the map with that district's one store and writes the
		// district name into the top label.
		shadowOf(districts).performItemClick(1);
		await(() -> map.getMarkers().size() == 1);
		assertTrue(map.getMarkers().get(0).getTitle().startsWith("福田店"));
		assertEquals("福田区", text(screen, R.id.tv_goods_top_3));

		screen.findViewById(R.id.rlin_goods_top_3).performClick();
		shadowOf(districts).performItemClick(2);
		// District index 2 has no stores: no markers are left and the camera moves to a fixed
		// fallback point at zoom 13.
		await(() -> map.getMarkers().isEmpty());
		assertEquals(22.536708, map.getCameraTarget().latitude, 1e-9);
		assertEquals(114.058169, map.getCameraTarget().longitude, 1e-9);
		assertEquals(13, map.getZoom(), 0);
	}
}
