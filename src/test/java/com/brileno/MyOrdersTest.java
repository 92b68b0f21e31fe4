/*
 * Robolectric tests of the signed-in user's orders: the five state lists, the order detail with
 * its pay and evaluate actions, deleting by long press, picture picking for an evaluation and
 * group-buy QR coupons. Orders are created by posting to the local shop server's OrderAdd endpoint
 * through post, then moved between states by editing the server's order rows directly, so each
 * screen reads back what the server now holds. The @Before method signs user 1 in before each
 * test; orders and detailFromNopay build a screen and poll until its reply is rendered, photo,
 * picture and mediaRow stage image files and fake media-store cursors, and longPress and drag feed
 * raw touch events to a list.
 */
package com.brileno;

import static com.brileno.OrderSubmitTest.rows;
import static com.brileno.OrderSubmitTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;

import com.brileno.groupbuy.OrderGroupbuyActivity;
import com.brileno.order.OrderCompleteActivity;
import com.brileno.order.OrderDetailActivity;
import com.brileno.order.OrderEvaluatedActivity;
import com.brileno.order.OrderEvaluationActivity;
import com.brileno.order.OrderNopayActivity;
import com.brileno.order.OrderNoreceiptActivity;
import com.brileno.order.OrderPayedActivity;
import com.brileno.order.OrderWebActivity;
import com.brileno.util.Common;
import com.bririvo.widget.RefreshAndReadMoreListView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import shopserver.ShopServer;

/** Issue 5: my orders by state, detail, pay, delete, evaluate, group-buy coupons. */
public class MyOrdersTest extends ShopTestCase {
	@Before
	public void signIn() {
		Common.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("_USER_ID", "1").putString("_USER_TOKEN", "t").putString("_USER_NAME", "test").commit();
	}

	@Test
	public void eachListShowsOnlyTheUsersOrdersInItsState() throws Exception {
		// Before any order exists the unpaid list renders empty, and orders answers an empty list
		// once tv_nodata is visible.
		assertEquals("[]", orders(OrderNopayActivity.class).toString()); // tv_nodata shows
		// place sets StatePay 0 only for pay way 3, so the pay-way-0 order named cash arrives
		// already paid while the other four start unpaid.
		String unpaid = place(3), cash = place(0), paid = place(3), received = place(3), evaluated = place(3);
		for (String no : new String[] { paid, received, evaluated }) {
			server.find("orders", "No", no).put("StatePay", 1); // the shop's payment and delivery
		}
		server.find("orders", "No", received).put("StateOrder", 1);
		server.find("orders", "No", evaluated).put("StateOrder", 1);
		// Posting a comment for that order marks it evaluated, which moves it from the completed
		// list to the evaluated list.
		post("MyOrder/CommentAdd", "OId=" + server.find("orders", "No", evaluated).get("Id") + "&MId=101&UId=1&Mark=4&MarkContent=ok");
		// A copy of the unpaid order under user 2 with id 99 must appear in no list, which proves
		// the lists filter by the signed-in user.
		Map<String, Object> others = new LinkedHashMap<String, Object>(server.find("orders", "No", unpaid));
		others.put("Id", 99);
		others.put("UId", "2");
		server.table("orders").add(others);

		// Each list is newest first: cash was placed after unpaid, so it leads. The expectations
		// show the cash-on-delivery order in the unpaid and awaiting-receipt lists but not the
		// paid one, while paid orders split by StateOrder and by whether a comment exists.
		assertEquals(Arrays.asList(row(cash), row(unpaid)), orders(OrderNopayActivity.class));
		assertEquals(Arrays.asList(row(evaluated), row(received), row(paid)), orders(OrderPayedActivity.class));
		assertEquals(Arrays.asList(row(paid), row(cash)), orders(OrderNoreceiptActivity.class));
		assertEquals(Arrays.asList(row(received)), orders(OrderCompleteActivity.class));
		assertEquals(Arrays.asList(row(evaluated)), orders(OrderEvaluatedActivity.class));
	}

