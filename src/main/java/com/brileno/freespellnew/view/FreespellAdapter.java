/*
 * Adapts a list of PathMap product records into list rows, each showing the name, a quarter price,
 * a short description and a cached image. getView inflates the row layout only when no recycled
 * view is passed in. It stores a FreespellViewData holder of the row's widgets in the view's tag,
 * so recycled rows skip the findViewById lookups. The fvd field holds only the holder of the most
 * recent row and is reassigned on every getView call.
 */
package com.brileno.freespellnew.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.util.ImageUtil;

import java.util.List;

public class FreespellAdapter extends BaseAdapter{

	List<PathMap> mpmp = null;
	Context mcontext;
	FreespellViewData fvd = null;
	private LayoutInflater inflater; 
	
	public FreespellAdapter(List<PathMap> pmp,Context context) {
		mpmp = pmp;
		mcontext = context;
		inflater = LayoutInflater.from(mcontext);
	}
	
	

	@Override
	public int getCount() {
		return mpmp.size();
	}

	@Override
	public Object getItem(int position) {
		return mpmp.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each call refills every widget from the record at position, because a recycled row still
	 * shows another product's data.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PathMap pm = mpmp.get(position);
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.freespe_llnew_view,null);
			
			fvd = new FreespellViewData();
			fvd.setFreespe_llnew_tv1((TextView)convertView.findViewById(R.id.freespe_llnew_tv1));
			fvd.setFreespe_llnew_tv2((TextView)convertView.findViewById(R.id.freespe_llnew_tv2));
			fvd.setFreespe_llnew_tv3((TextView)convertView.findViewById(R.id.freespe_llnew_tv3));
			fvd.setFreespe_llnew_img((ImageView)convertView.findViewById(R.id.freespe_llnew_img));
			convertView.setTag(fvd);
		}else{
			fvd = (FreespellViewData) convertView.getTag();
		}
		// SellPrice is split by four and its float text is cut to four characters: 98 / 4 = 24.5
		// stays "24.5", and 125 / 4 = 31.25 becomes "31.2". A missing or non-numeric SellPrice
		// makes parseFloat throw.
		float money = Float.parseFloat(pm.getString("SellPrice")) / 4;
		String moneystr = ""+money;
		if (moneystr.length() > 4) {
			moneystr = moneystr.substring(0, 4);
		}
		fvd.getFreespe_llnew_tv1().setText(pm.getString("ProductName"));
		fvd.getFreespe_llnew_tv2().setText(moneystr + "￥");
		
		String str = pm.getString("ProductDesc");
		// Null, empty or literal "null" descriptions show blank. Over 15 characters become the
		// first 10 plus "...", and texts of 11 to 15 characters pass whole.
		if (str != null && !str.equals("") && !str.equals("null")) {
			if (str.length() > 15) {
				str = str.substring(0, 10) + "...";
			}
		} else {
			str = "";
		}
		fvd.getFreespe_llnew_tv3().setText(str);
		
		// The tag is set to the image URL before asking IMAGE_SD_CACHE_120; when that call returns
		// false the default square is shown.
		fvd.freespe_llnew_img.setTag("http://www.cakeshop.example/Upload/Product/Show/Source/" + pm.getString("TitleImg"));
		if (!ImageUtil.IMAGE_SD_CACHE_120.get(
				"http://www.cakeshop.example/Upload/Product/Show/Source/" + pm.getString("TitleImg"), fvd.freespe_llnew_img)) {
			fvd.freespe_llnew_img.setImageResource(R.drawable.default_square);
		}
		
		return convertView;
	}

	/**
	 * Holds one row's widgets and rides in the row's tag, so a recycled row reuses them instead of
	 * looking them up again.
	 */
	private class FreespellViewData {
		TextView freespe_llnew_tv1;
		TextView freespe_llnew_tv2;
		TextView freespe_llnew_tv3;
		ImageView freespe_llnew_img;
		ImageView freespe_llnew_img2;

		public ImageView getFreespe_llnew_img() {
			return freespe_llnew_img;
		}

		public void setFreespe_llnew_img(ImageView freespe_llnew_img) {
			this.freespe_llnew_img = freespe_llnew_img;
		}

		public ImageView getFreespe_llnew_img2() {
			return freespe_llnew_img2;
		}

		public void setFreespe_llnew_img2(ImageView freespe_llnew_img2) {
			this.freespe_llnew_img2 = freespe_llnew_img2;
		}

		public TextView getFreespe_llnew_tv1() {
			return freespe_llnew_tv1;
		}

		public void setFreespe_llnew_tv1(TextView freespe_llnew_tv1) {
			this.freespe_llnew_tv1 = freespe_llnew_tv1;
		}

		public TextView getFreespe_llnew_tv2() {
			return freespe_llnew_tv2;
		}

		public void setFreespe_llnew_tv2(TextView freespe_llnew_tv2) {
			this.freespe_llnew_tv2 = freespe_llnew_tv2;
		}

		public TextView getFreespe_llnew_tv3() {
			return freespe_llnew_tv3;
		}

		public void setFreespe_llnew_tv3(TextView freespe_llnew_tv3) {
			this.freespe_llnew_tv3 = freespe_llnew_tv3;
		}
	}

	
}
