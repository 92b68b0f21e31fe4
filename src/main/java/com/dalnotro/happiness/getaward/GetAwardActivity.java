/*
 * Shows an award detail screen with an image pager and left and right buttons. The left button
 * opens SubmitAwardActivity. init builds a VTPageView from placeholder image views, one for each
 * entry in the given list.
 */
package com.dalnotro.happiness.getaward;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.util.PathMap;
import com.bririvo.widget.VTPageView;
import com.brileno.R;

import java.util.ArrayList;
import java.util.List;

public class GetAwardActivity extends BaseActivity implements
		View.OnClickListener {
	private ViewGroup group = null;
	private ViewPager viewpage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_award_details);
		// findViews must run after setContentView, because it looks up views in that layout and
		// would otherwise get null.
		findViews();
		
	}
	private void init(List<PathMap> imgData) {
		// viewpage and group must already be set by findViews before this runs.
		VTPageView aPage = new VTPageView(viewpage, group,
				setImgData(imgData), getApplicationContext());
		aPage.initViewPager();
	}
	/**
	 * 获取滚动图片
	 */
	protected List<View> setImgData(List<PathMap> imgData) {
		// Creates one ImageView per map, each showing the no_pic drawable stretched with FIT_XY.
		// The map contents are never read, so a list of three maps yields three identical
		// placeholders.
		List<View> advPics = new ArrayList<View>();
		ImageView img;
		for (int i = 0; i < imgData.size(); i++) {
			img = new ImageView(this);
			img.setBackgroundResource(R.drawable.no_pic);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			advPics.add(img);
		}
		return advPics;
	}

	private void findViews() {
		viewpage = (ViewPager) findViewById(R.id.adv_pager);
		group = (ViewGroup) findViewById(R.id.viewGroup);

		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
	}

	/**
	 * 返回按钮方法
	 */
	public void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:
			startActivity(new Intent(getApplicationContext(),SubmitAwardActivity.class));
			break;
		// The right button has a case but performs no action.
		case R.id.btn_right:
			break;
		}
	}
}
