/*
 * onCreate runs findView before getGoodsDetail because the request sends baseid, which findView
 * reads from the extras, and the reply fills views that findView looks up. The reply's first data
 * entry becomes goods_map and drives the pager, the two texts and both WebViews. Two tabs switch
 * which detail panel is visible. The collection icon posts a favourite or sends the user to login,
 * and the share icon builds a OnekeyShare dialog. ShareSDK is started in findView and stopped in
 * onDestroy.
 */
package com.brileno.luck;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.util.CakePageView;
import com.brileno.util.Common;
import com.brileno.util.ImageUtil;
import com.dalnotro.happiness.personal.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Detail screen for one lottery product. It loads the product by the "baseid" extra, shows its
 * pictures and detail pages, and opens LuckDoneActivity for it from btn_goluck.
 */
public class LuckDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private Bundle bundle;

	private ImageView img_back;
	private TextView tv_title;
	private Button btn_goluck;
	private ViewPager viewpager_top;
	private ViewGroup group_top = null;

	private TextView tv_seckill_center_1, tv_seckill_center_2;

	private LinearLayout lin_luck_left, lin_luck_right;

	private TextView tv_goods_name, tv_goods_desc;

	/**
	 * Set only when the detail reply arrives; until then it is null.
	 */
	private PathMap goods_map;

	private WebView web_goods_left, web_goods_right;

	private String baseid;

	private ImageView img_collection, img_share;

	/**
	 * Read for _USER_ID, whose empty value means nobody is signed in.
	 */
	private SharedPreferences preferences;

	private HttpKit httpKit = HttpKit.create(HttpKit.PLATFORM.OTHER);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luck_detail);

		findView();
		getGoodsDetail();
	}

	/**
	 * Builds one ImageView per Img entry and hands them, with the pager and dot group, to
	 * CakePageView; an empty list gives a pager with no pages and no dots.
	 */
	private void initTopPage(List<PathMap> list) {
		// 创建CakeViewPage
		final CakePageView aPage = new CakePageView(viewpager_top, group_top,
				setPageData(list), getApplicationContext());
		aPage.initViewPager();
	}

	private void getGoodsDetail() {
		final PathMap map = Common.getMap();
		map.put("baseid", baseid);
		httpKit.post(this, "Product/ProductDetail", map,
				new HttpPathMapResp() {

					@Override
					public void success(String success) {
						Log.v("success", success.toString());
						PathMap temp = new PathMap(success);
						// Only the first entry of the data list is used, and its Img list feeds
						// the pager.
						goods_map = temp.getList("data", PathMap.class).get(0);
						initTopPage(goods_map.getList("Img", PathMap.class));
						tv_goods_name.setText(goods_map.getString("ProductName"));
						tv_goods_desc.setText(goods_map
								.getString("ProductDescPhone"));
						// The same token replacement as the seckill detail: each {x} in the server
						// HTML becomes the attribute text held in the fields below.
						web_goods_left
								.loadDataWithBaseURL(
										null,
										goods_map
												.getString("DetailPhone")
												.replace("{p}", p)
												.replace("{strong}", strong)
												.replace("{table}", table)
												.replace("{th}", th)
												.replace("{td}", td)
												.replace("{font14}", font14)
												.replace("{span}", span),
										"text/html", "utf-8", null);
						// The second panel's HTML gets the same seven replacements, so a token
						// added to one chain must be added to the other as well.
						web_goods_right.loadDataWithBaseURL(null, goods_map
								.getString("DetailPhone2").replace("{p}", p)
								.replace("{strong}", strong)
								.replace("{table}", table).replace("{th}", th)
								.replace("{td}", td).replace("{font14}", font14)
								.replace("{span}", span), "text/html", "utf-8", null);
					}

					// A failed request leaves goods_map null and the screen without content; no
					// message is shown.
					@Override
					public void fail(String fail) {
					}
				});
	}

	/**
	 * 约定页面数据
	 */
	private List<View> setPageData(List<PathMap> list) {
		List<View> advPics = new ArrayList<View>();

		for (int i = 0; i < list.size(); i++) {
			ImageView img = new ImageView(this);
			// FIT_XY stretches each picture to fill the page whatever its ratio.
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			// The full image URL is both the view tag and the cache key; on a miss the
			// placeholder shows until the image arrives.
			img.setTag("http://www.shop.example/Upload/Product/Show/Source/"
					+ list.get(i).getString("ImgPath"));
			if (!ImageUtil.IMAGE_SD_CACHE
					.get("http://www.shop.example/Upload/Product/Show/Source/"
							+ list.get(i).getString("ImgPath"),
							img)) {
				img.setImageResource(R.drawable.default_squareness);
			}
			// Pages stay in list order, so page i pairs with dot i in CakePageView.
			advPics.add(img);
		}
		return advPics;
	}

	/**
	 * Each string below replaces the token of the same name, so it lands in the server HTML as tag
	 * attributes; if the HTML holds <p {p}>, it becomes a paragraph 10px high.
	 */
	private String p = "style=\"height:10px;\"";
	private String strong = "style=\"font-family: 微软雅黑, &#39;Microsoft YaHei&#39;; font-size: 16px; color: rgb(192, 0, 0);\"";
	private String table = "cellspacing=\"0\" cellpadding=\"0\" style=\"border:#e8e8e8 solid 0.12em;width:100%\"";
	/**
	 * Stops partway through a style declaration; td supplies the rest, as in the seckill detail.
	 */
	private String th = "scope=\"row\" style=\"background-color: rgb(215, 122, 131); color: rgb(255, 255, 255); font-weight: 100; word-break: break-all; border-bottom-color: rgb(232, 232, 232); border-";
	/**
	 * Begins with the rest of the border-bottom property that th leaves open, so {th}{td} written
	 * together yield border-bottom-style; it then closes the style attribute and adds the height.
	 */
	private String td = "bottom-style: solid; border-bottom-width: 0.08em;\" height=\"28\"";
	private String font14 = "style=\"font-size: 14px;\"";
	private String span = "style=\"color: rgb(255, 255, 255); text-align: center;  background-color: rgb(215, 122, 131);\"";

	private void findView() {
		// ShareSDK is initialised here, before any share click can reach showShare, and is stopped
		// again in onDestroy.
		ShareSDK.initSDK(getApplicationContext());
		preferences = Common.getSharedPreferences(getApplicationContext());
		bundle = getIntent().getExtras();
		// Both callers (the lottery list and the favourites) put "baseid" in the extras.
		baseid = bundle.getString("baseid");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("抽奖详情");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		viewpager_top = (ViewPager) findViewById(R.id.viewpager_top);
		group_top = (ViewGroup) findViewById(R.id.viewGroup_top);
		tv_seckill_center_1 = (TextView) findViewById(R.id.tv_seckill_center_1);
		tv_seckill_center_1.setOnClickListener(this);
		tv_seckill_center_2 = (TextView) findViewById(R.id.tv_seckill_center_2);
		tv_seckill_center_2.setOnClickListener(this);

		lin_luck_left = (LinearLayout) findViewById(R.id.lin_luck_left);
		lin_luck_right = (LinearLayout) findViewById(R.id.lin_luck_right);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_goods_desc = (TextView) findViewById(R.id.tv_goods_desc);
		web_goods_left = (WebView) findViewById(R.id.web_goods_left);
		web_goods_right = (WebView) findViewById(R.id.web_goods_right);
		btn_goluck = (Button) findViewById(R.id.btn_goluck);
		btn_goluck.setOnClickListener(this);
		img_collection = (ImageView) findViewById(R.id.img_collection);
		img_collection.setOnClickListener(this);
		img_share = (ImageView) findViewById(R.id.img_share);
		img_share.setOnClickListener(this);
		// Starts on the first tab, but only the tab styles change here; the panels keep their
		// layout visibility until a tab is clicked.
		changeDetailOrNotice(1);
	}

	/**
	 * 切换详情与备注
	 * 
	 * @param i
	 */
	private void changeDetailOrNotice(int i) {
		// Case 1 marks the first tab red with white text and greys the second, case 2 does the
		// reverse, and any other value changes nothing.
		switch (i) {
		case 1:
			tv_seckill_center_1
					.setBackgroundResource(R.drawable.shape_persion_main_checked_red);
			tv_seckill_center_1
					.setTextColor(getResources().getColor(android.R.color.white));
			tv_seckill_center_2
					.setBackgroundResource(R.drawable.shape_persion_main_unchecked);
			tv_seckill_center_2.setTextColor(getResources().getColor(
					R.color.person_common));
			break;
		case 2:
			tv_seckill_center_2
					.setBackgroundResource(R.drawable.shape_persion_main_checked_red);
			tv_seckill_center_2
					.setTextColor(getResources().getColor(android.R.color.white));
			tv_seckill_center_1
					.setBackgroundResource(R.drawable.shape_persion_main_unchecked);
			tv_seckill_center_1.setTextColor(getResources().getColor(
					R.color.person_common));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			onBackPressed();
			break;
		case R.id.img_collection:
			// An empty saved user id means nobody is signed in, so the login screen opens instead
			// of the favourite request.
			if(!preferences.getString("_USER_ID", "").equals("")){
				Collection();
			}else{
				startActivity(new Intent(getApplicationContext(),
						LoginActivity.class));
			}
			break;
		case R.id.img_share:
			// Passes silent false and no platform, so the dialog lets the user choose. The image
			// argument is not read by showShare, which shares the icon file instead.
			showShare(false, null, "甜心烘焙网上续订您想要的糕点，详情请见http://www.shop.example/", "");
			break;
		case R.id.tv_seckill_center_1:
			changeDetailOrNotice(1);
			// Showing one panel while hiding the other keeps exactly one detail panel visible.
			lin_luck_left.setVisibility(View.VISIBLE);
			lin_luck_right.setVisibility(View.GONE);
			break;

		case R.id.tv_seckill_center_2:
			changeDetailOrNotice(2);
			lin_luck_right.setVisibility(View.VISIBLE);
			lin_luck_left.setVisibility(View.GONE);
			break;
		case R.id.btn_goluck:
			// 抽奖结果页按 MId 查询本商品的抽奖
			startActivity(new Intent(getApplicationContext(),
					LuckDoneActivity.class).putExtra("MId", baseid));
			break;
		}
	}

	/**
	 * 分享信息
	 */
	private void showShare(boolean silent, String platform, String content,
			String imgurl) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.cake_icon,
				getResources().getString(R.string.app_name));
		// Title and text both get content, so the same sentence is the share's title and body.
		oks.setTitle(content);

		oks.setText(content);

		// 将 assets 中的图标写到外部存储，供分享使用
		AssetManager am = getAssets();
		InputStream is;
		try {
			is = am.open("cake_icon.png");
			Bitmap mBitmap = BitmapFactory.decodeStream(is);
			// The icon is re-encoded as PNG at quality 100 into Cake/cake_icon.png on external
			// storage. createNewFile needs that folder to exist; otherwise the exception is
			// printed, fOut stays null and nothing is written.
			File f = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "Cake"
					+ File.separator + "cake_icon.png");
			FileOutputStream fOut = null;
			try {
				f.createNewFile();
				fOut = new FileOutputStream(f);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			if (fOut != null) {
				/* 第一个参数为图片的格式 */

				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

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

		// The image path is set whether or not the write above succeeded.
		oks.setImagePath(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "Cake" + File.separator + "cake_icon.png");

		oks.setUrl("http://www.shop.example");
		oks.setTitleUrl("http://www.shop.example");
		oks.setSilent(silent);
		// The only caller passes null, so no platform is fixed.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(this);
	}

	/**
	 * 关注产品
	 */
	private void Collection() {
		PathMap map = Common.getMap();
		// The favourite is stored under the saved user id and this product's baseid.
		map.put("UId", preferences.getString("_USER_ID", ""));
		map.put("MId", baseid);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this,
				"Product/ProductAddFav", map, new HttpPathMapResp() {
					@Override
					public void success(String success) {
						try {
							// The reply's "msg" is shown as a toast.
							JSONObject json = new JSONObject(success);
							Toast.makeText(LuckDetailActivity.this,
									json.getString("msg"), Toast.LENGTH_SHORT)
									.show();
						} catch (JSONException e) {
							// A reply that is not JSON, or has no msg string, only prints the
							// exception, and no toast appears.
							e.printStackTrace();
						}
					}

					@Override
					public void fail(String fail) {
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Stops the SDK started in findView before the activity is torn down.
		ShareSDK.stopSDK(getApplicationContext());
		super.onDestroy();
	}
}
