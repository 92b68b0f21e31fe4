/*
 * Stand-in for ShareSDK (sign-in and sharing service; served by no registry): a plain replacement
 * of the members this app calls. It reaches no network and opens no screen.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * One sign-in platform. It holds no account unless a test puts one into getDb(); listeners are
 * called synchronously on the calling thread.
 */
public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/**
	 * Does nothing here. The app calls removeAccount(true) right before showUser(null), so dropping
	 * the account would undo the one a test set up before the click.
	 */
	public void removeAccount(boolean removeCookie) {
	}

	/** Single sign-on has no meaning without the platform's own app. */
	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Reports the account held in getDb(): onComplete with an empty user map when it has a user id,
	 * otherwise onError.
	 */
	public void showUser(String account) {
		if (db.getUserId() != null) {
			listener.onComplete(this, ACTION_USER_INFOR, new HashMap<String, Object>());
		} else {
			listener.onError(this, ACTION_USER_INFOR, new Throwable(name + ": no account"));
		}
	}
}
