/*
 * Binds product records, each a PathMap, to rows of the item_collection layout for an AdapterView.
 * The constructor keeps the caller's list, and getView reads each record's fields by key on every
 * bind: image name, name, description, prices, comment mark and a Discount2 list that decides two
 * badges. Inflated rows are recycled through a Holder stored as the view's tag, so each bind must
 * reset every view it touches.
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

public class CollectionAdapter extends BaseAdapter {
	
	
	private Context context;
	
	private LayoutInflater inflater;
	
	/**
	 * The constructor replaces this with its argument by plain assignment, so the caller's list
	 * itself is shown and later changes to it appear once the adapter is told the data changed.
	 */
	private List<PathMap> list=new ArrayList<PathMap>();
	
	/**
	 * Points at the holder of whichever row was bound last; it is only meaningful inside one
	 * getView call.
	 */
	private Holder holder=null;
	
	private class Holder {
		private ImageView img_logo;
		
		private TextView tv_title,tv_content,tv_nowprice,tv_oldprice,tv_score,tv_isscore,tv_isvoucher;
		
		private RatingBar ratingBar_score;
		
	}
	
	public CollectionAdapter(Context context, List<PathMap> list) {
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
		// Ids equal positions, so they shift when items are added or removed and are not stable.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no row to recycle: inflate one, look up its child
		// views once and keep them in a Holder on the tag; otherwise reuse the tagged Holder.
		if(convertView==null) {
			holder=new Holder();
			convertView=inflater.inflate(R.layout.item_collection, null);
			holder.img_logo=(ImageView)convertView.findViewById(R.id.img_logo);
			holder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			holder.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
			holder.tv_nowprice=(TextView)convertView.findViewById(R.id.tv_nowprice);
			holder.tv_oldprice=(TextView)convertView.findViewById(R.id.tv_oldprice);
			holder.tv_score=(TextView)convertView.findViewById(R.id.tv_score);
			holder.ratingBar_score=(RatingBar)convertView.findViewById(R.id.ratingBar_score);
			holder.tv_isscore=(TextView)convertView.findViewById(R.id.tv_isscore);
			holder.tv_isvoucher=(TextView)convertView.findViewById(R.id.tv_isvoucher);
			convertView.setTag(holder);
		} else {
			holder=(Holder)convertView.getTag();
		}
		
		// The tag holds the same image address the cache call receives; when that call returns
		// false the placeholder is set so a recycled row does not keep an earlier product's image.
		holder.img_logo.setTag("http://www.shop.example/Upload/Product/Show/Source/"+list.get(position).getString("TitleImg"));
    	if(!ImageUtil.IMAGE_SD_CACHE_120.get("http://www.shop.example/Upload/Product/Show/Source/"+list.get(position).getString("TitleImg"), holder.img_logo))
			holder.img_logo.setImageResource(R.drawable.default_square);
		
		holder.tv_title.setText(list.get(position).getString("ProductName"));
		holder.tv_content.setText(list.get(position).getString("ProductDesc"));
		holder.tv_nowprice.setText(list.get(position).getString("SellPrice"));
		holder.tv_oldprice.setText(list.get(position).getString("ShowPrice")+"元");
		// Reapplied on every bind so recycled rows also show the list price struck through.
		holder.tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.tv_score.setText(list.get(position).getString("CommentMark")+"分");
		// CommentMark must parse as a float, e.g. "4.5" gives four and a half stars; a value that
		// does not parse throws NumberFormatException out of getView.
		holder.ratingBar_score.setRating(Float.parseFloat(list.get(position).getString("CommentMark")));
		// Every branch sets both badges, because a recycled row keeps its last visibility. Only
		// the first Discount2 entry counts: a missing or empty list, or a Discount above zero such
		// as 0.5, hides both; a Discount of 0 with IsScore 1 and IsVoucher 0 shows only the score
		// badge.
		if (list.get(position).get("Discount2")!=null) {
			if (list.get(position).getList("Discount2", PathMap.class).size()!=0) {
				if (Double.parseDouble(list.get(position).getList("Discount2", PathMap.class).get(0).getString("Discount"))>0) {
					holder.tv_isscore.setVisibility(View.GONE);
					holder.tv_isvoucher.setVisibility(View.GONE);
				} else {
					if (list.get(position).getList("Discount2", PathMap.class).get(0).getInt("IsScore")==1) {
						holder.tv_isscore.setVisibility(View.VISIBLE);
					} else {
						holder.tv_isscore.setVisibility(View.GONE);
					}
					if (list.get(position).getList("Discount2", PathMap.class).get(0).getInt("IsVoucher")==1) {
						holder.tv_isvoucher.setVisibility(View.VISIBLE);
					} else {
						holder.tv_isvoucher.setVisibility(View.GONE);
					}
				}
			} else {
				holder.tv_isscore.setVisibility(View.GONE);
				holder.tv_isvoucher.setVisibility(View.GONE);
			}
		} else {
			holder.tv_isscore.setVisibility(View.GONE);
			holder.tv_isvoucher.setVisibility(View.GONE);
		}
		return convertView;
	}

}
