/*
 * Lists group-purchase codes, each row showing a name, an expiry line, the pwd value as text and
 * the same value drawn as a QR code. getView recycles rows through a Holder kept in the row's tag,
 * then calls createQRImage. createQRImage encodes the string with ZXing into a square bit matrix
 * and copies it pixel by pixel into a bitmap. The QR bitmap is rebuilt on every getView call,
 * including each time a row scrolls back into view.
 */
package com.brileno.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririvo.util.PathMap;
import com.brileno.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 我的订单-团购
 */
public class OrderGroupAdapter extends BaseAdapter {

	private Context context;
	private List<PathMap> list = new ArrayList<PathMap>();
	private LayoutInflater inflater;
	private Holder holder = null;
	/**
	 * Side length in pixels of both the ZXing matrix and the bitmap, so the pixel buffer holds 200
	 * × 200 = 40000 ints.
	 */
	private int code_length = 200; // 二维码图片大小

	public OrderGroupAdapter(Context context, List<PathMap> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.item_order_group, null);
			holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
			holder.tv_group_time = (TextView) convertView.findViewById(R.id.tv_group_time);
			holder.tv_group_order = (TextView) convertView.findViewById(R.id.tv_group_order);
			holder.tv_group_pwd = (TextView) convertView.findViewById(R.id.tv_group_pwd);
			holder.img_group_pwd = (ImageView) convertView.findViewById(R.id.img_group_pwd);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.tv_group_name.setText(list.get(position).getString("name"));
		holder.tv_group_time.setText("有效期至：" + list.get(position).getString("time"));
		holder.tv_group_pwd.setText(list.get(position).getString("pwd"));
		// A null return from createQRImage is passed straight to the image view.
		holder.img_group_pwd.setImageBitmap(createQRImage(list.get(position).getString("pwd")));

		return convertView;
	}

	/**
	 * 创建二维码图片
	 */
	private Bitmap createQRImage(String content) {
		try {
			// Null or empty content returns null before any encoder is created.
			if (content == null || "".equals(content) || content.length() < 1) {
				return null;
			}

			Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
			// The UTF-8 hint makes non-ASCII characters in the content encode as UTF-8 bytes.
			hints.put(EncodeHintType.CHARACTER_SET, "utf-8");

			BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, code_length, code_length, hints);
			// Row-major buffer: module (x, y) lands at y * code_length + x, for example x = 5, y =
			// 2 gives index 405.
			int[] pixels = new int[code_length * code_length];
			for (int y = 0; y < code_length; y++) {
				for (int x = 0; x < code_length; x++) {
					if (bitMatrix.get(x, y)) {
						// Set modules become opaque black and clear ones opaque white, in ARGB
						// form with full alpha.
						pixels[y * code_length + x] = 0xff000000;
					} else {
						pixels[y * code_length + x] = 0xffffffff;
					}
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(code_length, code_length, Bitmap.Config.ARGB_8888);
			// The stride equals code_length because each buffer row is exactly one bitmap row
			// wide.
			bitmap.setPixels(pixels, 0, code_length, 0, 0, code_length, code_length);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	private class Holder {
		private TextView tv_group_name;
		private TextView tv_group_time;
		private TextView tv_group_order;
		private TextView tv_group_pwd;
		private ImageView img_group_pwd;
	}
}
