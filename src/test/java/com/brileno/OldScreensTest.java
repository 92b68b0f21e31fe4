/*
 * Drives the older screens of the second package with Robolectric and checks what each one shows
 * and where each click leads: search, the category goods list, the prize draw, the old order
 * screen and the personal lists, plus the round image view. Each test builds its activity with
 * setup(), clicks views by id, and reads text or adapter counts back through small helpers.
 * Asynchronous loads are polled with await from the base class. Popups are read through the
 * application shadow's latest popup window, so a helper asks for it afresh each time and does not
 * keep a reference.
 */
package com.brileno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bririvo.util.PathMap;
import com.bririvo.widget.RefreshAndReadMoreListView;
import com.dalnotro.happiness.getaward.AwardResultActivity;
import com.dalnotro.happiness.getaward.GetAwardActivity;
import com.dalnotro.happiness.getaward.JoinSuccessActivity;
import com.dalnotro.happiness.getaward.SubmitAwardActivity;
import com.dalnotro.happiness.order.OrderActivity;
import com.dalnotro.happiness.personal.AddressManageActivity;
import com.dalnotro.happiness.personal.CommentWaitAcitivty;
import com.dalnotro.happiness.personal.DoneAcitivty;
import com.dalnotro.happiness.personal.LoginActivity;
import com.dalnotro.happiness.personal.MyCollectionAcitivty;
import com.dalnotro.happiness.personal.MyGetAwardAcitivty;
import com.dalnotro.happiness.personal.MyMessageAcitivty;
import com.dalnotro.happiness.personal.ReceiveAcitivty;
import com.dalnotro.happiness.search.SearchActivity;
import com.dalnotro.happiness.show.CommonListActivity;
import com.dalnotro.happiness.show.SecondKillActivity;
import com.dalnotro.happiness.utils.RoundImageView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The com.dalnotro.happiness screens that nothing in the program starts. */
public class OldScreensTest extends ShopTestCase {
	/**
	 * Asks the shadow on every call, so once a button has shown a new popup the next call returns
	 * that newer window, not one seen earlier.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The rows of a list view without the refresh list's header and footer. */
	private static int rows(Activity screen) {
		// Each screen passed in must lay out its list under the shared id listview.
		ListAdapter adapter = ((ListView) screen.findViewById(R.id.listview)).getAdapter();
		// The cast holds only because the refresh list wraps its adapter to add a header and a
		// footer; the wrapped count leaves those two rows out.
		return ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter().getCount();
	}

