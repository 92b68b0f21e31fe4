/*
 * Tests the points screens, the points lottery, exchanging points for vouchers and the favourites
 * list against the back-end that ShopTestCase starts. signIn writes a user holding 500 points into
 * the shared preferences, and fromPoints opens the points home, checks that balance, taps one of
 * its rows and builds whichever screen that tap started from the captured intent. rows and row
 * hide the header and footer views a ListView wraps around its adapter, and drag feeds raw touch
 * events so pull-to-refresh runs as it would under a finger. Each test asserts both what the
 * screen shows and what the back-end's tables hold afterwards.
 */
package com.brileno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brileno.collection.CollectionActivity;
import com.brileno.coupon.CouponActivity;
import com.brileno.good.GoodsDetailActivity;
import com.brileno.integral.IntegralActivity;
import com.brileno.integral.IntegralExchangeActivity;
import com.brileno.integral.IntegralLuckActivity;
import com.brileno.integral.IntegralRecordActivity;
import com.brileno.util.Common;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Points, the points lottery, vouchers bought with points and favourites. */
public class PointsTest extends ShopTestCase {
	/**
	 * commit() writes synchronously, so the screens built right after this see the signed-in user.
	 * The prefs are returned so that a test can read the balance the app writes back later.
	 */
	private SharedPreferences signIn() {
		SharedPreferences prefs = Common.getSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication());
		prefs.edit().putString("_USER_ID", "1").putString("_USER_TOKEN", "t").putString("_USER_NAME", "test")
				.putInt("_USER_INTEGRAL", 500).commit();
		return prefs;
	}

	/** The screen that IntegralActivity's row opens. */
	private <T extends Activity> T fromPoints(int row, Class<T> screen) {
		// setup() carries the activity through create, start and resume, which lets it show the
		// balance before the row is tapped.
		IntegralActivity points = Robolectric.buildActivity(IntegralActivity.class).setup().get();
		assertEquals("500", ((TextView) points.findViewById(R.id.tv_integral_num)).getText().toString());
		points.findViewById(row).performClick();
		// Takes the intent that the row's click recorded, so the next line fails if the tap opened
		// nothing.
		Intent next = shadowOf(points).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// Builds the target screen with the very intent the click produced, so it gets the same
		// extras the app passed.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/**
	 * The adapter's count includes header and footer views. With 10 data rows, no header and one
	 * load-more footer, the count is 11 and this returns 10.
	 */
	private static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Row i (0-based) as the list shows it. */
	private static View row(ListView lv, int i) {
		// Shifted past the header views, so i equal to rows(lv) gives the first footer; the first
		// test uses that to reach the load-more view.
		return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
	}

	/** A finger drawn over the list from y0 to y1; pulled down at the top, it refreshes the list. */
	private static void drag(ListView lv, int y0, int y1) {
		long now = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y0, 0));
		// Twenty evenly spaced moves, in integer arithmetic. For y0 = 10 and y1 = 1000 the first
		// move lands at 10 + 990 * 1 / 20 = 59 and the twentieth at 1000.
		for (int i = 1; i <= 20; i++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 20, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, y1, 0));
	}

	/**
	 * A missing view or a view of another type throws a RuntimeException here, which await treats
	 * as not there yet.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void pointsShowTheBalanceAndTheHistoryPageByPage() throws Exception {
		signIn();
		final ListView lv = fromPoints(R.id.lin_integral_item_1, IntegralRecordActivity.class).findViewById(R.id.lv_integral_record);
		// The first page holds 10 records, and row 0 is the newest one.
		await(() -> rows(lv) == 10);
		assertEquals("2014-04-19 10:00:00", text(row(lv, 0), R.id.tv_integral_time));
		assertEquals("购物赠送积分 +30积分", text(row(lv, 0), R.id.tv_integral_content));
		// Index 10 is one past the ten data rows, so row() returns the footer view.
		row(lv, 10).findViewById(R.id.load_more).performClick(); // the footer
		// The second page adds 2 more records, and the last of them is the registration bonus.
		await(() -> rows(lv) == 12);
		assertEquals("注册赠送 +100积分", text(row(lv, 11), R.id.tv_integral_content));

		// pulled down to refresh, then scrolled while the reply is on the way: no stale row is asked for
		PausedExecutorService requests = new PausedExecutorService(); // replies wait until runAll
		ShadowPausedAsyncTask.overrideExecutor(requests);
		// Starts at y 10 with the list at its top and pulls down 990 pixels, which starts a
		// refresh. The list is emptied before the reply can run, because the executor holds it.
		drag(lv, 10, 1000);
		assertEquals(0, rows(lv));
		drag(lv, 300, 0);
		requests.runAll();
		// Exactly one fresh page must result, 10 rows and not the 12 shown before the refresh.
		await(() -> rows(lv) == 10);
	}

	@Test
	public void lotteryTurnsTheWheelToTheDrawnSlotAndRefusesWithoutPoints() throws Exception {
		final SharedPreferences prefs = signIn();
		Activity luck = fromPoints(R.id.lin_integral_item_2, IntegralLuckActivity.class);
		final ImageView wheel = luck.findViewById(R.id.img_turntable);
		wheel.performClick();
		// The wheel gets an animation only once the draw's reply has arrived.
		await(() -> wheel.getAnimation() != null);
		Map<String, Object> user = server.find("users", "Id", 1);
		List<Map<String, Object>> history = server.table("integralRecords");
		// A draw writes two records: the 20-point cost, then the prize. So the balance is 500 - 20
		// + prize.
		assertEquals("-20", history.get(history.size() - 2).get("Integral"));
		int prize = Integer.parseInt(String.valueOf(history.get(history.size() - 1).get("Integral")));
		assertEquals(480 + prize, prefs.getInt("_USER_INTEGRAL", 0));
		assertEquals(480 + prize, ((Number) user.get("Integral")).intValue());
		// The slot is the prize's 1-based place in the back-end's Prizes list. A prize that is not
		// in the list gives indexOf -1 and slot 0.
		int slot = ((List<?>) ((Map<?, ?>) server.db.get("integralLottery")).get("Prizes")).indexOf(prize) + 1;
		// The expected end angle is four full turns (1440), plus half of a 45-degree slot, plus 45
		// for each slot before the drawn one. For slot 3 that is 1440 + 22.5 + 90 = 1552.5. The
		// value is read from the animation's private field by reflection.
		assertEquals(1440 + 22.5f + 45 * (slot - 1), (float) ReflectionHelpers.getField(wheel.getAnimation(), "mToDegrees"), 0.01f);

		// Only the back-end's balance is lowered, to 10, which is below the 20 a draw costs. The
		// asserts after the toast check that neither balance moves.
		user.put("Integral", 10);
		wheel.performClick();
		await(() -> "您的积分不足!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(480 + prize, prefs.getInt("_USER_INTEGRAL", 0));
		assertEquals(10, user.get("Integral"));
	}

	@Test
	public void exchangingPointsGivesAnUnusedVoucher() throws Exception {
		final SharedPreferences prefs = signIn();
		// Emptied, so that the voucher list opened at the end holds only the two vouchers this
		// test buys.
		server.table("vouchers").clear();
		// A copy, which leaves the first offer untouched. It becomes a third offer of the same
		// value at a lower price of 120 points.
		Map<String, Object> sameValue = new LinkedHashMap<String, Object>(server.table("voucherOffers").get(0));
		sameValue.put("Id", 3);
		sameValue.put("Integral", 120);
		sameValue.put("Remark", "积分兑换10元代金券(120积分)");
		server.table("voucherOffers").add(sameValue);
		final ListView offers = fromPoints(R.id.lin_integral_item_3, IntegralExchangeActivity.class).findViewById(R.id.lv_integral_exchange);
		// Three rows: the two seeded offers plus the one added above.
		await(() -> rows(offers) == 3);
		View offer = row(offers, 0);
		assertEquals("10元", text(offer, R.id.tv_integral_prize));
		assertEquals("200积分兑换", text(offer, R.id.tv_integral_conditions));
		// The first offer costs 200, so the balance drops from 500 to 300, both locally and on the
		// back-end.
		offer.findViewById(R.id.tv_doing).performClick();
		await(() -> "兑换积分成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(300, prefs.getInt("_USER_INTEGRAL", 0));
		assertEquals(300, server.find("users", "Id", 1).get("Integral"));
		// Clears the last toast, so the next await waits for the second exchange's toast rather
		// than matching the first one.
		ShadowToast.reset();
		// Row 2 is the added offer: 300 - 120 = 180.
		row(offers, 2).findViewById(R.id.tv_doing).performClick();
		await(() -> "兑换积分成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(180, prefs.getInt("_USER_INTEGRAL", 0));
		List<Map<String, Object>> history = server.table("integralRecords");
		assertEquals("积分兑换10元代金券(120积分)", history.get(history.size() - 1).get("Remark"));

		final ListView coupons = Robolectric.buildActivity(CouponActivity.class).setup().get().findViewById(R.id.lv_coupon);
		// One voucher for each of the two exchanges.
		await(() -> rows(coupons) == 2);
		View voucher = row(coupons, 0);
		assertEquals("￥10", text(voucher, R.id.tv_coupon_title));
		// The row's password is the No of the first stored voucher, which ties row 0 to the first
		// table entry.
		assertEquals("密码:" + server.table("vouchers").get(0).get("No"), text(voucher, R.id.tv_coupon_pwd));
		assertEquals("未使用", text(voucher, R.id.tv_coupon_content));
	}

	@Test
	public void favouritesListOpenByTypeAndDelete() throws Exception {
		signIn();
		// Product 101 opened as type 1. Tapping its favourite icon creates the first favourite
		// through the app itself.
		Bundle extras = new Bundle();
		extras.putInt("type", 1);
		extras.putString("baseid", "101");
		GoodsDetailActivity goods = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtras(extras)).setup().get();
		goods.findViewById(R.id.img_collection).performClick();
		await(() -> "收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
		// Three more favourites written straight into the back-end's table, each with the user id
		// as the string "1".
		for (String product : new String[] { "401", "201", "301" }) {
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			f.put("Id", server.nextId("favorites"));
			f.put("UId", "1");
			f.put("MId", product);
			server.table("favorites").add(f);
		}

		CollectionActivity favourites = Robolectric.buildActivity(CollectionActivity.class).setup().get();
		final ListView lv = favourites.findViewById(R.id.lv_collection);
		await(() -> rows(lv) == 4);
		assertEquals("草莓奶油蛋糕", text(row(lv, 0), R.id.tv_title));
		// For each row in table order: the screen it must open, the type extra and the baseid
		// extra.
		String[][] opens = { { "GoodsDetailActivity", "1", "101" }, { "GoodsDetailActivity", "2", "401" },
				{ "SeckillDetailActivity", "0", "201" }, { "LuckDetailActivity", "0", "301" } };
		for (int i = 0; i < 4; i++) {
			// Position 1 is the first data row in these lists, so row i is clicked as i + 1.
			lv.performItemClick(row(lv, i), i + 1, i + 1);
			Intent next = shadowOf(favourites).getNextStartedActivity();
			// Drops the package prefix, so only the bare class name is compared.
			assertEquals(opens[i][0], next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
			assertEquals(Integer.parseInt(opens[i][1]), next.getIntExtra("type", 0));
			assertEquals(opens[i][2], next.getStringExtra("baseid"));
		}

		// Calls the long-click listener directly, so its return value can be checked.
		assertTrue("the long press is consumed, so no click follows it",
				lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 1, 1));
		// The confirm button of the delete dialog that the long press opened.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		await(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()) && rows(lv) == 3);
		// Row 0 (product 101) is gone, so the former second row, product 401, moves to the top.
		assertEquals("团购奶油蛋糕", text(row(lv, 0), R.id.tv_title));
		assertEquals(3, server.table("favorites").size());
	}
}
