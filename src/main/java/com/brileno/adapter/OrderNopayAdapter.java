/*
 * Supplies list rows for orders in the unpaid tab from the item_order_nopay layout. getView
 * recycles rows through a Holder kept in the row's tag and picks the thumbnail by IsGroup, with a
 * placeholder when the cache lookup returns false. It fills the order number, name, PIdStr, amount
 * and actual price. The StatePay flag decides whether the pay button is shown.
 */
package com.brileno.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单-待付款
 */
public class OrderNopayAdapter extends BaseAdapter {

	private Context mcontext;
	/**
	 * The constructor replaces this with the caller's list reference, so getCount and getView
	 * always read that list.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	private LayoutInflater inflater;
	/**
	 * Reassigned on each getView call; it points at the current row's holder only while that call
	 * runs.
	 */
	private Holder holder = null;

	public OrderNopayAdapter(Context context, List<PathMap> list) {
		this.mcontext = context;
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
		// Ids are positions, not order numbers, and shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new row needs inflating and view lookups; a recycled row returns its Holder from
		// the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_order_nopay, null);
			holder.img_orderlogo = (ImageView) convertView.findViewById(R.id.img_orderlogo);
			holder.tv_orderid = (TextView) convertView.findViewById(R.id.tv_orderid);
			holder.tv_ordername = (TextView) convertView.findViewById(R.id.tv_ordername);
			holder.tv_orderweight = (TextView) convertView.findViewById(R.id.tv_orderweight);
			holder.tv_ordernum = (TextView) convertView.findViewById(R.id.tv_ordernum);
			holder.tv_ordermoney = (TextView) convertView.findViewById(R.id.tv_ordermoney);
			holder.tv_orderpay = (TextView) convertView.findViewById(R.id.tv_orderpay);
			holder.cbox_check=(CheckBox) convertView.findViewById(R.id.cbox_check);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// IsGroup 1 uses GroupImg under the group image path; any other value uses TitleImg under
		// the product path.
		if (list.get(position).getInt("IsGroup") == 1) {
			// The URL is kept as the view's tag and passed with the view to the shared cache; a
			// false result sets the placeholder so a reused row doesn't keep its old image.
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
		// The price is shown after a yuan sign, exactly as PriceActual holds it.
		holder.tv_ordermoney.setText("￥" + list.get(position).getString("PriceActual"));

		// StatePay 0 shows the pay button; any other value hides it. Both branches are needed
		// because a recycled row may arrive with the button in either state.
		if (list.get(position).getInt("StatePay") == 0) {
			holder.tv_orderpay.setVisibility(View.VISIBLE);
			holder.tv_orderpay.setText("付款");
		} else {
			// GONE removes the button from the layout as well as hiding it, so it takes up no
			// space.
			holder.tv_orderpay.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class Holder {
		private ImageView img_orderlogo;// 订单缩略图
		private TextView tv_orderid; // 订单ID
		private TextView tv_ordername; // 订单名称
		private TextView tv_orderweight;// 订单尺寸
		private TextView tv_ordernum; // 订单数量
		private TextView tv_ordermoney; // 订单单价
		private TextView tv_orderpay; // 付款
		private CheckBox cbox_check;//多选
	}
}