	/**
	 * A missing id or a view that is not a TextView ends in an exception, which fails the test.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void searchKeepsAWordOnceAndOffersItInTheDropDown() throws Exception {
		// windowFocusChanged(true) gives the search screen window focus once setup is done and
		// before the box is filled.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().windowFocusChanged(true).get();
		EditText box = search.findViewById(R.id.edittext);
		box.setText("蛋糕");
		// The same word is searched twice, and the size check on the "accessibility" preferences
		// file proves it was stored only once.
		search.findViewById(R.id.button).performClick();
		search.findViewById(R.id.button).performClick();
		assertEquals(1, search.getSharedPreferences("accessibility", Context.MODE_PRIVATE).getAll().size());

		// The box is emptied first, so the later check shows that tapping the word writes it back
		// into the box.
		box.setText("");
		search.findViewById(R.id.btn_select).performClick();
		assertTrue(popup().isShowing());
		ListView list = popup().getContentView().findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		// getView with a null convertView inflates a fresh row, and the test then fires that row's
		// own click listeners.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("蛋糕", ((TextView) row.findViewById(R.id.item_text)).getText().toString());
		row.findViewById(R.id.item_text).performClick();
		// The popup closes after the tap rather than during it, so the test polls instead of
		// asserting at once.
		await(() -> !popup().isShowing());
		assertEquals("蛋糕", box.getText().toString());
		// The delete button of the same inflated row still acts on the list, so the adapter count
		// drops to zero.
		row.findViewById(R.id.btn_delete).performClick();
		await(() -> list.getAdapter().getCount() == 0);

		box.setText("奶油"); // the deleted word does not come back with the next one
		search.findViewById(R.id.button).performClick();
		search.findViewById(R.id.btn_select).performClick();
		// The list is looked up again because the button has shown a newer popup window than the
		// one held above.
		ListView rebuilt = popup().getContentView().findViewById(R.id.list);
		assertEquals(1, rebuilt.getAdapter().getCount());
		View only = rebuilt.getAdapter().getView(0, null, rebuilt);
		assertEquals("奶油", ((TextView) only.findViewById(R.id.item_text)).getText().toString());
	}

	@Test
	public void commonListShowsTheGoodsAndTheCategoryPopup() throws Exception {
		// With type 0 and typeid "11", the list is expected to fill with two rows once the load
		// ends.
		CommonListActivity common = Robolectric.buildActivity(CommonListActivity.class,
				new Intent().putExtra("type", 0).putExtra("typeid", "11")).setup().get();
		await(() -> rows(common) == 2);
		assertEquals("幸福西饼", text(common, R.id.ttv_title));
		ListView goods = common.findViewById(R.id.listview);
		View first = goods.getAdapter().getView(1, null, goods); // row 0 is the refresh header
		assertEquals("草莓奶油蛋糕", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());

		// The filter view opens a two-level popup: listView1 holds nine top categories, and
		// listView2 fills only after one of them is chosen.
		common.findViewById(R.id.tv_select).performClick();
		ListView left = popup().getContentView().findViewById(R.id.listView1);
		ListView right = popup().getContentView().findViewById(R.id.listView2);
		assertEquals(9, left.getAdapter().getCount());
		// Position 2 is chosen with a null row view, so the screen's listener has to work from the
		// position alone.
		left.performItemClick(null, 2, 2);
		// The right list may have no adapter just after the click, which is why the wait checks
		// for null before it counts the six rows.
		await(() -> right.getAdapter() != null && right.getAdapter().getCount() == 6);
		// Items of the right adapter are PathMap rows, and their name is read under TypeName2.
		assertEquals("榴莲芝士系列", ((PathMap) right.getAdapter().getItem(0)).getString("TypeName2"));
		right.performItemClick(null, 0, 0);
		// Choosing a subcategory dismisses the popup before performItemClick returns, so no wait
		// is needed here.
		assertFalse(popup().isShowing());
	}

	/**
	 * The position counts the refresh header, so position 1 is the first goods row.
	 */
	private static String name(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_title)).getText().toString();
	}

	@Test
	public void commonListLoadsTheNextPageOpensTheTappedGoodsAndRefreshes() throws Exception {
		for (int i = 1; i <= 4; i++) { // 10 goods of type 0: a full first page of 9, then 1
			// Each new row copies every column of goods 101, so the list can read it like the
			// others, and then takes the fresh Id 201 to 204 and its own name.
			Map<String, Object> more = new LinkedHashMap<String, Object>(server.find("products", "Id", 101));
			more.put("Id", 200 + i);
			more.put("ProductName", "新品" + i);
			server.table("products").add(more);
		}
		CommonListActivity common = Robolectric.buildActivity(CommonListActivity.class,
				new Intent().putExtra("type", 0).putExtra("typeid", "")).setup().get();
		// Only nine rows arrive at first; the tenth, 新品4, comes only with load more.
		await(() -> rows(common) == 9);
		ListView goods = common.findViewById(R.id.listview);
		// Position 2 is the second goods row, Id 102, because position 0 is the header; its id is
		// passed on as the string extra baseid.
		goods.performItemClick(goods.getAdapter().getView(2, null, goods), 2, 2);
		assertEquals("102", shadowOf(common).getNextStartedActivity().getStringExtra("baseid"));

		// Tapping load_more appends the next page, so the wrapped count becomes 10, and adapter
		// position 10 is the last row once the header is counted.
		common.findViewById(R.id.load_more).performClick();
		await(() -> rows(common) == 10);
		assertEquals("新品4", name(goods, 10));

		// a pull-down (the rows are taller than the list, so the test calls what the pull calls);
		// the list is laid out again before the refreshed page arrives
		Field pull = RefreshAndReadMoreListView.class.getDeclaredField("refreshListener");
		// Reflection opens the private refreshListener field, so onRefresh runs the same reload
		// that a pull would run.
		pull.setAccessible(true);
		((RefreshAndReadMoreListView.OnRefreshListener) pull.get(goods)).onRefresh();
		goods.layout(goods.getLeft(), goods.getTop(), goods.getRight(), goods.getBottom() + 1);
		// A refresh replaces the ten rows with a first page of nine, so the count falling back to
		// nine shows that the refresh has landed.
		await(() -> rows(common) == 9);
		assertEquals("草莓奶油蛋糕", name(goods, 1));
	}

	@Test
	public void roundImageDownloadsAgainAfterABrokenDownload() throws Exception {
		// Port 0 asks the system for a free loopback port, and the ten-second accept timeout makes
		// the test fail instead of hanging if the view never connects.
		try (ServerSocket images = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			images.setSoTimeout(10000);
			RoundImageView view = new RoundImageView(RuntimeEnvironment.getApplication());
			String url = "http://127.0.0.1:" + images.getLocalPort() + "/round.png";
			// The accept below waits for the request that this load sends.
			view.load(url);
			try (Socket broken = images.accept()) { // 10 of 1024 bytes, then the connection drops
				BufferedReader request = new BufferedReader(new InputStreamReader(broken.getInputStream()));
				// The request headers are read up to the blank line that ends them before the
				// reply is written.
				while (!request.readLine().isEmpty()) {
				}
				// The chunk size 400 is hexadecimal, and the body is cut short when
				// try-with-resources closes the socket.
				broken.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n0123456789".getBytes());
			}
			// Loading the same URL again must open a new connection, or the accept below times out
			// and the test fails.
			view.load(url);
			images.accept().close(); // the part-file is not taken as the cached picture
		}
	}

	@Test
	public void prizeDrawLeadsFromGetAwardToTheResult() throws Exception {
		GetAwardActivity award = Robolectric.buildActivity(GetAwardActivity.class).setup().get();
		// Each screen's started intent is replayed into the next build, so extras travel the same
		// way they would between the real screens.
		award.findViewById(R.id.btn_left).performClick();
		Intent next = shadowOf(award).getNextStartedActivity();
		assertEquals(SubmitAwardActivity.class.getName(), next.getComponent().getClassName());

		SubmitAwardActivity submit = Robolectric.buildActivity(SubmitAwardActivity.class, next).setup().get();
		assertEquals("提交订单", text(submit, R.id.ttv_title));
		// The submit screen shows ten sample rows, the same count as the personal lists.
		assertEquals(10, rows(submit));
		submit.findViewById(R.id.btn_join).performClick();
		next = shadowOf(submit).getNextStartedActivity();
		assertEquals(JoinSuccessActivity.class.getName(), next.getComponent().getClassName());

		JoinSuccessActivity joined = Robolectric.buildActivity(JoinSuccessActivity.class, next).setup().get();
		joined.findViewById(R.id.btn_check_result).performClick();
		next = shadowOf(joined).getNextStartedActivity();
		assertEquals(AwardResultActivity.class.getName(), next.getComponent().getClassName());
		// The last screen is only checked to start without finishing itself.
		assertFalse(Robolectric.buildActivity(AwardResultActivity.class, next).setup().get().isFinishing());
	}

	@Test
	public void oldOrderScreenKeepsTheQuantityAtLeastOne() throws Exception {
		// The screen is built with no extras, so everything it shows is fixed sample data: a named
		// cake, three point rows and three voucher rows.
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class).setup().get();
		assertEquals("榴莲芝士蛋糕", text(order, R.id.tv_name));
		assertEquals(3, ((LinearLayout) order.findViewById(R.id.linear_point)).getChildCount());
		assertEquals(3, ((LinearLayout) order.findViewById(R.id.linear_vouchers)).getChildCount());
		// Minus at one leaves the count at "1" and plus then gives "2", so the main quantity never
		// goes below one.
		order.findViewById(R.id.btn_main_sub).performClick();
		assertEquals("1", text(order, R.id.tv_main_num));
		order.findViewById(R.id.btn_main_add).performClick();
		assertEquals("2", text(order, R.id.tv_main_num));

		LinearLayout recommended = order.findViewById(R.id.linear_recom);
		assertEquals(View.GONE, recommended.getVisibility());
		// Ticking cb_cook reveals the recommended list, which stays GONE until then.
		order.findViewById(R.id.cb_cook).performClick();
		assertEquals(View.VISIBLE, recommended.getVisibility());
		View cake = recommended.getChildAt(0);
		// The first recommended item's own minus also stops at one.
		cake.findViewById(R.id.btn_recom_sub).performClick();
		assertEquals("1", ((TextView) cake.findViewById(R.id.tv_recom_num)).getText().toString());

		// In this test, submitting starts the login screen.
		order.findViewById(R.id.btn_submit).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(order).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void personalListsShowTheirSampleRows() throws Exception {
		// The two arrays run in parallel: titles[i] is the title expected on lists[i].
		Class<?>[] lists = { CommentWaitAcitivty.class, DoneAcitivty.class, MyCollectionAcitivty.class,
				MyGetAwardAcitivty.class, MyMessageAcitivty.class, ReceiveAcitivty.class };
		String[] titles = { "待评价订单", "已完成订单", "我的收藏", "我的抽奖", "我的消息", "待收货订单" };
		for (int i = 0; i < lists.length; i++) {
			// asSubclass checks that each class really is an Activity before it is built.
			Activity screen = Robolectric.buildActivity(lists[i].asSubclass(Activity.class)).setup().get();
			assertEquals(titles[i], text(screen, R.id.ttv_title));
			assertEquals(10, rows(screen));
			// More than one laid-out child shows that rows were actually drawn, not just counted
			// by the adapter.
			assertTrue(((ListView) screen.findViewById(R.id.listview)).getChildCount() > 1);
		}
		DoneAcitivty done = Robolectric.buildActivity(DoneAcitivty.class).setup().get();
		// tv_top_edit switches on edit mode: its label turns to 取消 and the delete button becomes
		// visible.
		done.findViewById(R.id.tv_top_edit).performClick();
		assertEquals("取消", text(done, R.id.tv_top_edit));
		assertEquals(View.VISIBLE, done.findViewById(R.id.btn_delete).getVisibility());

		AddressManageActivity addresses = Robolectric.buildActivity(AddressManageActivity.class).setup().get();
		// The address screen inflates its four rows into a plain LinearLayout rather than a list.
		assertEquals(4, ((LinearLayout) addresses.findViewById(R.id.linear)).getChildCount());
		SecondKillActivity kill = Robolectric.buildActivity(SecondKillActivity.class).setup().get();
		// tv_other starts as INVISIBLE, so it still takes up its space in the layout.
		assertEquals(View.INVISIBLE, kill.findViewById(R.id.tv_other).getVisibility());
	}
}
