package com.brileno.freespell;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.freespell.view.Freespell3View;
import com.brileno.freespell.view.vo.DataVO;
import com.brileno.freespell.view.vo.Imgdata;
import com.brileno.util.Common;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Third step: lists the flavours as Freespell3View cards for the shape (number) and size picked
 * before, keeps the checked ones and hands them on to Freespell5Activity.
 */
public class Freespell3Activity extends BaseActivity implements View.OnClickListener {

	private HttpKit httpKit = HttpKit.create(HttpKit.PLATFORM.OTHER);
	private Bundle bundle;
	private int number;
	private int size;
	ImageView img_back;
	TextView tv_title;
	LinearLayout freespell_llt;
	/**
	 * These are the checked cakes in the order they were checked. Every card gets this same
	 * Vector, and the handler adds to it and removes from it.
	 */
	Vector<Imgdata> datas = new Vector<Imgdata>();
	int type = 0;
	List<PathMap> goods_list = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freespell3);
		findView();
		getGoodsDetail();
	}

	private void findView() {
		bundle = getIntent().getExtras();
		// Both come from Freespell2Activity: the shape 1 to 6 and the size (0 when no radio
		// button was checked).
		number = bundle.getInt("number");
		size = bundle.getInt("size");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setOnClickListener(this);
		freespell_llt = (LinearLayout) findViewById(R.id.freespell_llt);
	}

	/**
	 * How many cakes the shape takes: 2 for halves, 3 for thirds and 4 for quarters, the same caps
	 * Freespell3View applies.
	 */
	private int getCount() {
		// For example, 1 or 2 gives 2 and 3 or 4 gives 3. Anything else, including 0 when no
		// number was passed, gives 4.
		if (number == 1 || number == 2) {
			return 2;
		} else if (number == 3 || number == 4) {
			return 3;
		}
		return 4;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.tv_title:// 下一步
			// Next only goes on with exactly as many cakes as the shape takes. Fewer or more shows
			// the toast instead.
			if (datas.size() == getCount()) {
				// 发送数据集合
				Intent intent = new Intent(getApplicationContext(),
						Freespell5Activity.class);
				intent.putExtra("baseid", "11530");
				intent.putExtra("weight_position", 1);
				intent.putExtra("num", 1);
				// 处理集合
				ArrayList<DataVO> list = new ArrayList<DataVO>();
				for (int i = 0; i < datas.size(); i++) {
					DataVO dvo = new DataVO();
					dvo.setName(datas.get(i).getPmp().getString("ProductName"));
					// The whole SellPrice is passed; Freespell5Activity takes the share for the
					// shape from it, as the cards do for the price they show.
					dvo.setPrict(datas.get(i).getPmp().getString("SellPrice"));
					list.add(dvo);
				}
				// There is no composed picture in this flow, so the first cake's picture for the
				// shape (the one its card shows) stands for the order.
				String imgname = null;
				// Shapes 1, 3 and 5 use the square picture and all others use the round one.
				if (number == 1 || number == 3 || number == 5) {
					imgname = datas.get(0).getPmp().getString("PicSquare");
				} else {
					imgname = datas.get(0).getPmp().getString("PicRound");
				}
				intent.putExtra("list", list);// 传输list数据
				intent.putExtra("msg", imgname);// 页面显示图
				intent.putExtra("Benison", "");// 祝福
				intent.putExtra("imgpath",
						"http://www.cakeshop.example/Upload/Product/Show/Source/"
								+ imgname);
				intent.putExtra("number", number);
				intent.putExtra("size", size);
				startActivity(intent);
				// finish takes this step off the back stack, so pressing back on the next screen
				// skips it.
				finish();
			} else {
				Toast.makeText(this, "请选择" + getCount() + "个产品！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/** 请求数据 */
	private void getGoodsDetail() {
		PathMap map = Common.getMap();
		map.put("GroupImgType", type);
		map.put("word", size);
		httpKit.post(this, "ProductGroupList", map, new HttpPathMapResp() {
			@Override
			public void success(String success) {
				Log.v("success", success.toString());
				PathMap map = new PathMap(success);
				List<PathMap> goods_list = map.getList("data", PathMap.class);
				// A missing or empty list sends no message, so no cards are built and no toast is
				// shown.
				if (goods_list != null && goods_list.size() > 0) {
					// The cards are built in the handler, on the thread that created it, not
					// inside the HTTP callback.
					mhandler.obtainMessage(1, goods_list).sendToTarget();
				}
			}

			@Override
			public void fail(String fail) {
				mhandler.obtainMessage(22, "网络连接失败,请检查网络!")
						.sendToTarget();
			}
		});
	}

	/**
	 * Codes: 1 list loaded, 2 cake checked, 3 cake unchecked, 22 network failure.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// This sets the field. The goods_list inside the callback is a local variable with
				// the same name.
				goods_list = (List<PathMap>) msg.obj;
				addview();
				break;
			case 2:
				datas.add((Imgdata) msg.obj);
				break;
			case 3:
				// Each uncheck sends a new Imgdata, so the cake is found by its product Id. A
				// card unchecked over the cap was never added and matches nothing.
				String id = ((Imgdata) msg.obj).getPmp().getString("Id");
				for (int i = 0; i < datas.size(); i++) {
					if (datas.get(i).getPmp().getString("Id").equals(id)) {
						datas.remove(i);
						break;
					}
				}
				break;
			case 22:
				Toast.makeText(Freespell3Activity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/** 初始化View */
	protected void addview() {
		// Old cards are removed first, so a repeat load replaces them instead of adding more.
		freespell_llt.removeAllViews();
		for (int i = 0; i < goods_list.size(); i++) {
			// Every card shares datas and this handler, and reports checks with messages 2 and 3.
			Freespell3View fv = new Freespell3View(this, goods_list.get(i),
					mhandler, datas, number);
			freespell_llt.addView(fv);
		}
	}
}
