/*
 * Stand-in for trinea android-common (served by no registry): a small working replacement of
 * the members this app calls.
 */
package cn.trinea.android.common.service.impl;

/** Marks a cache that drops its least recently used entries first when full. */
public class RemoveTypeLastUsedTimeFirst<V> {
}
