/*
 * Lists point-exchange offers, each a PathMap, in rows of the item_integral_exchange layout and
 * lets the user redeem one by tapping its action view. A tap posts the stored user id with the
 * offer's Par, Integral and Remark to MyAccount/VoucherExchange; on success the returned point
 * balance is written back into the same shared preferences and a toast confirms. Rows are recycled
 * through a Holder in the view's tag.
 */
package com.brileno.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.util.Common;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralExchangeAdapter extends BaseAdapter {
	
	private Context context;
	
	private LayoutInflater inflater;
	
	private List<PathMap> list=new ArrayList<PathMap>();
	
	private Holder holder=null;
	
	/**
	 * Opened once in the constructor; supplies the stored user id for each request and receives
	 * the updated balance.
	 */
	private SharedPreferences preferences=null;
	
	private class Holder {
		private TextView tv_integral_prize,tv_integral_explain,tv_integral_conditions,tv_doing;
	}

	public IntegralExchangeAdapter(Context context, List<PathMap> list) {
		this.context=context;
		this.list=list;
		this.inflater=LayoutInflater.from(this.context);
		this.preferences=Common.getSharedPreferences(this.context);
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
		if(convertView==null) {
			holder=new Holder();
			convertView=inflater.inflate(R.layout.item_integral_exchange, null);
			holder.tv_integral_prize=(TextView)convertView.findViewById(R.id.tv_integral_prize);
			holder.tv_integral_explain=(TextView)convertView.findViewById(R.id.tv_integral_explain);
			holder.tv_integral_conditions=(TextView)convertView.findViewById(R.id.tv_integral_conditions);
			holder.tv_doing=(TextView)convertView.findViewById(R.id.tv_doing);
			convertView.setTag(holder);
		} else {
			holder=(Holder)convertView.getTag();
		}
		holder.tv_integral_prize.setText(list.get(position).getString("Par")+"元");
		holder.tv_integral_explain.setText(list.get(position).getString("Syn"));
		holder.tv_integral_conditions.setText(list.get(position).getString("Integral")+"积分兑换");
		
		// A new listener is set on each bind so a recycled row redeems the offer now at this
		// position; position is final so the listener can capture it.
		holder.tv_doing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExchangeIntegral(position);
			}
		});
		
		return convertView;
	}
	
	/**
	 * If no user id is stored, UId is sent as an empty string.
	 */
	private void ExchangeIntegral(int index) {
		PathMap params=Common.getMap();
		params.put("UId", preferences.getString("_USER_ID", ""));
		params.put("Par", list.get(index).getString("Par"));
		params.put("Integral", list.get(index).getString("Integral"));
		params.put("Remark", list.get(index).getString("Remark"));
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(context, "MyAccount/VoucherExchange", params,new HttpPathMapResp(){
			@Override
			public void success(String data) {
				try {
					JSONObject object=new JSONObject(data);
					// The response's msg field must be an integer; it replaces the stored
					// _USER_INTEGRAL balance. If msg is missing or not a number, JSONException
					// skips both the store and the toast.
					preferences.edit().putInt("_USER_INTEGRAL", object.getInt("msg")).commit();
					Toast.makeText(context, "兑换积分成功!", Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void fail(String data) {

			}
		});
	}
	
}
