/*
 * Shows one favourite per map in the caller's list, setting only the tv_title text from its
 * "title" value; other views in item_collection keep their layout values. The list is held by
 * reference, so edits to it show after notifyDataSetChanged.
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
 * 我的收藏，the favourite row filled from the sample rows' title only.
 */
public class MyCollectionAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<PathMap> item;

	public MyCollectionAdapter(Context context, List<PathMap> item) {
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
		// Ids are just positions, so a row's id changes when rows are added or removed above it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_collection, null);
		}
		((TextView) view.findViewById(R.id.tv_title)).setText(item.get(position).getString("title"));
		return view;
	}
}
