/*
 * Builds one product tile for the shape-based picker from a PathMap record: name, per-share price,
 * a shortened description, a shape picture and a show picture. The shape code number (1 to 6)
 * drives three choices: how SellPrice is split, whether PicSquare (odd) or PicRound (even) is
 * loaded, and how many cakes the shared mvt vector may hold. Checking the box posts what 2 with an
 * Imgdata to the Handler and unchecking posts what 3. This view reads mvt's size but never changes
 * it. Tapping the show picture opens Freespell3ViewActivity for the product.
 */
package com.brileno.freespell.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.freespell.Freespell3ViewActivity;
import com.brileno.freespell.view.vo.Imgdata;
import com.brileno.util.ImageUtil;

import java.util.Vector;

public class Freespell3View extends RelativeLayout {
	LayoutInflater minflater = null;
	Context mcontext = null;
	PathMap mp = null;
	Handler mhandler = null;
	ImageView free_spell3_img = null;
	ImageView free_spell4_img = null;
	/**
	 * Shared list of chosen cakes, compared by size against the shape's limit when the box is
	 * checked.
	 */
	Vector<Imgdata> mvt = null;
	int number = 0;
	/**
	 * Kept as a field so the show-picture click listener can pass it to the opened activity.
	 */
	String name = "";

	public Freespell3View(final Context context, PathMap pmp, final Handler handler,
			Vector<Imgdata> vt, int mnumber) {
		super(context);
		mcontext = context;
		mp = pmp;
		mhandler = handler;
		mvt = vt;
		number = mnumber;
		minflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = minflater.inflate(R.layout.free_spell3_view, this);
		free_spell3_img = (ImageView) view.findViewById(R.id.free_spell3_img);
		free_spell4_img = (ImageView) view.findViewById(R.id.free_spell4_img);
		final TextView free_spell3_tv = (TextView) view
				.findViewById(R.id.free_spell3_tv);
		TextView free_spell3_tv2 = (TextView) view
				.findViewById(R.id.free_spell3_tv2);
		TextView free_spell3_tv3 = (TextView) view
				.findViewById(R.id.free_spell3_tv3);
		final CheckBox free_spell3_cb = (CheckBox) view.findViewById(R.id.free_spell3_cb);
		name = mp.getString("ProductName");
		float money = 0.0f;
		String moneystr = "";
		// Price per share is SellPrice split by shape, cut to one decimal of its float text:
		// 98 / 4 = 24.5 stays "24.5", 100 / 3 = 33.333334 becomes "33.3", 250 / 2 stays "125.0".
		// A number outside 1-6 leaves moneystr empty.
		switch (number) {
		case 1:
		case 2:
			money = Float.parseFloat(mp.getString("SellPrice")) / 2;
			moneystr = money + "";
			if (moneystr.length() > moneystr.indexOf('.') + 2) {
				moneystr = moneystr.substring(0, moneystr.indexOf('.') + 2);
			}
			break;
		// Shape 3 lists two prices side by side, a quarter marked (小) then a half marked (大);
		// SellPrice 100 gives "25.0(小)50.0(大)".
		case 3:
			money = Float.parseFloat(mp.getString("SellPrice")) / 4;
			moneystr = money + "";
			if (moneystr.length() > moneystr.indexOf('.') + 2) {
				moneystr = moneystr.substring(0, moneystr.indexOf('.') + 2);
			}
			moneystr = moneystr + "(小)";
			
			money = Float.parseFloat(mp.getString("SellPrice")) / 2;
			String moneystr2 = money + "";
			if (moneystr2.length() > moneystr2.indexOf('.') + 2) {
				moneystr2 = moneystr2.substring(0, moneystr2.indexOf('.') + 2);
			}
			moneystr2 = moneystr2 + "(大)";
			moneystr = moneystr + moneystr2;
			
			break;
		case 4:
			money = Float.parseFloat(mp.getString("SellPrice")) / 3;
			moneystr = money + "";
			if (moneystr.length() > moneystr.indexOf('.') + 2) {
				moneystr = moneystr.substring(0, moneystr.indexOf('.') + 2);
			}
			break;
		case 5:
		case 6:
			money = Float.parseFloat(mp.getString("SellPrice")) / 4;
			moneystr = money + "";
			if (moneystr.length() > moneystr.indexOf('.') + 2) {
				moneystr = moneystr.substring(0, moneystr.indexOf('.') + 2);
			}
			break;
		}

		String str = mp.getString("ProductDesc");
		// Null, empty or literal "null" descriptions show blank. Over 15 characters become the
		// first 10, a line break, characters 10 to 15 and "...", so a 20-character text shows 10,
		// then 6, then the dots. Texts of 11 to 15 characters pass whole.
		if (str != null && !str.equals("") && !str.equals("null")) {
			if (str.length() > 15) {
				str = str.substring(0, 10)
						+ "\n" + str.substring(10, 16) + "...";
			}
		} else {
			str = "";
		}

		free_spell3_tv.setText(name);
		free_spell3_tv2.setText("￥" + moneystr + "元/1份");
		free_spell3_tv3.setText(str);
		String imgpath = null;
		// Odd shape codes load the square picture and even ones the round picture; outside 1-6
		// imgpath stays null and the URL ends in "null".
		if (number == 1 || number == 3 || number == 5) {
			imgpath = mp.getString("PicSquare");
		} else if (number == 2 || number == 4 || number == 6) {
			imgpath = mp.getString("PicRound");
		}

		String showpath = mp.getString("TitleImg");
		
		// The tag is set to the full URL before the cache lookup; when IMAGE_SD_CACHE_120.get
		// returns false the default square is shown instead.
		free_spell4_img.setTag("http://www.cakeshop.example/Upload/Product/Show/Source/" + showpath);
		if (!ImageUtil.IMAGE_SD_CACHE_120.get(
				"http://www.cakeshop.example/Upload/Product/Show/Source/" + showpath, free_spell4_img)) {
			free_spell4_img.setImageResource(R.drawable.default_square);
		}
		
		free_spell3_img.setTag("http://www.cakeshop.example/Upload/Product/Show/Source/" + imgpath);
		if (!ImageUtil.IMAGE_SD_CACHE_120.get(
				"http://www.cakeshop.example/Upload/Product/Show/Source/" + imgpath, free_spell3_img)) {
			free_spell3_img.setImageResource(R.drawable.default_square);
		}
		
		free_spell3_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The cast needs the image's drawable to be a BitmapDrawable and throws otherwise;
				// whatever bitmap is showing, placeholder or loaded, goes into the Imgdata.
				BitmapDrawable bd = (BitmapDrawable) free_spell3_img
						.getDrawable();
				Bitmap bp = bd.getBitmap();
				
				Imgdata idata = new Imgdata();
				idata.setBmp(bp);
				idata.setPmp(mp);

				// The limits are 2 cakes for codes 1-2, 3 for codes 3-4 and 4 for codes 5-6; a
				// full vector refuses the check with a toast. setChecked(false) re-enters this
				// listener with isChecked false, so a refusal also posts what 3.
				if(isChecked){
					if(number==1 || number==2){
						if(mvt.size()>=2){
							Toast.makeText(mcontext, "亲,你选择的形状只能添加2种蛋糕,若要继续添加请取消已经选择的!", Toast.LENGTH_SHORT).show();
							free_spell3_cb.setChecked(false);
							return;
						}
					}else if(number==3 || number==4){
						if(mvt.size()>=3){
							Toast.makeText(mcontext, "亲,你选择的形状只能添加3种蛋糕,若要继续添加请取消已经选择的!", Toast.LENGTH_SHORT).show();
							free_spell3_cb.setChecked(false);
							return;
						}
					}else if(number==5 || number==6){
						if(mvt.size()>=4){
							Toast.makeText(mcontext, "亲,你选择的形状只能添加4种蛋糕,若要继续添加请取消已经选择的!", Toast.LENGTH_SHORT).show();
							free_spell3_cb.setChecked(false);
							return;
						}
					}
					
					System.out.println("-------mvt="+mvt.size());
					mhandler.obtainMessage(2,
							idata).sendToTarget();
				}else{
					mhandler.obtainMessage(3,
							idata).sendToTarget();
				}
			} 
		});
		
		
		
		// Opens the detail activity with type 1, the product Id as baseid and the product name.
		free_spell4_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Bundle bundle  = new Bundle();
				bundle.putInt("type", 1);
				bundle.putString("baseid", mp.getString("Id"));
				bundle.putString("name", name);
				mcontext.startActivity(new Intent(mcontext, Freespell3ViewActivity.class).putExtras(bundle));
			}
		});
		

	}
}
