/*
 * Shows lucky-draw products, each a PathMap, in rows of the item_luck layout, recycling rows
 * through a Holder in the view's tag. Each bind sets the image from the 120 cache or a
 * placeholder, the name, description and price, and labels the row as running or ended by passing
 * the record's start, end and server time strings to compareTime.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LuckAdapter extends BaseAdapter {
	
	
	private Context context;
	
	private LayoutInflater inflater;
	
	private List<PathMap> list=new ArrayList<PathMap>();
	
	private Holder holder=null;
	
	private class Holder {
		private ImageView img_logo;
		
		private TextView tv_title,tv_content,tv_nowprice,tv_oldprice,tv_type;
		
	}
	
	public LuckAdapter(Context context, List<PathMap> list) {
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
			convertView=inflater.inflate(R.layout.item_luck, null);
			holder.img_logo=(ImageView)convertView.findViewById(R.id.img_logo);
			holder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			holder.tv_content=(TextView)convertView.findViewById(R.id.tv_content);
			holder.tv_nowprice=(TextView)convertView.findViewById(R.id.tv_nowprice);
			holder.tv_type=(TextView)convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		} else {
			holder=(Holder)convertView.getTag();
		}
		
		holder.img_logo.setTag("http://www.shop.example/Upload/Product/Show/Source/"+list.get(position).getString("TitleImg"));
    	// A false result from the cache call puts the placeholder in place of any image left on a
    	// recycled row.
    	if(!ImageUtil.IMAGE_SD_CACHE_120.get("http://www.shop.example/Upload/Product/Show/Source/"+list.get(position).getString("TitleImg"), holder.img_logo))
			holder.img_logo.setImageResource(R.drawable.default_square);
		
		holder.tv_title.setText(list.get(position).getString("ProductName"));
		holder.tv_content.setText(list.get(position).getString("ProductDesc"));
		holder.tv_nowprice.setText(list.get(position).getString("SellPrice"));
		// Only result 3 shows the in-progress label; not yet started (1), over (2) and unparsable
		// (0) all show the ended label.
		holder.tv_type.setText(compareTime(list.get(position).getString("StartTime"), list.get(position).getString("EndTime"), list.get(position).getString("SystemTime"))==3?"进行中":"已结束");
		
		return convertView;
	}
	
	/**
	 * 比较开始和结束的时间
	 * @param StartTime
	 * @param EndTime
	 * @param SystemTime
	 * @return 0表示解析失败，1表示在当前日期之后，2表示在当前日期之前，3表示在当前日期之间
	 */
	private int compareTime(String StartTime,String EndTime,String SystemTime) {
		// Built per call because SimpleDateFormat keeps mutable state while parsing; all three
		// strings must match this pattern or parsing fails.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Stays 0 when any of the three strings fails to parse.
		int type=0;
		try {
			Date data_start=sdf.parse(StartTime);
			Date data_end=sdf.parse(EndTime);
			Date data_system=sdf.parse(SystemTime);
			// Bounds are inclusive: a system time equal to the start or the end still yields 3.
			// Start is tested first, so if the start lies after the end and the system time falls
			// between them, the result is 1.
			if(data_start.getTime()>data_system.getTime()) {
				type=1;
			} else if(data_end.getTime()<data_system.getTime()) {
				type=2;
			} else {
				type=3;
			}
		}catch (ParseException e) {
			e.printStackTrace();
		}
		return type;
	}
}
