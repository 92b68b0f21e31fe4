/*
 * Adapts a list of message PathMaps for a ListView, one row per message. getView inflates
 * item_message only when the list offers no view to reuse and keeps its single TextView in a
 * Holder set as the view's tag. It then writes the row's SubTitle into that TextView.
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
 * 我的消息列表，shows each message's SubTitle; the body opens in the detail screen.
 */
public class MessageAdapter extends BaseAdapter {
	
	private Context context;
	
	private LayoutInflater inflater;
	
	private List<PathMap> list=new ArrayList<PathMap>();
	
	private Holder holder=null;
	
	private class Holder {
		private TextView tv_message_content;
	}

	public MessageAdapter(Context context, List<PathMap> list) {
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
		// A null convertView means the list has no recycled row; otherwise the tag set below
		// already holds the found TextView, which spares another findViewById.
		if(convertView==null) {
			holder=new Holder();
			convertView=inflater.inflate(R.layout.item_message, null);
			holder.tv_message_content=(TextView)convertView.findViewById(R.id.tv_message_content);
			convertView.setTag(holder);
		} else {
			holder=(Holder)convertView.getTag();
		}
		
		holder.tv_message_content.setText(list.get(position).getString("SubTitle"));
		return convertView;
	}

}
