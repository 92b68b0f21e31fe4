/*
 * Stand-in for ShareSDK (sign-in and sharing service; served by no registry): a plain replacement
 * of the members this app calls. It reaches no network and opens no screen.
 */
package cn.sharesdk.tencent.qzone;

/** Names the platform for ShareSDK.getPlatform. */
public class QZone {
	public static final String NAME = "QZone";
}
