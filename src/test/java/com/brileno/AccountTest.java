/*
 * Drives the account screens end to end under Robolectric against the test case's server, whose
 * tables the assertions read back. Small helpers type into views, click and await a toast, follow
 * a started intent into the next screen, and fake a signed-in user by writing the same preference
 * keys that registration writes. Each test walks one flow, checking first the toasts for refused
 * input, then the stored rows and preferences after a success.
 */
package com.brileno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brileno.person.PersonActivity;
import com.brileno.user.FindPwdActivity;
import com.brileno.user.FindPwdMessageActivity;
import com.brileno.user.ReviseUserActivity;
import com.brileno.user.UserAddressActivity;
import com.brileno.user.UserEmailActivity;
import com.brileno.user.UserMessageActivity;
import com.brileno.user.UserMessageDetailActivity;
import com.brileno.user.UserPhoneActivity;
import com.brileno.user.UserPwdActivity;
import com.brileno.user.UserUpdateAddressActivity;
import com.brileno.util.Common;
import com.dalnotro.happiness.personal.LoginActivity;
import com.dalnotro.happiness.personal.RegisterActivity;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

/** Account: sign in, register, third-party sign-in, password recovery, profile, addresses, messages. */
public class AccountTest extends ShopTestCase {
	/**
	 * Reads the same preferences the screens use, through Common, so tests see what the app saved.
	 */
	private static SharedPreferences prefs() {
		return Common.getSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * Writes the four keys RegisterActivity saves after sign-up, for user 1 with 123456 hashed by
	 * the same pwdHash call, so screens open as signed in without a request.
	 */
	private static void signIn() {
		prefs().edit().putString("_USER_ID", "1").putString("_USER_TOKEN", "t").putString("_USER_NAME", "test")
				.putString("_USER_PWD_REAL", UserPwdActivity.pwdHash("123456", null)).commit();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Clicks, then awaits until the latest toast has exactly this text; a toast with the same text
	 * left by an earlier click would already satisfy it.
	 */
	private static void clickAndToast(Activity a, int id, String toast) throws Exception {
		a.findViewById(id).performClick();
		await(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Clicks the row, asserts the next started intent targets the expected class, and builds that
	 * screen from the intent so its extras carry over; getNextStartedActivity also removes the
	 * intent, so a later call sees only newer starts.
	 */
	private static <T extends Activity> T open(Activity from, int row, Class<T> screen) {
		from.findViewById(row).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/**
	 * Row of the server's users table with this Id.
	 */
	private static Map<String, Object> user(Object id) {
		return server.find("users", "Id", id);
	}

	/**
	 * Refusals come in the screen's check order: empty name, empty password, then a wrong
	 * password; the seeded user is test with 123456 and Id 1.
	 */
	@Test
	public void signInStoresIdAndTokenAndRefusesEmptyFieldsAndAWrongPassword() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		clickAndToast(login, R.id.btn_logon, "请填写用户名!");
		type(login, R.id.edit_username, "test");
		clickAndToast(login, R.id.btn_logon, "请填写密码!");
		type(login, R.id.edit_password, "654321");
		clickAndToast(login, R.id.btn_logon, "密码错误!");
		type(login, R.id.edit_password, "123456");
		login.findViewById(R.id.btn_logon).performClick();
		await(login::isFinishing);
		// Success stores the user's id and the token from that user's server row.
		assertEquals("1", prefs().getString("_USER_ID", ""));
		assertEquals(user(1).get("Token"), prefs().getString("_USER_TOKEN", ""));
		assertEquals("登录成功!", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getAll().containsValue("123456")); // "remember password" is not checked
	}

	/**
	 * A mismatched confirmation is refused first; the name test already exists and is refused; a
	 * new name then creates the row.
	 */
	@Test
	public void registerCreatesAUserWhoCanThenSignIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RegisterActivity register = open(login, R.id.btn_register, RegisterActivity.class);
		type(register, R.id.edit_username, "test");
		type(register, R.id.edit_pwd, "abc123");
		type(register, R.id.edit_pwd2, "abc124");
		type(register, R.id.edit_phone, "13912345678");
		clickAndToast(register, R.id.btn_register, "两次密码输入不一致!");
		type(register, R.id.edit_pwd2, "abc123");
		clickAndToast(register, R.id.btn_register, "用户名已存在!");
		type(register, R.id.edit_username, "小明");
		register.findViewById(R.id.btn_register).performClick();
		await(register::isFinishing);
		Map<String, Object> created = server.find("users", "Name", "小明");
		assertEquals("13912345678", created.get("Phone"));
		assertEquals(String.valueOf(created.get("Id")), prefs().getString("_USER_ID", ""));
		assertFalse(prefs().getAll().containsValue("abc123"));

		// The login screen is still open under the finished register screen, so the new
		// credentials are typed straight into it.
		type(login, R.id.edit_username, "小明");
		type(login, R.id.edit_password, "abc123");
		login.findViewById(R.id.btn_logon).performClick();
		await(login::isFinishing);
		assertEquals(created.get("Token"), prefs().getString("_USER_TOKEN", ""));
	}

	/**
	 * With no Weibo account stored the button reports an authorisation failure; once the
	 * platform's db holds a user id and name, sign-in creates a user with LoginSign wb42 and
	 * LoginType 2.
	 */
	@Test
	public void weiboSignInIsRefusedWithoutAnAccountAndCreatesTheUserOnceWithOne() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		clickAndToast(login, R.id.btn_sina, "授权失败!");
		PlatformDb account = ShareSDK.getPlatform(SinaWeibo.NAME).getDb();
		account.putUserId("wb42");
		account.putUserName("微博用户");
		try {
			login.findViewById(R.id.btn_sina).performClick();
			await(login::isFinishing);
			Map<String, Object> created = server.find("users", "LoginSign", "wb42");
			assertEquals("微博用户", created.get("Name"));
			assertEquals(2, created.get("LoginType"));
			assertNotEquals("123456", created.get("Password"));
			assertEquals(String.valueOf(created.get("Id")), prefs().getString("_USER_ID", ""));
			assertEquals("微博用户", prefs().getString("_USER_NAME", ""));

			// A second sign-in with the same account reuses the row: the table keeps 2 users, the
			// seeded one and this one.
			LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
			again.findViewById(R.id.btn_sina).performClick();
			await(again::isFinishing);
			assertEquals(2, server.table("users").size());
		} finally {
			// The platform db outlives this test, so the account is cleared even when an assertion
			// fails.
			account.putUserId(null);
			account.putUserName(null);
		}
	}

	/**
	 * The screen shows its own code in tv_code; appending 0 makes a wrong one, e.g. a code 1234
	 * typed as 12340.
	 */
	@Test
	public void recoverPasswordChecksTheCodeAndSendsANewPasswordToThePhone() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		FindPwdActivity find = open(login, R.id.btn_find, FindPwdActivity.class);
		type(find, R.id.edit_name, "test");
		type(find, R.id.edit_code, text(find, R.id.tv_code) + "0");
		clickAndToast(find, R.id.btn_go, "验证码错误!");
		type(find, R.id.edit_code, text(find, R.id.tv_code));
		find.findViewById(R.id.btn_go).performClick();
		// A one-element array lets the lambda hand the started intent out, since a lambda cannot
		// assign a local.
		Intent[] next = new Intent[1];
		await(() -> (next[0] = shadowOf(find).getNextStartedActivity()) != null);
		FindPwdMessageActivity sent = Robolectric.buildActivity(FindPwdMessageActivity.class, next[0]).setup().get();
		// The phone 13800138000 is shown masked, keeping its first three and last four digits.
		assertTrue(text(sent, R.id.tv_find_type_2).startsWith("请到138****8000查阅"));
		Map<String, Object> sms = server.table("outbox").get(0);
		assertEquals("13800138000", sms.get("To"));
		// The new password replaces 123456 on the user row and appears in the SMS body; afterwards
		// only it signs in.
		String pwd = String.valueOf(user(1).get("Password"));
		assertNotEquals("123456", pwd);
		assertTrue(sms.get("Body").toString().contains(pwd));

		type(login, R.id.edit_username, "test");
		type(login, R.id.edit_password, "123456");
		clickAndToast(login, R.id.btn_logon, "密码错误!");
		type(login, R.id.edit_password, pwd);
		login.findViewById(R.id.btn_logon).performClick();
		await(login::isFinishing);
	}

	/**
	 * The old password is checked first, then the two new ones must match; on success the user
	 * row's Password becomes cake88.
	 */
	@Test
	public void changePasswordFromThePersonalTab() throws Exception {
		signIn();
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		UserPwdActivity pwd = open(person, R.id.lin_person_loginpwd, UserPwdActivity.class);
		type(pwd, R.id.edit_user_oldpwd, "111111");
		clickAndToast(pwd, R.id.btn_go, "当前密码错误!");
		type(pwd, R.id.edit_user_oldpwd, "123456");
		type(pwd, R.id.edit_user_newpwd, "cake88");
		type(pwd, R.id.edit_user_newpwd_again, "cake89");
		clickAndToast(pwd, R.id.btn_go, "两次新密码输入不一致!");
		type(pwd, R.id.edit_user_newpwd_again, "cake88");
		pwd.findViewById(R.id.btn_go).performClick();
		await(pwd::isFinishing);
		assertEquals("cake88", user(1).get("Password"));
		// Calling pwdHash with the stored value as its second argument reproduces it, which is how
		// the assertion ties the stored hash to cake88.
		String real = prefs().getString("_USER_PWD_REAL", "");
		assertEquals(real, UserPwdActivity.pwdHash("cake88", real));
		assertFalse(prefs().getAll().containsValue("cake88"));
	}

	/**
	 * Saving a name without a birthday is refused; the birthday comes from the date picker.
	 */
	@Test
	public void changeNameBirthdayPhoneAndMailFromThePersonalTab() throws Exception {
		signIn();
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		assertEquals("test", text(person, R.id.tv_person_name));
		ReviseUserActivity revise = open(person, R.id.lin_person_user, ReviseUserActivity.class);
		type(revise, R.id.edit_user, "蛋糕迷");
		clickAndToast(revise, R.id.btn_go, "请选择生日!");
		revise.findViewById(R.id.lin_user_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
		// DatePicker months are zero-based, so month 4 is May and the screen shows 1992-5-6; the
		// server stores it with a 0:00:00 time.
		picker.updateDate(1992, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> text(revise, R.id.tv_user_birthday).equals("1992-5-6"));
		revise.findViewById(R.id.btn_go).performClick();
		await(revise::isFinishing);
		assertEquals("蛋糕迷", user(1).get("Name"));
		assertEquals("1992-5-6 0:00:00", user(1).get("Birthday"));
		// Delivering result code 1 to the personal tab makes it show the new name and birthday.
		shadowOf(person).receiveResult(revise.getIntent(), 1, null);
		assertEquals("蛋糕迷", text(person, R.id.tv_person_name));
		assertEquals("1992-5-6", text(person, R.id.tv_person_birthday));

		UserPhoneActivity phone = open(person, R.id.lin_person_phone, UserPhoneActivity.class);
		assertEquals("13800138000", text(phone, R.id.edit_user_phone));
		// 23912345678 has 11 digits but is still refused, so this screen checks more than length,
		// unlike registration.
		type(phone, R.id.edit_user_phone, "23912345678");
		clickAndToast(phone, R.id.btn_go, "请填写正确的手机号码!");
		type(phone, R.id.edit_user_phone, "13912345678");
		phone.findViewById(R.id.btn_go).performClick();
		await(phone::isFinishing);
		assertEquals("13912345678", user(1).get("Phone"));

		UserEmailActivity mail = open(person, R.id.lin_person_email, UserEmailActivity.class);
		type(mail, R.id.edit_user_email, "fan@cake");
		clickAndToast(mail, R.id.btn_go, "请正确的邮箱!");
		type(mail, R.id.edit_user_email, "fan@cake.example");
		mail.findViewById(R.id.btn_go).performClick();
		await(mail::isFinishing);
		assertEquals("fan@cake.example", user(1).get("Email"));
		shadowOf(person).receiveResult(mail.getIntent(), 1, null);
		assertEquals("fan@cake.example", text(person, R.id.tv_person_email));
	}

	/**
	 * Builds an addresses row; all rows share the region ids, phone and building, while Id, owner
	 * UId and consignee vary and the street embeds the id, e.g. id 2 gives 东门路2号.
	 */
	private static Map<String, Object> address(int id, int uid, String consignee) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("Id", id);
		a.put("UId", uid);
		a.put("ProvinceId", 19);
		a.put("CityId", 233);
		a.put("AreaId", 2142);
		a.put("Consignee", consignee);
		a.put("Phone", "13700000000");
		a.put("DetailAddress", "东门路" + id + "号");
		a.put("BuildingSign", "东门广场");
		a.put("IsDefault", 0);
		return a;
	}

	/**
	 * The list inside the latest popup window, or null before any popup has been shown.
	 */
	private static ListView popupList() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup == null ? null : popup.getContentView().findViewById(R.id.lv_address);
	}

