/*
 * Feeds a list of order records, each a PathMap, to an Android list view, one row per record built
 * from the item_order_evaluation layout. The list view asks getCount and getItem by position and
 * calls getView for each visible row. getView inflates a row only when no recycled row is offered,
 * and caches its child views in a Holder stored as the row's tag so later calls skip the lookups.
 * Each row shows a thumbnail chosen by the IsGroup flag, the order number, name, PIdStr, amount,
 * actual price and a rating read from Mark.
 */
package com.brileno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单-已完成
 */
public class OrderEvaluatedAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The constructor replaces this empty list with the caller's own list reference, so rows show
	 * whatever that list holds when the view asks.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call; it only refers to the current row's holder during that
	 * call.
	 */
	private Holder holder = null;

	public OrderEvaluatedAdapter(Context context, List<PathMap> list) {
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
		// Ids are plain positions, so a record's id changes when records are inserted or removed
		// ahead of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once here.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_order_evaluation, null);
			holder.img_orderlogo = (ImageView) convertView.findViewById(R.id.img_orderlogo);
			holder.tv_orderid = (TextView) convertView.findViewById(R.id.tv_orderid);
			holder.tv_ordername = (TextView) convertView.findViewById(R.id.tv_ordername);
			holder.tv_orderweight = (TextView) convertView.findViewById(R.id.tv_orderweight);
			holder.tv_ordernum = (TextView) convertView.findViewById(R.id.tv_ordernum);
			holder.tv_ordermoney = (TextView) convertView.findViewById(R.id.tv_ordermoney);
			holder.rbar_orderscore = (RatingBar) convertView.findViewById(R.id.rbar_orderscore);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// IsGroup equal to 1 takes the image name from GroupImg under the group image path; any
		// other value uses TitleImg under the product path.
		if (list.get(position).getInt("IsGroup") == 1) {
			// The full URL goes into the view's tag and, together with the view, into the shared
			// cache lookup; when the lookup returns false the placeholder replaces whatever image
			// a recycled row last showed.
			holder.img_orderlogo.setTag("http://groupimg.example/Upload/group/Show/Source/" + list.get(position).getString("GroupImg"));
			if (!ImageUtil.IMAGE_SD_CACHE_LIST.get("http://groupimg.example/Upload/group/Show/Source/" + list.get(position).getString("GroupImg"), holder.img_orderlogo)) {
				holder.img_orderlogo.setImageResource(R.drawable.default_square);
			}
		} else {
			holder.img_orderlogo.setTag("http://shopimg.example/Upload/Product/Show/Source/" + list.get(position).getString("TitleImg"));
			if (!ImageUtil.IMAGE_SD_CACHE_LIST.get("http://shopimg.example/Upload/Product/Show/Source/" + list.get(position).getString("TitleImg"), holder.img_orderlogo)) {
				holder.img_orderlogo.setImageResource(R.drawable.default_square);
			}
		}

		holder.tv_orderid.setText("订单编号:" + list.get(position).getString("No"));
		holder.tv_ordername.setText(list.get(position).getString("ProductName"));
		holder.tv_orderweight.setText(list.get(position).getString("PIdStr"));

		holder.tv_ordernum.setText(list.get(position).getString("Amount") + "");
		holder.tv_ordermoney.setText("￥" + list.get(position).getString("PriceActual"));
		// Mark must be a numeric string, for example "4.5" gives a rating of 4.5; parseFloat
		// throws on null, empty or non-numeric text.
		holder.rbar_orderscore.setRating(Float.parseFloat(list.get(position).getString("Mark")));
		return convertView;
	}

	private class Holder {
		private ImageView img_orderlogo;// 订单缩略图
		private TextView tv_orderid; // 订单ID
		private TextView tv_ordername; // 订单名称
		private TextView tv_orderweight;// 订单尺寸
		private TextView tv_ordernum; // 订单数量
		private TextView tv_ordermoney; // 订单单价
		private RatingBar rbar_orderscore;// 订单评分
	}
}
