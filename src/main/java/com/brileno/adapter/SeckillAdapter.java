/*
 * Binds product records to item_seckill rows, showing a picture, name, description, selling price,
 * a struck-through shown price and a state label. The label comes from compareTime, which parses
 * the record's StartTime, EndTime and SystemTime and returns 1, 2 or 3, or 0 when parsing fails.
 * Rows are recycled through a Holder kept in the view's tag, and the caller's list is read
 * directly on each count and bind.
 */
package com.brileno.adapter;

import android.content.Context;
import android.graphics.Paint;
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

/**
 * 秒杀列表adapter
 */

public class SeckillAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<PathMap> list = new ArrayList<PathMap>();
	/**
	 * Reassigned on every getView call before any use.
	 */
	private Holder holder = null;

	public SeckillAdapter(Context context, List<PathMap> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		// A new row is inflated and its views looked up only when no recycled view is offered.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_seckill, null);
			holder.img_logo = (ImageView) convertView.findViewById(R.id.img_logo);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_nowprice = (TextView) convertView.findViewById(R.id.tv_nowprice);
			holder.tv_oldprice = (TextView) convertView.findViewById(R.id.tv_oldprice);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.img_logo.setTag("http://img-product.example/Upload/Product/Show/Source/" + list.get(position).getString("TitleImg"));
		// Uses IMAGE_SD_CACHE_120, not the list cache used by the order adapters; a false result
		// shows the placeholder instead of a recycled row's old picture.
		if(!ImageUtil.IMAGE_SD_CACHE_120.get("http://img-product.example/Upload/Product/Show/Source/" + list.get(position).getString("TitleImg"), holder.img_logo)){
			holder.img_logo.setImageResource(R.drawable.default_square);
		}
		holder.tv_title.setText(list.get(position).getString("ProductName"));
		holder.tv_content.setText(list.get(position).getString("ProductDesc"));
		holder.tv_nowprice.setText(list.get(position).getString("SellPrice"));
		// Only the shown price gets the 元 suffix; the selling price is displayed as received.
		holder.tv_oldprice.setText(list.get(position).getString("ShowPrice") + "元");
		//设置给字体加中划线
		holder.tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); 
		// For example, with start 10:00 and end 11:00 on one day, a system time of 09:30 gives 1,
		// 11:30 gives 2 and 10:30 gives 3; a result of 0 matches no case and leaves the label text
		// as it was.
		switch (compareTime(list.get(position).getString("StartTime"), list.get(position).getString("EndTime"), list.get(position).getString("SystemTime"))) {
		case 1:
			holder.tv_type.setText("未开始");
			break;
		case 2:
			holder.tv_type.setText("已结束");
			break;
		case 3:
			holder.tv_type.setText("进行中");
			break;


		default:
			break;
		}
		return convertView;
	}

	/**
	 * Comparisons are strict, so a system time exactly equal to the start or the end counts as in
	 * progress (3).
	 */
	private static int compareTime(String StartTime,String EndTime,String SystemTime){
		 // Stays 0 only when parsing throws, which getView treats as no known state.
		 int state = 0;
		// Every string must match this pattern; a different layout makes parse throw and the
		// result becomes 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
            Date data_start = sdf.parse(StartTime);
            Date data_end = sdf.parse(EndTime);
            Date data_system = sdf.parse(SystemTime);
            //1表示未开始，2表示已经结束，3表示进行中
            state = data_start.getTime()>data_system.getTime()?1:data_end.getTime()<data_system.getTime()?2:3;
        } catch (ParseException e) {
        	state = 0;
            e.printStackTrace();
        }
		
	
		return state;
	}
	/**
	 * Holds one row's image and five text views, found once when the row is inflated.
	 */
	private class Holder {
		private ImageView img_logo;
		private TextView tv_title;
		private TextView tv_content;
		private TextView tv_nowprice;
		private TextView tv_oldprice;
		private TextView tv_type;
	}
}
