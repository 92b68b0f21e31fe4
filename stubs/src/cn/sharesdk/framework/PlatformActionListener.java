/*
 * Stand-in for ShareSDK (sign-in and sharing service; served by no registry): a plain replacement
 * of the members this app calls. It reaches no network and opens no screen.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

/** Result of a Platform action such as showUser. */
public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
