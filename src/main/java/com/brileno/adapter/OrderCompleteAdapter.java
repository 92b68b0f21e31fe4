/*
 * Shows completed orders, each a PathMap, in rows of the item_order_pay layout, recycling rows
 * through a Holder in the view's tag. Each bind picks the image address by IsGroup, fills order
 * number, product name, PIdStr, amount and actual price, and sets the status text to completed.
 */
package com.brileno.adapter;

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

import java.util.ArrayList;
import java.util.List;

public class OrderCompleteAdapter extends BaseAdapter {
	
	
	private Context context;
	
	private LayoutInflater inflater;
	
	private List<PathMap> list=new ArrayList<PathMap>();
	
	/**
	 * Reassigned on every getView call; it holds the current row's views only during that call.
	 */
	private Holder holder=null;
	
	private class Holder {
		private ImageView img_orderlogo;
		
		private TextView tv_orderid,tv_ordername,tv_orderweight,tv_ordernum,tv_ordermoney,tv_orderstatus;
		
	}
	
	public OrderCompleteAdapter(Context context, List<PathMap> list) {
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
		// A row is inflated and its child views looked up only when none is offered for reuse;
		// otherwise the tagged Holder is reused.
		if(convertView==null) {
			holder=new Holder();
			convertView=inflater.inflate(R.layout.item_order_pay, null);
			holder.img_orderlogo=(ImageView)convertView.findViewById(R.id.img_orderlogo);
			holder.tv_orderid=(TextView)convertView.findViewById(R.id.tv_orderid);
			holder.tv_ordername=(TextView)convertView.findViewById(R.id.tv_ordername);
			holder.tv_orderweight=(TextView)convertView.findViewById(R.id.tv_orderweight);
			holder.tv_ordernum=(TextView)convertView.findViewById(R.id.tv_ordernum);
			holder.tv_ordermoney=(TextView)convertView.findViewById(R.id.tv_ordermoney);
			holder.tv_orderstatus=(TextView)convertView.findViewById(R.id.tv_orderstatus);
			convertView.setTag(holder);
		} else {
			holder=(Holder)convertView.getTag();
		}
		
    	// IsGroup 1 takes the image from GroupImg under the group-buy image path; any other value
    	// uses TitleImg under the product path. Both fall back to the placeholder when the cache
    	// call returns false.
    	if(list.get(position).getInt("IsGroup")==1) {
    		holder.img_orderlogo.setTag("http://www.groupbuy.example/Upload/group/Show/Source/"+list.get(position).getString("GroupImg"));
    		// The list-sized cache is used here, as in the other order lists, not the 120 cache.
    		if(!ImageUtil.IMAGE_SD_CACHE_LIST.get("http://www.groupbuy.example/Upload/group/Show/Source/"+list.get(position).getString("GroupImg"), holder.img_orderlogo))
    			holder.img_orderlogo.setImageResource(R.drawable.default_square);
    	} else {
    		holder.img_orderlogo.setTag("http://www.shop.example/Upload/Product/Show/Source/"+list.get(position).getString("TitleImg"));
    		if(!ImageUtil.IMAGE_SD_CACHE_LIST.get("http://www.shop.example/Upload/Product/Show/Source/"+list.get(position).getString("TitleImg"), holder.img_orderlogo))
    			holder.img_orderlogo.setImageResource(R.drawable.default_square);
    	}
		
		holder.tv_orderid.setText("订单编号:"+list.get(position).getString("No"));
		holder.tv_ordername.setText(list.get(position).getString("ProductName"));
		holder.tv_orderweight.setText(list.get(position).getString("PIdStr"));
		// Appending an empty string leaves the text as the stored Amount string.
		holder.tv_ordernum.setText(list.get(position).getString("Amount")+"");
		holder.tv_ordermoney.setText("￥"+list.get(position).getString("PriceActual"));
		// Fixed text: every row this adapter shows is labelled completed, whatever the record
		// holds.
		holder.tv_orderstatus.setText("已完成");
		return convertView;
	}

}