	/**
	 * Seeds two addresses for user 1 and one for user 2; the list must show only the signed-in
	 * user's two.
	 */
	@Test
	public void addressesListEditOnlyInSupportedCitiesAndDeleteByLongPress() throws Exception {
		signIn();
		server.table("addresses").clear();
		server.table("addresses").add(address(1, 1, "张三"));
		server.table("addresses").add(address(2, 1, "王五"));
		server.table("addresses").add(address(3, 2, "别人"));

		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		UserAddressActivity list = open(person, R.id.lin_person_addr, UserAddressActivity.class);
		ListView lv = list.findViewById(R.id.lv_addr);
		await(() -> ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == 2);
		// The adapter wraps a header at position 0, so position 1 is the first address.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("张三", ((TextView) row.findViewById(R.id.tv_username)).getText().toString());

		lv.performItemClick(row, 1, 0);
		Intent edit = shadowOf(list).getNextStartedActivity();
		UserUpdateAddressActivity update = Robolectric.buildActivity(UserUpdateAddressActivity.class, edit).setup().get();
		await(() -> text(update, R.id.edit_user_name).equals("张三"));
		assertEquals("深圳市", text(update, R.id.tv_user_city));
		// Picking the only province resets the city to its prompt; of the three cities, index 2 is
		// refused with a toast and leaves the prompt, and index 1 sets 惠州市.
		update.findViewById(R.id.tv_user_province).performClick();
		await(() -> popupList() != null && popupList().getCount() == 1);
		popupList().performItemClick(null, 0, 0);
		assertEquals("请选择市", text(update, R.id.tv_user_city));
		update.findViewById(R.id.tv_user_city).performClick();
		await(() -> popupList().getCount() == 3);
		popupList().performItemClick(null, 2, 0);
		assertEquals("目前只支持深圳市和惠州市！", ShadowToast.getTextOfLatestToast());
		assertEquals("请选择市", text(update, R.id.tv_user_city));
		popupList().performItemClick(null, 1, 0);
		assertEquals("惠州市", text(update, R.id.tv_user_city));
		update.findViewById(R.id.tv_user_area).performClick();
		await(() -> popupList().getCount() == 1);
		popupList().performItemClick(null, 0, 0);
		type(update, R.id.edit_user_name, "李四");
		update.findViewById(R.id.btn_go).performClick();
		await(update::isFinishing);
		// The saved row carries the new city and area ids and consignee, and keeps Id 1.
		Map<String, Object> stored = server.find("addresses", "Id", 1);
		assertEquals(241, stored.get("CityId"));
		assertEquals(2300, stored.get("AreaId"));
		assertEquals("李四", stored.get("Consignee"));

		shadowOf(list).receiveResult(edit, 1, null);
		await(() -> ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == 2);
		// a held finger on row 2 offers the delete and opens no edit screen
		await(() -> lv.getChildCount() > 2);
		// With the header as child 0, child 2 is the second address, Id 2.
		View held = lv.getChildAt(2);
		float x = held.getLeft() + held.getWidth() / 2f, y = held.getTop() + held.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the main looper a second between down and up lets the long-press timeout fire
		// before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The earlier edit intent was already taken by getNextStartedActivity, so null here means
		// this press started nothing.
		assertNull(shadowOf(list).getNextStartedActivity());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		confirm.getWindow().findViewById(R.id.btn_ok).performClick();
		await(() -> ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() == 1);
		assertEquals("删除地址成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, server.find("addresses", "Id", 2));
		// The other user's address remains, so the table keeps 2 rows.
		assertEquals(2, server.table("addresses").size());
	}

	/**
	 * The tab labels count 2 unread and 1 read for user 1; choosing the read tab swaps which list
	 * is visible.
	 */
	@Test
	public void messagesShowUnreadAndReadCountsAndOpeningOneMarksItRead() throws Exception {
		signIn();
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		UserMessageActivity messages = open(person, R.id.lin_person_message, UserMessageActivity.class);
		await(() -> text(messages, R.id.tv_message_nosee).equals("2") && text(messages, R.id.tv_message_yessee).equals("1"));
		ListView unread = messages.findViewById(R.id.lv_message_no);
		ListView read = messages.findViewById(R.id.lv_message_yes);
		// As with addresses, position 1 is the first data row behind the header.
		View row = unread.getAdapter().getView(1, null, unread);
		assertEquals("新品上市", ((TextView) row.findViewById(R.id.tv_message_content)).getText().toString());
		messages.findViewById(R.id.lin_message_yessee).performClick();
		assertEquals(View.VISIBLE, read.getVisibility());
		assertEquals(View.GONE, unread.getVisibility());

		// Clicking still works on the hidden unread list; the detail shows title and body and the
		// server marks news 3 read.
		unread.performItemClick(row, 1, 0);
		Intent detailIntent = shadowOf(messages).getNextStartedActivity();
		UserMessageDetailActivity detail = Robolectric.buildActivity(UserMessageDetailActivity.class, detailIntent).setup().get();
		assertEquals("新品上市", text(detail, R.id.tv_message_title));
		assertEquals("榴莲千层已上架，欢迎品尝。", text(detail, R.id.tv_message_body));
		await(() -> "1".equals(String.valueOf(server.find("news", "Id", 3).get("IsRead"))));
		// After the detail returns, the counts move to 1 unread and 2 read and the unread list
		// loses the row.
		shadowOf(messages).receiveResult(detailIntent, 0, null);
		await(() -> text(messages, R.id.tv_message_nosee).equals("1") && text(messages, R.id.tv_message_yessee).equals("2"));
		assertEquals(1, ((HeaderViewListAdapter) unread.getAdapter()).getWrappedAdapter().getCount());
	}
}
