/*
 * Walks the order flow with Robolectric: the goods detail's buy button, the confirm screen with
 * its accessories, points and vouchers, the store and delivery-address pickers, and the order
 * screen that either books the order or opens a payment page. Every test starts signed in through
 * the preferences written before it. Screens are chained by building the next activity from the
 * intent the previous one started, or by handing a picker's result back with receiveResult.
 * Outcomes are checked on views, toasts, the extras of started intents and the rows the server
 * fixture stores. The helpers at the end are static, and layout, pick, rows, pullToRefresh and
 * text are package-private.
 */
package com.brileno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brileno.good.GoodsDetailActivity;
import com.brileno.order.OrderActivity;
import com.brileno.order.OrderAddAddressActivity;
import com.brileno.order.OrderConfirmBusinessAddressActivity;
import com.brileno.order.OrderDeliveryAddressActivity;
import com.brileno.order.OrderSubmitActivity;
import com.brileno.order.OrderWebActivity;
import com.brileno.util.Common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: buy now, confirm the order, pick a store or an address, submit. */
public class OrderSubmitTest extends ShopTestCase {
	@Before
	public void signIn() {
		// User id 1 with a token and a name is written before each test; commit writes at once, so
		// the first screen built already sees a signed-in user.
		Common.getSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("_USER_ID", "1").putString("_USER_TOKEN", "t").putString("_USER_NAME", "test").commit();
	}

	@Test
	public void confirmShowsGoodsAccessoriesPlaqueCheckAndOneDiscount() throws Exception {
		OrderSubmitActivity submit = confirm();
		assertEquals("草莓奶油蛋糕", text(submit, R.id.tv_order_name));
		assertEquals("1磅", text(submit, R.id.tv_goods_weight));
		assertEquals("168.00", text(submit, R.id.tv_goods_price));
		assertEquals("500", text(submit, R.id.tv_user_integral));
		assertEquals("200", text(submit, R.id.tv_order_integral));
		LinearLayout accessories = submit.findViewById(R.id.lin_order_accessories);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < accessories.getChildCount(); i++) {
			names.add(text(accessories.getChildAt(i), R.id.cbox_accessories_name));
		}
		assertEquals("[彩色蜡烛, 数字生日牌, 餐具套装]", names.toString()); // 贺卡 has no spec

		View plaque = accessories.getChildAt(1);
		// Ticking the plaque row opens its input area, and adding it while the number is empty is
		// refused with a toast.
		plaque.findViewById(R.id.cbox_accessories_name).performClick();
		assertEquals(View.VISIBLE, plaque.findViewById(R.id.lin_accessroies).getVisibility());
		plaque.findViewById(R.id.btn_acccessories_add).performClick();
		assertEquals("请输入生日牌对应的数字!", ShadowToast.getTextOfLatestToast());
		((EditText) plaque.findViewById(R.id.edit_accessroies_content)).setText("18");
		// The quantity reads 2 here; below, lowering it to 1 makes two digits and one plaque
		// mismatch, and raising it back lets the add go through.
		assertEquals("2", text(plaque, R.id.tv_num));
		plaque.findViewById(R.id.btn_sub).performClick();
		plaque.findViewById(R.id.btn_acccessories_add).performClick();
		assertEquals("所选数字长度与数量不相符!", ShadowToast.getTextOfLatestToast());
		plaque.findViewById(R.id.btn_add).performClick();
		plaque.findViewById(R.id.btn_acccessories_add).performClick();
		assertEquals("2", text(plaque, R.id.tv_accessories_num));
		// The total is 174.00: 168 plus two plaques at 3 each, matching PriceUnit 3 and Amount 2
		// in the order JSON.
		assertEquals("174.00", text(submit, R.id.tv_order_totalprice));

		// Using points takes 10.0 off, so the total becomes 174 - 10 = 164.0.
		submit.findViewById(R.id.cbox_order_integral).performClick();
		assertEquals("10.0", text(submit, R.id.tv_order_integral_price));
		assertEquals("164.0", text(submit, R.id.tv_order_totalprice));
		// a voucher takes the points off, and only one voucher counts
		submit.findViewById(R.id.cbox_order_daijin).performClick();
		assertFalse(((CheckBox) submit.findViewById(R.id.cbox_order_integral)).isChecked());
		LinearLayout vouchers = submit.findViewById(R.id.lin_order_daijin);
		vouchers.getChildAt(0).findViewById(R.id.cbox_daijinjuan_pwd).performClick();
		// Ticking the second voucher unticks the first, so only one voucher's 50.0 applies: 174 -
		// 50 = 124.0.
		vouchers.getChildAt(1).findViewById(R.id.cbox_daijinjuan_pwd).performClick();
		assertFalse(((CheckBox) vouchers.getChildAt(0).findViewById(R.id.cbox_daijinjuan_pwd)).isChecked());
		assertEquals("50.0", text(submit, R.id.tv_daijinjuan_num));
		assertEquals("124.0", text(submit, R.id.tv_order_totalprice));

