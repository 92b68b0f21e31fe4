/*
 * Reads the application's manifest meta-data into the shared static appMetas and serves its values
 * through static getters. Each getter calls init, whose config fills appMetas only while it is
 * null, so the lookup runs on first use and later calls reuse the result. AppConfig's static
 * context must be set before the first getter call.
 */
package com.bririvo.kits;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.bririvo.AppConfig;

public class Apps {
	public static Metas appMetas;

	private Apps() {
		super();
	}

	public static Apps init() {
		Apps app = new Apps();
		app.config();
		return app;
	}

	public static String imageUrl() {
		init();
		return appMetas.getImageUrl();
	}

	public static String imageUrl(String img) {
		init();
		// A null or empty img yields "" rather than the bare base URL; otherwise, for example,
		// base "B/" and "a.png" give "B/a.png".
		return (null != img && !img.equals("")) ? appMetas.getImageUrl() + img : "";
	}

	public static String apiUrl() {
		init();
		return appMetas.getApiUrl();
	}

	public static String appKey() {
		init();
		return appMetas.getAppKey();
	}

	public static String sucStatus() {
		init();
		return appMetas.getSuccStatusCode();
	}

	public static boolean isDebug() {
		init();
		return appMetas.isDebugModel();
	}

	public static String updateUrl() {
		init();
		return appMetas.getUpdateUrl();
	}

	public void config() {
		if (appMetas == null) {
			try {
				ApplicationInfo appInfo = AppConfig.getStaticContext().getPackageManager()
						.getApplicationInfo(AppConfig.getStaticContext().getPackageName(), PackageManager.GET_META_DATA);
				Metas m = new Metas();
				m.setApiUrl(appInfo.metaData.getString("apiUrl"));
				m.setAppKey(appInfo.metaData.getString("appKey"));
				m.setImageUrl(appInfo.metaData.getString("imageUrl"));
				m.setDebugModel(appInfo.metaData.getBoolean("debugModel", false));
				m.setUpdateUrl(appInfo.metaData.getString("updateUrl"));
				m.setNetCfgClass(appInfo.metaData.getString("netCfgClass"));
				appMetas = m;
			} catch (Exception e) {
				// On any failure, such as an unset context or no meta-data bundle, an empty Metas
				// is kept, so later calls do not retry and getters return null, false or "200".
				appMetas = new Metas();
				Log.d("配置错误：", "请在Application节点下配置如下信息,appKey,imageUrl,apiUrl,debugModel,updateUrl,netCfgClass");
			}
		}
	}
}
