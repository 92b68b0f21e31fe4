/*
 * Stand-in for ShareSDK (sign-in and sharing service; served by no registry): a plain replacement
 * of the members this app calls. It reaches no network and opens no screen.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

/**
 * Entry point: hands out one Platform per name. The platforms are kept in a static map, so a test
 * calling getPlatform(name) reaches the same instance as the app.
 */
public class ShareSDK {
	private static final HashMap<String, Platform> PLATFORMS = new HashMap<String, Platform>();

	/** Nothing to set up. */
	public static void initSDK(Context context) {
	}

	/** Nothing to release; the platforms (and any account a test gave them) stay. */
	public static void stopSDK(Context context) {
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = PLATFORMS.get(name);
		if (platform == null) {
			platform = new Platform(name);
			PLATFORMS.put(name, platform);
		}
		return platform;
	}
}
