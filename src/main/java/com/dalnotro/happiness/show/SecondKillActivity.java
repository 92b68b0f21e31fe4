/*
 * Sets up a details screen whose header shows an image pager. onCreate inflates the layout, and
 * findViews looks up the pager and its group and hides tv_other. init hands the pager, the group
 * and one placeholder ImageView per picture entry to VTPageView and starts it.
 */
package com.dalnotro.happiness.show;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.activity.BaseActivity;
import com.bririvo.util.PathMap;
import com.bririvo.widget.VTPageView;
import com.brileno.R;

import java.util.ArrayList;
import java.util.List;

public class SecondKillActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager viewpage;
	private ViewGroup group = null;



	private TextView tv_other;





	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_kill_details);
		findViews();
	}

	private void init(List<PathMap> _picList) {
		VTPageView aPage = new VTPageView(viewpage, group,
				setImgData(_picList), getApplicationContext());
		aPage.initViewPager();
	}

	/**
	 * Only the list's size matters here: each entry yields one ImageView showing no_pic, stretched
	 * with FIT_XY. A list of 3 gives 3 views and an empty list gives none.
	 */
	protected List<View> setImgData(List<PathMap> _picList) {
		// 填数据
		List<View> advPics = new ArrayList<View>();

		for (int i = 0; i < _picList.size(); i++) {

			ImageView img = new ImageView(this);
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
		
		tv_other = (TextView) findViewById(R.id.tv_other);
		// INVISIBLE keeps the view's space in the layout, unlike GONE.
		tv_other.setVisibility(View.INVISIBLE);
	}

	

	
	public void onBackClick(View v) {
		onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_other:
			break;
		default:
			break;
		}
	}


}
