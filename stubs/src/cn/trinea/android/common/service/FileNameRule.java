/*
 * Stand-in for trinea android-common (served by no registry): a small working replacement of
 * the members this app calls.
 */
package cn.trinea.android.common.service;

/** Names the cache file of an image URL. */
public interface FileNameRule {
	String getFileName(String imageUrl);
}
