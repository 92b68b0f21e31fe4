package com.brileno.util;

import android.os.Environment;

import cn.trinea.android.common.service.FileNameRule;
import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.service.impl.RemoveTypeLastUsedTimeFirst;

import java.io.File;

import org.nutz.lang.Files;
import org.nutz.lang.Lang;

/**
 * Picture caches on external storage: full-size pictures in the "Cake" folder, where the splash
 * screen looks for its ad, thumbnails and order-row logos beside it.
 */
public class ImageUtil {
	public static final ImageSDCardCache IMAGE_SD_CACHE = create("Cake");
	public static final ImageSDCardCache IMAGE_SD_CACHE_120 = create("Cake" + File.separator + "120");
	public static final ImageSDCardCache IMAGE_SD_CACHE_LIST = create("Cake" + File.separator + "list");

	/**
	 * Each cache names files by md5 of the URL and, when full, removes pictures by last-used time
	 * first. The folder is relative to the external storage root.
	 */
	private static ImageSDCardCache create(String folder) {
		ImageSDCardCache cache = new ImageSDCardCache();
		cache.setFileNameRule(new MyFileNameRule());
		cache.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<String>());
		cache.setCacheFolder(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + folder);
		return cache;
	}

	/** Names a cached picture md5(url).suffix. */
	public static class MyFileNameRule implements FileNameRule {
		@Override
		public String getFileName(String imageUrl) {
			// The same URL always gives the same file name, so a picture cached earlier is found
			// again. A URL ending "cake.png" gives "<md5>.png".
			return String.format("%s.%s", Lang.md5(imageUrl), Files.getSuffixName(imageUrl));
		}
	}
}
