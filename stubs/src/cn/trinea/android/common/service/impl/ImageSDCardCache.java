/*
 * Stand-in for trinea android-common (served by no registry): a small working replacement of
 * the members this app calls. Images are downloaded into the cache folder on a background
 * thread and shown in the view while its tag still names the image.
 */
package cn.trinea.android.common.service.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.trinea.android.common.service.FileNameRule;

public class ImageSDCardCache {
	public interface OnImageSDCallbackListener extends Serializable {
		void onImageLoaded(String imageUrl, String imagePath, View view, boolean isInCache);
	}

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private FileNameRule fileNameRule;
	private RemoveTypeLastUsedTimeFirst<String> removeType;
	private OnImageSDCallbackListener listener;
	private String cacheFolder;

	public void setFileNameRule(FileNameRule fileNameRule) {
		this.fileNameRule = fileNameRule;
	}

	/**
	 * Kept but never read: this stub deletes no cached file however many pile up, unlike the
	 * library's cache, which drops entries by this rule once it is full.
	 */
	public void setCacheFullRemoveType(RemoveTypeLastUsedTimeFirst<String> removeType) {
		this.removeType = removeType;
	}

	public void setOnImageSDCallbackListener(OnImageSDCallbackListener listener) {
		this.listener = listener;
	}

	public void setCacheFolder(String cacheFolder) {
		this.cacheFolder = cacheFolder;
	}

	/** Shows the cached image at once and answers true, or starts its download and answers false. */
	public boolean get(final String imageUrl, final View view) {
		final File file = new File(cacheFolder, fileNameRule.getFileName(imageUrl));
		if (file.isFile()) {
			show(imageUrl, file, view, true);
			return true;
		}
		new Thread() {
			@Override
			public void run() {
				if (download(imageUrl, file)) {
					MAIN.post(new Runnable() {
						@Override
						public void run() {
							show(imageUrl, file, view, false);
						}
					});
				}
			}
		}.start();
		return false;
	}

	private void show(String imageUrl, File file, View view, boolean isInCache) {
		if (view instanceof ImageView && imageUrl.equals(view.getTag())) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			if (bitmap != null) {
				((ImageView) view).setImageBitmap(bitmap);
			}
		}
		if (listener != null) {
			listener.onImageLoaded(imageUrl, file.getAbsolutePath(), view, isInCache);
		}
	}

	private static boolean download(String imageUrl, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != 200) {
				return false;
			}
			file.getParentFile().mkdirs();
			File part = new File(file.getPath() + ".part");
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			}
			return part.renameTo(file);
		} catch (Exception e) {
			return false;
		}
	}
}
