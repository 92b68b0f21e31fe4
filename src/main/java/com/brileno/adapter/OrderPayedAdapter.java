/*
 * Binds order records to rows of the item_order_pay layout and labels every row with one constant
 * status string. getView inflates the layout only when no recycled view is passed, saves the
 * looked-up child views in a Holder set as the view's tag, and takes them from the tag on later
 * calls. The picture path depends on the IsGroup flag, and the remaining fields are copied from
 * the record's string values. The adapter keeps the caller's list object, so caller updates appear
 * after notifyDataSetChanged.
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
import com.brileno.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 已付款订单adapter
 */

public class OrderPayedAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Replaced in the constructor by the caller's list, which every count and bind then reads.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	/**
	 * Set anew on each getView call, so the last bound row's holder is never read for another row.
	 */
	private Holder holder = null;

	public OrderPayedAdapter(Context context, List<PathMap> list) {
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
		// Positions double as ids, so an id is only valid for the current list order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Without a recycled view the row is built and its child views are looked up once;
		// otherwise the saved Holder is reused.
		if (convertView == null) {
			holder = new Holder();
			// The layout is inflated without a parent, so it is not attached to the list here.
			convertView = inflater.inflate(R.layout.item_order_pay, null);
			holder.img_orderlogo = (ImageView) convertView.findViewById(R.id.img_orderlogo);
			holder.tv_orderid = (TextView) convertView.findViewById(R.id.tv_orderid);
			holder.tv_ordername = (TextView) convertView.findViewById(R.id.tv_ordername);
			holder.tv_orderweight = (TextView) convertView.findViewById(R.id.tv_orderweight);
			holder.tv_ordernum = (TextView) convertView.findViewById(R.id.tv_ordernum);
			holder.tv_ordermoney = (TextView) convertView.findViewById(R.id.tv_ordermoney);
			holder.tv_orderstatus = (TextView) convertView.findViewById(R.id.tv_orderstatus);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// An IsGroup of 1 selects GroupImg under the group path; every other value selects
		// TitleImg under the product path.
		if (list.get(position).getInt("IsGroup") == 1) {
			// The URL goes on the tag before the lookup, so the tag always names the image of the
			// row just bound.
			holder.img_orderlogo.setTag("http://img-group.example/Upload/group/Show/Source/"+ list.get(position).getString("GroupImg"));
			// A false return shows the placeholder, clearing the picture a reused view may still
			// hold from an earlier row.
			if (!ImageUtil.IMAGE_SD_CACHE_LIST.get("http://img-group.example/Upload/group/Show/Source/"	+ list.get(position).getString("GroupImg"),holder.img_orderlogo)) {
				holder.img_orderlogo.setImageResource(R.drawable.default_square);
			}
		} else {
			holder.img_orderlogo.setTag("http://img-product.example/Upload/Product/Show/Source/"
					+ list.get(position).getString("TitleImg"));
			if (!ImageUtil.IMAGE_SD_CACHE_LIST.get("http://img-product.example/Upload/Product/Show/Source/"
					+ list.get(position).getString("TitleImg"),
					holder.img_orderlogo)) {
				holder.img_orderlogo
						.setImageResource(R.drawable.default_square);
			}
		}
		
		holder.tv_orderid.setText("订单编号:" + list.get(position).getString("No"));
		holder.tv_ordername.setText(list.get(position).getString("ProductName"));
		holder.tv_orderweight.setText(list.get(position).getString("PIdStr"));
		holder.tv_ordernum.setText(list.get(position).getString("Amount")+"");
		holder.tv_ordermoney.setText("￥"+list.get(position).getString("PriceActual"));
		// Every row gets the same status text, whatever the record contains.
		holder.tv_orderstatus.setText("已付款");
		return convertView;
	}

	/**
	 * Holds a row's image and six text views, looked up once when the row is inflated.
	 */
	private class Holder {
		private ImageView img_orderlogo;
		private TextView tv_orderid;
		private TextView tv_ordername;
		private TextView tv_orderweight;
		private TextView tv_ordernum;
		private TextView tv_ordermoney;
		private TextView tv_orderstatus;
	}
}
