/*
 * Drives the DIY cake flows against the test back-end held by the base class. It covers the
 * four-flavour builder, from tile picks through the confirm screen to a stored order and the
 * payment page, as well as the shape builder with its per-shape flavour limit, the detail comments
 * and the share buttons. Private helpers sign in through shared preferences, start each next
 * activity from the intent the previous one launched after checking its target class, find flavour
 * tiles by walking the view tree, and fill in the order form. Tests read stored rows through
 * server.table and server.find, and some change a back-end row before an action to steer its
 * reply. Asynchronous replies are waited on through await before any assertion.
 */
package com.brileno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.brileno.freespell.Freespell1Activity;
import com.brileno.freespell.Freespell2Activity;
import com.brileno.freespell.Freespell3Activity;
import com.brileno.freespell.Freespell3ViewActivity;
import com.brileno.freespell.Freespell5Activity;
import com.brileno.freespell.Freespell6Activity;
import com.brileno.freespell.view.vo.DataVO;
import com.brileno.freespellnew.FreespellNewActivity;
import com.brileno.freespellnew.view.FreespellnewView;
import com.brileno.main.CakeMainActivity;
import com.brileno.order.OrderWebActivity;
import com.brileno.util.Common;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.nutz.lang.Files;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** DIY cakes: the four-flavour builder, the shape builder, and sharing. */
public class DiyTest extends ShopTestCase {
	/**
	 * The screens take an id, token and name in the app's preferences as signed in; commit writes
	 * at once, so the next activity built sees them.
	 */
	private void signIn() {
		Common.getSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putString("_USER_ID", "1").putString("_USER_TOKEN", "t").putString("_USER_NAME", "test").commit();
	}

