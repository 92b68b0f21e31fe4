/*
 * Shows one row per map in the caller's list, reading only its TypeName2 value. The list is held
 * by reference, not copied, so changes the caller makes to it appear after notifyDataSetChanged.
 */
package com.dalnotro.happiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririvo.util.PathMap;
import com.brileno.R;

import java.util.List;

/**
 * 分类右侧列表，the selected parent's TypeChild rows, showing TypeName2.
 */
public class CategoryRightAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<PathMap> item;

	public CategoryRightAdapter(Context context, List<PathMap> item) {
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
			// A recycled row is reused as is and only its text is reset; a new one is inflated
			// without a parent.
			view = mInflater.inflate(R.layout.item_category_right, null);
		}
		((TextView) view.findViewById(R.id.tv)).setText(item.get(position).getString("TypeName2"));
		return view;
	}
}