		submit.findViewById(R.id.btn_go).performClick();
		Bundle order = shadowOf(submit).getNextStartedActivity().getExtras();
		// DiscountType 1 with code V0002 records the voucher used; the accessory JSON carries the
		// plaque's two units and the number 18 as BenisonCard.
		assertEquals(1, order.getInt("DiscountType"));
		assertEquals("V0002", order.getString("DiscountCode"));
		assertEquals(124.0, order.getDouble("PriceActual"), 0.001);
		assertTrue(order.getString("OrderPeiList"), order.getString("OrderPeiList").contains("\"PId\":\"103851\",\"MId\":\"10385\",\"PriceUnit\":\"3\",\"PriceCost\":\"1\",\"Amount\":\"2\",\"BenisonCard\":\"18\""));
	}

	@Test
	public void pointsAtZeroAreRefused() throws Exception {
		// User 1 is given zero points, so ticking the points box bounces back unchecked with a
		// toast, and the deduction stays at 0.0.
		server.find("users", "Id", 1).put("Integral", 0);
		OrderSubmitActivity submit = confirm();
		submit.findViewById(R.id.cbox_order_integral).performClick();
		assertEquals("您的积分不足!", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) submit.findViewById(R.id.cbox_order_integral)).isChecked());
		assertEquals("0.0", text(submit, R.id.tv_order_integral_price));
	}

	@Test
	public void chosenAccessorySpecAndDroppedPointsReachTheOrder() throws Exception {
		OrderSubmitActivity submit = confirm();
		// Child 2 is the cutlery row; choosing its 10套 spec sets the price to 18.0, and the JSON
		// then carries PriceUnit 18 with PriceCost 11.
		View cutlery = ((LinearLayout) submit.findViewById(R.id.lin_order_accessories)).getChildAt(2);
		cutlery.findViewById(R.id.cbox_accessories_name).performClick();
		button(cutlery, "10套").performClick();
		cutlery.findViewById(R.id.btn_acccessories_add).performClick();
		assertEquals("18.0", text(cutlery, R.id.tv_accessories_price));
		// With points ticked, the order carries DiscountType 0.
		submit.findViewById(R.id.cbox_order_integral).performClick();
		submit.findViewById(R.id.btn_go).performClick();
		Bundle order = shadowOf(submit).getNextStartedActivity().getExtras();
		assertEquals(0, order.getInt("DiscountType"));
		assertTrue(order.getString("OrderPeiList"), order.getString("OrderPeiList").contains("\"PId\":\"11602\",\"MId\":\"1160\",\"PriceUnit\":\"18\",\"PriceCost\":\"11\""));

		// back from the order screen, points unchecked: no discount is claimed
		submit.findViewById(R.id.cbox_order_integral).performClick();
		submit.findViewById(R.id.btn_go).performClick();
		order = shadowOf(submit).getNextStartedActivity().getExtras();
		// Per the comment above, -1 with an empty code is the no-discount case.
		assertEquals(-1, order.getInt("DiscountType"));
		assertEquals("", order.getString("DiscountCode"));
	}

	@Test
	public void productWithoutDiscountEntryIsPricedWithNoPoints() throws Exception {
		// An empty Discount2 list on goods 101 leaves the usable points at 0 and the total at the
		// plain 168.00.
		server.find("products", "Id", 101).put("Discount2", new ArrayList<Object>());
		OrderSubmitActivity submit = confirm();
		await(() -> "168.00".equals(text(submit, R.id.tv_order_totalprice)));
		assertEquals("0", text(submit, R.id.tv_order_integral));
	}

	@Test
	public void failedProductDetailIsShownAndClosesTheScreen() throws Exception {
		// No goods have Id 999, so the detail load fails; the test waits for the toast before it
		// checks that the screen is finishing.
		OrderSubmitActivity submit = Robolectric.buildActivity(OrderSubmitActivity.class,
				new Intent().putExtra("baseid", "999").putExtra("num", 1)).setup().get();
		await(() -> "商品不存在!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(submit.isFinishing());
	}

	@Test
	public void storePickerListsTheDistrictsStoresAndReturnsTheChosenOne() throws Exception {
		OrderConfirmBusinessAddressActivity stores = Robolectric.buildActivity(OrderConfirmBusinessAddressActivity.class,
				new Intent().putExtra("name", "name")).setup().get();
		ListView list = stores.findViewById(R.id.lv_business);
		// Two stores are listed for the starting district.
		await(() -> rows(list, R.id.tv_business_name).size() == 2);
		assertEquals("[罗湖店, 东门店]", rows(list, R.id.tv_business_name).toString());
		// rlin_goods_top_3 opens the district popup that pick taps.
		stores.findViewById(R.id.rlin_goods_top_3).performClick();
		pick(1); // 福田区
		layout(list); // before the reply arrives
		await(() -> rows(list, R.id.tv_business_name).size() == 1);
		assertEquals("福田店", rows(list, R.id.tv_business_name).get(0));
		// Position 1 is the first store under the header; choosing it sets result code 1 with the
		// name, id, AreaId and CityName extras.
		list.performItemClick(null, 1, 0);
		assertEquals(1, shadowOf(stores).getResultCode());
		Bundle chosen = shadowOf(stores).getResultIntent().getExtras();
		assertEquals("福田店|3|2143|深圳市", chosen.getString("name") + "|" + chosen.getString("id") + "|"
				+ chosen.getString("AreaId") + "|" + chosen.getString("CityName"));

		// choosing a province clears the district: a refresh then asks for it
		OrderConfirmBusinessAddressActivity again = Robolectric.buildActivity(OrderConfirmBusinessAddressActivity.class,
				new Intent().putExtra("name", "name")).setup().get();
		// Picking a province resets the city and district labels to their placeholders 市 and 区.
		again.findViewById(R.id.rlin_goods_top_1).performClick();
		pick(0);
		assertEquals("广东/市/区", text(again, R.id.tv_goods_top_1) + "/" + text(again, R.id.tv_goods_top_2) + "/" + text(again, R.id.tv_goods_top_3));
		// With no district chosen, a pull-down does not load and asks for the region with a toast
		// instead.
		pullToRefresh(again.findViewById(R.id.lv_business));
		assertEquals("请先选择省市区！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deliveryAddressesListDeleteAddAndReturnTheChosenOne() throws Exception {
		OrderDeliveryAddressActivity addresses = Robolectric.buildActivity(OrderDeliveryAddressActivity.class,
				new Intent().putExtra("name", "name")).setup().get();
		ListView list = addresses.findViewById(R.id.lv_addr);
		await(() -> rows(list, R.id.tv_username).size() == 2);
		assertEquals("[张三, 李四]", rows(list, R.id.tv_username).toString());
		// Position 2 is the second address, 李四, because row 0 is the header; a long press asks
		// about deleting it in a dialog.
		longPress(list, 2);
		assertFalse(addresses.isFinishing()); // releasing the finger picks nothing
		// Confirming removes the row from the list and from the server's addresses table.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		await(() -> "删除地址成功!".equals(ShadowToast.getTextOfLatestToast()) && rows(list, R.id.tv_username).size() == 1);
		assertEquals(1, server.table("addresses").size());

		// The add-address intent is kept so that its result can be replayed into the list
		// afterwards.
		addresses.findViewById(R.id.lin_order_addaddress).performClick();
		Intent addIntent = shadowOf(addresses).getNextStartedActivity();
		OrderAddAddressActivity add = Robolectric.buildActivity(OrderAddAddressActivity.class, addIntent).setup().get();
		add.findViewById(R.id.tv_user_city).performClick();
		pick(2); // 广州市
		assertEquals("目前只支持深圳市和惠州市！", ShadowToast.getTextOfLatestToast());
		pick(1); // 惠州市
		add.findViewById(R.id.tv_user_area).performClick();
		pick(0); // 惠城区
		((EditText) add.findViewById(R.id.edit_user_name)).setText("王五");
		((EditText) add.findViewById(R.id.edit_user_phone)).setText("13700137000");
		((EditText) add.findViewById(R.id.edit_user_address)).setText("麦地路1号");
		((EditText) add.findViewById(R.id.edit_user_building)).setText("新天地");
		// Ticking default makes the new address the default one and clears the flag on 张三's, as
		// the stored rows show below.
		add.findViewById(R.id.cbox_order_default).performClick();
		add.findViewById(R.id.btn_go).performClick();
		await(add::isFinishing);
		assertEquals("添加地址成功!", ShadowToast.getTextOfLatestToast());
		Map<String, Object> added = server.find("addresses", "Consignee", "王五");
		// 241 and 2300 are the city and district ids that the pickers gave for 惠州市 and 惠城区.
		assertEquals("1|241|2300|1", added.get("UId") + "|" + added.get("CityId") + "|" + added.get("AreaId") + "|" + added.get("IsDefault"));
		assertEquals(0, server.find("addresses", "Consignee", "张三").get("IsDefault"));

		// Replaying the add screen's result code makes the list reload, so it shows two rows
		// again.
		shadowOf(addresses).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
		await(() -> rows(list, R.id.tv_username).size() == 2);
		// Position 2 is now 王五; result code 2 carries that address's ids and names back.
		list.performItemClick(null, 2, 0);
		assertEquals(2, shadowOf(addresses).getResultCode());
		Bundle chosen = shadowOf(addresses).getResultIntent().getExtras();
		assertEquals("王五|241|惠州市|2300|惠城区", chosen.getString("username") + "|" + chosen.getString("CityId") + "|"
				+ chosen.getString("CityName") + "|" + chosen.getString("UserAreaId") + "|" + chosen.getString("AreaName"));
	}

	@Test
	public void pickupChecksStoreAndPhoneThenCashOnDeliveryIsBooked() throws Exception {
		Intent goIntent = orderIntent();
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class, goIntent).setup().get();
		await(() -> "张三".equals(text(order, R.id.tv_order_username))); // the default address
		// Pickup is the starting delivery type, and submitting before a store is chosen is
		// refused.
		order.findViewById(R.id.btn_go).performClick();
		assertEquals("请选择提货店铺!", ShadowToast.getTextOfLatestToast());

		order.findViewById(R.id.lin_order_businessaddress).performClick();
		Intent storeIntent = shadowOf(order).getNextStartedActivity();
		OrderConfirmBusinessAddressActivity stores = Robolectric.buildActivity(OrderConfirmBusinessAddressActivity.class, storeIntent).setup().get();
		ListView list = stores.findViewById(R.id.lv_business);
		await(() -> rows(list, R.id.tv_business_name).size() == 2);
		list.performItemClick(null, 1, 0);
		// The picker's result code and intent are handed back by hand, as the real return from the
		// picker would do.
		shadowOf(order).receiveResult(storeIntent, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
		assertEquals("罗湖店", text(order, R.id.tv_order_addressname));
		String date = chooseDateAndTime(order, R.id.tv_order_date, R.id.tv_order_time);
		((EditText) order.findViewById(R.id.edit_take_name)).setText("王小姐");
		((EditText) order.findViewById(R.id.edit_take_phone)).setText("1380013800");
		order.findViewById(R.id.btn_go).performClick();
		// A ten-digit phone is refused, because the pickup phone must have 11 digits.
		assertEquals("请填写正确的11位提货人电话!", ShadowToast.getTextOfLatestToast());

		((EditText) order.findViewById(R.id.edit_take_phone)).setText("13800138001");
		order.findViewById(R.id.cbox_pay_02).performClick(); // cash on delivery
		order.findViewById(R.id.btn_go).performClick();
		// Booking finishes the screen with result code 1 once the order is stored.
		await(order::isFinishing);
		assertEquals("预订成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(order).getResultCode());
		Map<String, Object> stored = server.table("orders").get(0);
		// The stored fields, in order: user 1, delivery type 0, store 1, pay way 0, StatePay 1,
		// the phone, the date with the first slot, PId 1011 and the 168.0 price.
		assertEquals("1|0|1|0|1|13800138001|" + date + " 10:00~12:00|1011|168.0", stored.get("UId") + "|" + stored.get("DeliveryType") + "|"
				+ stored.get("SId") + "|" + stored.get("PayWay") + "|" + stored.get("StatePay") + "|" + stored.get("TakePhone") + "|"
				+ stored.get("DeliveryTime") + "|" + stored.get("PId") + "|" + stored.get("PriceActual"));
	}

	@Test
	public void earliestPickupKeepsALeadTimeOfMoreThanADay() throws Exception {
		// Hour 26 on goods 101 sets a lead time of 26 hours.
		server.find("products", "Id", 101).put("Hour", 26);
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class, orderIntent()).setup().get();
		await(() -> "张三".equals(text(order, R.id.tv_order_username)));
		// Reflection reaches the screen's private calendar and moves its hour in place, so the
		// slot rules count from 09:00 today.
		java.lang.reflect.Field now = OrderActivity.class.getDeclaredField("calendar");
		now.setAccessible(true);
		Calendar clock = (Calendar) now.get(order);
		clock.set(Calendar.HOUR_OF_DAY, 9); // 09:00 + 26 h: tomorrow from 11:00, so the 14:00 slot
		pickStore(order);
		order.findViewById(R.id.tv_order_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		Calendar day = (Calendar) clock.clone();
		day.add(Calendar.DAY_OF_MONTH, 1);
		// The picker opens on tomorrow, the first day that the lead time allows.
		assertEquals(day.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
		shadowOf(picker).getOnDateSetListenerCallback().onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		order.findViewById(R.id.tv_order_time).performClick();
		// Only the 14:00 and 18:00 slots are offered, since 10:00~12:00 starts before the 11:00
		// earliest time.
		assertEquals("[14:00~16:00, 18:00~20:00]", java.util.Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
	}

	@Test
	public void storePickedWhenTheProductFailedToLoadDoesNotCrash() throws Exception {
		Intent goIntent = orderIntent().putExtra("baseid", "999");
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class, goIntent).setup().get();
		await(() -> "商品不存在!".equals(ShadowToast.getTextOfLatestToast()));
		// The goods failed to load, yet picking a store still fills in the store name.
		pickStore(order);
		assertEquals("罗湖店", text(order, R.id.tv_order_addressname));
	}

	@Test
	public void deliveryOrderPaidOnlineOpensThePaymentPageAndStaysUnpaid() throws Exception {
		Intent goIntent = orderIntent();
		OrderActivity order = Robolectric.buildActivity(OrderActivity.class, goIntent).setup().get();
		await(() -> "张三".equals(text(order, R.id.tv_order_username)));
		// tv_order_type_2 switches to home delivery and shows its form.
		order.findViewById(R.id.tv_order_type_2).performClick();
		assertEquals(View.VISIBLE, order.findViewById(R.id.lin_type_2).getVisibility());
		order.findViewById(R.id.lin_delivery_addr).performClick();
		Intent addrIntent = shadowOf(order).getNextStartedActivity();
		OrderDeliveryAddressActivity addresses = Robolectric.buildActivity(OrderDeliveryAddressActivity.class, addrIntent).setup().get();
		ListView list = addresses.findViewById(R.id.lv_addr);
		await(() -> rows(list, R.id.tv_username).size() == 2);
		list.performItemClick(null, 2, 0);
		shadowOf(order).receiveResult(addrIntent, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("李四", text(order, R.id.tv_order_username));
		chooseDateAndTime(order, R.id.tv_order_userdate, R.id.tv_order_usertime);
		order.findViewById(R.id.btn_go).performClick();
		// The order row is stored first and the payment screen starts after that, so each step is
		// awaited on its own.
		await(() -> server.table("orders").size() == 1);
		await(() -> shadowOf(order).peekNextStartedActivity() != null);
		Intent pay = shadowOf(order).getNextStartedActivity();
		Map<String, Object> stored = server.table("orders").get(0);
		// The payment address ends with the stored order's No.
		assertEquals("http://www.shop.example/Pay/" + stored.get("No"), pay.getStringExtra("msg"));
		OrderWebActivity web = Robolectric.buildActivity(OrderWebActivity.class, pay).setup().get();
		assertEquals(pay.getStringExtra("msg"), shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		// The stored row has delivery type 1, pay way 3 and StatePay 0, and Addr joins the name,
		// phone, street and building with slashes.
		assertEquals("1|3|0|李四/13900139000/江北三路6号/华贸中心", stored.get("DeliveryType") + "|" + stored.get("PayWay") + "|"
				+ stored.get("StatePay") + "|" + stored.get("Addr"));
		// The order screen stays open while the payment is still pending.
		assertFalse(order.isFinishing());
	}

	// ---- helpers ----

	/** GoodsDetail's buy now, then OrderSubmit with the extras it sends, once goods, accessories and vouchers are in. */
	private static OrderSubmitActivity confirm() throws Exception {
		// type 1 with baseid 101 opens the goods whose buy button leads to the confirm screen.
		GoodsDetailActivity detail = Robolectric.buildActivity(GoodsDetailActivity.class,
				new Intent().putExtra("type", 1).putExtra("baseid", "101")).setup().get();
		// The test waits for the goods name before tapping buy.
		await(() -> !text(detail, R.id.tv_goods_name).isEmpty());
		detail.findViewById(R.id.btn_buy).performClick();
		Intent buy = shadowOf(detail).getNextStartedActivity();
		assertEquals(OrderSubmitActivity.class.getName(), buy.getComponent().getClassName());
		OrderSubmitActivity submit = Robolectric.buildActivity(OrderSubmitActivity.class, buy).setup().get();
		LinearLayout accessories = submit.findViewById(R.id.lin_order_accessories);
		// Both conditions must hold, so the helper returns only once three accessory rows and the
		// goods name are both shown.
		await(() -> accessories.getChildCount() == 3 && !text(submit, R.id.tv_order_name).isEmpty());
		return submit;
	}

	/** The extras OrderSubmit's btn_go sends to OrderActivity. */
	private static Intent orderIntent() throws Exception {
		// The confirm screen is submitted unchanged, so the intent carries its default choices.
		OrderSubmitActivity submit = confirm();
		submit.findViewById(R.id.btn_go).performClick();
		return shadowOf(submit).getNextStartedActivity();
	}

	/** Picks a date three days on and the first time slot; answers the date as shown. */
	private static String chooseDateAndTime(Activity order, int dateView, int timeView) {
		order.findViewById(dateView).performClick();
		// The date is three days on by the real clock, and it is set by calling the dialog's
		// listener directly instead of scrolling the picker.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 3);
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(picker).getOnDateSetListenerCallback().onDateSet(null, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		order.findViewById(timeView).performClick();
		// Item 0 is the first slot, 10:00~12:00.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("10:00~12:00", text(order, timeView));
		// The date is returned as the screen formats it, so a caller can rebuild DeliveryTime from
		// it.
		return text(order, dateView);
	}

	/** Returns store 罗湖店 (district 2142) to the order screen, as the store picker does. */
	private static void pickStore(OrderActivity order) {
		order.findViewById(R.id.lin_order_businessaddress).performClick();
		Intent storeIntent = shadowOf(order).getNextStartedActivity();
		// Result code 1 is the code the store picker sets when a store is chosen.
		shadowOf(order).receiveResult(storeIntent, 1, new Intent().putExtra("name", "罗湖店").putExtra("id", "1")
				.putExtra("address", "罗湖区人民南路1号").putExtra("phone", "0755-1000001").putExtra("AreaId", "2142"));
	}

	/** The spec button of an accessory row that shows this text. */
	private static View button(View row, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches case-insensitively and by substring; the first match is
		// taken, and found.get(0) throws if nothing matches.
		row.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** Holds a finger on a row past the long-press time, then lifts it. */
	private static void longPress(ListView list, int position) {
		// A ListView keeps only visible rows as children, so the child index is the position minus
		// the first visible position, and the row must be on screen.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Advancing the main looper past the long-press timeout fires the pending long press
		// before the finger lifts.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + 200));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
		// This runs whatever lifting the finger posted to the main looper.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Lays the list out again in a frame one pixel larger, as when its window changes size. */
	static void layout(ListView list) {
		list.layout(0, 0, list.getWidth() + 1, list.getHeight() + 1);
	}

	/** Taps a row of the region popup once its list has arrived. */
	static void pick(int position) throws Exception {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		await(() -> app.getLatestPopupWindow() != null && app.getLatestPopupWindow().isShowing());
		((ListView) app.getLatestPopupWindow().getContentView().findViewById(R.id.lv_address)).performItemClick(null, position, 0);
	}

	/** The text of one view of each row a list shows (header and footer left out). */
	static List<String> rows(ListView list, int id) {
		// The cast relies on the header and footer wrapper that the refresh list adds.
		android.widget.ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is inflated anew, since getView is given no recycled view.
			texts.add(text(adapter.getView(i, null, list), id));
		}
		return texts;
	}

	static void pullToRefresh(ListView list) {
		// A down, a 2000-pixel drag and an up are sent straight to onTouchEvent, the path a finger
		// takes when it pulls the list down.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 2000, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 2000, 0));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * This works the same as the activity overload, but searches a row or any other view tree.
	 */
	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
