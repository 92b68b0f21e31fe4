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
 * 分类左侧列表，shows TypeName and marks the selected parent category.
 */
public class CategoryLeftAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<PathMap> item;
	// The callers first show the children of row 0, so row 0 starts selected.
	private int selectedPosition = 0;

	public CategoryLeftAdapter(Context context, List<PathMap> item) {
		this.mInflater = LayoutInflater.from(context);
		this.item = item;
	}

	/**
	 * Only stores the row; the callers call notifyDataSetChanged afterwards.
	 */
	public void setSelectedPosition(int position) {
		// There is no bounds check: a position outside the list just leaves no row highlighted.
		selectedPosition = position;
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
			view = mInflater.inflate(R.layout.item_category_left, null);
		}
		((TextView) view.findViewById(R.id.tv)).setText(item.get(position).getString("TypeName"));
		// The selected row takes the right column's colour so it reads as joined to it.
		if (position == selectedPosition) {
			// Both branches set the background, because a recycled view keeps the previous row's
			// colour.
			view.setBackgroundResource(R.color.zu_choose_right_item_bg);
		} else {
			view.setBackgroundResource(R.color.zu_choose_left_item_bg);
		}
		return view;
	}
}
