/*
 * Shows the caller's search-history strings, one per row, and turns each tap into a Message for
 * the caller's handler rather than acting itself. A row's holder keeps its text view across
 * recycling; the delete view is looked up on each bind.
 */
package com.dalnotro.happiness.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brileno.R;

import java.util.ArrayList;

/**
 * 搜索记录下拉列表。Tapping a term sends what=1 with "selIndex"; its delete view sends what=2
 * with "delIndex". The activity's handler does the rest.
 */
public class SearchAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Handler handler;
	private ArrayList<String> list;

	public SearchAdapter(Context context, Handler handler, ArrayList<String> list) {
		this.mInflater = LayoutInflater.from(context);
		this.handler = handler;
		this.list = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_search, null);
			holder.textView = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.textView.setText(list.get(position));
		// Listeners are set on every bind so a recycled row reports its current position.
		holder.textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is the position captured at bind time, so it refers to the list as it
				// was when this row was last bound.
				send(1, "selIndex", position);
			}
		});
		convertView.findViewById(R.id.btn_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				send(2, "delIndex", position);
			}
		});
		return convertView;
	}

	/**
	 * Builds a fresh Message whose bundle holds one int under the given key; sendMessage queues it
	 * on the handler's looper, so the handler runs later, not inside the click.
	 */
	private void send(int what, String key, int index) {
		Message msg = new Message();
		Bundle data = new Bundle();
		data.putInt(key, index);
		msg.setData(data);
		msg.what = what;
		handler.sendMessage(msg);
	}
}
