/*
 * Lets the user pick four products from a server-supplied grid, price them for a chosen size,
 * fetch a composed picture of the group and add an optional chocolate plaque, then hands the order
 * to Freespell5Activity. onCreate binds the views and calls getGoodsDetail. Its reply and every
 * later change arrive as messages on mhandler, which fills the grid (1), adds or removes a chosen
 * product in datas (2, 3) and shows the group image or its failure (4, 5). setimg redraws
 * thumbnails and the total after each change; once a fourth thumbnail is drawn, subimgname
 * requests the group image, and the requests counter discards replies to superseded requests.
 */
package com.brileno.freespellnew;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.freespell.Freespell5Activity;
import com.brileno.freespell.view.vo.DataVO;
import com.brileno.freespell.view.vo.Imgdata;
import com.brileno.freespellnew.view.FreespellnewView;
import com.brileno.util.Common;
import com.brileno.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * @description：自由拍
 */
public class FreespellNewActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * One client serves both the product list request and the group image request.
	 */
	private HttpKit httpKit = HttpKit.create(HttpKit.PLATFORM.OTHER);
	private SharedPreferences preferences;

	/**
	 * The three tab icons; free_tv tracks which one currently shows its hover drawable.
	 */
	ImageView free_tv1, free_tv2, free_tv3;// 分类拍 自由拍 自定义
	// 自由拍
	ImageView ivwimg_1, ivwimg_2, ivwimg_3, ivwimg_4;
	/**
	 * rlt_img_no and rlt_zdy_img2 mark the "none" and custom choices; the ten rlt_img1_imgN mark
	 * the preset plaques and sit in listimg in the same order as rlt_imgN in listrlt and the
	 * drawables in imgs.
	 */
	ImageView rlt_img_no, rlt_zdy_img2, rlt_img1_img1, rlt_img1_img2,
			rlt_img1_img3, rlt_img1_img4, rlt_img1_img5, rlt_img1_img6,
			rlt_img1_img7, rlt_img1_img8, rlt_img1_img9, rlt_img1_img10;// 巧克力贺帖
	LinearLayout zidinyi_llt;
	Button button1;
	EditText editText1;// 巧克力贴
	ImageView qiaoekli_img, xuan_zhuanimg;// 贴图和选转图片
	RelativeLayout rlt_img1, rlt_img2, rlt_img3, rlt_img4, rlt_img5, rlt_img6,
			rlt_img7, rlt_img8, rlt_img9, rlt_img10;
	TextView tv2, tv3, tv4, tv5, guige_tv1, guige_tv2, guige_tv3, guige_tv4,
			guige_tv5, guige_tv6;
	ImageView imgbg;
	RelativeLayout fllt_all;
	ScrollView fllt_all2, fllt_all3;
	ImageView free_tv;
	int width = 0, height = 0;
	/**
	 * Chosen products in pick order; index i fills thumbnail slot i+1, and addview hands this same
	 * Vector to every grid cell. Submission requires exactly four entries.
	 */
	Vector<Imgdata> datas = new Vector<Imgdata>();
	/**
	 * Sent as GroupImgType with the product list request; nothing here changes it from 0.
	 */
	int type = 0;
	/**
	 * Cake size, set to 2, 3 or 4 by the size buttons; it picks the SellPrice2/3/4 field for every
	 * price and is sent as "word".
	 */
	int size = 2;
	ArrayList<RelativeLayout> listrlt = new ArrayList<RelativeLayout>();
	ArrayList<ImageView> listimg = new ArrayList<ImageView>();
	/**
	 * The selection marker currently visible; each plaque choice hides it before showing another.
	 */
	ImageView initimg;
	/**
	 * Drawable shown on the plaque for preset i, kept parallel to listrlt and listimg.
	 */
	int[] imgs = new int[] { R.drawable.picdiypai_04, R.drawable.picdiypai_07,
			R.drawable.picdiypai_08, R.drawable.picdiypai_09,
			R.drawable.picdiypai_12, R.drawable.picdiypai_13,
			R.drawable.picdiypai_14, R.drawable.picdiypai_15,
			R.drawable.picdiypai_16, R.drawable.picdiypai_17 };
	/**
	 * Plaque text: a preset's tag, or the typed text after button1; null after choosing none or
	 * custom until button1 is pressed.
	 */
	String qiaokelitext = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freespell1_new);
		free_tv1 = (ImageView) findViewById(R.id.free_tv1);
		free_tv2 = (ImageView) findViewById(R.id.free_tv2);
		free_tv3 = (ImageView) findViewById(R.id.free_tv3);
		ivwimg_1 = (ImageView) findViewById(R.id.ivwimg_1);
		ivwimg_2 = (ImageView) findViewById(R.id.ivwimg_2);
		ivwimg_3 = (ImageView) findViewById(R.id.ivwimg_3);
		ivwimg_4 = (ImageView) findViewById(R.id.ivwimg_4);
		rlt_img_no = (ImageView) findViewById(R.id.rlt_img_no);
		rlt_zdy_img2 = (ImageView) findViewById(R.id.rlt_zdy_img2);
		rlt_img1_img1 = (ImageView) findViewById(R.id.rlt_img1_img1);
		rlt_img1_img2 = (ImageView) findViewById(R.id.rlt_img1_img2);
		rlt_img1_img3 = (ImageView) findViewById(R.id.rlt_img1_img3);
		rlt_img1_img4 = (ImageView) findViewById(R.id.rlt_img1_img4);
		rlt_img1_img5 = (ImageView) findViewById(R.id.rlt_img1_img5);
		rlt_img1_img6 = (ImageView) findViewById(R.id.rlt_img1_img6);
		rlt_img1_img7 = (ImageView) findViewById(R.id.rlt_img1_img7);
		rlt_img1_img8 = (ImageView) findViewById(R.id.rlt_img1_img8);
		rlt_img1_img9 = (ImageView) findViewById(R.id.rlt_img1_img9);
		rlt_img1_img10 = (ImageView) findViewById(R.id.rlt_img1_img10);
		zidinyi_llt = (LinearLayout) findViewById(R.id.zidinyi_llt);
		button1 = (Button) findViewById(R.id.button1);
		button1.setOnClickListener(this);
		editText1 = (EditText) findViewById(R.id.editText1);
		qiaoekli_img = (ImageView) findViewById(R.id.qiaoekli_img);
		xuan_zhuanimg = (ImageView) findViewById(R.id.xuan_zhuanimg);
		rlt_img1 = (RelativeLayout) findViewById(R.id.rlt_img1);
		rlt_img2 = (RelativeLayout) findViewById(R.id.rlt_img2);
		rlt_img3 = (RelativeLayout) findViewById(R.id.rlt_img3);
		rlt_img4 = (RelativeLayout) findViewById(R.id.rlt_img4);
		rlt_img5 = (RelativeLayout) findViewById(R.id.rlt_img5);
		rlt_img6 = (RelativeLayout) findViewById(R.id.rlt_img6);
		rlt_img7 = (RelativeLayout) findViewById(R.id.rlt_img7);
		rlt_img8 = (RelativeLayout) findViewById(R.id.rlt_img8);
		rlt_img9 = (RelativeLayout) findViewById(R.id.rlt_img9);
		rlt_img10 = (RelativeLayout) findViewById(R.id.rlt_img10);
		listrlt.add(rlt_img1);
		listrlt.add(rlt_img2);
		listrlt.add(rlt_img3);
		listrlt.add(rlt_img4);
		listrlt.add(rlt_img5);
		listrlt.add(rlt_img6);
		listrlt.add(rlt_img7);
		listrlt.add(rlt_img8);
		listrlt.add(rlt_img9);
		listrlt.add(rlt_img10);
		listimg.add(rlt_img1_img1);
		listimg.add(rlt_img1_img2);
		listimg.add(rlt_img1_img3);
		listimg.add(rlt_img1_img4);
		listimg.add(rlt_img1_img5);
		listimg.add(rlt_img1_img6);
		listimg.add(rlt_img1_img7);
		listimg.add(rlt_img1_img8);
		listimg.add(rlt_img1_img9);
		listimg.add(rlt_img1_img10);
		// The "none" plaque marker starts as the current selection.
		initimg = rlt_img_no;
		tv2 = (TextView) findViewById(R.id.textView2);
		tv3 = (TextView) findViewById(R.id.textView3);
		tv4 = (TextView) findViewById(R.id.textView4);
		tv5 = (TextView) findViewById(R.id.textView5);
		guige_tv1 = (TextView) findViewById(R.id.guige_tv1);
		guige_tv2 = (TextView) findViewById(R.id.guige_tv2);
		guige_tv3 = (TextView) findViewById(R.id.guige_tv3);
		guige_tv4 = (TextView) findViewById(R.id.guige_tv4);
		guige_tv5 = (TextView) findViewById(R.id.guige_tv5);
		guige_tv6 = (TextView) findViewById(R.id.guige_tv6);
		rlt_img_no = (ImageView) findViewById(R.id.rlt_img_no);
		rlt_zdy_img2 = (ImageView) findViewById(R.id.rlt_zdy_img2);
		imgbg = (ImageView) findViewById(R.id.imgbg);
		fllt_all = (RelativeLayout) findViewById(R.id.fllt_all);
		fllt_all2 = (ScrollView) findViewById(R.id.fllt_all2);
		fllt_all3 = (ScrollView) findViewById(R.id.fllt_all3);
		free_tv = free_tv1;
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// This width, with 12 px removed, is the basis for grid cell size (width/3) and the group
		// image layout in message 4.
		width = metric.widthPixels-12; // 宽度（PX）
		height = metric.heightPixels;
		preferences = Common.getSharedPreferences(getApplicationContext());
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// The product list is requested last, after width and the views are ready, because its
		// reply builds the grid from them.
		getGoodsDetail();
	}

	// 巧克力贴点击
	public void onClickimg(View v) {
		// Finds the tapped layout's position in listrlt and uses the same position for the marker
		// in listimg and the drawable in imgs; the layout's tag becomes the plaque text. A view
		// not in listrlt leaves every marker hidden.
		initimg.setVisibility(View.GONE);
		zidinyi_llt.setVisibility(View.GONE);
		for (int i = 0; i < listrlt.size(); i++) {
			RelativeLayout rlt = listrlt.get(i);
			if (rlt == v) {
				initimg = listimg.get(i);
				qiaokelitext = rlt.getTag().toString();
				System.out.println("-------巧克力牌" + qiaokelitext);
				initimg.setVisibility(View.VISIBLE);
				qiaoekli_img.setVisibility(View.VISIBLE);
				qiaoekli_img.setImageResource(imgs[i]);
				break;
			}
		}

	}

	/**
	 * Click dispatcher for the title, back, share, tabs, size buttons and plaque choices.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:// 提交订单
			// The order goes ahead only with exactly four products; each entry's price is read
			// from the SellPrice field matching size, so the prices sent match the total shown.
			if (datas == null || datas.size() == 4) {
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
					switch (size) {
					case 2:
						dvo.setPrict(datas.get(i).getPmp()
								.getString("SellPrice2"));
						break;
					case 3:
						dvo.setPrict(datas.get(i).getPmp()
								.getString("SellPrice3"));
						break;
					case 4:
						dvo.setPrict(datas.get(i).getPmp()
								.getString("SellPrice4"));
						break;
					}
					list.add(dvo);
				}
				intent.putExtra("list", list);// 传输list数据
				intent.putExtra("msg", GroupImg);// 页面显示图
				intent.putExtra("Benison", qiaokelitext);// 祝福
				// imgbg's tag is set only when message 4 delivers a group image; while that
				// response is missing the order goes on without a picture.
				intent.putExtra("imgpath", imgbg.getTag() == null ? "" : imgbg.getTag().toString());
				intent.putExtra("number", 5);
				intent.putExtra("size", size);
				startActivity(intent);
				// Finishing here keeps the back button from returning to this screen after the
				// order is handed on.
				finish();
			} else {
				Toast.makeText(this, "请选择4个产品！", Toast.LENGTH_SHORT).show();
				return;
			}
			break;
		case R.id.img_back:
			finish();
			break;
		case R.id.img_fen:// 分享
			showShare(false, null,
					"甜心烘焙网上自由拼，详情请见www.shop.example/index/download", "");

			break;
		case R.id.button1:// 自定义
			// Confirms custom text: it becomes the plaque text and is rendered onto the plaque
			// image by drawimg.
			qiaokelitext = editText1.getText().toString();
			zidinyi_llt.setVisibility(View.GONE);
			System.out.println("--------输入内容");
			qiaoekli_img.setVisibility(View.VISIBLE);
			drawimg(qiaokelitext);
			break;
		case R.id.rlt_1:
			// The previous tab's icon is restored to its normal drawable before the new tab gets
			// its hover drawable, and each tab shows its own container while hiding the other two.
			// Tab 1 also rebuilds the grid so the cells get the current size and datas.
			if (free_tv == free_tv2) {
				free_tv.setImageResource(R.drawable.diytab_03);
			} else if (free_tv == free_tv3) {
				free_tv.setImageResource(R.drawable.diytab_04);
			}
			free_tv = free_tv1;
			free_tv.setImageResource(R.drawable.diytabhover_02);
			fllt_all.setVisibility(View.VISIBLE);
			fllt_all2.setVisibility(View.GONE);
			fllt_all3.setVisibility(View.GONE);
			addview();
			break;
		case R.id.rlt_2:
			if (free_tv == free_tv1) {
				free_tv.setImageResource(R.drawable.diytab_02);
			} else if (free_tv == free_tv3) {
				free_tv.setImageResource(R.drawable.diytab_04);
			}
			free_tv = free_tv2;
			free_tv.setImageResource(R.drawable.diytabhover_03);
			fllt_all2.setVisibility(View.VISIBLE);
			fllt_all.setVisibility(View.GONE);
			fllt_all3.setVisibility(View.GONE);
			break;
		case R.id.rlt_3:
			if (free_tv == free_tv2) {
				free_tv.setImageResource(R.drawable.diytab_03);
			} else if (free_tv == free_tv1) {
				free_tv.setImageResource(R.drawable.diytab_02);
			}
			free_tv = free_tv3;
			free_tv.setImageResource(R.drawable.diytabhover_04);
			fllt_all3.setVisibility(View.VISIBLE);
			fllt_all.setVisibility(View.GONE);
			fllt_all2.setVisibility(View.GONE);
			break;
		case R.id.guige_rlt1:
			// Each size turns its two labels red and the rest black; setimgmoney then recomputes
			// the total without redrawing thumbnails or requesting a new group image.
			guige_tv1.setTextColor(getResources().getColor(R.color.bh_red));
			guige_tv2.setTextColor(getResources().getColor(R.color.bh_red));
			guige_tv3.setTextColor(getResources().getColor(R.color.black));
			guige_tv4.setTextColor(getResources().getColor(R.color.black));
			guige_tv5.setTextColor(getResources().getColor(R.color.black));
			guige_tv6.setTextColor(getResources().getColor(R.color.black));
			size = 2;
			setimgmoney();
			break;
		case R.id.guige_rlt2:
			guige_tv3.setTextColor(getResources().getColor(R.color.bh_red));
			guige_tv4.setTextColor(getResources().getColor(R.color.bh_red));
			guige_tv1.setTextColor(getResources().getColor(R.color.black));
			guige_tv2.setTextColor(getResources().getColor(R.color.black));
			guige_tv5.setTextColor(getResources().getColor(R.color.black));
			guige_tv6.setTextColor(getResources().getColor(R.color.black));
			size = 3;
			setimgmoney();
			break;
		case R.id.guige_rlt3:
			guige_tv5.setTextColor(getResources().getColor(R.color.bh_red));
			guige_tv6.setTextColor(getResources().getColor(R.color.bh_red));
			guige_tv3.setTextColor(getResources().getColor(R.color.black));
			guige_tv4.setTextColor(getResources().getColor(R.color.black));
			guige_tv1.setTextColor(getResources().getColor(R.color.black));
			guige_tv2.setTextColor(getResources().getColor(R.color.black));
			size = 4;
			setimgmoney();
			break;
		case R.id.rlt_no:

			// "None" clears the plaque: text becomes null and the plaque image is hidden.
			initimg.setVisibility(View.GONE);
			initimg = rlt_img_no;
			qiaokelitext = null;
			initimg.setVisibility(View.VISIBLE);
			qiaoekli_img.setVisibility(View.GONE);
			zidinyi_llt.setVisibility(View.GONE);
			break;
		case R.id.rlt_zdy:
			// Custom choice opens the input panel with an empty field; the plaque stays hidden and
			// the text null until button1 is pressed.
			initimg.setVisibility(View.GONE);
			initimg = rlt_zdy_img2;
			qiaokelitext = null;
			initimg.setVisibility(View.VISIBLE);
			qiaoekli_img.setVisibility(View.GONE);
			zidinyi_llt.setVisibility(View.VISIBLE);
			editText1.setText("");
			break;
		}
	}

	/**
	 * Product entries from the last list reply; set only by message 1 and read by addview.
	 */
	List<PathMap> goods_list = null;

	/** 请求数据 */
	private void getGoodsDetail() {
		// The success path forwards only a non-empty "data" list, so an empty list leaves the grid
		// untouched.
		PathMap map = Common.getMap();
		map.put("GroupImgType", type);
		map.put("word", size);
		httpKit.post(this, "ProductGroupList", map, new HttpPathMapResp() {
			@Override
			public void success(String success) {
				Log.v("success", success.toString());
				PathMap map = new PathMap(success);
				List<PathMap> goods_list = map.getList("data", PathMap.class);
				if (goods_list != null && goods_list.size() > 0) {
					// Going through mhandler means the grid is built in handleMessage rather than
					// inside the callback.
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
	 * Message codes: 1 carries the product list, 2 an Imgdata to add, 3 a product name to remove,
	 * 4 the group image file name, 5 a failure text, 22 a text for a toast.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				goods_list = (List<PathMap>) msg.obj;
				addview();
				break;
			case 2:
				// show() hides the old group image and reveals the price labels before the new
				// product is appended and the thumbnails redrawn.
				Imgdata data = (Imgdata) msg.obj;
				show();
				datas.add(data);
				setimg();
				break;
			case 3:
				// Removing a product invalidates the composed image, a reply still on its way and
				// all thumbnails. setimg then redraws the thumbnails for the products that remain.
				imgbg.setVisibility(View.GONE);
				imgbg.setTag(null);
				GroupImg = null;
				++requests;
				ivwimg_1.setVisibility(View.GONE);
				ivwimg_2.setVisibility(View.GONE);
				ivwimg_3.setVisibility(View.GONE);
				ivwimg_4.setVisibility(View.GONE);
				String productName = msg.obj.toString();
				// Drops the entries whose ProductName equals the name carried by the message.
				for (int i = 0; i < datas.size(); i++) {
					if (datas.get(i).getPmp().getString("ProductName")
							.equals(productName)) {
						datas.remove(i);
					}
				}
				setimg();
				break;
			case 4:
				// Stops the spinner before the composed image replaces it.
				xuan_zhuanimg.setVisibility(View.GONE);
				if (animation != null) {
					animation.cancel();
					xuan_zhuanimg.clearAnimation();
					animation = null;
				}
				imgbg.setVisibility(View.VISIBLE);
				// The tag keeps the full image address, read on submission as "imgpath", while
				// GroupImg keeps the bare name sent as "msg".
				imgbg.setTag("http://shop.example/Upload/group/Show/Source/"
						+ msg.obj.toString());
				GroupImg = msg.obj.toString();
				// When the cache lookup returns false, the placeholder is shown instead.
				if (!ImageUtil.IMAGE_SD_CACHE.get("http://shop.example/Upload/group/Show/Source/"
						+ msg.obj.toString(), imgbg)) {
					imgbg.setImageResource(R.drawable.default_square);
				}
				// The image is a square width/2+10 px wide at left margin width/4; with
				// widthPixels 720, width is 708, giving a 364 px square at left 177, top 20.
				RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
						width / 2 + 10, width / 2 + 10);
				rl.leftMargin = width / 4;
				rl.topMargin = 20;
				imgbg.setLayoutParams(rl);
				break;
			case 5:
				// On failure the spinner stops, the placeholder is shown and the message text
				// appears as a toast.
				xuan_zhuanimg.setVisibility(View.GONE);
				if (animation != null) {
					animation.cancel();
					xuan_zhuanimg.clearAnimation();
					animation = null;
				}
				imgbg.setVisibility(View.VISIBLE);
				imgbg.setImageResource(R.drawable.default_square);
				Toast.makeText(FreespellNewActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			case 22:
				Toast.makeText(FreespellNewActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();

				break;
			}
			super.handleMessage(msg);
		}

	};

	/** 初始化View */
	protected void addview() {
		// Nothing is built before the product list has arrived.
		if (goods_list == null || goods_list.size() == 0) {
			return;
		}
		// The grid is rebuilt from scratch on each call.
		fllt_all.removeAllViews();
		ScrollView sv = new ScrollView(this);
		LinearLayout mllt = new LinearLayout(this);
		mllt.setOrientation(LinearLayout.VERTICAL);
		LinearLayout llt = null;
		// Rows of three: a new row starts at each multiple of 3, adding the previous row to the
		// column, and the last row is added after the loop; 7 products give rows of 3, 3 and 1.
		for (int i = 0; i < goods_list.size(); i++) {
			if (i % 3 == 0) {
				if (llt != null) {
					mllt.addView(llt);
				}
				llt = new LinearLayout(this);
				llt.setOrientation(LinearLayout.HORIZONTAL);
				FreespellnewView flv = new FreespellnewView(this);
				// Each cell gets the shared datas, mhandler and the current size; a cell is
				// width/3 wide with a width/3-10 image.
				flv.setdata(goods_list.get(i), datas, mhandler, size,
						width / 3 - 10);
				flv.setLayoutParams(new LinearLayout.LayoutParams(width / 3,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				llt.addView(flv);
			} else {
				FreespellnewView flv = new FreespellnewView(this);
				flv.setdata(goods_list.get(i), datas, mhandler, size,
						width / 3 - 10);
				flv.setLayoutParams(new LinearLayout.LayoutParams(width / 3,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				llt.addView(flv);
			}
		}
		if (goods_list.size() > 0) {
			if (llt != null) {
				mllt.addView(llt);
			}
		}
		sv.addView(mllt);
		fllt_all.addView(sv);
	}

	protected void setimg() {
		// Stops the spinner; subimgname restarts it only when a fourth product is drawn.
		xuan_zhuanimg.setVisibility(View.GONE);
		if (animation != null) {
			animation.cancel();
			xuan_zhuanimg.clearAnimation();
			animation = null;
		}
		// Total is the sum of each price/4 rounded half up: "30" gives 7.5+0.5 → 8, "25" gives
		// 6.25+0.5 → 6. The loop stops at the first missing price, so later products are neither
		// counted nor drawn.
		int money = 0;
		for (int i = 0; i < datas.size(); i++) {
			String strmoney = null;
			switch (size) {
			case 2:
				strmoney = datas.get(i).getPmp().getString("SellPrice2");
				break;
			case 3:
				strmoney = datas.get(i).getPmp().getString("SellPrice3");
				break;
			case 4:
				strmoney = datas.get(i).getPmp().getString("SellPrice4");
				break;
			}
			if (strmoney == null) {
				break;
			}
			money += (int) (Double.parseDouble(strmoney) / 4 + 0.5);
			switch (i) {
			case 0:
				ivwimg_1.setVisibility(View.VISIBLE);
				ivwimg_1.setImageBitmap(datas.get(i).getBmp());
				break;
			case 1:
				ivwimg_2.setVisibility(View.VISIBLE);
				ivwimg_2.setImageBitmap(datas.get(i).getBmp());
				break;
			case 2:
				ivwimg_3.setVisibility(View.VISIBLE);
				ivwimg_3.setImageBitmap(datas.get(i).getBmp());
				break;
			case 3:
				ivwimg_4.setVisibility(View.VISIBLE);
				ivwimg_4.setImageBitmap(datas.get(i).getBmp());
				// Drawing the fourth thumbnail triggers the group image request.
				subimgname();
				break;
			}
		}
		tv5.setText("￥" + money);
	}

	private void setimgmoney() {
		// Same total as setimg, parsed as float, without touching the thumbnails.
		int money = 0;
		for (int i = 0; i < datas.size(); i++) {
			String strmoney = null;
			switch (size) {
			case 2:
				strmoney = datas.get(i).getPmp().getString("SellPrice2");
				break;
			case 3:
				strmoney = datas.get(i).getPmp().getString("SellPrice3");
				break;
			case 4:
				strmoney = datas.get(i).getPmp().getString("SellPrice4");
				break;
			}
			if (strmoney == null) {
				break;
			}
			money += (int) (Float.parseFloat(strmoney) / 4 + 0.5);
		}
		tv3.setText(size + "磅");
		tv5.setText("￥" + money);
	}

	/**
	 * Bare name of the last composed image, null when there is none.
	 */
	String GroupImg = null;
	/**
	 * Spin animation on xuan_zhuanimg while a group image is awaited; null otherwise.
	 */
	Animation animation = null;
	/** Counts group-image requests; a reply to an older one is dropped. */
	int requests = 0;

	private void subimgname() {
		// Thumbnails are hidden and the spinner runs while the group image is composed.
		hideThumbnails();
		xuan_zhuanimg.setVisibility(View.VISIBLE);
		animation = AnimationUtils.loadAnimation(this,
				R.anim.freespellbg);
		xuan_zhuanimg.setAnimation(animation);
		animation.start();
		String name = "";
		// Names are joined with commas, skipping empty or "null" ones, then the trailing comma is
		// cut: A, B, C, D gives "A,B,C,D".
		for (int i = 0; i < datas.size(); i++) {
			String str = datas.get(i).getPmp().getString("ProductName");
			if (str != null && !str.equals("") && !str.equals("null")) {
				name += str + ",";
			}
		}
		name = name.substring(0, name.length() - 1);
		PathMap map = Common.getMap();
		map.put("Name", name);
		map.put("word", size);
		// This request's number; taking a new one makes any earlier pending reply stale, and
		// message 3 also bumps the counter.
		final int request = ++requests;

		httpKit.post(this, "ProductGroupImg2", map, new HttpPathMapResp() {
			@Override
			public void success(String success) {
				if (request != requests) {
					return;
				}
				Log.v("success", success.toString());
				PathMap map = new PathMap(success);
				String imgpath = map.getString("msg");
				// Code 0 with a non-empty msg sends message 4; code 0 with an empty msg sends no
				// message.
				if (map.getInt("code") == 0) {
					if (imgpath != null && !imgpath.equals("")
							&& !imgpath.equals("null")) {
						mhandler.obtainMessage(4, imgpath)
								.sendToTarget();
					}
				} else {
					mhandler.obtainMessage(5, "暂无图片!").sendToTarget();
				}
			}

			@Override
			public void fail(String fail) {
				if (request != requests) {
					return;
				}
				Log.v("success", "fail==" + fail);
				// The failure text is parsed as a map and its msg is shown through message 5.
				PathMap map = new PathMap(fail);
				String imgpath = map.getString("msg");
				mhandler.obtainMessage(5, imgpath).sendToTarget();
			}
		});
	}

	private void show() {
		// Hides the group image and shows the price labels with the current size.
		imgbg.setVisibility(View.GONE);
		tv2.setVisibility(View.VISIBLE);
		tv3.setVisibility(View.VISIBLE);
		tv4.setVisibility(View.VISIBLE);
		tv5.setVisibility(View.VISIBLE);
		tv3.setText(size + "磅");
	}

	private void hideThumbnails() {
		ivwimg_1.setVisibility(View.GONE);
		ivwimg_2.setVisibility(View.GONE);
		ivwimg_3.setVisibility(View.GONE);
		ivwimg_4.setVisibility(View.GONE);
	}

	private void showShare(boolean silent, String platform, String content,
			String image) {

		// Builds a share dialog with the given text, a fixed link and a bundled icon.
		OnekeyShare oks = new OnekeyShare();

		oks.setNotification(R.drawable.cake_icon, getResources().getString(
				R.string.app_name));
		oks.setTitle(content);
		oks.setText(content);
		AssetManager asset = getAssets();
		InputStream is = null;
		try {
			is = asset.open("cake_icon.png");// 资产目录下由资产管家来管理
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ "Cake" + File.separator + "cake_icon.png");
			FileOutputStream fOut = null;
			try {
				// createNewFile does not create the Cake folder, so that folder is made first.
				f.getParentFile().mkdirs();
				f.createNewFile();
				fOut = new FileOutputStream(f);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (fOut != null) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				try {
					fOut.flush();
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		oks.setImagePath(Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "Cake" + File.separator + "cake_icon.png");// 确保SDcard下面存在此张图片

		oks.setUrl("http://www.brand.example");
		oks.setTitleUrl("http://www.brand.example");
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(this);
	}

	private void drawimg(String str) {

		// decodeResource returns an immutable bitmap, so it is copied to a mutable ARGB_8888 one,
		// since a Canvas can draw only onto a mutable bitmap.
		Bitmap bpm = BitmapFactory.decodeResource(getResources(),
				R.drawable.picdiypai_18);
		Canvas canvas = new Canvas();
		Bitmap mBitmap = bpm.copy(Bitmap.Config.ARGB_8888, true);
		canvas.setBitmap(mBitmap);
		int imgw = bpm.getWidth();
		int imgh = bpm.getHeight();
		Paint textPaint = getTextPaint(22);
		float textWidth = textPaint.measureText(str);
		// Text is centred horizontally at imgw/2 - textWidth/2 with its baseline 5 px below the
		// middle; a 200 px image and 60 px text give x = 70.
		canvas
				.drawText(str, imgw / 2 - textWidth / 2, imgh / 2 + 5,
						textPaint);
		qiaoekli_img.setImageBitmap(mBitmap);
	}

	public static Paint getTextPaint(int sizet) {
		// setFlags replaces the whole flag set, so the paint ends with anti-aliasing only; text is
		// white at the given size.
		Paint paint = new Paint(Paint.DITHER_FLAG);
		paint.setTextSize(sizet);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		return paint;
	}
}