	@Test
	public void cashOnDeliveryDetailShowsItsStatusGoodsAndAmountsWithoutPayButton() throws Exception {
		place(0);
		OrderDetailActivity detail = detailFromNopay(1);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_orderstatus).getVisibility());
		assertEquals("货到付款", text(detail, R.id.tv_orderstatus));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_orderappointment).getVisibility());
		assertEquals("13800138000", text(detail, R.id.tv_order_phone));
		// The amounts trace as 336.0 for two cakes plus 6.0 of plaques minus the 1.0 discount =
		// 341.0, the actual price place posts; the coupon field shows the discount as −1.0.
		assertEquals("草莓奶油蛋糕|1磅|小计：￥341.0|￥-1.0", text(detail, R.id.tv_ordername) + "|" + text(detail, R.id.tv_order_par) + "|"
				+ text(detail, R.id.tv_order_totalprice) + "|" + text(detail, R.id.tv_order_item_coupon));
		LinearLayout lines = detail.findViewById(R.id.lin_order_item);
		assertEquals(2, lines.getChildCount());
		// Each line is name, unit price, count and total: 168.0 × 2 = 336.0 for the cake and 3 × 2
		// = 6.0 for the plaque from PEI.
		assertEquals("草莓奶油蛋糕 ￥168.0 X2 ￥336.0", line(lines.getChildAt(0)));
		assertEquals("数字生日牌 ￥3 X2 ￥6.0", line(lines.getChildAt(1)));
	}

	@Test
	public void payingAnUnpaidOrderOpensThePaymentPageAndTheOrderStaysUnpaid() throws Exception {
		String no = place(3);
		OrderDetailActivity detail = detailFromNopay(1);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_orderappointment).getVisibility());
		assertEquals("付款", text(detail, R.id.tv_orderappointment));
		detail.findViewById(R.id.tv_orderappointment).performClick();
		// The pay screen is started after an asynchronous step, so the test peeks without
		// consuming the intent until it appears.
		await(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals("http://www.shop.example/Pay/" + no, pay.getStringExtra("msg"));
		OrderWebActivity web = Robolectric.buildActivity(OrderWebActivity.class, pay).setup().get();
		// The web screen loads exactly the URL passed in the msg extra.
		assertEquals(pay.getStringExtra("msg"), shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		HttpURLConnection page = (HttpURLConnection) new URL(pay.getStringExtra("msg")).openConnection();
		// The payment page itself is fetched and must name the order as awaiting payment; opening
		// it leaves StatePay at 0 on the server.
		assertTrue(new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains(no + " 待付款"));
		assertEquals(0, server.find("orders", "No", no).get("StatePay"));
	}

	@Test
	public void longPressDeletesAnOrderAfterTheDialogAndCancelOnlyCloses() throws Exception {
		String first = place(3), second = place(3);
		OrderNopayActivity nopay = Robolectric.buildActivity(OrderNopayActivity.class).setup().get();
		ListView list = nopay.findViewById(R.id.lv_order_nopay);
		await(() -> rows(list, R.id.tv_orderid).size() == 2);
		// Position 1 is the first data row because position 0 is the list header; with newest
		// first that row is the second order placed.
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0)); // consumed: no item click follows
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancel only closes the dialog: both orders stay on the server.
		dialog.findViewById(R.id.btn_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(2, server.table("orders").size());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		// OK deletes the row the press was on, so only the first order is left on screen and the
		// second is gone from the server.
		await(() -> "删除订单成功!".equals(ShadowToast.getTextOfLatestToast()) && rows(list, R.id.tv_orderid).size() == 1);
		assertEquals(Arrays.asList(row(first)), rows(list, R.id.tv_orderid));
		assertEquals(null, server.find("orders", "No", second));
	}

	@Test
	public void aLongPressOnACompletedOrderOpensOnlyTheDeleteDialog() throws Exception {
		server.find("orders", "No", place(3)).put("StateOrder", 1);
		OrderCompleteActivity complete = Robolectric.buildActivity(OrderCompleteActivity.class).setup().get();
		ListView list = complete.findViewById(R.id.lv_order_nopay);
		await(() -> rows(list, R.id.tv_orderid).size() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the rows laid out
		// A real long press through touch events, rather than calling the listener, checks that
		// the list does not also fire an item click that would open the detail.
		longPress(list, 1);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(null, shadowOf(complete).getNextStartedActivity());
	}

	@Test
	public void scrollingAListWhileARefreshLoadsDoesNotCrash() throws Exception {
		String received = place(3), evaluated = place(3);
		for (String no : new String[] { received, evaluated }) {
			server.find("orders", "No", no).put("StatePay", 1);
			server.find("orders", "No", no).put("StateOrder", 1);
		}
		post("MyOrder/CommentAdd", "OId=" + server.find("orders", "No", evaluated).get("Id") + "&MId=101&UId=1&Mark=4&MarkContent=ok");
		for (Class<? extends Activity> screen : Arrays.asList(OrderCompleteActivity.class, OrderEvaluatedActivity.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			ListView list = activity.findViewById(R.id.lv_order_nopay);
			await(() -> rows(list, R.id.tv_orderid).size() == 1);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// the pull released (its gesture is the list widget's own)
			ReflectionHelpers.<RefreshAndReadMoreListView.OnRefreshListener>getField(list, "refreshListener").onRefresh();
			// The drag runs while the reload is still pending; the list must keep working and show
			// its one row again, and the touch must not start any screen.
			drag(list, -100); // before the reply comes
			await(() -> rows(list, R.id.tv_orderid).size() == 1);
			assertEquals(screen.getName(), null, shadowOf(activity).getNextStartedActivity());
		}
	}

	@Test
	public void reviewTappedOnADetailThatDidNotLoadOpensNothing() throws Exception {
		// BaseId 999 names no order, so the detail never fills in; type 2 still shows the
		// evaluation row, and tapping it must start nothing.
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent().putExtra("type", 2).putExtra("typename", "已完成").putExtra("BaseId", "999")).setup().get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.lin_order_evaluation).getVisibility());
		detail.findViewById(R.id.tv_order_evaluation).performClick();
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void picturesPickedForAnEvaluationShowWithOrWithoutAMediaPath() throws Exception {
		OrderEvaluationActivity evaluation = Robolectric.buildActivity(OrderEvaluationActivity.class, new Intent().putExtra("OId", "1")).setup().get();
		Uri noPath = picture(evaluation, "shared.png");
		mediaRow(evaluation, noPath, null); // a document provider's row without a file path
		// The three picks cover the ways a chosen picture can be resolved: a media row with a file
		// path, a row whose path is null, and a URI with no row at all.
		Uri[] picks = { photo(evaluation), noPath, picture(evaluation, "cloud.png") }; // the last with no row at all
		int[] slots = { R.id.img_1, R.id.img_2, R.id.img_3 };
		for (int i = 0; i < slots.length; i++) {
			evaluation.findViewById(slots[i]).performClick();
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_photo).performClick();
			// The photo option starts a picker; its result is fed back with the chosen URI as
			// data, as a gallery would return it, and the slot must then show a bitmap that is not
			// recycled.
			shadowOf(evaluation).receiveResult(shadowOf(evaluation).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picks[i]));
			BitmapDrawable shown = (BitmapDrawable) ((ImageView) evaluation.findViewById(slots[i])).getDrawable();
			assertFalse(shown.getBitmap().isRecycled());
		}
	}

	@Test
	public void evaluatingAReceivedOrderStoresRatingsTextAndPhotos() throws Exception {
		String no = place(3);
		server.find("orders", "No", no).put("StatePay", 1);
		server.find("orders", "No", no).put("StateOrder", 1);
		OrderCompleteActivity complete = Robolectric.buildActivity(OrderCompleteActivity.class).setup().get();
		ListView list = complete.findViewById(R.id.lv_order_nopay);
		await(() -> rows(list, R.id.tv_orderid).size() == 1);
		// Position 1 is the first data row below the list header.
		list.performItemClick(null, 1, 0);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(complete).getNextStartedActivity()).setup().get();
		await(() -> !text(detail, R.id.tv_orderid).isEmpty());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.lin_order_evaluation).getVisibility());
		detail.findViewById(R.id.tv_order_evaluation).performClick();
		OrderEvaluationActivity evaluation = Robolectric.buildActivity(OrderEvaluationActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		evaluation.findViewById(R.id.btn_submit).performClick();
		// Submitting with no text is refused with a toast and posts nothing.
		assertEquals("请输入评价内容!", ShadowToast.getTextOfLatestToast());

		for (int id : new int[] { R.id.rating_Mark, R.id.rating_Service, R.id.rating_Taste, R.id.rating_Delivery }) {
			((RatingBar) evaluation.findViewById(id)).setRating(4);
		}
		// A rating of 4 gives the overall mark its word label right away.
		assertEquals("满意", text(evaluation, R.id.tv_Mark));
		((EditText) evaluation.findViewById(R.id.edit_order_evalution)).setText("很好吃");
		Uri photo = photo(evaluation);
		// The same picture fills all three slots; each must end up holding a bitmap drawable.
		for (int id : new int[] { R.id.img_1, R.id.img_2, R.id.img_3 }) {
			evaluation.findViewById(id).performClick();
			ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_photo).performClick();
			shadowOf(evaluation).receiveResult(shadowOf(evaluation).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(photo));
			assertTrue(((ImageView) evaluation.findViewById(id)).getDrawable() instanceof BitmapDrawable);
		}
		evaluation.findViewById(R.id.btn_submit).performClick();
		// The screen finishes only after the submit succeeds, so the test waits for isFinishing
		// before reading the toast.
		await(evaluation::isFinishing);
		assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());

		Map<String, Object> comment = server.table("comments").get(0);
		assertEquals("101|1|test|4|4|很好吃", comment.get("MId") + "|" + comment.get("UId") + "|" + comment.get("UserName") + "|"
				+ comment.get("Mark") + "|" + comment.get("Service") + "|" + comment.get("MarkContent"));
		// ImgPath joins the uploaded names with '*'; split takes a regex, so the star is escaped,
		// and each name must match a non-empty upload the server received.
		String[] photos = comment.get("ImgPath").toString().split("\\*");
		assertEquals(3, photos.length);
		for (String name : photos) {
			assertTrue(name, server.uploads.get(name).length > 0);
		}
		// Once commented the order shows only in the evaluated list, and the product page reply
		// now holds the new text.
		assertEquals(Arrays.asList(row(no)), orders(OrderEvaluatedActivity.class));
		assertTrue(post("Product/ProductDetail", "baseid=101").contains("很好吃"));
	}

	@Test
	public void groupBuyCouponsShowTheirQrCodes() throws Exception {
		OrderGroupbuyActivity coupons = Robolectric.buildActivity(OrderGroupbuyActivity.class).setup().get();
		ListView list = coupons.findViewById(R.id.lv_order_nopay);
		// Four coupons are listed; row 0 is read from the wrapped adapter because the list's own
		// adapter adds header rows.
		assertEquals(4, rows(list, R.id.tv_group_name).size());
		View row = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		assertEquals("芒果茫茫|有效期至：2014-08-08", text(row, R.id.tv_group_name) + "|" + text(row, R.id.tv_group_time));
		Bitmap qr = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img_group_pwd)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		// ZXing takes packed ARGB ints, so the bitmap's pixels are copied into one array with a
		// stride equal to the width.
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		// The QR image decoded back must equal the code printed beside it.
		assertEquals(text(row, R.id.tv_group_pwd), new QRCodeReader().decode(image).getText());
	}

	// ---- helpers ----

	private static final String PEI = "[{\"PId\":\"103851\",\"MId\":\"10385\",\"PriceUnit\":\"3\",\"PriceCost\":\"1\",\"Amount\":\"2\","
			+ "\"BenisonCard\":\"18\",\"PriceAmount\":\"6.0\",\"PlaceId\":\"1\"}]";

	/** Places an order for user 1 through OrderAdd (2 × 1磅 strawberry cake, a plaque "18", 20 points); answers its No. */
	private static String place(int payWay) throws Exception {
		// A fixed order of two 1磅 cakes; StatePay follows the pay way, and the plaque list travels
		// URL-encoded as JSON inside one form field.
		post("OrderAdd", "UId=1&Type=0&DeliveryType=0&SId=1&PId=1011&MId=101&Amount=2&PriceUnit=168.0&PriceSum=336.0&PeijianMoney=6.0"
				+ "&DiscountType=0&DiscountCode=20&DiscountMoney=1.0&PriceActual=341.0&OrderPhone=13800138000&PayWay=" + payWay + "&StatePay=" + (payWay == 3 ? 0 : 1)
				+ "&OrderPeiList=" + URLEncoder.encode(PEI, "UTF-8"));
		// The new order is taken as the last row of the orders table, so calls must not overlap;
		// its No is set by the server, not by the form.
		List<Map<String, Object>> orders = server.table("orders");
		return String.valueOf(orders.get(orders.size() - 1).get("No"));
	}

	/**
	 * Posts a UTF-8 form body to the local shop server and returns the whole reply; setDoOutput
	 * turns the request into a POST, and reading the reply throws IOException on an error status.
	 */
	static String post(String path, String form) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ShopServer.PORT + "/" + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static String row(String no) {
		// The exact text an order row shows in tv_orderid, used to build the expected lists.
		return "订单编号:" + no;
	}

	/** The order numbers a list screen shows once its reply is in (none: tv_nodata shows). */
	private static List<String> orders(Class<? extends Activity> screen) throws Exception {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		ListView list = activity.findViewById(R.id.lv_order_nopay);
		// Waits for either the empty view or at least one row, since an empty reply never fills
		// any row.
		await(() -> activity.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE || !rows(list, R.id.tv_orderid).isEmpty());
		return rows(list, R.id.tv_orderid);
	}

	/** Taps a row of the unpaid list and opens the detail it starts, once loaded. */
	private static OrderDetailActivity detailFromNopay(int position) throws Exception {
		OrderNopayActivity nopay = Robolectric.buildActivity(OrderNopayActivity.class).setup().get();
		ListView list = nopay.findViewById(R.id.lv_order_nopay);
		// Waits until enough rows exist for the chosen position; positions count from 1 because 0
		// is the header.
		await(() -> rows(list, R.id.tv_orderid).size() >= position);
		list.performItemClick(null, position, 0);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(nopay).getNextStartedActivity()).setup().get();
		await(() -> !text(detail, R.id.tv_orderid).isEmpty());
		return detail;
	}

	private static String line(View line) {
		// Joins name, unit price, count and total with spaces, the form the detail tests compare
		// against.
		return text(line, R.id.tv_order_item_name) + " " + text(line, R.id.tv_order_item_price) + " " + text(line, R.id.tv_order_item_num)
				+ " " + text(line, R.id.tv_order_item_totalprice);
	}

	/** A picture file in place, and the media store row the gallery answers for it. */
	private static Uri photo(Activity activity) throws IOException {
		Uri uri = picture(activity, "cake.png");
		// The row's path column holds the file's own path, so resolving the URI through the
		// content resolver leads back to the file.
		mediaRow(activity, uri, uri.getPath());
		return uri;
	}

	/** A picture file in place, with no media store row for it. */
	private static Uri picture(Activity activity, String name) throws IOException {
		File file = new File(activity.getCacheDir(), name);
		// A blank 80×60 PNG in the cache directory; its content does not matter, only that it
		// decodes as an image.
		ImageIO.write(new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB), "png", file);
		return Uri.fromFile(file);
	}

	/** The one row the gallery's provider answers for a picture, holding this path. */
	private static void mediaRow(Activity activity, Uri uri, final String path) {
		// Registers a cursor for exactly this URI: it reports one row, any column name maps to
		// index 0 and getString answers path, which may be null; the observer and close overrides
		// do nothing, so the stub needs no backing data.
		shadowOf(activity.getContentResolver()).setCursor(uri, new BaseCursor() {
			@Override public int getCount() { return 1; }
			@Override public void registerContentObserver(ContentObserver observer) { }
			@Override public int getColumnIndexOrThrow(String column) { return 0; }
			@Override public boolean moveToFirst() { return true; }
			@Override public String getString(int column) { return path; }
			@Override public void close() { }
		});
	}

	/** A finger on a row of a list, held past the long-press time, then lifted. */
	private static void longPress(ListView list, int position) {
		// getChildAt indexes visible children only, so the adapter position is offset by the first
		// visible position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		// The hold lasts the tap timeout plus the long-press timeout plus 100 ms, and the looper
		// is advanced by that much between down and up so the delayed long-press check runs.
		long held = ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100;
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(held));
		list.onTouchEvent(MotionEvent.obtain(0, held, MotionEvent.ACTION_UP, 10, y, 0));
	}

	/** A finger drags a list by dy pixels (up: negative) from its first row shown, the looper not run. */
	private static void drag(ListView list, int dy) {
		float y = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2f;
		// Down, one move by dy and up at 0, 10 and 20 ms, with no looper idling, so nothing the
		// list posts runs between the events.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, y + dy, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, y + dy, 0));
	}
}
