/*
 * Tests the flash sale, the product lottery and the group buy screens, using sign-in, popup and
 * detail helpers shared with GoodsTest. saleTimes rewrites product 201's start and end on the
 * back-end relative to the current clock. seckill applies those times, opens the detail screen and
 * waits until it shows either a countdown or the ended label. Timing races are made repeatable by
 * holding AsyncTask replies in a paused executor, and the countdown timers are reached by
 * reflection so a test can finish them or check that they stopped. started returns null when a tap
 * opened nothing, which lets refused actions be asserted directly.
 */
package com.brileno;

import static com.brileno.GoodsTest.detail;
import static com.brileno.GoodsTest.popup;
import static com.brileno.GoodsTest.signIn;
import static com.brileno.GoodsTest.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.ListView;
import android.widget.TextView;

import com.brileno.good.GoodsDetailActivity;
import com.brileno.groupbuy.GroupBuyListActivity;
import com.brileno.luck.LuckDetailActivity;
import com.brileno.luck.LuckDoneActivity;
import com.brileno.luck.LuckListActivity;
import com.brileno.order.OrderSubmitActivity;
import com.brileno.order.OrderWebActivity;
import com.brileno.seckill.SeckillDetailActivity;
import com.brileno.seckill.SeckillListActivity;
import com.dalnotro.happiness.personal.LoginActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** Flash sale, product lottery and group buy (issue 6). */
public class PromoTest extends ShopTestCase {
	/** Moves product 201's sale to start and end these many seconds from now. */
	private static void saleTimes(long start, long end) {
		// Formats in the default time zone, and the back-end stores the result as the sale's time
		// strings.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Map<String, Object> p = server.find("products", "Id", 201);
		// Seconds are turned into milliseconds, and negative values put the time in the past. For
		// example, saleTimes(-3600, 3600) gives a sale that began an hour ago and ends in an hour.
		p.put("StartTime", f.format(new Date(System.currentTimeMillis() + start * 1000)));
		p.put("EndTime", f.format(new Date(System.currentTimeMillis() + end * 1000)));
	}

