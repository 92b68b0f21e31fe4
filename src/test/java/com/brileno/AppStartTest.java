/*
 * Drives the app's opening screens under Robolectric and checks what they show and where they
 * lead. The splash stores the advertisement and hands over to the tab screen after a delay, the
 * home screen fills its lists from the back-end, and the tab screen switches tabs and exits on a
 * quick double back press. Other tests call the HTTP helper, the image helpers, the ordered map
 * and the loading dialog directly. Tests that depend on back-end replies wait on a condition
 * through the inherited await before asserting. Timed behaviour is moved forward by idling the
 * main looper for a set duration instead of sleeping.
 */
package com.brileno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brileno.main.CakeMainActivity;
import com.brileno.main.CakeWelcomeActivity;
import com.brileno.person.PersonActivity;
import com.brileno.util.Common;
import com.bririvo.AppConfig;
import com.bririvo.kits.Apps;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.ui.CoverFlowImageAdapter;
import com.bririvo.util.OrderMap;
import com.bririvo.util.UtilImage;
import com.dalnotro.happiness.MainTabActivity;
import com.dalnotro.happiness.personal.LoginActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start: splash, home screen and tabs. README's start command runs this class. */
public class AppStartTest extends ShopTestCase {
	@Test
	public void splashSavesTheAdAndOpensTheTabsAfterFourSeconds() throws Exception {
		// setup() runs create, start and resume, so the splash has already shown its default
		// picture and begun its work before the first check.
		final CakeWelcomeActivity welcome = Robolectric.buildActivity(CakeWelcomeActivity.class).setup().get();
		ImageView img = welcome.findViewById(R.id.img);
		assertEquals(R.drawable.defautpic, shadowOf(img.getDrawable()).getCreatedFromResId());
		// The advertisement name is stored only after a back-end reply, so the test waits on the
		// stored preference instead of reading it at once.
		await(() -> "ad1.png".equals(Common.getSharedPreferences(welcome).getString("_USER_ADVERTISEMENT", "")));
		// No next screen may start before the delay ends; this ties the handover to the timer
		// rather than to the advertisement reply.
		assertNull(shadowOf(welcome).getNextStartedActivity());
		// Idling the main looper for four seconds runs the delayed handover without real waiting.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void backDuringTheSplashOpensNoTabsLater() throws Exception {
		ActivityController<CakeWelcomeActivity> splash = Robolectric.buildActivity(CakeWelcomeActivity.class).setup();
		// Back is pressed and the activity torn down before the four seconds pass, so the delayed
		// handover must not start the tabs when the looper later reaches it.
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void homeShowsCategoriesTabImagesAndHotGoodsFromTheBackEnd() throws Exception {
		final CakeMainActivity home = Robolectric.buildActivity(CakeMainActivity.class).setup().get();
		final LinearLayout goods = home.findViewById(R.id.lin_main_buttom);
		final LinearLayout tiles = home.findViewById(R.id.lin_main_top);
		// Four hot goods and one category tile both come from the back-end, so the test waits on
		// the two counts together.
		await(() -> goods.getChildCount() == 4 && tiles.getChildCount() == 1);
		assertEquals("草莓奶油蛋糕", ((TextView) goods.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		assertEquals("水果蛋糕", ((TextView) tiles.findViewById(R.id.tv_main_top_1)).getText().toString());
		final ImageView tab = home.findViewById(R.id.img_tab_1);
		// The tab image starts as the default square placeholder; the wait ends only once a bitmap
		// not made from that resource replaces it.
		await(() -> tab.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& shadowOf(tab.getDrawable()).getCreatedFromResId() != R.drawable.default_square);
		// the back-end holds the app's own version: no update dialog
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// the address label drops down the districts; a pick becomes the label
		TextView addr = home.findViewById(R.id.tv_addr);
		assertEquals("深圳", addr.getText().toString());
		addr.performClick();
		// The popup is not among the activity's views, so it is fetched from the application
		// shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView districts = popup.getContentView().findViewById(R.id.lv_addr);
		assertEquals(7, districts.getCount());
		// Picking row 2 of the seven must put that district in the label and close the popup.
		districts.performItemClick(null, 2, 0);
		assertEquals("南山区", addr.getText().toString());
		assertTrue(!popup.isShowing());
	}

	@Test
	public void tabButtonsSwitchAndBackTwiceWithinTwoSecondsExits() throws Exception {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		tabs.findViewById(R.id.btn_personal).performClick();
		assertEquals("iPersonal", tabs.getTabHost().getCurrentTabTag());
		// signed out, a personal row opens the login screen
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		person.findViewById(R.id.lin_person_unpayorder).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(person).getNextStartedActivityForResult().intent.getComponent().getClassName());
		tabs.findViewById(R.id.btn_home).performClick();
		assertEquals("iHome", tabs.getTabHost().getCurrentTabTag());

		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		// Idling 2100 ms puts the next press just past the two-second window, so that press only
		// warns again.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The always-true condition gives pending work one pass before the activity is checked as
		// still open.
		await(() -> true);
		assertTrue("a press after 2 s only warns again", !tabs.isFinishing());
		// This press comes within two seconds of the previous one, so the activity finishes.
		tabs.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		await(tabs::isFinishing);
	}

	@Test
	public void nonOkRepliesReachFailAndFreeTheirConnections() throws Exception {
		AppConfig.setStaticContext(RuntimeEnvironment.getApplication());
		final List<String> replies = new ArrayList<String>();
		HttpPathMapResp resp = new HttpPathMapResp() {
			public void success(String result) {
				replies.add("success");
			}

			public void fail(String fail) {
				replies.add("fail " + fail);
			}
		};
		// the back-end answers an unknown path with 404; the pool holds three connections
		for (int i = 0; i < 4; i++) {
			HttpKit.create(HttpKit.PLATFORM.OTHER).get("NoSuchPath", null, resp);
		}
		// This POST to the same path fails with an empty message, unlike the GETs. The last POST,
		// to a known path, shows the pool still serves a request after five failures.
		HttpKit.create(HttpKit.PLATFORM.OTHER).post("NoSuchPath", null, resp);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post("IndexAd", null, resp);
		await(() -> replies.size() == 6);
		assertEquals(Arrays.asList("fail 请求发生异常!", "fail 请求发生异常!", "fail 请求发生异常!", "fail 请求发生异常!",
				"fail ", "success"), replies);
	}

	@Test
	public void imageHelpersWorkOnTheirFirstCall() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppConfig.setStaticContext(app);
		// Clearing the cached metadata forces imageUrl to load it during this call, which is the
		// first-call case under test.
		Apps.appMetas = null;
		assertEquals("http://www.shop.example/Upload/Product/Show/Source/a.png", Apps.imageUrl("a.png"));

		CoverFlowImageAdapter cover = new CoverFlowImageAdapter(app, new int[] { R.drawable.defautpic, R.drawable.default_square }, 100, 80);
		// Position 2 is past the two resources given, and the expected drawable is the first one,
		// as 2 mod 2 = 0.
		ImageView third = (ImageView) cover.getView(2, null, new Gallery(app));
		assertEquals(R.drawable.defautpic, shadowOf(third.getDrawable()).getCreatedFromResId());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 by 8 PNG gives the helper a real image to decode toward the 4 by 4 target.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] bytes = png.toByteArray();
		final int[] closed = { 0 };
		Uri uri = Uri.parse("content://com.brileno.photos/cake.png");
		// The supplier makes a fresh stream on every open, and each stream counts its own close,
		// so two opens must give two closes.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes) {
			@Override
			public void close() {
				closed[0]++;
			}
		});
		UtilImage.CompressionImage(uri, app.getContentResolver(), 4, 4);
		assertEquals("both opened streams are closed", 2, closed[0]);
	}

	@Test
	public void orderMapPutsAKeyBeforeTheLongerKeysItStarts() {
		OrderMap<String, Integer> map = new OrderMap<String, Integer>();
		// "ab" goes in before "a", so the key order cannot just follow insertion: "a" must come
		// ahead of "ab", and "b" after both.
		map.put("ab", 2);
		map.put("a", 1);
		map.put("b", 3);
		assertEquals(Arrays.asList("a", "ab", "b"), new ArrayList<String>(map.keySet()));
	}

	@Test
	public void submittingWhileLoadingLeavesNoDialogOnScreen() {
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class).setup().get();
		person.startLoading();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Submitting while the loading dialog is up must still leave no dialog showing after
		// stopLoadAndHide; both the first dialog and the latest one are checked.
		person.startSubmit();
		person.stopLoadAndHide();
		assertFalse(loading.isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
