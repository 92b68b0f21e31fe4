/*
 * Second step of the flow: shows the shape picked on the previous screen and lets the user choose
 * a size. findView reads the "number" extra (1–6) and sets the matching shape drawable as the
 * background of the custom image view. onClick goes back on the back image or spell_but4. On
 * spell_but5 it maps the checked radio button to a size of 1–6, starts Freespell3Activity with
 * both number and size, and finishes this screen. getRoundedCornerBitmap is a static helper that
 * clips a bitmap to rounded corners.
 */
package com.brileno.freespell;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.brileno.R;
import com.brileno.freespell.view.MyImageView;

public class Freespell2Activity extends BaseActivity implements View.OnClickListener {

	private MyImageView spell_img;
	private Bundle bundle;
	private int number;
	Button spell_but1;
	Button spell_but2;
	Button spell_but3;
	Button spell_but4;
	Button spell_but5;
	private HttpKit httpKit = HttpKit.create(HttpKit.PLATFORM.OTHER);
	RadioGroup rgp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freespell2);
		findView();
	}

	@SuppressLint("ResourceAsColor")
	private void findView() {
		bundle = getIntent().getExtras();
		// Any value outside 1–6, including 0 for a missing extra, matches no case below, and no
		// background is set here.
		number = bundle.getInt("number");
		ImageView img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		spell_but1 = (Button) findViewById(R.id.spell_but1);
		spell_but1.setOnClickListener(this);

		spell_but2 = (Button) findViewById(R.id.spell_but2);
		spell_but2.setOnClickListener(this);

		spell_but3 = (Button) findViewById(R.id.spell_but3);
		spell_but3.setOnClickListener(this);

		spell_but4 = (Button) findViewById(R.id.spell_but4);
		spell_but4.setOnClickListener(this);

		spell_but5 = (Button) findViewById(R.id.spell_but5);
		spell_but5.setOnClickListener(this);

		rgp = (RadioGroup) findViewById(R.id.radioGroup1);

		spell_img = (MyImageView) findViewById(R.id.spell_img);
		switch (number) {
		case 1:
			spell_img.setBackgroundResource(R.drawable.zyshapes1_03);
			break;
		case 2:
			spell_img.setBackgroundResource(R.drawable.zyshapec1_033);
			break;
		case 3:
			spell_img.setBackgroundResource(R.drawable.zyshapes2_03);
			break;
		case 4:
			spell_img.setBackgroundResource(R.drawable.zyshapec2_033);
			break;
		case 5:
			spell_img.setBackgroundResource(R.drawable.zyshapes3_03);
			break;
		case 6:
			spell_img.setBackgroundResource(R.drawable.zyshapec3_033);
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;

		case R.id.spell_but4:
			onBackPressed();
			break;

		case R.id.spell_but5:
			// Stays 0 when no radio button is checked, and is then sent on as 0.
			int size = 0;
			switch (rgp.getCheckedRadioButtonId()) {
			case R.id.radio0:
				size = 1;
				break;
			case R.id.radio1:
				size = 2;
				break;
			case R.id.radio2:
				size = 3;
				break;
			case R.id.radio3:
				size = 4;
				break;
			case R.id.radio4:
				size = 5;
				break;
			case R.id.radio5:
				size = 6;
				break;
			}
			System.out.println("--------size=" + size + "number=" + number);
			Intent intent = new Intent(Freespell2Activity.this,
					Freespell3Activity.class);
			intent.putExtra("number", number);
			intent.putExtra("size", size);
			startActivity(intent);
			finish();
			break;
		}
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		// The result is a new transparent ARGB_8888 bitmap the size of the input; the input bitmap
		// is only read.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF424242);
		// The opaque rounded rectangle acts as a mask; only the alpha of its color matters.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the mask was painted, so the corners stay
		// transparent. For a 100×100 bitmap with roundPx 10, each corner is cut along a 10-pixel
		// radius.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

}