	private static SeckillDetailActivity seckill(long start, long end) throws Exception {
		saleTimes(start, end);
		final SeckillDetailActivity detail = Robolectric.buildActivity(SeckillDetailActivity.class,
				new Intent().putExtra("baseid", "201")).setup().get();
		// A sale that has already ended shows no countdown, so its ended label is the second way
		// out of the wait.
		await(() -> text(detail, R.id.tv_seckill_time).length() > 0 || text(detail, R.id.btn_seckill).equals("已结束"));
		return detail;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String started(Activity screen) {
		Intent next = shadowOf(screen).getNextStartedActivity();
		// Null when no activity was started, so refused taps can be checked with assertNull.
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void flashSaleCountsDownOnServerTimeAndSellsOnlyWhileRunning() throws Exception {
		signIn(RuntimeEnvironment.getApplication(), "1");
		// Set before the list loads, so that the row shows the sale as running.
		saleTimes(-3600, 3600);
		SeckillListActivity list = Robolectric.buildActivity(SeckillListActivity.class, new Intent().putExtra("type", 2)).setup().get();
		final ListView rows = list.findViewById(R.id.lv_seckill);
		await(() -> texts(rows, R.id.tv_title).equals(asList("秒杀芝士蛋糕")));
		assertEquals(asList("进行中"), texts(rows, R.id.tv_type));
		// Position 1 is the first data row.
		shadowOf(rows).performItemClick(1);
		assertEquals("201", shadowOf(list).getNextStartedActivity().getStringExtra("baseid"));

		// Ends 2 hours and 30 seconds from now. Because seconds pass before the text is read, the
		// check accepts 20 to 30 seconds left.
		SeckillDetailActivity running = seckill(-3600, 2 * 3600 + 30);
		assertEquals("还剩", text(running, R.id.tv_seckill_type));
		assertTrue(text(running, R.id.tv_seckill_time), text(running, R.id.tv_seckill_time).matches("2时0分(2\\d|30)秒"));
		running.findViewById(R.id.btn_seckill).performClick();
		Intent order = shadowOf(running).getNextStartedActivity();
		assertEquals(OrderSubmitActivity.class.getName(), order.getComponent().getClassName());
		// The order screen gets Type 2 and a quantity of 1.
		assertEquals(2, order.getIntExtra("Type", -1));
		assertEquals(1, order.getIntExtra("num", -1));

		// Starts 26 hours and 30 seconds ahead, which is shown as 1 day 2 hours 0 minutes and 20
		// to 30 seconds.
		SeckillDetailActivity early = seckill(26 * 3600 + 30, 30 * 3600);
		assertEquals("未开始", text(early, R.id.btn_seckill));
		assertEquals("距开始还有", text(early, R.id.tv_seckill_type));
		assertTrue(text(early, R.id.tv_seckill_time), text(early, R.id.tv_seckill_time).matches("1天2时0分(2\\d|30)秒"));
		early.findViewById(R.id.btn_seckill).performClick();
		// Before the sale starts, tapping opens no order screen.
		assertNull(started(early));

		// Ended an hour ago. The tap must still open nothing.
		SeckillDetailActivity late = seckill(-7200, -3600);
		late.findViewById(R.id.btn_seckill).performClick();
		assertNull(started(late));
	}

	@Test
	public void flashSaleEndingOnScreenStopsSellingAndTimersStopWithTheScreen() throws Exception {
		signIn(RuntimeEnvironment.getApplication(), "1");
		SeckillDetailActivity running = seckill(-3600, 3600);
		// invokeFinish runs the timer's onFinish at once, as if the sale ended while the screen
		// was open.
		shadowOf((CountDownTimer) ReflectionHelpers.getField(running, "timeDown")).invokeFinish(); // the sale ends
		assertEquals("已结束", text(running, R.id.btn_seckill));
		running.findViewById(R.id.btn_seckill).performClick();
		assertNull(started(running));

		for (String timer : new String[] { "timeDown", "timeDown1" }) { // running, then not started yet
			// Starts an hour ago for the running case and in an hour for the not-yet-started case,
			// with the end two hours ahead in both.
			saleTimes(timer.equals("timeDown") ? -3600 : 3600, 7200);
			final ActivityController<SeckillDetailActivity> screen = Robolectric.buildActivity(SeckillDetailActivity.class,
					new Intent().putExtra("baseid", "201")).setup();
			await(() -> text(screen.get(), R.id.tv_seckill_time).length() > 0);
			CountDownTimer countdown = ReflectionHelpers.getField(screen.get(), timer);
			// hasStarted reads false once the timer is cancelled, so this checks that tearing the
			// screen down stops its countdown.
			screen.pause().stop().destroy();
			assertFalse(timer, shadowOf(countdown).hasStarted());
		}
	}

	@Test
	public void groupBuySortTappedBeforeThePageArrivesShowsOnlyTheSortedPage() throws Exception {
		PausedExecutorService requests = new PausedExecutorService(); // replies wait until runAll
		// Replies are held, so the sort tap lands before the first page arrives.
		ShadowPausedAsyncTask.overrideExecutor(requests);
		GroupBuyListActivity list = Robolectric.buildActivity(GroupBuyListActivity.class, new Intent().putExtra("type", 1)).setup().get();
		list.findViewById(R.id.rlin_goods_price).performClick();
		// Both the first page's reply and the sorted page's reply run here.
		requests.runAll();
		final ListView rows = list.findViewById(R.id.lv_groupbuy);
		await(() -> !texts(rows, R.id.tv_title).isEmpty());
		// Only the price-sorted order may be shown, with no first-page rows left in the list. The
		// unsorted order appears in the last test.
		assertEquals(asList("团购巧克力慕斯", "团购奶油蛋糕"), texts(rows, R.id.tv_title));
	}

	@Test
	public void lotteryNeedsSignInAndShowsTheOneEntryCodeAndOpenNumber() throws Exception {
		// Opened without signing in.
		LuckListActivity list = Robolectric.buildActivity(LuckListActivity.class, new Intent().putExtra("type", 3)).setup().get();
		final ListView rows = list.findViewById(R.id.lv_luck);
		await(() -> texts(rows, R.id.tv_title).equals(asList("抽奖水果蛋糕")));
		assertEquals(asList("进行中"), texts(rows, R.id.tv_type));
		shadowOf(rows).performItemClick(1);
		// Without a signed-in user, tapping an item opens the login screen instead of the detail.
		assertEquals(LoginActivity.class.getName(), started(list));

		signIn(list, "1");
		shadowOf(rows).performItemClick(1);
		final LuckDetailActivity detail = Robolectric.buildActivity(LuckDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		await(() -> text(detail, R.id.tv_goods_name).equals("抽奖水果蛋糕"));
		detail.findViewById(R.id.btn_goluck).performClick();
		Intent done = shadowOf(detail).getNextStartedActivity();
		// The done screen gets the lottery product's id, 301.
		assertEquals("301", done.getStringExtra("MId"));
		// The same intent is opened twice, and both times it must show the same two numbers.
		for (int i = 0; i < 2; i++) { // entering twice keeps the one entry
			final LuckDoneActivity result = Robolectric.buildActivity(LuckDoneActivity.class, done).setup().get();
			await(() -> text(result, R.id.tv_luck_code1).equals("10000003"));
			assertEquals("10000001", text(result, R.id.tv_luck_code));
		}
		// The back-end holds a single entry for user 1 after both visits.
		assertEquals(1, server.table("lotteryEntries").size());
		assertEquals("1", String.valueOf(server.table("lotteryEntries").get(0).get("UId")));
	}

	@Test
	public void groupBuyListsByCategoryAndTuanAddOpensThePaymentPage() throws Exception {
		GroupBuyListActivity list = Robolectric.buildActivity(GroupBuyListActivity.class, new Intent().putExtra("type", 1)).setup().get();
		final ListView rows = list.findViewById(R.id.lv_groupbuy);
		await(() -> texts(rows, R.id.tv_title).equals(asList("团购奶油蛋糕", "团购巧克力慕斯")));
		// Scores in the same order as the titles.
		assertEquals(asList("88分", "35分"), texts(rows, R.id.tv_score));
		list.findViewById(R.id.rlin_goods_class).performClick();
		ListView left = popup().getContentView().findViewById(R.id.lv_goods_left);
		ListView right = popup().getContentView().findViewById(R.id.lv_goods_right);
		// Picks the second category in the left list, then the first entry in the right list. That
		// narrows the rows to the chocolate mousse.
		shadowOf(left).performItemClick(1);
		shadowOf(right).performItemClick(0);
		await(() -> texts(rows, R.id.tv_title).equals(asList("团购巧克力慕斯")));
		shadowOf(rows).performItemClick(1);
		Intent open = shadowOf(list).getNextStartedActivity();
		// Group-buy items open the goods detail as type 2.
		assertEquals(2, open.getIntExtra("type", 0));

		GoodsDetailActivity detail = detail(2, open.getStringExtra("baseid"));
		assertEquals("立即团购", text(detail, R.id.btn_buy));
		detail.findViewById(R.id.btn_buy).performClick();
		// Buying without being signed in opens the login screen.
		assertEquals(LoginActivity.class.getName(), started(detail));

		signIn(detail, "1");
		// Raises the quantity to 2, which is the Amount the stored order must carry.
		detail.findViewById(R.id.btn_add).performClick();
		detail.findViewById(R.id.btn_buy).performClick();
		// The payment screen starts only after the back-end has answered the order request.
		await(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals(OrderWebActivity.class.getName(), pay.getComponent().getClassName());
		Map<String, Object> order = server.table("groupOrders").get(0); // stored unpaid
		// Product 402, user "1", amount "2" and price "258.0" as strings, with the pay state
		// stored as the number 0.
		assertEquals(asList("402", "1", "2", "258.0", 0), asList(order.get("PId"), order.get("UId"), order.get("Amount"), order.get("Price"), order.get("StatePay")));
		// The payment page's address ends with the new order's No.
		assertEquals("http://www.shop.example/Pay/" + order.get("No"), pay.getStringExtra("msg"));
	}
}
