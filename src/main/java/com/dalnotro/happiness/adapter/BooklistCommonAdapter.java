/*
 * Binds each order entry to a row showing its title, price and a quantity that the minus and plus
 * views change in place. The quantity lives in the entry's own map under "num", so it stays in the
 * caller's list and survives view recycling; an entry with no "num" counts as 1.
 */
package com.dalnotro.happiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvo.util.PathMap;
import com.brileno.R;

import java.util.List;

/**
 * 提交订单列表，one row per entry with a quantity that -/+ change, never below 1.
 */
public class BooklistCommonAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<PathMap> item;

	public BooklistCommonAdapter(Context context, List<PathMap> item) {
		this.mInflater = LayoutInflater.from(context);
		this.item = item;
	}

	@Override
	public int getCount() {
		return item.size();
	}

	@Override
	public Object getItem(int position) {
		return item.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_booklist_common, null);
		}
		final PathMap map = item.get(position);
		final TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
		((TextView) view.findViewById(R.id.tv_name)).setText(map.getString("title"));
		((TextView) view.findViewById(R.id.tv_price)).setText(map.getString("price"));
		// The quantity is kept in the row's map, so a recycled view shows its own row's count.
		tv_num.setText(map.getInt("num", 1) + "");
		// Listeners are replaced on every bind so they capture this row's map and count view;
		// minus stops at 1, so a count of 1 stays 1.
		view.findViewById(R.id.tv_sub).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = map.getInt("num", 1);
				if (num > 1) {
					num--;
					map.put("num", num);
					tv_num.setText(num + "");
				}
			}
		});
		// Plus has no upper bound: an entry without "num" goes from 1 to 2, and 2 is stored in the
		// map.
		view.findViewById(R.id.tv_add).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int num = map.getInt("num", 1) + 1;
				map.put("num", num);
				tv_num.setText(num + "");
			}
		});
		return view;
	}
}
