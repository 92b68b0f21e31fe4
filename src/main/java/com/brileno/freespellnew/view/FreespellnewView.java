/*
 * Draws one selectable cake tile and toggles its selection on tap, reporting each change to a
 * Handler. The constructor inflates the layout and finds the widgets, and setdata must then be
 * called to fill them from a PathMap, wire the tap listener and size the image. Selection state
 * lives in isbg (true means unselected) together with the ok_img check mark. Selecting posts what
 * 2 with an Imgdata, and deselecting posts what 3 with the product name.
 */
package com.brileno.freespellnew.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.freespell.view.vo.Imgdata;
import com.brileno.util.ImageUtil;

import java.util.Vector;

public class FreespellnewView extends RelativeLayout{

	Context mcontext = null;
	LayoutInflater minflater = null;
	TextView freespe_llnew_tv1;
	TextView freespe_llnew_tv2;
	TextView freespe_llnew_tv3;
	ImageView freespe_llnew_img;
	ImageView freespe_llnew_img2;
	RelativeLayout view_rlt;
	ImageView ok_img;
	Imgdata imd = null;
	boolean isbg = true;
	int money = 0;
	
	public FreespellnewView(Context context) {
		super(context);
		mcontext = context;
		minflater = (LayoutInflater) mcontext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = minflater.inflate(R.layout.freespe_llnew_view, this);
		view_rlt = (RelativeLayout) view.findViewById(R.id.view_rlt);
		freespe_llnew_tv1 = (TextView) view.findViewById(R.id.freespe_llnew_tv1);
		freespe_llnew_tv2 = (TextView) view.findViewById(R.id.freespe_llnew_tv2);
		freespe_llnew_tv3 = (TextView) view.findViewById(R.id.freespe_llnew_tv3);
		freespe_llnew_img = (ImageView) view.findViewById(R.id.freespe_llnew_img);
		ok_img=(ImageView) view.findViewById(R.id.ok_img);
	}

	public void setdata(final PathMap pm,final Vector<Imgdata> datas,
			final Handler handler,int size,int w) {
		
		String strsp = "";
		// size picks which SellPrice field is read; any other value gives a price of 0.
		switch (size) {
		case 2:
			strsp = pm.getString("SellPrice2");
			break;
		case 3:
			strsp = pm.getString("SellPrice3");
			break;
		case 4:
			strsp = pm.getString("SellPrice4");
			break;
		default:
			strsp = "0";
			break;
		}
		
		// The price is quartered and rounded half up to an int: 98 gives 24.5 + 0.5 = 25, and 94
		// gives 23.5 + 0.5 = 24.
		money = (int)(Float.parseFloat(strsp) / 4+0.5);
				
		freespe_llnew_tv1.setText(pm.getString("ProductName"));
		freespe_llnew_tv2.setText(money+"");
		
		String str = pm.getString("ProductDesc");
		if (str != null && !str.equals("") && !str.equals("null")) {
			if (str.length() > 15) {
				str = str.substring(0, 10) + "...";
			}
		} else {
			str = "";
		}
		freespe_llnew_tv3.setText(str);

		freespe_llnew_img.setTag("http://www.pastryshop.example/Upload/Product/Show/Source/" + pm.getString("TitleImg"));
		if (!ImageUtil.IMAGE_SD_CACHE.get("http://www.pastryshop.example/Upload/Product/Show/Source/" + pm.getString("TitleImg"),
				freespe_llnew_img)) {
			freespe_llnew_img.setImageResource(R.drawable.default_square);
		}
		
		view_rlt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The Imgdata is built on the first tap only and reused afterwards, so it keeps
				// the bitmap the image held at that moment. The drawable must be a BitmapDrawable
				// or the cast throws.
				if(imd==null){
					imd = new Imgdata();
					imd.setPmp(pm);
					BitmapDrawable bd = (BitmapDrawable) freespe_llnew_img.getDrawable();
					Bitmap bp = bd.getBitmap();
					imd.setBmp(bp);
					imd.setMoneystr(money+"");
				}
				
				if(isbg){
					// The limit is four cakes; once datas holds four a new selection is refused and
					// the tile stays unchecked.
					if(datas.size()!=4){
						isbg = false;
						ok_img.setVisibility(View.VISIBLE);
						handler.obtainMessage(2,
								imd).sendToTarget();
					}else{
						Toast.makeText(mcontext, "亲，最多只能选择4个!", Toast.LENGTH_SHORT).show();
					}
				}else{
					isbg = true;
					ok_img.setVisibility(View.INVISIBLE);
					handler.obtainMessage(3,
							imd.getPmp().getString("ProductName")).sendToTarget();
				}
			}
		});
		
		// A tile whose ProductName already appears in datas starts selected, so a rebuilt tile
		// keeps its check mark; the first match ends the scan.
		if(datas!=null&&datas.size()>0){
			for(int j=0;j<datas.size();j++){
				if(pm.getString("ProductName").equals(datas.get(j).getPmp().getString("ProductName"))){
					ok_img.setVisibility(View.VISIBLE);
					isbg = false;
					break;
				}
			}
		}
		
		// The image is w wide and w - w/4 tall using integer division, so w 200 gives 150 and w
		// 201 gives 151. It has 5 px margins, sits at the top and is centered horizontally.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, w-w/4);
		layoutParams.topMargin = 5;
		layoutParams.leftMargin = 5;
		layoutParams.rightMargin = 5;
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
		freespe_llnew_img.setLayoutParams(layoutParams);
		
		freespe_llnew_img.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	
	
}
