/*
 * Builds a home screen from three server requests: a grid of category tiles, three promotional
 * images and a list of hot products, each of which opens another screen when tapped. A fixed list
 * of seven district names is shown in a drop-down popup under the top bar, and the chosen name
 * replaces the address label. The category request also carries the installed version name. Any
 * non-"0" reply starts an update flow: a notice dialog, then a progress dialog, then a worker
 * thread that streams the package to storage. The worker reports back through a Handler, which
 * updates the progress and, at the end, installs the file only when its signatures match this
 * app's.
 */
package com.brileno.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.freespellnew.FreespellNewActivity;
import com.brileno.good.GoodsDetailActivity;
import com.brileno.good.GoodsListActivity;
import com.brileno.integral.IntegralExchangeActivity;
import com.brileno.luck.LuckListActivity;
import com.brileno.seckill.SeckillListActivity;
import com.brileno.util.Common;
import com.brileno.util.FileUtils;
import com.brileno.util.ImageUtil;
import com.brileno.util.SquareImageView;
import com.dalnotro.happiness.personal.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Handles its own clicks for the address label, the map and search icons and the four feature
 * blocks, all dispatched by view id in onClick.
 */
public class CakeMainActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_addr, tv_title;
	private ImageView img_search, img_map, img_tab_1, img_tab_2, img_tab_3;

	private SimpleAdapter simpleAdapter;
	private PopupWindow popupWindow;
	private ListView lv_addr;
	/**
	 * list_addr backs the district popup's adapter, so adding to it changes what the popup lists.
	 * list_like only grows, because each hot-product reply is appended.
	 */
	private List<PathMap> list_addr = new ArrayList<PathMap>(),
			list_like = new ArrayList<PathMap>();
	private LinearLayout lin_main_luck, lin_main_groupbuy, lin_main_integral, lin_main_seckill;
	private LinearLayout lin_main_buttom, lin_main_top;

	private RelativeLayout rlin_main_top;

	private SharedPreferences preferences;

	/**
	 * Message codes sent from the download thread to handler; each maps to one branch of
	 * handleMessage.
	 */
	private static final int DOWN_UPDATE = 1;

	private static final int DOWN_OVER = 2;

	private static final int DOWN_ERROR = 3;

	/**
	 * Relative directory and file path handed to FileUtils, which decides where on storage they
	 * live.
	 */
	private static final String savePath = "cake/update/";
	private ProgressDialog mypDialog;
	private Dialog noticeDialog;
	/**
	 * Written by the progress dialog's cancel button on the UI thread and read by the download
	 * loop after each chunk; once true, the loop stops after its current write.
	 */
	private boolean interceptFlag = false;

	String urlapk = "";
	/**
	 * Created with no Looper argument while the activity is built, so its messages are handled on
	 * the thread that built it. That lets the download thread change dialogs only through these
	 * messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				// progress is written by the download thread just before it sends DOWN_UPDATE, so
				// the dialog shows the latest percentage computed.
				mypDialog.setProgress(progress);

				break;
			case DOWN_OVER:
				if (mypDialog != null) {
					mypDialog.dismiss();
				}
				// Runs only after the loop has read the end of the stream and all earlier chunks
				// are written, so ApkFile already refers to the downloaded file.
				installApk();

				break;
			case DOWN_ERROR:
				if (mypDialog != null) {
					mypDialog.dismiss();
				}
				Toast.makeText(CakeMainActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Set by the download thread and read by installApk on the handler's thread, after DOWN_OVER
	 * arrives.
	 */
	File ApkFile = null;
	private String saveFileName = "cake/update/cake.apk";
	private int progress;
	/**
	 * Body of the download thread. It opens urlapk, creates the save directory and file, copies
	 * the response into it in 1024-byte chunks and reports progress, completion or failure to
	 * handler.
	 */
	private Runnable downApkRunnable = new Runnable() {
		@Override
		public void run() {
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				URL url = new URL(urlapk);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// Content length as reported by the server; it is the denominator of the progress
				// percentage.
				int length = conn.getContentLength();
				is = conn.getInputStream();
				FileUtils fu = new FileUtils(CakeMainActivity.this);
				// The directory is created before the file, so createSDFile has a parent folder to
				// create the file in.
				fu.createSDDir(savePath);
				ApkFile = fu.createSDFile(saveFileName);
				fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte[] buf = new byte[1024];
				int ch = -1;
				// Reads at least once before checking interceptFlag, so even a cancelled download
				// reads and reports one chunk.
				do {
					ch = is.read(buf);
					count += ch;
					// Percentage of the reported length read so far; for example, 512000 bytes
					// read of a 1024000-byte length gives (512000 / 1024000) * 100 = 50.
					progress = (int) (((float) count / length) * 100);
					handler.sendEmptyMessage(DOWN_UPDATE);
					// A read of zero or fewer bytes is treated as the end of the stream:
					// completion is posted and nothing more is written.
					if (ch <= 0) {
						handler.sendEmptyMessage(DOWN_OVER);
						break;
					}
					fos.write(buf, 0, ch);
				} while (!interceptFlag);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(DOWN_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				// A failed download closes the progress dialog and tells the user.
				handler.sendEmptyMessage(DOWN_ERROR);
			} finally {
				// The streams are closed on every path, also when the network or the file fails.
				try {
					if (fos != null) {
						fos.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Wires up the views first, then the district popup, then starts the three server requests,
	 * whose replies fill the screen whenever each arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cake);

		// findView must run before initAddrList, because the latter writes the first district name
		// into tv_addr.
		findView();
		initAddrList();

		getGoodsType();
		getGoodsList();
		getIndexImg();
	}

	/**
	 * Requests the promotional images (page 1) and passes the reply's "data" array to initImg. A
	 * failed request leaves the three tab images as they are in the layout.
	 */
	private void getIndexImg() {
		PathMap map = Common.getMap();
		map.put("page", 1);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post("IndexType", map,
				new HttpPathMapResp() {

					@Override
					public void success(String success) {
						PathMap map = new PathMap(success);
						initImg(map.getList("data", PathMap.class));
					}

					@Override
					public void fail(String fail) {

					}
				});

	}

	/**
	 * Each entry's "Type" selects its target image: 1, 2 and 3 map to img_tab_1, img_tab_2 and
	 * img_tab_3, and any other type is ignored. If two entries share a type, the later one wins.
	 * The image URL is stored as the view's tag, then passed to the image cache. When that lookup
	 * returns false, the default square drawable is shown instead.
	 */
	private void initImg(List<PathMap> list) {
		for (int i = 0; i < list.size(); i++) {
			switch (list.get(i).getInt("Type")) {
			case 1:
				img_tab_1
						.setTag("http://www.bakery.example/Upload/Product/Show/Source/"
								+ list.get(i).getString("TitleImg"));
				if (!ImageUtil.IMAGE_SD_CACHE_120.get(
						"http://www.bakery.example/Upload/Product/Show/Source/"
								+ list.get(i).getString("TitleImg"),
						img_tab_1)) {
					img_tab_1.setImageResource(R.drawable.default_square);
				}
				break;
			case 2:
				img_tab_2
						.setTag("http://www.bakery.example/Upload/Product/Show/Source/"
								+ list.get(i).getString("TitleImg"));
				if (!ImageUtil.IMAGE_SD_CACHE_120.get(
						"http://www.bakery.example/Upload/Product/Show/Source/"
								+ list.get(i).getString("TitleImg"),
						img_tab_2)) {
					img_tab_2.setImageResource(R.drawable.default_square);
				}
				break;
			case 3:
				img_tab_3
						.setTag("http://www.bakery.example/Upload/Product/Show/Source/"
								+ list.get(i).getString("TitleImg"));
				if (!ImageUtil.IMAGE_SD_CACHE_120.get(
						"http://www.bakery.example/Upload/Product/Show/Source/"
								+ list.get(i).getString("TitleImg"),
						img_tab_3)) {
					img_tab_3.setImageResource(R.drawable.default_square);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Fetches the product categories for the top grid; the same reply's "msg" field also decides
	 * whether an update is offered.
	 */
	private void getGoodsType() {
		PathMap map = Common.getMap();
		map.put("page", 1);
		// The installed version name is sent with the request, which lets the reply's "msg" depend
		// on it.
		map.put("CurVersion", getVersionName(getApplicationContext()));
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this, "Product/ProductType",
				map, new HttpPathMapResp() {

					@Override
					public void success(String success) {
						PathMap map = new PathMap(success);
						initTopCircle(map.getList("data", PathMap.class));
						// "0" means no update. Any other value opens the update notice with the
						// fixed package URL, after the category grid has been built from the same
						// reply.
						if (!map.getString("msg").equals("0")) {
							initUpVersionDialog(map.getString("msg"),
									getVersionName(getApplicationContext()),
									"http://www.bakery.example/APK/Cake.apk");
						}
					}

					@Override
					public void fail(String fail) {

					}
				});
	}

	/**
	 * Requests up to 50 hot products from offset 0 and shows them as rows in the bottom container.
	 */
	private void getGoodsList() {
		PathMap map = Common.getMap();
		map.put("start", 0);
		map.put("limit", 50);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post("Product/ProductHot", map,
				new HttpPathMapResp() {

					@Override
					public void success(String success) {
						PathMap map = new PathMap(success);
						// Replies are appended to list_like and the whole list is handed to
						// initGoodsList, which adds one row per entry to lin_main_buttom.
						list_like.addAll(map.getList("data", PathMap.class));
						initGoodsList(list_like);
					}

					@Override
					public void fail(String fail) {

					}
				});
	}

	/**
	 * Inflates one item_collection row per product, fills in its texts, image, rating and badges,
	 * appends it to lin_main_buttom and makes it open the product's detail screen.
	 */
	private void initGoodsList(final List<PathMap> list) {
		for (int i = 0; i < list.size(); i++) {
			View view = View.inflate(this, R.layout.item_collection, null);
			ImageView img_logo = (ImageView) view.findViewById(R.id.img_logo);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title), tv_content = (TextView) view
					.findViewById(R.id.tv_content), tv_newprice = (TextView) view
					.findViewById(R.id.tv_nowprice), tv_oldprice = (TextView) view
					.findViewById(R.id.tv_oldprice), tv_score = (TextView) view
					.findViewById(R.id.tv_score);
			RatingBar ratingBar_score = (RatingBar) view
					.findViewById(R.id.ratingBar_score);
			TextView tv_isscore = (TextView) view.findViewById(R.id.tv_isscore), tv_isvoucher = (TextView) view
					.findViewById(R.id.tv_isvoucher);

			tv_title.setText(list.get(i).getString("ProductName"));
			tv_content.setText(list.get(i).getString("ProductDesc"));
			tv_newprice.setText(list.get(i).getString("SellPrice"));
			tv_oldprice.setText(list.get(i).getString("ShowPrice") + "元");
			// Draws the show price struck through, so it reads as the old price beside the selling
			// price.
			tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			img_logo.setTag("http://www.bakery.example/Upload/Product/Show/Source/"
					+ list.get(i).getString("TitleImg"));
			if (!ImageUtil.IMAGE_SD_CACHE_120.get(
					"http://www.bakery.example/Upload/Product/Show/Source/"
							+ list.get(i).getString("TitleImg"),
					img_logo)) {
				img_logo.setImageResource(R.drawable.default_square);
			}
			tv_score.setText(list.get(i).getString("CommentMark") + "分");
			// CommentMark is parsed as a float for the star bar; for example, "4.5" gives 4.5
			// stars, and the same text followed by 分 is shown as the score.
			ratingBar_score.setRating(Float.parseFloat(list.get(i).getString(
					"CommentMark")));

			// Badges come only from the first Discount2 entry. A Discount of 0 or less shows the
			// score and voucher badges where IsScore or IsVoucher equals 1. A positive Discount
			// hides both. An empty Discount2 leaves both badges as the layout defines them.
			if (list.get(i).getList("Discount2", PathMap.class).size() != 0) {
				if (Double.parseDouble(list.get(i)
						.getList("Discount2", PathMap.class).get(0)
						.getString("Discount")) <= 0) {
					if (list.get(i).getList("Discount2", PathMap.class).get(0)
							.getInt("IsScore") == 1) {
						tv_isscore.setVisibility(View.VISIBLE);
					} else {
						tv_isscore.setVisibility(View.GONE);
					}
					if (list.get(i).getList("Discount2", PathMap.class).get(0)
							.getInt("IsVoucher") == 1) {
						tv_isvoucher.setVisibility(View.VISIBLE);
					} else {
						tv_isvoucher.setVisibility(View.GONE);
					}
				} else {
					tv_isscore.setVisibility(View.GONE);
					tv_isvoucher.setVisibility(View.GONE);
				}
			}

			lin_main_buttom.addView(view);

			// The index is copied into a final local so each row's click listener looks up its own
			// product's "Id".
			final int position = i;

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Bundle bundle = new Bundle();
					bundle.putInt("type", 1);
					bundle.putString("baseid", list.get(position)
							.getString("Id"));
					startActivity(new Intent(getApplicationContext(),
							GoodsDetailActivity.class).putExtras(bundle));
				}
			});

		}
	}

	/**
	 * Lays the categories out four to a row. Each inflated item_main_top row has four image and
	 * text slots, and entry i fills slot i % 4. For example, six categories give two rows: the
	 * second row fills only its first two slots, and the other two keep the layout's defaults.
	 * Tapping a tile opens the product list with type 0, that category's Id and an empty search
	 * word.
	 */
	private void initTopCircle(final List<PathMap> list) {
		SquareImageView img_main_top_1 = null, img_main_top_2 = null, img_main_top_3 = null, img_main_top_4 = null;
		TextView tv_main_top_1 = null, tv_main_top_2 = null, tv_main_top_3 = null, tv_main_top_4 = null;
		for (int i = 0; i < list.size(); i++) {
			// A new row is inflated before its first slot is filled, so the eight slot references
			// are never null when the switch below uses them.
			if (i % 4 == 0) {
				View view = View.inflate(getApplicationContext(),
						R.layout.item_main_top, null);
				img_main_top_1 = (SquareImageView) view
						.findViewById(R.id.img_main_top_1);
				img_main_top_2 = (SquareImageView) view
						.findViewById(R.id.img_main_top_2);
				img_main_top_3 = (SquareImageView) view
						.findViewById(R.id.img_main_top_3);
				img_main_top_4 = (SquareImageView) view
						.findViewById(R.id.img_main_top_4);
				tv_main_top_1 = (TextView) view
						.findViewById(R.id.tv_main_top_1);
				tv_main_top_2 = (TextView) view
						.findViewById(R.id.tv_main_top_2);
				tv_main_top_3 = (TextView) view
						.findViewById(R.id.tv_main_top_3);
				tv_main_top_4 = (TextView) view
						.findViewById(R.id.tv_main_top_4);
				lin_main_top.addView(view);
			}
			// The index is captured per entry so each tile's click listener sends its own category
			// Id.
			final int position = i;
			switch (i % 4) {
			case 0:
				img_main_top_1.setTag("http://images.bakery.example/Upload/Product/Show/Source/"
						+ list.get(i).getString("ImgPath"));
				if (!ImageUtil.IMAGE_SD_CACHE_120.get(
						"http://images.bakery.example/Upload/Product/Show/Source/"
								+ list.get(i).getString("ImgPath"),
						img_main_top_1)) {
					img_main_top_1.setImageResource(R.drawable.default_square);
				}
				tv_main_top_1.setText(list.get(i).getString("TypeName"));
				img_main_top_1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("type", 0);
						bundle.putString("typeid",
								list.get(position).getString("Id"));
						bundle.putString("word", "");
						startActivity(new Intent(getApplicationContext(),
								GoodsListActivity.class).putExtras(bundle));
					}
				});
				break;
			case 1:
				img_main_top_2.setTag("http://images.bakery.example/Upload/Product/Show/Source/"
						+ list.get(i).getString("ImgPath"));
				if (!ImageUtil.IMAGE_SD_CACHE_120.get(
						"http://images.bakery.example/Upload/Product/Show/Source/"
								+ list.get(i).getString("ImgPath"),
						img_main_top_2)) {
					img_main_top_2.setImageResource(R.drawable.default_square);
				}
				tv_main_top_2.setText(list.get(i).getString("TypeName"));
				img_main_top_2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("type", 0);
						bundle.putString("typeid",
								list.get(position).getString("Id"));
						bundle.putString("word", "");
						startActivity(new Intent(getApplicationContext(),
								GoodsListActivity.class).putExtras(bundle));
					}
				});
				break;
			case 2:
				img_main_top_3.setTag("http://images.bakery.example/Upload/Product/Show/Source/"
						+ list.get(i).getString("ImgPath"));
				if (!ImageUtil.IMAGE_SD_CACHE_120.get(
						"http://images.bakery.example/Upload/Product/Show/Source/"
								+ list.get(i).getString("ImgPath"),
						img_main_top_3)) {
					img_main_top_3.setImageResource(R.drawable.default_square);
				}
				tv_main_top_3.setText(list.get(i).getString("TypeName"));
				img_main_top_3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("type", 0);
						bundle.putString("typeid",
								list.get(position).getString("Id"));
						bundle.putString("word", "");
						startActivity(new Intent(getApplicationContext(),
								GoodsListActivity.class).putExtras(bundle));
					}
				});
				break;
			case 3:
				img_main_top_4.setTag("http://images.bakery.example/Upload/Product/Show/Source/"
						+ list.get(i).getString("ImgPath"));
				if (!ImageUtil.IMAGE_SD_CACHE_120.get(
						"http://images.bakery.example/Upload/Product/Show/Source/"
								+ list.get(i).getString("ImgPath"),
						img_main_top_4)) {
					img_main_top_4.setImageResource(R.drawable.default_square);
				}
				tv_main_top_4.setText(list.get(i).getString("TypeName"));
				img_main_top_4.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("type", 0);
						bundle.putString("typeid",
								list.get(position).getString("Id"));
						bundle.putString("word", "");
						startActivity(new Intent(getApplicationContext(),
								GoodsListActivity.class).putExtras(bundle));
					}
				});
				break;

			default:
				break;
			}

		}
	}

	/**
	 * Binds the views, sets the title and registers this activity as the click listener for the
	 * address label, both icons and the four feature blocks.
	 */
	private void findView() {
		// Read later in onClick, where the stored user token decides between the exchange screen
		// and the login screen.
		preferences = Common.getSharedPreferences(getApplicationContext());
		rlin_main_top = (RelativeLayout) findViewById(R.id.rlin_main_top);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("甜点小铺");
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		tv_addr.setOnClickListener(this);
		img_map = (ImageView) findViewById(R.id.img_map);
		img_map.setOnClickListener(this);
		img_search = (ImageView) findViewById(R.id.img_search);
		img_search.setOnClickListener(this);
		lin_main_luck = (LinearLayout) findViewById(R.id.lin_main_luck);
		lin_main_luck.setOnClickListener(this);
		lin_main_groupbuy = (LinearLayout) findViewById(R.id.lin_main_groupbuy);
		lin_main_groupbuy.setOnClickListener(this);
		lin_main_integral = (LinearLayout) findViewById(R.id.lin_main_integral);
		lin_main_integral.setOnClickListener(this);
		lin_main_seckill = (LinearLayout) findViewById(R.id.lin_main_seckill);
		lin_main_seckill.setOnClickListener(this);
		lin_main_buttom = (LinearLayout) findViewById(R.id.lin_main_buttom);
		lin_main_top = (LinearLayout) findViewById(R.id.lin_main_top);
		img_tab_1 = (ImageView) findViewById(R.id.img_tab_1);
		img_tab_2 = (ImageView) findViewById(R.id.img_tab_2);
		img_tab_3 = (ImageView) findViewById(R.id.img_tab_3);
	}

	/**
	 * Builds the fixed list of seven district names and the popup that shows them. Called from
	 * onCreate, so popupWindow exists before the address label can be tapped.
	 */
	private void initAddrList() {
		// Builds exactly seven entries, one per case, each with a single "address" key that the
		// adapter maps to tv_main_addr.
		for (int i = 0; i < 7; i++) {
			PathMap map = new PathMap();
			switch (i) {
			case 0:
				map.put("address", "深圳");
				break;
			case 1:
				map.put("address", "福田区");
				break;
			case 2:
				map.put("address", "南山区");
				break;
			case 3:
				map.put("address", "宝安区");
				break;
			case 4:
				map.put("address", "龙岗区");
				break;
			case 5:
				map.put("address", "盐田区");
				break;
			case 6:
				map.put("address", "罗湖区");
				break;

			default:
				break;
			}
			list_addr.add(map);
		}
		// Shows the first district as the initial address label text.
		if (list_addr.size() > 0) {
			tv_addr.setText(list_addr.get(0).getString("address"));
		}
		View view = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_main_addr, null);
		simpleAdapter = new SimpleAdapter(this, list_addr,
				R.layout.item_main_addr, new String[] { "address" },
				new int[] { R.id.tv_main_addr });
		lv_addr = (ListView) view.findViewById(R.id.lv_addr);
		lv_addr.setAdapter(simpleAdapter);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// A background drawable plus outside-touchable lets a tap outside the popup close it;
		// focusable lets the list receive item clicks.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		// Picking a district copies its name into the address label and closes the popup.
		lv_addr.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv_addr.setText(list_addr.get(position).getString("address"));
				popupWindow.dismiss();
			}
		});

	}

	/**
	 * Routes each click by view id. The feature blocks start their screens with a "type" extra of
	 * 3, 4 or 2, except the exchange block, which is gated on login.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_addr:
			// Depends on initAddrList, run in onCreate, having created popupWindow.
			if (!popupWindow.isShowing()) {
				popupWindow.showAsDropDown(rlin_main_top);
			}
			break;
		case R.id.img_map:
			startActivity(new Intent(this, CakeMapActivity.class));
			break;
		case R.id.img_search:
			startActivity(new Intent(this, CakeSearchActivity.class));
			break;
		case R.id.lin_main_luck:
			Bundle bundle_luck = new Bundle();
			bundle_luck.putInt("type", 3);
			startActivity(new Intent(getApplicationContext(),
					LuckListActivity.class).putExtras(bundle_luck));
			break;
		case R.id.lin_main_groupbuy:
			Bundle bundle_groupbuy = new Bundle();
			bundle_groupbuy.putInt("type", 4);
			startActivity(new Intent(getApplicationContext(),
					FreespellNewActivity.class).putExtras(bundle_groupbuy));
			break;
		case R.id.lin_main_integral:
			// A non-empty stored "_USER_TOKEN" counts as logged in; otherwise login is started
			// with request code 0.
			if (!preferences.getString("_USER_TOKEN", "").equals("")) {
				startActivity(new Intent(getApplicationContext(),
						IntegralExchangeActivity.class));
			} else {
				startActivityForResult(new Intent(getApplicationContext(),
						LoginActivity.class), 0);
			}

			break;
		case R.id.lin_main_seckill:
			Bundle bundle_seckill = new Bundle();
			bundle_seckill.putInt("type", 2);
			startActivity(new Intent(getApplicationContext(),
					SeckillListActivity.class).putExtras(bundle_seckill));
			break;

		default:
			break;
		}

	}

	/** 获取当前版本名称 */
	private String getVersionName(Context context) {
		// Falls back to "0.0.0" when the package info has no versionName or when the lookup
		// throws.
		String ver = "0.0.0";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi;
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			ver = pi.versionName;
			ver = ver == null ? "0.0.0" : ver;
		} catch (Exception e) {
		}
		return ver;

	}

	/** 弹出版本更新对话框 */
	private void initUpVersionDialog(String newversion, String nowversion,
			String urlpath) {
		// The URL is stored in urlapk before the notice is shown, because the download thread
		// reads it only after the user accepts.
		urlapk = urlpath;
		showNoticeDialog();
	}

	/**
	 * Asks whether to download now. Accepting closes this dialog and opens the progress dialog,
	 * which starts the download; declining only closes it.
	 */
	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("软件版本更新");
		builder.setMessage("发现新的版本!");
		builder.setPositiveButton("下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * Creates and shows the horizontal progress dialog before the download thread starts, so
	 * handler's DOWN_UPDATE branch has a dialog to update.
	 */
	private void showDownloadDialog() {
		mypDialog = new ProgressDialog(this);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mypDialog.setTitle("下载提示");

		mypDialog.setProgress(0);
		// Cancelling closes the dialog and sets interceptFlag, which the download loop checks
		// after each chunk.
		mypDialog.setButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				interceptFlag = true;
			}
		});
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(true);
		mypDialog.show();
		downloadApk();
	}

	/**
	 * Runs downApkRunnable on a new thread, so the network and file work happen off the thread
	 * that drives the dialogs.
	 */
	private void downloadApk() {
		Thread downLoadThread = new Thread(downApkRunnable);
		downLoadThread.start();
	}

	/**
	 * Opens the system installer for the downloaded file, but only when the file exists and passes
	 * the signature comparison; otherwise nothing happens.
	 */
	private void installApk() {

		if (ApkFile.exists() && isSignedAsThisApp(ApkFile)) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			// Added so the installer screen is launched in a new task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setAction(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.parse("file://" + ApkFile.toString()),
					"application/vnd.android.package-archive");
			startActivity(i);
		}

	}

	/**
	 * Reads the archive's package name and signatures and compares them with this installed app's.
	 * Returns false if the archive can't be parsed, has no signatures, names another package, or
	 * if any lookup throws.
	 */
	private boolean isSignedAsThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures pairwise in order, so both lists must be the
			// same length and match position by position.
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}
}
