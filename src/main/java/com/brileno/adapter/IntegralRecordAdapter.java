/*
 * Feeds a ListView one row per points record. getCount and getItem read the list handed to the
 * constructor. getView inflates item_integral_record only for a new row and reuses older rows
 * through the Holder kept in their tag, then fills the time line and the remark-plus-points line.
 */
package com.brileno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvo.util.PathMap;
import com.brileno.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分记录，one PathMap per entry from MyAccount/IntegralRecord.
 */
public class IntegralRecordAdapter extends BaseAdapter {
	
	private Context context;
	
	private LayoutInflater inflater;
	
	private List<PathMap> list=new ArrayList<PathMap>();
	
	/**
	 * Points at the Holder of the row being filled; getView reassigns it on every call, so it
	 * carries nothing from one row to the next.
	 */
	private Holder holder=null;
	
	private class Holder {
		private TextView tv_integral_time,tv_integral_content;
	}

	public IntegralRecordAdapter(Context context, List<PathMap> list) {
		this.context=context;
		// The caller's list is kept by reference, so changes to it show here after
		// notifyDataSetChanged.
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
			convertView=inflater.inflate(R.layout.item_integral_record, null);
			holder.tv_integral_time=(TextView)convertView.findViewById(R.id.tv_integral_time);
			holder.tv_integral_content=(TextView)convertView.findViewById(R.id.tv_integral_content);
			convertView.setTag(holder);
		} else {
			holder=(Holder)convertView.getTag();
		}
		
		holder.tv_integral_time.setText(list.get(position).getString("InputTime"));
		// Remark says what the points were for; Integral is the change, sent with its sign.
		holder.tv_integral_content.setText(list.get(position).getString("Remark")+" "+list.get(position).getString("Integral")+"积分");
		return convertView;
	}

}