	/**
	 * The launched intent's target is checked before the activity is built, so a wrong hop fails
	 * here instead of as a cast error or a missing view.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent from) {
		assertEquals(c.getName(), from.getComponent().getClassName());
		return Robolectric.buildActivity(c, from).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first walk that stops at each tile, so views nested inside a tile are never collected.
	 */
	private static void collect(View v, List<FreespellnewView> out) {
		if (v instanceof FreespellnewView) {
			out.add((FreespellnewView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The flavour tiles, once the flavours have arrived. */
	private static List<FreespellnewView> tiles(final FreespellNewActivity diy) throws Exception {
		final List<FreespellnewView> tiles = new ArrayList<FreespellnewView>();
		// The list is cleared on each poll so that a partly built layout seen earlier leaves no
		// duplicates.
		await(() -> {
			tiles.clear();
			collect(diy.findViewById(R.id.fllt_all), tiles);
			return tiles.size() > 0;
		});
		return tiles;
	}

	private static void tap(FreespellnewView tile) {
		tile.findViewById(R.id.view_rlt).performClick();
		// Idling after the click runs the UI updates the tile's handler posted, before the caller
		// checks toasts, prices or the picture.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Goes on from the confirm screen and delivers the order to the user's address: the order stored. */
	private static Freespell6Activity submit(Freespell5Activity confirm) throws Exception {
		confirm.findViewById(R.id.btn_go).performClick();
		// The confirm screen starts the order screen for a result, so its intent is read from the
		// for-result record.
		final Freespell6Activity order = start(Freespell6Activity.class, shadowOf(confirm).getNextStartedActivityForResult().intent);
		// The user's name shows that the address reply has filled the form before any field is
		// touched.
		await(() -> "张三".equals(text(order, R.id.tv_order_username)));
		order.findViewById(R.id.tv_order_type_2).performClick();
		order.findViewById(R.id.tv_order_userdate).performClick();
		Calendar day = Calendar.getInstance();
		// A date three days ahead is picked, and the wait below confirms the field took it.
		day.add(Calendar.DATE, 3);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A refused date leaves the prompt text in the field, so changed text means the pick was
		// accepted.
		await(() -> !"请选择收货日期".equals(text(order, R.id.tv_order_userdate)));
		order.findViewById(R.id.tv_order_usertime).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Earlier launches are cleared so that the caller's later lookup of started activities
		// finds only what this submit leads to.
		shadowOf(order).clearNextStartedActivities();
		order.findViewById(R.id.btn_go).performClick();
		// Exactly one stored order row marks the submit as done.
		await(() -> server.table("orders").size() == 1);
		return order;
	}

	/** The confirm screen for four flavours of 196 cut in quarters (196 in all), as the DIY screen opens it. */
	private static Freespell5Activity confirm(String baseid, int num) {
		ArrayList<DataVO> list = new ArrayList<DataVO>();
		for (String name : new String[] {"草莓奶油蛋糕", "巧克力慕斯", "提拉米苏", "黑森林"}) {
			DataVO dvo = new DataVO();
			dvo.setName(name);
			dvo.setPrict("196");
			list.add(dvo);
		}
		// baseid names the product the screen asks the back-end for, and num is the quantity. With
		// num 2 the shown price becomes 392 = 2 × 196, as a later test checks.
		return Robolectric.buildActivity(Freespell5Activity.class, new Intent().putExtra("baseid", baseid).putExtra("num", num)
				.putExtra("list", list).putExtra("number", 5).putExtra("size", 2).putExtra("imgpath", "")).setup().get();
	}

	/** Picks tomorrow in the date field's picker: whether the field took it. */
	private static boolean pickTomorrow(Activity a, int id) {
		a.findViewById(id).performClick();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The field's prompt starts with the same words until a date is accepted, so this prefix
		// tells whether the pick was taken.
		return !text(a, id).startsWith("请选择");
	}

	@Test
	public void fourFlavourCakeIsBuiltPricedAndOrderedWithItsDiyFields() throws Exception {
		signIn();
		final FreespellNewActivity diy = Robolectric.buildActivity(FreespellNewActivity.class,
				new Intent().putExtra("type", 4)).setup().get();
		List<FreespellnewView> tiles = tiles(diy);
		// the five flavours of picture type 0 made in 2 lb (not the type-1 one), priced a quarter of 2 lb
		assertEquals(5, tiles.size());
		assertEquals("草莓奶油蛋糕", ((TextView) tiles.get(0).findViewById(R.id.freespe_llnew_tv1)).getText().toString());
		// 49 = 196 / 4, a quarter of the 2 lb price of 196.
		assertEquals("49", ((TextView) tiles.get(0).findViewById(R.id.freespe_llnew_tv2)).getText().toString());

		// Going on with no picks only warns, because four tiles must be ticked first.
		diy.findViewById(R.id.tv_title).performClick();
		assertEquals("请选择4个产品！", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 4; i++) {
			tap(tiles.get(i));
		}
		final View picture = diy.findViewById(R.id.imgbg);
		// The picture's tag holds the group image URL once the back-end has answered for the four
		// chosen flavours.
		await(() -> picture.getTag() != null);
		// The image name joins the four ticked flavour ids, 101 to 104, and the size 2.
		assertEquals("http://shop.example/Upload/group/Show/Source/group_101_102_103_104_2.png", picture.getTag());
		// 196 = 4 × 49.
		assertEquals("￥196", text(diy, R.id.textView5));
		tap(tiles.get(4));
		// A fifth tick is refused with a toast while four are chosen.
		assertEquals("亲，最多只能选择4个!", ShadowToast.getTextOfLatestToast());
		// untick one, tick the fifth: a new picture for the new four
		tap(tiles.get(2));
		// Unticking one flavour hides the picture until a new set of four is complete.
		assertEquals(View.GONE, picture.getVisibility());
		tap(tiles.get(4));
		await(() -> picture.getTag().toString().endsWith("group_101_102_104_106_2.png"));
		// The total moves from 196 to 198 as the new set of four quarter prices is summed.
		assertEquals("￥198", text(diy, R.id.textView5));
		diy.findViewById(R.id.rlt_img1).performClick(); // the "生日快乐" plaque

		diy.findViewById(R.id.tv_title).performClick();
		final Freespell5Activity confirm = start(Freespell5Activity.class, shadowOf(diy).getNextStartedActivity());
		final LinearLayout accessories = confirm.findViewById(R.id.lin_order_accessories);
		// The price and the three accessory rows come in separate replies, so both are waited on.
		await(() -> "198".equals(text(confirm, R.id.tv_goods_price)) && accessories.getChildCount() == 3);
		assertEquals("2磅1/4,方形", text(confirm, R.id.tv_goods_weight));
		assertEquals("彩色蜡烛", ((TextView) accessories.getChildAt(0).findViewById(R.id.cbox_accessories_name)).getText().toString());

		final Freespell6Activity order = submit(confirm);
		// The stored row carries the DIY fields. The image name has no URL prefix, and the spec is
		// separated by commas, unlike the screen's label. The address is split into province, city
		// and area, and the price is a decimal string.
		Map<String, Object> stored = server.table("orders").get(0);
		assertEquals(1, stored.get("IsGroup"));
		assertEquals("group_101_102_104_106_2.png", stored.get("GroupImg"));
		assertEquals("2磅,1/4,方形", stored.get("GroupSpec"));
		assertEquals("草莓奶油蛋糕,巧克力慕斯,提拉米苏,黑森林", stored.get("GroupName"));
		assertEquals("广东/深圳市/罗湖区", stored.get("Province") + "/" + stored.get("City") + "/" + stored.get("Area"));
		assertEquals("自由拼", stored.get("ProductName"));
		assertEquals("生日快乐", stored.get("Benison"));
		assertEquals("198.0", stored.get("PriceActual"));
		// The payment screen opens after the order reply, so the test waits for it to be queued
		// before taking it.
		await(() -> shadowOf(order).peekNextStartedActivity() != null);
		Intent pay = shadowOf(order).getNextStartedActivity();
		assertEquals(OrderWebActivity.class.getName(), pay.getComponent().getClassName());
		// The payment address ends with the order number the back-end assigned to the stored row.
		assertEquals("http://www.shop.example/Pay/" + stored.get("No"), pay.getStringExtra("msg"));
	}

	@Test
	public void diyConfirmUsesTheUsersPointsOrOneVoucher() throws Exception {
		signIn();
		CakeMainActivity home = Robolectric.buildActivity(CakeMainActivity.class).setup().get();
		// Entering from the home screen button tests the intent extras that the home screen passes
		// to the DIY screen.
		home.findViewById(R.id.lin_main_groupbuy).performClick();
		final FreespellNewActivity diy = start(FreespellNewActivity.class, shadowOf(home).getNextStartedActivity());
		List<FreespellnewView> tiles = tiles(diy);
		for (int i = 0; i < 4; i++) {
			tap(tiles.get(i));
		}
		await(() -> diy.findViewById(R.id.imgbg).getTag() != null);
		diy.findViewById(R.id.tv_title).performClick();
		final Freespell5Activity confirm = start(Freespell5Activity.class, shadowOf(diy).getNextStartedActivity());
		final LinearLayout vouchers = confirm.findViewById(R.id.lin_order_daijin);
		// Both vouchers and the price must arrive before any discount box is used.
		await(() -> "196".equals(text(confirm, R.id.tv_goods_price)) && vouchers.getChildCount() == 2);
		assertEquals("500", text(confirm, R.id.tv_user_integral));
		assertEquals("200", text(confirm, R.id.tv_order_integral)); // the product's points cap
		confirm.findViewById(R.id.cbox_order_integral).performClick();
		// 196 − 10 = 186.
		assertEquals("186.0", text(confirm, R.id.tv_order_totalprice)); // 200 points are worth 10
		// Points and a voucher exclude each other, so ticking the voucher box clears the points
		// discount.
		confirm.findViewById(R.id.cbox_order_daijin).performClick(); // takes the points off
		assertEquals("V0001", ((TextView) vouchers.getChildAt(0).findViewById(R.id.cbox_daijinjuan_pwd)).getText().toString());
		vouchers.getChildAt(0).findViewById(R.id.cbox_daijinjuan_pwd).performClick();
		// 196 − 20 = 176, with the points no longer applied.
		assertEquals("176.0", text(confirm, R.id.tv_order_totalprice)); // the voucher's Par is 20

		submit(confirm);
		Map<String, Object> stored = server.table("orders").get(0);
		// DiscountType "1" marks a voucher discount, and the voucher's row is flagged as used.
		assertEquals("1", stored.get("DiscountType"));
		assertEquals("V0001", stored.get("DiscountCode"));
		assertEquals(1, server.find("vouchers", "No", "V0001").get("IsUse"));
	}

	@Test
	public void diyPictureOfASwappedFlavourIsNotCarriedOverWhenTheNewOneFails() throws Exception {
		signIn();
		final FreespellNewActivity diy = Robolectric.buildActivity(FreespellNewActivity.class,
				new Intent().putExtra("type", 4)).setup().get();
		List<FreespellnewView> tiles = tiles(diy);
		for (int i = 0; i < 4; i++) {
			tap(tiles.get(i));
		}
		await(() -> diy.findViewById(R.id.imgbg).getTag() != null);
		tap(tiles.get(2));
		// Renaming this flavour on the back-end makes the picture lookup for the new four come
		// back empty.
		server.find("flavours", "Id", 106).put("ProductName", "已下架"); // the back-end has no picture for the new four
		tap(tiles.get(4));
		await(() -> "暂无图片!".equals(ShadowToast.getTextOfLatestToast()));

		diy.findViewById(R.id.tv_title).performClick();
		Intent next = shadowOf(diy).getNextStartedActivity();
		assertNull(next.getStringExtra("msg")); // was the picture of the old four, or a crash with no picture at all
		// With no picture, the confirm screen gets an empty image path and no message extra.
		assertEquals("", next.getStringExtra("imgpath"));
	}

	@Test
	public void diyConfirmForgetsAnEarlierDiscountWhenOrderedAgain() throws Exception {
		signIn();
		// baseid 11530 is the product row the other tests also read from the back-end, with
		// quantity 1.
		final Freespell5Activity confirm = confirm("11530", 1);
		final LinearLayout vouchers = confirm.findViewById(R.id.lin_order_daijin);
		await(() -> "196".equals(text(confirm, R.id.tv_goods_price)) && vouchers.getChildCount() == 2);
		confirm.findViewById(R.id.cbox_order_integral).performClick();
		confirm.findViewById(R.id.btn_go).performClick();
		// 9 is only the default for a missing extra, so a missing DiscountType fails here instead
		// of passing as 0.
		assertEquals(0, shadowOf(confirm).getNextStartedActivityForResult().intent.getIntExtra("DiscountType", 9));
		// back from the next step, the points are taken off and the order is placed again
		confirm.findViewById(R.id.cbox_order_integral).performClick();
		// After the points are unticked, the second submit must send the no-discount values and
		// not repeat the first submit's values.
		confirm.findViewById(R.id.btn_go).performClick();
		Intent again = shadowOf(confirm).getNextStartedActivityForResult().intent;
		assertEquals(-1, again.getIntExtra("DiscountType", 9)); // was 0, with the points as DiscountCode
		assertEquals("", again.getStringExtra("DiscountCode"));
	}

	@Test
	public void diyConfirmShowsTheQuantityItWasGivenAndWaitsForTheProduct() throws Exception {
		signIn();
		final Freespell5Activity two = confirm("11530", 2);
		// 392 = 2 × 196.
		await(() -> "392".equals(text(two, R.id.tv_goods_price))
				&& ((LinearLayout) two.findViewById(R.id.lin_order_accessories)).getChildCount() == 3);
		assertEquals("2", text(two, R.id.tv_num)); // was 1 beside the price of two

		// baseid "0" names no product, so the product request fails and shows the network toast.
		final Freespell5Activity missing = confirm("0", 1);
		final LinearLayout accessories = missing.findViewById(R.id.lin_order_accessories);
		// the accessories come too, so no reply is left to reach the next test
		await(() -> "网络连接失败,请检查网络!".equals(ShadowToast.getTextOfLatestToast()) && accessories.getChildCount() == 3);
		missing.findViewById(R.id.btn_go).performClick();
		// With no product loaded, go must not start the order screen.
		assertNull(shadowOf(missing).getNextStartedActivityForResult()); // was an order at price 0
	}

	@Test
	public void diyEarliestDatesKeepALeadTimeOfMoreThanADay() throws Exception {
		signIn();
		server.find("products", "Id", 11530).put("Hour", 26);
		final Freespell6Activity order = Robolectric.buildActivity(Freespell6Activity.class,
				new Intent().putExtra("baseid", "11530")).setup().get();
		// The activity's calendar field is its idea of now; setting its hour to 9 through
		// reflection makes the earliest date the same whenever the test runs.
		java.lang.reflect.Field now = Freespell6Activity.class.getDeclaredField("calendar");
		now.setAccessible(true);
		((Calendar) now.get(order)).set(Calendar.HOUR_OF_DAY, 9); // 09:00 + 26 h: tomorrow from 11:00
		await(() -> "张三".equals(text(order, R.id.tv_order_username)));
		assertTrue(pickTomorrow(order, R.id.tv_order_userdate)); // was never before the day after
		order.findViewById(R.id.lin_order_businessaddress).performClick();
		// Stands in for the store picker's reply on request code 1, giving the pick-up area id and
		// phone.
		shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivityForResult().intent, 1,
				new Intent().putExtra("AreaId", "2142").putExtra("phone", "0755-1000001"));
		// The pick-up date field gets the same tomorrow check as the delivery date.
		assertTrue(pickTomorrow(order, R.id.tv_order_date));
		order.findViewById(R.id.tv_order_time).performClick();
		// Only slots starting after the 11:00 earliest time may be offered, so two remain.
		assertEquals("[14:00~16:00, 18:00~20:00]", java.util.Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
	}

	@Test
	public void shapeCakeTakesAsManyFlavoursAsTheShapeHolds() throws Exception {
		signIn();
		Freespell1Activity shapes = Robolectric.buildActivity(Freespell1Activity.class,
				new Intent().putExtra("type", 4)).setup().get();
		shapes.findViewById(R.id.freespell_img1).performClick();
		Freespell2Activity sizes = start(Freespell2Activity.class, shadowOf(shapes).getNextStartedActivity());
		((RadioButton) sizes.findViewById(R.id.radio1)).setChecked(true);
		sizes.findViewById(R.id.spell_but5).performClick();
		final Freespell3Activity cards = start(Freespell3Activity.class, shadowOf(sizes).getNextStartedActivity());
		final LinearLayout list = cards.findViewById(R.id.freespell_llt);
		await(() -> list.getChildCount() == 5);
		// 98.0 per portion is the 2 lb price of 196 cut in half for the chosen shape.
		assertEquals("￥98.0元/1份", ((TextView) list.getChildAt(0).findViewById(R.id.free_spell3_tv2)).getText().toString());

		((CheckBox) list.getChildAt(0).findViewById(R.id.free_spell3_cb)).setChecked(true);
		((CheckBox) list.getChildAt(1).findViewById(R.id.free_spell3_cb)).setChecked(true);
		// Idling runs the check listeners for the first two boxes before the third is ticked.
		shadowOf(Looper.getMainLooper()).idle();
		CheckBox third = list.getChildAt(2).findViewById(R.id.free_spell3_cb);
		third.setChecked(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("亲,你选择的形状只能添加2种蛋糕,若要继续添加请取消已经选择的!", ShadowToast.getTextOfLatestToast());
		// The third tick is undone after the toast, because the chosen shape holds only two
		// flavours.
		assertFalse(third.isChecked());

		list.getChildAt(0).findViewById(R.id.free_spell4_img).performClick();
		Intent detail = shadowOf(cards).getNextStartedActivity();
		assertEquals(Freespell3ViewActivity.class.getName(), detail.getComponent().getClassName());
		// Tapping a tile's image opens the detail screen with that flavour's id.
		assertEquals("101", detail.getStringExtra("baseid"));

		cards.findViewById(R.id.tv_title).performClick();
		final Freespell5Activity confirm = start(Freespell5Activity.class, shadowOf(cards).getNextStartedActivity());
		// halves of the two 2 lb prices: 196 / 2 + 208 / 2
		await(() -> "202".equals(text(confirm, R.id.tv_goods_price)));
		assertEquals("2磅1/2,方形", text(confirm, R.id.tv_goods_weight));
	}

	@Test
	public void diyCakeDetailListsCommentsWithAndWithoutAReply() throws Exception {
		// Two comments are stored for flavour 101, one with reply text and one with an empty
		// reply; both must be listed.
		for (String reply : new String[] {"谢谢惠顾", ""}) {
			Map<String, Object> c = new HashMap<String, Object>();
			c.put("MId", 101);
			c.put("UserName", "test");
			c.put("InputTime", "2026-05-01");
			c.put("Mark", 5);
			c.put("MarkContent", "好吃");
			c.put("Reply", reply);
			server.table("comments").add(c);
		}
		final Freespell3ViewActivity detail = Robolectric.buildActivity(Freespell3ViewActivity.class,
				new Intent().putExtra("type", 1).putExtra("baseid", "101")).setup().get();
		await(() -> "草莓奶油蛋糕".equals(text(detail, R.id.tv_goods_name)));
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.lin_goods_comment)).getChildCount()); // was 1
	}

	@Test
	public void shareMakesTheCakeFolderItsPictureGoesTo() throws Exception {
		Activity[] screens = {
				Robolectric.buildActivity(Freespell1Activity.class, new Intent().putExtra("type", 4)).setup().get(),
				Robolectric.buildActivity(Freespell3ViewActivity.class, new Intent().putExtra("type", 1).putExtra("baseid", "0")).setup().get(),
				Robolectric.buildActivity(FreespellNewActivity.class, new Intent()).setup().get()};
		for (Activity screen : screens) {
			// The Cake folder is deleted before each click, so every screen must create it itself
			// before writing the share picture.
			Files.deleteDir(new File(Environment.getExternalStorageDirectory(), "Cake"));
			screen.findViewById(screen instanceof Freespell3ViewActivity ? R.id.img_share : R.id.img_fen).performClick();
			assertTrue(new File(OnekeyShare.lastShown().getImagePath()).length() > 0); // was no file, or a crash
		}
	}

	@Test
	public void shareButtonsShareTheDiyCake() throws Exception {
		new File(Environment.getExternalStorageDirectory(), "Cake").mkdirs(); // the splash's picture cache makes it
		FreespellNewActivity diy = Robolectric.buildActivity(FreespellNewActivity.class, new Intent()).setup().get();
		diy.findViewById(R.id.img_fen).performClick();
		OnekeyShare share = OnekeyShare.lastShown();
		// The share text and link are checked word for word, and the picture file must not be
		// empty.
		assertEquals("甜心烘焙网上自由拼，详情请见www.shop.example/index/download", share.getText());
		assertEquals("http://www.brand.example", share.getUrl());
		assertTrue(new File(share.getImagePath()).length() > 0);
	}
}
