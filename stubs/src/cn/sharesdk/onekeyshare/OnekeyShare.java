/*
 * Stand-in for ShareSDK (sign-in and sharing service; served by no registry): a plain replacement
 * of the members this app calls. It reaches no network and opens no screen.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

/**
 * One share: keeps what the app set. show() sends nothing; it only records this share as the last
 * one shown, for tests to read through lastShown().
 */
public class OnekeyShare {
	private static OnekeyShare lastShown;

	private int notificationIcon;
	private String notificationTitle;
	private String title;
	private String text;
	private String imagePath;
	private String url;
	private String titleUrl;
	private boolean silent;
	private String platform;

	public static OnekeyShare lastShown() {
		return lastShown;
	}

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void show(Context context) {
		lastShown = this;
	}

	public int getNotificationIcon() {
		return notificationIcon;
	}

	public String getNotificationTitle() {
		return notificationTitle;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getUrl() {
		return url;
	}

	public String getTitleUrl() {
		return titleUrl;
	}

	public boolean isSilent() {
		return silent;
	}

	public String getPlatform() {
		return platform;
	}
}
