/*
 * Supplies list rows for lottery entries from the item_order_luck layout. getView reuses recycled
 * rows through a Holder kept in the row's tag, then writes the product name, the draw time from
 * InputDate and the OpenNumber value into the status field. No image loading is done here.
 */
package com.brileno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.util.PathMap;
import com.brileno.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单-抽奖
 */
public class OrderLuckAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor replaces this with the caller's list reference, and getCount and getItem
	 * read it directly.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	private LayoutInflater inflater;
	/**
	 * Reassigned on each getView call and meaningful only within that call.
	 */
	private Holder holder = null;

	public OrderLuckAdapter(Context context, List<PathMap> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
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
		// Ids are positions, so they follow the record order rather than any record key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up only for a freshly inflated row; a recycled row gets its holder back
		// from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_order_luck, null);
			holder.img_orderlogo = (ImageView) convertView.findViewById(R.id.img_orderlogo);
			holder.tv_ordername = (TextView) convertView.findViewById(R.id.tv_ordername);
			holder.tv_ordertime = (TextView) convertView.findViewById(R.id.tv_ordertime);
			holder.tv_orderstatus = (TextView) convertView.findViewById(R.id.tv_orderstatus);
			holder.tv_orderwin = (TextView) convertView.findViewById(R.id.tv_orderwin);
			holder.tv_orderlost = (TextView) convertView.findViewById(R.id.tv_orderlost);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.tv_ordername.setText(list.get(position).getString("ProductName"));
		holder.tv_ordertime.setText("抽奖时间：" + list.get(position).getString("InputDate"));
		// OpenNumber is written into the status view as its raw string.
		holder.tv_orderstatus.setText(list.get(position).getString("OpenNumber"));

		return convertView;
	}

	private class Holder {
		private ImageView img_orderlogo; // 订单logo
		private TextView tv_ordername; // 产品名称
		private TextView tv_ordertime; // 抽奖时间
		private TextView tv_orderstatus; // 游戏状态
		private TextView tv_orderwin; // 中奖
		private TextView tv_orderlost; // 谢谢
	}
}
