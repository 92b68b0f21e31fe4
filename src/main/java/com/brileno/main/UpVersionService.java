/*
 * Downloads a file from the "url" extra into the path given in the "appname" extra, shows progress
 * in a custom notification, and offers to install the result as an Android package. onStartCommand
 * prepares the file, posts the first notification, then starts a worker thread. The worker runs
 * downloadUpdateFile, which rewrites the notification's RemoteViews as bytes arrive, then reports
 * the outcome through a Handler. Every notify call uses id 0, so each update replaces the same
 * notification entry.
 */
package com.brileno.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.brileno.R;
import com.dalnotro.happiness.MainTabActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpVersionService extends Service {

	private Notification notification;
	private NotificationManager notificationManager;
	private Intent updateIntent;
	private PendingIntent pendingIntent; // 通知栏跳转Intent
	/**
	 * Built by createNotification and then changed from the download thread, so it must exist
	 * before createThread runs; onStartCommand ensures this by calling them in that order.
	 */
	private RemoteViews contentView;

	private String file = ""; // 下载的apk名称
	private File appfile = null; // 下载的apk文件

	private String url = "";

	private static final int DOWN_OK = 1;
	private static final int DOWN_ERROR = 2;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both extras are read with no fallback, and "appname" is used directly as the path of the
		// target file.
		file = intent.getStringExtra("appname");
		url = intent.getStringExtra("url");
		appfile = new File(file);
		// 判断下载的apk文件是否存在，没有则创建
		if (!appfile.exists()) {
			try {
				appfile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Must come before createThread, because downloadUpdateFile writes into contentView and
		// re-posts notification.
		createNotification(); // 创建通知栏
		// 调用此方法实现下载
		createThread();
		return super.onStartCommand(intent, flags, startId);
	}

	// 下载apk方法执行结果消息通知
	public void createThread() {
		// Created without a Looper argument, so it binds to the thread that calls createThread.
		// From onStartCommand that is the main thread, which is where handleMessage then runs.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DOWN_OK:
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The package-archive MIME type routes the tap to the system installer. This
					// intent replaces the earlier pendingIntent that opened MainTabActivity.
					intent.setDataAndType(Uri.fromFile(appfile),
							"application/vnd.android.package-archive");
					// 获得 contextIntent
					pendingIntent = PendingIntent.getActivity(
							UpVersionService.this, 0, intent, 0);
					// 设置通知内容
					notification.setLatestEventInfo(UpVersionService.this,
							appfile.getName(), "下载成功，点击安装", pendingIntent);
					// 点击后自动取消
					notification.flags = Notification.FLAG_AUTO_CANCEL;

					// 更新通知栏
					notificationManager.notify(0, notification);
					// 停止服务
					stopSelf();
					break;
				// Reuses the pendingIntent from createNotification, so tapping the failure notice
				// opens MainTabActivity.
				case DOWN_ERROR:
					notification.setLatestEventInfo(UpVersionService.this,
							appfile.getName(), "下载失败", pendingIntent);
					// 点击后自动取消
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					// 更新通知栏
					notificationManager.notify(0, notification);
					break;
				default:
					stopSelf();
					break;
				}
			}
		};
		// This one Message is sent at most once, either after a download of more than 0 bytes or
		// from the catch block. A 0-byte result sends nothing and leaves the progress notification
		// as it was.
		final Message message = new Message();

		// 开启一个新的线程下载，如果使用Service同步下载，会导致ANR问题，Service本身也会阻塞
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					long downloadSize = downloadUpdateFile(url,
							appfile.getAbsolutePath());// 这个是下载的重点
					if (downloadSize > 0) {
						// 下载成功
						message.what = DOWN_OK;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					message.what = DOWN_ERROR;
					// 下载失败
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	// 创建通知栏
	@SuppressWarnings("deprecation")
	private void createNotification() {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.cake_icon; // 通知图标
		notification.tickerText = "开始下载"; // 通知栏显示的内容
		// 通知栏显示所用到的布局文件
		contentView = new RemoteViews(getPackageName(),
				R.layout.notification_upversion);
		contentView.setTextViewText(R.id.tv_notification_title, "正在下载");
		contentView.setTextViewText(R.id.tv_notification_progress, "0%");
		contentView.setProgressBar(R.id.probar_progress, 100, 0, false);
		notification.contentView = contentView;

		updateIntent = new Intent(this, MainTabActivity.class);
		updateIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		pendingIntent = PendingIntent
				.getActivity(this, 0, updateIntent, 0); // 获得 contextIntent

		// 将notification与contentIntent绑定
		notification.contentIntent = pendingIntent;

		// 更新通知栏
		notificationManager.notify(0, notification);
	}

	/**
	 * Overwrites file with the response body and returns the number of bytes written. A 404 or any
	 * I/O error is thrown to the caller.
	 */
	public long downloadUpdateFile(String down_url, String file)
			throws Exception {
		int down_step = 1;// 提示step
		int downloadCount = 0;// 已经下载好的大小
		int updateCount = 0;// 已显示的下载百分比

		URL url = new URL(down_url);

		HttpURLConnection httpURLConnection = (HttpURLConnection) url
				.openConnection();
		httpURLConnection.setConnectTimeout(10000);
		httpURLConnection.setReadTimeout(10000);
		int totalSize = httpURLConnection.getContentLength(); // 文件总大小
		// Only 404 is tested here. For other error codes, getInputStream below throws an
		// IOException, which also propagates.
		if (httpURLConnection.getResponseCode() == 404) {
			throw new Exception("fail!");
		}
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = httpURLConnection.getInputStream(); // 获得输入流
			outputStream = new FileOutputStream(file, false);
			byte buffer[] = new byte[1024];
			int readsize = 0;
			while ((readsize = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, readsize);
				// The shown percent rises by at most one step per chunk. The first chunk always
				// shows 1%; after that it rises only when the real percent minus 1 reaches the
				// shown value. For example, with totalSize 200000 and 1% shown, 4000 bytes gives a
				// real percent of 2, and 2 - 1 >= 1, so 2% is shown. The long cast keeps
				// downloadCount * 100 from overflowing int.
				downloadCount += readsize;// 时时获取下载到的大小
				/**
				 * 每次增长1%
				 **/
				if (updateCount == 0
						|| ((long) downloadCount * 100 / totalSize - down_step) >= updateCount) {
					updateCount += down_step;
					// 改变通知栏
					contentView.setTextViewText(R.id.tv_notification_progress,
							updateCount + "%");
					// 设置进度条
					contentView.setProgressBar(R.id.probar_progress, 100,
							updateCount, false);
					// 刷新通知
					notificationManager.notify(0, notification);
				}
			}
		} finally {
			// Runs on both paths, so the connection and streams are released even when a read or
			// write throws.
			httpURLConnection.disconnect();
			if (inputStream != null) {
				inputStream.close();
			}
			if (outputStream != null) {
				outputStream.close();
			}
		}
		return downloadCount;
	}

}
