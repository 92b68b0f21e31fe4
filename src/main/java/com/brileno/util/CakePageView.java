/*
 * Builds one dot per page in the dot group and installs a PagerAdapter that adds and removes the
 * given page views as the pager asks. A page-change listener moves the marked dot. initViewPager
 * must be called once the pages are ready, and the pages list and dot group stay in step, since
 * dot i marks page i.
 */
package com.brileno.util;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bririvo.droidcore.R;

import java.util.List;

/**
 * Picture pager (轮播图): shows the given pages in the pager and one dot per page in the dot
 * group, the current page's dot marked.
 */
public class CakePageView {
	private final ViewPager pager;
	private final ViewGroup dotGroup;
	private final List<View> pages;
	private final Context context;

	public CakePageView(ViewPager pager, ViewGroup dotGroup, List<View> pages, Context context) {
		this.pager = pager;
		this.dotGroup = dotGroup;
		this.pages = pages;
		this.context = context;
	}

	public void initViewPager() {
		dotGroup.removeAllViews();
		for (int i = 0; i < pages.size(); i++) {
			ImageView dot = new ImageView(context);
			dot.setPadding(4, 4, 4, 4);
			dotGroup.addView(dot);
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so each page is matched to its key
				// by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markDot(position);
			}
		});
		// The pager starts at page 0 but does not report that page as selected, so the first dot
		// is marked by hand.
		markDot(0);
	}

	private void markDot(int position) {
		for (int i = 0; i < dotGroup.getChildCount(); i++) {
			((ImageView) dotGroup.getChildAt(i)).setImageResource(i == position ? R.drawable.dian1 : R.drawable.dian2);
		}
	}
}
