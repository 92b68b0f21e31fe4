/*
 * Reads images through a ContentResolver. One method decodes a downscaled Bitmap in two passes
 * over the Uri, and the other copies the raw bytes into an array.
 */
package com.bririvo.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.nutz.lang.Streams;

/**
 * 图片处理工具类
 *
 */
public class UtilImage {

	/**
	 * 根据图片Uri压缩图片, 返回 Bitmap
	 * @param uri
	 * @param  cr
	 * @param w 宽 px
	 * @param h 高 px
	 * @return
	 * @throws FileNotFoundException
	 */
	public static Bitmap CompressionImage (Uri uri,ContentResolver cr,int w,int h) throws FileNotFoundException{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight, without allocating pixels.
		opts.inJustDecodeBounds = true;
		InputStream is = cr.openInputStream(uri);
		try {
			BitmapFactory.decodeStream(is, null, opts);
		} finally {
			Streams.safeClose(is);
		}
		
		// 设置图片的目标大小
		int wt = opts.outWidth / w ;
		int ht = opts.outHeight / h ;
		// The larger ratio is used so that both sides fit; e.g. a 4000x3000 image with w=800 and
		// h=600 gives 5 and 5, so the sample size is 5.
		opts.inSampleSize = wt > ht ? wt : ht ;
		// An image smaller than the target gives 0 by integer division, which is raised to 1 for a
		// full-size decode.
		opts.inSampleSize = (opts.inSampleSize == 0) ? 1 : opts.inSampleSize ;
		
		// The stream is reopened because the bounds pass has already consumed the first one.
		opts.inJustDecodeBounds = false; 
		is = cr.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(is, null, opts);
		} finally {
			Streams.safeClose(is);
		}
	}
	
	 // 根据图片Uri获取图片Byte[]数据
	public static  byte[] loadImageByUri(Uri uri,ContentResolver cr) throws IOException {
		InputStream is = cr.openInputStream(uri);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len = 0;
		byte[] buffer = new byte[1024];
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		is.close();
		out.close();
		// Closing a ByteArrayOutputStream has no effect, so its bytes are still returned.
		return out.toByteArray();
	}
}
