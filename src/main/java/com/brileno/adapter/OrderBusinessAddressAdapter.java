/*
 * Adapts store PathMaps for a ListView: one row per store, showing its CompanyName, Tel and Add
 * values in three TextViews. getView inflates item_business_address only for a fresh row and
 * stores the found views in a Holder set as the tag. On reuse it takes them back from the tag
 * before overwriting all three texts.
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
 * 门店列表，one PathMap per store from StoreList.
 */
public class OrderBusinessAddressAdapter extends BaseAdapter {
	
	private Context context;
	
	private LayoutInflater inflater;
	
	private List<PathMap> list=new ArrayList<PathMap>();
	
	/**
	 * Holds the Holder of the row last handed out by getView; each call replaces it, so it means
	 * something only within that call.
	 */
	private Holder holder=null;
	
	private class Holder {
		private TextView tv_business_name,tv_business_phone,tv_business_address;
	}

	public OrderBusinessAddressAdapter(Context context, List<PathMap> list) {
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
		// The id is just the position, so it names a slot in the list rather than a particular
		// store.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null) {
			holder=new Holder();
			convertView=inflater.inflate(R.layout.item_business_address, null);
			holder.tv_business_name=(TextView)convertView.findViewById(R.id.tv_business_name);
			holder.tv_business_phone=(TextView)convertView.findViewById(R.id.tv_business_phone);
			holder.tv_business_address=(TextView)convertView.findViewById(R.id.tv_business_address);
			convertView.setTag(holder);
		} else {
			holder=(Holder)convertView.getTag();
		}
		
		holder.tv_business_name.setText(list.get(position).getString("CompanyName"));
		holder.tv_business_phone.setText(list.get(position).getString("Tel"));
		holder.tv_business_address.setText(list.get(position).getString("Add"));
		return convertView;
	}

}
