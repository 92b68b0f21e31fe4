package com.bririvo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.brileno.util.CakePageView;

import java.util.List;

/** The picture pager under its library name: CakePageView does the work. */
public class VTPageView extends CakePageView {
	/**
	 * Takes the same arguments, in the same order, as CakePageView.
	 */
	public VTPageView(ViewPager pager, ViewGroup dotGroup, List<View> pages, Context context) {
		super(pager, dotGroup, pages, context);
	}
}
