/*
 * Binds group-buy product records, each a PathMap, to rows inflated from the same item_collection
 * layout the collection list uses, recycling rows through a Holder in the view's tag. Each bind
 * sets the product image from the 120 image cache or a placeholder, the name, description and both
 * prices, and fills the score text and rating bar from the Sold field.
 */
package com.brileno.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupBuyAdapter extends BaseAdapter {
	
	
	private Context context;
	
	private LayoutInflater inflater;
	
	private List<PathMap> list=new ArrayList<PathMap>();
	
	private Holder holder=null;
	
	private class Holder {
		private ImageView img_logo;
		
		private TextView tv_title,tv_content,tv_nowprice,tv_oldprice,tv_score;
		
		private RatingBar ratingBar_score;
		
	}
	
	public GroupBuyAdapter(Context context, List<PathMap> list) {
		this.context=context;
		this.list=list;
		this.inflater=LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null) {
			holder=new Holder();
			// The shared layout also holds badge views; this adapter never looks them up, so they
			// keep whatever visibility the layout gives them.
			convertView=inflater.inflate(R.layout.item_collection, null);
			holder.img_logo=(ImageView)convertView.findViewById(R.id.img_logo);
			holder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			holder.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
			holder.tv_nowprice=(TextView)convertView.findViewById(R.id.tv_nowprice);
			holder.tv_oldprice=(TextView)convertView.findViewById(R.id.tv_oldprice);
			holder.tv_score=(TextView)convertView.findViewById(R.id.tv_score);
			holder.ratingBar_score=(RatingBar)convertView.findViewById(R.id.ratingBar_score);
			convertView.setTag(holder);
		} else {
			holder=(Holder)convertView.getTag();
		}
		
		holder.img_logo.setTag("http://www.shop.example/Upload/Product/Show/Source/"+list.get(position).getString("TitleImg"));
    	// When the cache call returns false the placeholder is shown, so a recycled row drops the
    	// previous image.
    	if(!ImageUtil.IMAGE_SD_CACHE_120.get("http://www.shop.example/Upload/Product/Show/Source/"+list.get(position).getString("TitleImg"), holder.img_logo))
			holder.img_logo.setImageResource(R.drawable.default_square);
		
		holder.tv_title.setText(list.get(position).getString("ProductName"));
		holder.tv_content.setText(list.get(position).getString("ProductDesc"));
		holder.tv_nowprice.setText(list.get(position).getString("SellPrice"));
		holder.tv_oldprice.setText(list.get(position).getString("ShowPrice")+"元");
		// Reapplied on each bind so recycled rows keep the list price struck through.
		holder.tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.tv_score.setText(list.get(position).getString("Sold")+"分");
		// Sold must parse as a float or getView throws NumberFormatException; e.g. "3" sets the
		// bar to three.
		holder.ratingBar_score.setRating(Float.parseFloat(list.get(position).getString("Sold")));

		return convertView;
	}

}
