/*
 * Supplies list rows for group-purchase orders from the item_order_groupbuy layout: thumbnail,
 * verification code, product name, UseStr status and booking deadline. getView reuses recycled
 * rows through a Holder stored in the row's tag. The thumbnail always comes from TitleImg under
 * the product image path, with no IsGroup check, and falls back to a placeholder when the cache
 * lookup returns false.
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
 * 我的订单-团购
 */
public class OrderGroupbuyAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor replaces this list with the caller's reference, so later changes to that
	 * list show up in the rows.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	private LayoutInflater inflater;
	private Holder holder = null;

	public OrderGroupbuyAdapter(Context context, List<PathMap> list) {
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
		// Ids are positions and shift when earlier records are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_order_groupbuy, null);
			holder.img_orderlogo = (ImageView) convertView.findViewById(R.id.img_orderlogo);
			holder.tv_orderid = (TextView) convertView.findViewById(R.id.tv_orderid);
			holder.tv_ordername = (TextView) convertView.findViewById(R.id.tv_ordername);
			holder.tv_orderstatus = (TextView) convertView.findViewById(R.id.tv_orderstatus);
			holder.tv_ordertime = (TextView) convertView.findViewById(R.id.tv_ordertime);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The URL is stored as the view's tag and passed with the view to the shared cache; a
		// false result sets the placeholder so a recycled row drops its previous picture.
		holder.img_orderlogo.setTag("http://shopimg.example/Upload/Product/Show/Source/" + list.get(position).getString("TitleImg"));
		if (!ImageUtil.IMAGE_SD_CACHE_LIST.get("http://shopimg.example/Upload/Product/Show/Source/" + list.get(position).getString("TitleImg"), holder.img_orderlogo)) {
			holder.img_orderlogo.setImageResource(R.drawable.default_square);
		}

		// Code is shown after a fixed label, and StopDate after the deadline label; ProductName
		// and UseStr are copied as they are.
		holder.tv_orderid.setText("团购验证码:" + list.get(position).getString("Code"));
		holder.tv_ordername.setText(list.get(position).getString("ProductName"));
		holder.tv_orderstatus.setText(list.get(position).getString("UseStr"));
		holder.tv_ordertime.setText("预约截止日期:" + list.get(position).getString("StopDate"));

		return convertView;
	}

	private class Holder {
		private ImageView img_orderlogo; // 订单logo
		private TextView tv_orderid; // 团购验证码
		private TextView tv_ordername; // 订单名称
		private TextView tv_orderstatus; // 使用状态
		private TextView tv_ordertime; // 预约截止日期
		private TextView tv_ordermoney;
	}
}
