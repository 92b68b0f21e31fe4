/*
 * Runs the points lottery. Tapping the turntable image posts the user's id to the lottery
 * endpoint. The reply carries the new points total in "data" and a prize slot in "msg". The total
 * is committed to shared preferences, where the points screen reads it in onResume. The slot, if
 * it is 1 to 8, starts one of eight preloaded rotation animations on the turntable.
 */
package com.brileno.integral;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.util.Common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分抽奖
 */
public class IntegralLuckActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_title;
	private ImageView img_back;

	private SharedPreferences preferences;
	private ImageView img_turntable;
	private int position = 1;
	private Animation animation_1;
	private Animation animation_2;
	private Animation animation_3;
	private Animation animation_4;
	private Animation animation_5;
	private Animation animation_6;
	private Animation animation_7;
	private Animation animation_8;
	private JSONObject jsonObject;
	private HttpKit httpKit = HttpKit.create(HttpKit.PLATFORM.OTHER);
	/**
	 * Replaced with a fresh map from Common.getMap on each draw, so earlier request parameters do
	 * not carry over.
	 */
	private PathMap map = Common.getMap();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_luck);
		findView();
	}

	// 抽奖接口
	private void Luck() {

		map = null;
		map = Common.getMap();
		// Sends the stored user id, or an empty string when none is stored.
		map.put("baseid", preferences.getString("_USER_ID", ""));
		httpKit.post(this, "MyAccount/IntegralLottery", map,
				new HttpPathMapResp() {
					@Override
					public void success(String str) {
						jsonObject = null;
						// The total is stored before the slot is read. If "msg" is not an int, the
						// new total is still saved but the wheel does not turn. If "data" fails,
						// neither happens.
						try {
							jsonObject = new JSONObject(str);
							// commit writes synchronously, so the points screen sees the new total
							// as soon as it resumes.
							preferences.edit()
									.putInt("_USER_INTEGRAL",
											jsonObject.getInt("data")).commit();
							rotateLuck(jsonObject.getInt("msg"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail(String str) {
						// Shows the error body's "msg" as a toast. Non-JSON errors are only
						// printed.
						try {
							JSONObject jsonObject = new JSONObject(str);
							Toast.makeText(IntegralLuckActivity.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * Maps slot 1 to 8 onto animation_1 to animation_8. Any other value, such as 0 or 9, falls to
	 * default and leaves the turntable still.
	 */
	private void rotateLuck(int position) {
		switch (position) {
		case 1:
			img_turntable.startAnimation(animation_1);
			break;
		case 2:
			img_turntable.startAnimation(animation_2);
			break;
		case 3:
			img_turntable.startAnimation(animation_3);
			break;
		case 4:
			img_turntable.startAnimation(animation_4);
			break;
		case 5:
			img_turntable.startAnimation(animation_5);
			break;
		case 6:
			img_turntable.startAnimation(animation_6);
			break;
		case 7:
			img_turntable.startAnimation(animation_7);
			break;
		case 8:
			img_turntable.startAnimation(animation_8);
			break;
		default:
			break;
		}
	}

	/**
	 * One listener is shared by all eight animations, so its code runs whichever slot was drawn.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			// Clears the view's rotation property at the start of each spin, so no leftover
			// property rotation is added to the animation's own transform.
			img_turntable.setRotation(0);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}
	};

	private void findView() {
		preferences = Common.getSharedPreferences(getApplicationContext());
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("积分抽奖");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		img_turntable = (ImageView) findViewById(R.id.img_turntable);
		// The turntable itself is the draw button. Each tap sends a new lottery request, even
		// while an earlier spin is still running.
		img_turntable.setOnClickListener(this);

		// Each animation is loaded once here and reused for every draw. setFillAfter(true) keeps
		// the turntable at the end pose of the last spin instead of snapping back.
		animation_1 = AnimationUtils.loadAnimation(this,
				R.anim.luck_rotate_22_5);
		animation_1.setFillAfter(true);
		animation_1.setAnimationListener(animationListener);

		animation_2 = AnimationUtils.loadAnimation(this,
				R.anim.luck_rotate_67_5);
		animation_2.setFillAfter(true);
		animation_2.setAnimationListener(animationListener);

		animation_3 = AnimationUtils.loadAnimation(this,
				R.anim.luck_rotate_112_5);
		animation_3.setFillAfter(true);
		animation_3.setAnimationListener(animationListener);

		animation_4 = AnimationUtils.loadAnimation(this,
				R.anim.luck_rotate_157_5);
		animation_4.setFillAfter(true);
		animation_4.setAnimationListener(animationListener);

		animation_5 = AnimationUtils.loadAnimation(this,
				R.anim.luck_rotate_202_5);
		animation_5.setFillAfter(true);
		animation_5.setAnimationListener(animationListener);

		animation_6 = AnimationUtils.loadAnimation(this,
				R.anim.luck_rotate_247_5);
		animation_6.setFillAfter(true);
		animation_6.setAnimationListener(animationListener);

		animation_7 = AnimationUtils.loadAnimation(this,
				R.anim.luck_rotate_292_5);
		animation_7.setFillAfter(true);
		animation_7.setAnimationListener(animationListener);

		animation_8 = AnimationUtils.loadAnimation(this,
				R.anim.luck_rotate_337_5);
		animation_8.setFillAfter(true);
		animation_8.setAnimationListener(animationListener);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.img_turntable:
			Luck();
			break;

		default:
			break;
		}
	}

}
