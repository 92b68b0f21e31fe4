/*
 * Splash screen that shows an advertisement image and opens the main tab screen after four
 * seconds. The ad file name saved by a previous launch is read from preferences and shown from the
 * SD card file, from the shared image cache, or as a default picture, in that order. Meanwhile a
 * request for the current ad saves its name for the next launch and tags the image view with its
 * URL. The static block configures a separate image cache in the same external "Cake" folder.
 */
package com.brileno.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.trinea.android.common.service.impl.ImageSDCardCache;
import cn.trinea.android.common.service.impl.RemoveTypeLastUsedTimeFirst;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.util.Common;
import com.brileno.util.ImageUtil;
import com.dalnotro.happiness.MainTabActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;
import org.nutz.lang.Files;
import org.nutz.lang.Lang;

public class CakeWelcomeActivity extends BaseActivity {
	/**
	 * Shared by all instances and configured once when the class loads.
	 */
	public static final ImageSDCardCache IMAGE_WELCOME = new ImageSDCardCache();
	static {
		ImageSDCardCache.OnImageSDCallbackListener imageCallBack = new ImageSDCardCache.OnImageSDCallbackListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onImageLoaded(String imageUrl, String imagePath,
					View view, boolean isInCache) {
			}
		};
		IMAGE_WELCOME.setFileNameRule(new ImageUtil.MyFileNameRule());
		// When the cache is full, the entry used least recently is removed first.
		IMAGE_WELCOME.setCacheFullRemoveType(new RemoveTypeLastUsedTimeFirst<String>());
		IMAGE_WELCOME.setOnImageSDCallbackListener(imageCallBack);
		IMAGE_WELCOME
				.setCacheFolder(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + File.separator + "Cake");
	}

	private SharedPreferences preferences;// 保存的偏好设置
	private Handler handler = new Handler();
	private Runnable runnable;
	private ImageView img;
	private String imageUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_welcome);
		preferences = Common.getSharedPreferences(getApplicationContext());
		img = (ImageView) findViewById(R.id.img);

		/* 加载广告图片 */
		if (!preferences.getString("_USER_ADVERTISEMENT", "").equals("")) {
			imageUrl = preferences.getString("_USER_ADVERTISEMENT", "");
			// The file is looked up under the MD5 of the full ad URL plus that URL's suffix, so it
			// is found only if it was stored under the same naming.
			File file = new File(
					Environment.getExternalStorageDirectory().getAbsolutePath()
							+ File.separator + "Cake", String.format("%s.%s",
							Lang.md5("http://www.shop.example/Upload/Ad/" + imageUrl),
							Files.getSuffixName("http://www.shop.example/Upload/Ad/" + imageUrl)));
			if (file.exists() && file.isFile()) {
				img.setImageBitmap(BitmapFactory.decodeFile(file
						.getAbsolutePath()));
			} else {
				// A false return from the shared cache puts the default picture in place.
				if (!ImageUtil.IMAGE_SD_CACHE.get("http://www.shop.example/Upload/Ad/" + imageUrl, img)) {
					img.setImageResource(R.drawable.defautpic);
				}
			}
		} else {
			img.setImageResource(R.drawable.defautpic);
		}

		PathMap pathmap = Common.getMap();
		pathmap.put("d", "dd");
		HttpKit.create(HttpKit.PLATFORM.OTHER).post("IndexAd", pathmap,
				new HttpPathMapResp() {
					@Override
					public void success(String content) {
						Log.v("success",content);
						try {
							JSONObject json = new JSONObject(content);
							// A reply without "data" throws here and is caught, leaving the saved
							// ad name unchanged.
							if(json.get("data")!=null){
							imageUrl = new JSONObject(content).getJSONObject(
									"data").getString("PicUrl");
							
							// The new ad is not loaded into the view now; the tag only records its
							// URL, and the saved name is used on the next launch.
							img.setTag("http://www.shop.example/Upload/Ad/"+imageUrl);
							preferences.edit()
									.putString("_USER_ADVERTISEMENT",
											imageUrl).commit();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(String content) {
					}
				});

		runnable = new Runnable() {
			@Override
			public void run() {
				startActivity(new Intent(CakeWelcomeActivity.this,
						MainTabActivity.class));
				finish();
			}
		};
		// The switch happens 4000 ms after creation whether or not the ad request has finished,
		// unless the splash is destroyed first.
		handler.postDelayed(runnable, 4000);// 延迟4秒
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving the splash (back) drops the pending switch, so the tabs don't open afterwards.
		handler.removeCallbacks(runnable);
	}

}
