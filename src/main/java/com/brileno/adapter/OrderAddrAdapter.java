/*
 * Adapts address PathMaps for a ListView. Each row shows the consignee, phone, detail address and
 * building sign, plus a CheckBox whose visibility and tick come from the row's check and checked
 * ints. Rows are inflated from item_addr once and reused through the Holder stored as the view
 * tag. Every call must therefore set all five views, or a reused row would keep another address's
 * values.
 */
package com.brileno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bririvo.util.PathMap;
import com.brileno.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表，one PathMap per address from Product/AddressList.
 */
public class OrderAddrAdapter extends BaseAdapter {
	
	private Context context;
	
	private LayoutInflater inflater;
	
	private List<PathMap> list=new ArrayList<PathMap>();
	
	private Holder holder=null;
	
	private class Holder {
		private CheckBox cbox_check;
		
		private TextView tv_username,tv_userphone,tv_useraddress,tv_userbuild;
	}

	public OrderAddrAdapter(Context context, List<PathMap> list) {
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
		// Views are looked up once per new row; reused rows take them back from the tag.
		if(convertView==null) {
			holder=new Holder();
			convertView=inflater.inflate(R.layout.item_addr, null);
			holder.cbox_check=(CheckBox)convertView.findViewById(R.id.cbox_check);
			holder.tv_username=(TextView)convertView.findViewById(R.id.tv_username);
			holder.tv_userphone=(TextView)convertView.findViewById(R.id.tv_userphone);
			holder.tv_useraddress=(TextView)convertView.findViewById(R.id.tv_useraddress);
			holder.tv_userbuild=(TextView)convertView.findViewById(R.id.tv_userbuild);
			convertView.setTag(holder);
		} else {
			holder=(Holder)convertView.getTag();
		}
		
		// The callers put check=0 and checked=0 on every row after a load: check shows the box,
		// checked ticks it, so a freshly loaded list shows no boxes.
		holder.cbox_check.setVisibility(list.get(position).getInt("check")==1?View.VISIBLE:View.GONE);
		// Only 1 ticks the box and any other value clears it, which matters because a reused row
		// may arrive ticked.
		holder.cbox_check.setChecked(list.get(position).getInt("checked")==1);
		holder.tv_username.setText(list.get(position).getString("Consignee"));
		holder.tv_userphone.setText(list.get(position).getString("Phone"));
		holder.tv_useraddress.setText(list.get(position).getString("DetailAddress"));
		holder.tv_userbuild.setText(list.get(position).getString("BuildingSign"));
		return convertView;
	}

}
