/*
 * Shows coupon records, each a PathMap, as rows of the item_coupon layout, reusing rows through a
 * Holder kept in the view's tag. The caller's list is kept as passed, and each bind reads face
 * value, code, used flag and stop time by key.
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

public class CouponAdapter extends BaseAdapter {
	
	private Context context;
	
	private LayoutInflater inflater;
	
	private List<PathMap> list=new ArrayList<PathMap>();
	
	private Holder holder=null;
	
	private class Holder {
		private TextView tv_coupon_title,tv_coupon_pwd,tv_coupon_content,tv_coupon_status,tv_coupon_time;

	}

	public CouponAdapter(Context context, List<PathMap> list) {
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
		// Inflate and look up child views only when no recycled row is offered; otherwise reuse
		// the Holder on its tag.
		if(convertView==null) {
			holder=new Holder();
			convertView=inflater.inflate(R.layout.item_coupon, null);
			holder.tv_coupon_title=(TextView)convertView.findViewById(R.id.tv_coupon_title);
			holder.tv_coupon_pwd=(TextView)convertView.findViewById(R.id.tv_coupon_pwd);
			holder.tv_coupon_content=(TextView)convertView.findViewById(R.id.tv_coupon_content);
			holder.tv_coupon_status=(TextView)convertView.findViewById(R.id.tv_coupon_status);
			holder.tv_coupon_time=(TextView)convertView.findViewById(R.id.tv_coupon_time);
			convertView.setTag(holder);
		} else {
			holder=(Holder)convertView.getTag();
		}
		
		// The face value gets a yuan sign in front, and the code below gets a password label.
		holder.tv_coupon_title.setText("￥"+list.get(position).getString("Par"));
		holder.tv_coupon_pwd.setText("密码:"+list.get(position).getString("No"));
		// IsUse 0 reads as unused; any other value, not only 1, reads as used.
		holder.tv_coupon_content.setText(list.get(position).getInt("IsUse")==0?"未使用":"已使用");
		// Cleared on every bind so a recycled row shows no leftover status text.
		holder.tv_coupon_status.setText("");
		holder.tv_coupon_time.setText(list.get(position).getString("StopTime"));
		return convertView;
	}

}
