/*
 * Tests the home screen's update check, the copy of a download onto storage, and the background
 * download service, all against the back-end's version value and its table of served files. The
 * first test raises the back-end's version so that the home screen offers an update. It declines
 * once, then accepts on a second launch and follows the progress dialog until the file on external
 * storage matches what the back-end served. The second test feeds FileUtils a stream that breaks
 * after 2048 bytes. The third test starts UpVersionService twice, once for a file the back-end
 * serves and once for one it does not, and reads the text of notification 0 after each.
 */
package com.brileno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.brileno.main.CakeMainActivity;
import com.brileno.main.UpVersionService;
import com.brileno.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The update check of the home screen and the background download service. */
public class UpdateTest extends ShopTestCase {
	/**
	 * The download address the service is given. served() reads the content the back-end holds for
	 * this path.
	 */
	private static final String APK = "http://www.bakery.example/APK/Cake.apk";

	@SuppressWarnings("unchecked")
	private static String served() {
		// Gives "null" if the back-end holds nothing for the path.
		return String.valueOf(((Map<String, Object>) server.db.get("downloads")).get("/APK/Cake.apk"));
	}

	@Test
	public void newerVersionOffersTheDownloadWhichIsNotInstalledUnsigned() throws Exception {
		// The version the back-end reports to the home screen's update check.
		server.db.put("version", "1.1");
		Robolectric.buildActivity(CakeMainActivity.class).setup();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新的版本!", shadowOf(notice).getMessage().toString());
		notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 以后再说
		// Waits until the first dialog is gone, so the second launch's dialog can be told apart
		// from it.
		await(() -> !notice.isShowing());

		CakeMainActivity home = Robolectric.buildActivity(CakeMainActivity.class).setup().get();
		// Compared by identity, so this waits for a dialog that is not the declined one.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != notice);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 下载
		await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress dialog closes when the download ends, and by then some progress must have
		// been recorded.
		await(() -> !progress.isShowing());
		assertTrue(progress.getProgress() > 0);
		File apk = new File(Environment.getExternalStorageDirectory(), "cake/update/cake.apk");
		assertEquals(served(), new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		assertNull("the back-end's file is not signed as this app: no installer", shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aCopyToTheCardThatBreaksOffReturnsNoFile() throws Exception {
		// Returns 2048 'x' bytes and throws on the 2049th read. left-- compares the old value, so
		// the throw comes only when left was 0.
		InputStream dropped = new InputStream() {
			private int left = 2048;

			@Override
			public int read() throws IOException {
				if (left-- == 0) {
					throw new IOException("connection reset");
				}
				return 'x';
			}
		};
		// A copy that breaks off part-way must return null rather than a file.
		assertNull(new FileUtils(RuntimeEnvironment.getApplication()).writeSDFormInput("cake/update/", "part.apk", dropped));
	}

	@Test
	public void serviceDownloadsWithNotificationAndReportsAFailedUrl() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		File file = new File(ctx.getCacheDir(), "cake.apk");
		ServiceController<UpVersionService> ok = Robolectric.buildService(UpVersionService.class,
				new Intent(ctx, UpVersionService.class).putExtra("appname", file.getPath()).putExtra("url", APK));
		// Start id 1, and the download runs on a background thread.
		ok.create().startCommand(0, 1);
		// The service posts its progress under notification id 0, and later updates that same
		// notification.
		Notification shown = shadowOf(nm).getNotification(0);
		assertEquals(R.layout.notification_upversion, shown.contentView.getLayoutId());
		assertEquals("开始下载", shown.tickerText);
		// The service stops itself once the download has finished.
		await(() -> shadowOf(ok.get()).isStoppedBySelf());
		assertEquals("下载成功，点击安装", shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(served(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		// A path the back-end does not serve, written to the same file and started with id 2.
		Robolectric.buildService(UpVersionService.class, new Intent(ctx, UpVersionService.class)
				.putExtra("appname", file.getPath()).putExtra("url", "http://www.bakery.example/APK/None.apk"))
				.create().startCommand(0, 2);
		// String.valueOf turns a missing text into "null", so the wait keeps polling instead of
		// throwing.
		await(() -> "下载失败".equals(String.valueOf(shadowOf(nm).getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT))));
	}
}
