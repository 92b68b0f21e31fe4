/*
 * Stand-in for ShareSDK (sign-in and sharing service; served by no registry): a plain replacement
 * of the members this app calls. It reaches no network and opens no screen.
 */
package cn.sharesdk.wechat.friends;

/** Names the platform for ShareSDK.getPlatform. */
public class Wechat {
	public static final String NAME = "Wechat";
}
