/*
 * Shows one flash-sale product: it fetches the product record by the id passed in the launch
 * extras, then fills an image pager, price, discount and two HTML detail panes from it. The
 * server's start, end and current times decide whether the sale is pending, running or over. One
 * of two chained countdown timers drives the remaining-time label and turns the buy button on or
 * off. The buy and favourite actions check stored login values and send the user to login when
 * they are empty, and a share action hands a copied icon to the share dialog.
 */
package com.brileno.seckill;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.brileno.order.OrderSubmitActivity;
import com.brileno.util.CakePageView;
import com.brileno.util.Common;
import com.brileno.util.ImageUtil;
import com.dalnotro.happiness.personal.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SeckillDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Launch extras, kept so baseid can be read from them in findView.
	 */
	private Bundle bundle;

	private ImageView img_back;
	private ImageView img_search;
	private TextView tv_title;
	private Button btn_seckill;
	private ViewPager viewpager_top;
	private ViewGroup group_top = null;

	private TextView tv_seckill_center_1, tv_seckill_center_2;

	private LinearLayout lin_seckill_left, lin_seckill_right;

	private TextView tv_goods_name, tv_goods_newprice, tv_goods_oldprice,
			tv_goods_coupon, tv_seckill_type, tv_seckill_time,
			tv_goods_desc, tv_sold_num, tv_goods_num;

	/**
	 * First record of the product-detail response; set only inside the request callback, so it is
	 * null until that call succeeds.
	 */
	private PathMap goods_map;

	private WebView web_goods_left, web_goods_right;

	/**
	 * Product id from the launch extras, sent with the detail, order and favourite requests.
	 */
	private String baseid;

	private ImageView img_collection, img_share;

	private SharedPreferences preferences;

	/**
	 * Parsed sale times; the countdown lengths are differences of these, measured against server
	 * time rather than the device clock.
	 */
	private Calendar calendar_System, calendar_Start, calendar_End;

	/**
	 * Countdown to the sale's end; either created directly when the sale is already running, or by
	 * TimeDown1 when the start is reached.
	 */
	private TimeDown timeDown;
	/**
	 * Countdown to the sale's start, used only when the sale has not begun.
	 */
	private TimeDown1 timeDown1;

	/**
	 * Raw "yyyy-MM-dd HH:mm:ss" strings from the response; TimeDown1 parses StartTime and EndTime
	 * again when it finishes.
	 */
	private String SystemTime, StartTime, EndTime;

	/**
	 * Client used for the detail request.
	 */
	private HttpKit httpKit = HttpKit.create(HttpKit.PLATFORM.OTHER);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seckill);

		// findView must come first: it reads baseid and binds every view that the request callback
		// later writes to.
		findView();
		getGoodsDetail();
	}

	private void initTopPage(List<PathMap> list) {
		// 创建CakeViewPage
		final CakePageView aPage = new CakePageView(viewpager_top, group_top,
				setPageData(list), getApplicationContext());
		// The pager's pages come from setPageData, one view per image record.
		aPage.initViewPager();
	}

	@SuppressWarnings("deprecation")
	private void getGoodsDetail() {
		// The request parameters carry only baseid on top of whatever Common.getMap supplies.
		final PathMap map = Common.getMap();
		map.put("baseid", baseid);
		httpKit.post(this, "Product/ProductDetail", map,
				new HttpPathMapResp() {

					@Override
					public void success(String success) {
						Log.v("success", success.toString());
						PathMap temp = new PathMap(success);
						// Only the first record of "data" is used; an empty list makes get(0)
						// throw.
						goods_map = temp.getList("data", PathMap.class).get(0);
						initTopPage(goods_map.getList("Img", PathMap.class));
						tv_goods_name.setText(goods_map.getString("ProductName"));
						// The first Spec entry supplies the shown prices and attribute; with no
						// spec entries the price views keep their layout values.
						if(goods_map.getList("Spec", PathMap.class).size()!=0){
						changePrice(goods_map.getList("Spec", PathMap.class)
							.get(0).getString("PricePhone"),goods_map.getList("Spec", PathMap.class)
								.get(0).getString("PriceShow"),goods_map.getList("Spec", PathMap.class)
								.get(0).getString("ProductAttr"));
						}
						StartTime = goods_map.getString("StartTime");
						EndTime = goods_map.getString("EndTime");
						SystemTime = goods_map.getString("SystemTime");
						// Parsing here fills the calendars that the countdown lengths are computed
						// from; on a parse error they stay null or unchanged while compareTime
						// returns 0.
						SimpleDateFormat sdf_full = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date date_StartTime, date_EndTime, date_SystemTime;
						try {
							date_StartTime = sdf_full.parse(StartTime);
							date_EndTime = sdf_full.parse(EndTime);
							date_SystemTime = sdf_full.parse(SystemTime);
							calendar_Start = Calendar.getInstance();
							calendar_Start.setTime(date_StartTime);
							calendar_End = Calendar.getInstance();
							calendar_End.setTime(date_EndTime);
							calendar_System = Calendar.getInstance();
							calendar_System.setTime(date_SystemTime);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						// compareTime parses the same strings again. A result of 0 matches no case
						// below, so no timer starts and the button keeps its layout text.
						int compare = compareTime(
								goods_map.getString("StartTime"),
								goods_map.getString("EndTime"),
								goods_map.getString("SystemTime"));

						switch (compare) {
						// Example: StartTime 10:00:00 and SystemTime 09:59:30 give 1 and a 30000
						// ms countdown. The button gets no click listener here, so tapping it does
						// nothing until TimeDown1 finishes.
						case 1:
							tv_seckill_type.setText("距开始还有");
							btn_seckill.setText("未开始");
							timeDown1 = new TimeDown1(
									calendar_Start.getTimeInMillis()
											- calendar_System.getTimeInMillis(),
									1000L);
							timeDown1.start();
							break;
						// Ended: no timer is started and no listener is attached.
						case 2:
							btn_seckill.setText("已结束");
							break;
						// Running: the countdown runs to the end time, and only in this case is
						// the buy button wired to onClick.
						case 3:
							tv_seckill_type.setText("还剩");
							btn_seckill.setText("立即秒");
							timeDown = new TimeDown(
									calendar_End.getTimeInMillis()
											- calendar_System.getTimeInMillis(),
									1000L);
							timeDown.start();
							btn_seckill.setOnClickListener(SeckillDetailActivity.this);
							break;
						}
						tv_goods_desc.setText(goods_map
								.getString("ProductDescPhone"));
						tv_sold_num.setText(goods_map.getString("Sold"));
						// Each {name} placeholder in the detail HTML is replaced literally with
						// the matching style-attribute field below. String.replace is not a regex,
						// so the braces need no escaping.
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
						// The second pane gets the same substitutions applied to the
						// "DetailPhone2" HTML.
						web_goods_right.loadDataWithBaseURL(null, goods_map
								.getString("DetailPhone2").replace("{p}", p)
								.replace("{strong}", strong)
								.replace("{table}", table).replace("{th}", th)
								.replace("{td}", td).replace("{font14}", font14)
								.replace("{span}", span), "text/html", "utf-8", null);
					}

					@Override
					public void fail(String fail) {
					}
				});
	}

	/**
	 * 时间判断 判断当前时间是否在某个时间段内 StartTime<SystemTime>EndTime 返回3表示参加秒杀
	 * SystemTime>EndTime 返回2表示秒杀结束 SystemTime<StartTime 返回1表示距秒杀开始还有
	 * 解析失败返回0
	 */
	private int compareTime(String StartTime, String EndTime, String SystemTime) {
		// Any string that does not match the pattern throws ParseException, which falls through to
		// the 0 result.
		Date data_start, data_end, data_system;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			data_start = sdf.parse(StartTime);
			data_end = sdf.parse(EndTime);
			data_system = sdf.parse(SystemTime);
			// Equal times are not "before start" or "after end", so a SystemTime exactly at
			// StartTime or EndTime counts as running (3).
			if (data_start.getTime() > data_system.getTime()) {
				return 1;
			} else if (data_end.getTime() < data_system.getTime()) {
				return 2;
			} else {
				return 3;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 更新价格、折扣与规格
	 */
	private void changePrice(String PricePhone, String PriceShow,
			String ProductAttr) {
		tv_goods_newprice.setText(PricePhone);
		tv_goods_oldprice.setText(PriceShow + "元");
		// The discount is the ratio of sale price to shown price times ten, with one decimal.
		// Example: 59 and 99 give 5.959…, shown as "6.0折". A non-numeric price makes
		// Double.parseDouble throw NumberFormatException.
		DecimalFormat df = new DecimalFormat("0.0");
		tv_goods_coupon.setText(df.format(Double.parseDouble(PricePhone)
				/ Double.parseDouble(PriceShow) * 10)
				+ "折");
		tv_goods_num.setText(ProductAttr);
	}

	/**
	 * 约定页面数据
	 */
	private List<View> setPageData(List<PathMap> list) {
		// Builds one full-bleed ImageView per image record, in list order; an empty list gives an
		// empty page list.
		List<View> advPics = new ArrayList<View>();
		// 定义广告实景数组

		for (int i = 0; i < list.size(); i++) {
			ImageView img = new ImageView(this);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			// The tag holds the image's full URL, the same key used for the cache lookup below.
			img.setTag("http://www.shop.example/Upload/Product/Show/Source/"
					+ list.get(i).getString("ImgPath"));
			// When the cache lookup returns false, the default square drawable is shown instead.
			if (!ImageUtil.IMAGE_SD_CACHE
					.get("http://www.shop.example/Upload/Product/Show/Source/"
							+ list.get(i).getString("ImgPath"),
							img)) {
				img.setImageResource(R.drawable.default_squareness);
			}
			advPics.add(img);
		}
		return advPics;
	}

	/**
	 * These fields are the style fragments substituted for the {p}, {strong}, {table}, {th}, {td},
	 * {font14} and {span} placeholders in the detail HTML.
	 */
	private String p = "style=\"height:10px;\"";
	private String strong = "style=\"font-family: 微软雅黑, &#39;Microsoft YaHei&#39;; font-size: 16px; color: rgb(192, 0, 0);\"";
	private String table = "cellspacing=\"0\" cellpadding=\"0\" style=\"border:#e8e8e8 solid 0.12em;width:100%\"";
	/**
	 * th ends with an unfinished "border-" and td begins with "bottom-style", so the joined text
	 * forms one style value only where the template places {td} right after {th}.
	 */
	private String th = "scope=\"row\" style=\"background-color: rgb(215, 122, 131); color: rgb(255, 255, 255); font-weight: 100; word-break: break-all; border-bottom-color: rgb(232, 232, 232); border-";
	private String td = "bottom-style: solid; border-bottom-width: 0.08em;\" height=\"28\"";
	private String font14 = "style=\"font-size: 14px;\"";
	private String span = "style=\"color: rgb(255, 255, 255); text-align: center;  background-color: rgb(215, 122, 131);\"";

	@SuppressWarnings("deprecation")
	private void findView() {
		// initSDK here is paired with stopSDK in onDestroy.
		ShareSDK.initSDK(getApplicationContext());
		preferences = Common.getSharedPreferences(getApplicationContext());
		bundle = getIntent().getExtras();
		// The activity needs "baseid" in its launch extras; getExtras returns null when no extras
		// were supplied.
		baseid = bundle.getString("baseid");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("秒杀详情");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		img_search = (ImageView) findViewById(R.id.img_search);

		viewpager_top = (ViewPager) findViewById(R.id.viewpager_top);
		group_top = (ViewGroup) findViewById(R.id.viewGroup_top);
		tv_seckill_center_1 = (TextView) findViewById(R.id.tv_seckill_center_1);
		tv_seckill_center_1.setOnClickListener(this);
		tv_seckill_center_2 = (TextView) findViewById(R.id.tv_seckill_center_2);
		tv_seckill_center_2.setOnClickListener(this);

		lin_seckill_left = (LinearLayout) findViewById(R.id.lin_seckill_left);
		lin_seckill_right = (LinearLayout) findViewById(R.id.lin_seckill_right);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_goods_newprice = (TextView) findViewById(R.id.tv_goods_newprice);
		tv_goods_oldprice = (TextView) findViewById(R.id.tv_goods_oldprice);
		// Strikes through the original price so it reads as the pre-discount price.
		tv_goods_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_goods_coupon = (TextView) findViewById(R.id.tv_goods_coupon);
		web_goods_left = (WebView) findViewById(R.id.web_goods_left);
		web_goods_right = (WebView) findViewById(R.id.web_goods_right);
		tv_goods_desc = (TextView) findViewById(R.id.tv_goods_desc);
		tv_sold_num = (TextView) findViewById(R.id.tv_sold_num);
		tv_goods_num = (TextView) findViewById(R.id.tv_goods_num);
		btn_seckill = (Button) findViewById(R.id.btn_seckill);
		tv_seckill_type = (TextView) findViewById(R.id.tv_seckill_type);
		tv_seckill_time = (TextView) findViewById(R.id.tv_seckill_time);
		img_collection = (ImageView) findViewById(R.id.img_collection);
		img_collection.setOnClickListener(this);
		img_share = (ImageView) findViewById(R.id.img_share);
		img_share.setOnClickListener(this);
		// Starts with the first tab highlighted, to match the panes' initial visibility.
		changeDetailOrNotice(1);
	}

	/**
	 * 切换详情与备注
	 * 
	 * @param i
	 */
	private void changeDetailOrNotice(int i) {
		// 1 highlights the first tab and 2 the second; any other value leaves both tabs as they
		// are. This method only restyles the tabs, and onClick switches the panes.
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
			// Favouriting is gated on a stored user id; an empty value means not logged in.
			if(!preferences.getString("_USER_ID", "").equals("")){
				Collection();
			}else{
				startActivity(new Intent(getApplicationContext(),
						LoginActivity.class));
			}
			break;
		case R.id.img_share:
			// Shares silently is off and no fixed platform is passed, so the share dialog lets the
			// user choose.
			showShare(false, null, "甜心烘焙网上续订您想要的糕点，详情请见http://www.shop.example/", "");
			break;
		case R.id.tv_seckill_center_1:
			changeDetailOrNotice(1);
			lin_seckill_left.setVisibility(View.VISIBLE);
			lin_seckill_right.setVisibility(View.GONE);
			break;

		case R.id.tv_seckill_center_2:
			changeDetailOrNotice(2);
			lin_seckill_right.setVisibility(View.VISIBLE);
			lin_seckill_left.setVisibility(View.GONE);
			break;
		case R.id.btn_seckill:
			// Buying is gated on the stored token, a different key from the favourite check.
			if(!preferences.getString("_USER_TOKEN", "").equals("")){
				// The order screen receives a one-item order of this product at the first weight
				// option, with Type 2.
				Bundle order_bundle = new Bundle();
				order_bundle.putString("baseid", baseid);
				order_bundle.putInt("weight_position", 0);
				order_bundle.putInt("num", 1);
				order_bundle.putInt("Type", 2);
				startActivity(new Intent(getApplicationContext(),
						OrderSubmitActivity.class).putExtras(order_bundle));
			}else{
				startActivity(new Intent(getApplicationContext(),
						LoginActivity.class));
			}
			
			break;
		}
	}

	/**
	 * 计时器循环
	 */
	class TimeDown extends CountDownTimer {

		/**
		 * Remaining days, hours, minutes and seconds, recomputed on every tick.
		 */
		long day, hour, min, s;

		public TimeDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// The sale has ended: buying stops as on a screen opened after the end.
			btn_seckill.setText("已结束");
			// Clearing the listener means later taps on the button do nothing.
			btn_seckill.setOnClickListener(null);
		}

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd天 HH时mm分ss秒");

		@Override
		public void onTick(long millisUntilFinished) {
			// Each unit subtracts the larger units already taken. Example: 90061000 ms gives day
			// 1, hour 25−24=1, min 1501−1440−60=1, s 90061−86400−3600−60=1, shown as "1天1时1分1秒".
			day = millisUntilFinished / (1000 * 60 * 1440);
			hour = millisUntilFinished / (1000 * 60 * 60) - day * 24;
			min = millisUntilFinished / (1000 * 60) - day * 24 * 60 - hour * 60;
			s = millisUntilFinished / 1000 - day * 24 * 60 * 60 - hour * 60
					* 60 - min * 60;
			// The day part is left out of the label when less than a full day remains.
			if (day == 0)
				tv_seckill_time.setText(hour + "时" + min + "分" + s + "秒");
			else{
				tv_seckill_time.setText(day + "天" + hour + "时" + min + "分"
						+ s + "秒");
			}
		}
	}

	/**
	 * 将未开始改为开始进行计时
	 */
	class TimeDown1 extends CountDownTimer {

		long day, hour, min, s;

		public TimeDown1(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btn_seckill.setText("立即秒");
			// The buy button becomes active only when the start countdown finishes.
			btn_seckill.setOnClickListener(SeckillDetailActivity.this);

			// If either parse fails, both calendars keep the moment they were created, so the new
			// countdown is about zero or slightly negative.
			Calendar c_End = Calendar.getInstance();
			Calendar c_Start = Calendar.getInstance();

			try {
				SimpleDateFormat sdf_full = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date d_EndTime = sdf_full.parse(EndTime);
				Date d_StartTime = sdf_full.parse(StartTime);
				c_End.setTime(d_EndTime);
				c_Start.setTime(d_StartTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// 秒杀已开始，剩余时长为结束时间减开始时间
			timeDown = new TimeDown(c_End.getTimeInMillis()
					- c_Start.getTimeInMillis(), 1000L);
			// The new timer replaces the timeDown field, so onDestroy cancels it.
			timeDown.start();
		}

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd天 HH时mm分ss秒");

		@Override
		public void onTick(long millisUntilFinished) {
			// Same split into days, hours, minutes and seconds as TimeDown.onTick, here counting
			// down to the start.
			day = millisUntilFinished / (1000 * 60 * 1440);
			hour = millisUntilFinished / (1000 * 60 * 60) - day * 24;
			min = millisUntilFinished / (1000 * 60) - day * 24 * 60 - hour * 60;
			s = millisUntilFinished / 1000 - day * 24 * 60 * 60 - hour * 60
					* 60 - min * 60;
			if (day == 0)
				tv_seckill_time.setText(hour + "时" + min + "分" + s + "秒");
			else
				tv_seckill_time.setText(day + "天" + hour + "时" + min + "分"
						+ s + "秒");

		}
	}

	/**
	 * 分享信息
	 */
	private void showShare(boolean silent, String platform, String content,
			String imgurl) {
		// Title and body are both set to the content string; imgurl is not used.
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.cake_icon,
				getResources().getString(R.string.app_name));
		oks.setTitle(content);

		oks.setText(content);

		// 将 assets 中的图标写到外部存储，供分享使用
		AssetManager am = getAssets();
		InputStream is;
		try {
			is = am.open("cake_icon.png");
			Bitmap mBitmap = BitmapFactory.decodeStream(is);
			File f = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "Cake"
					+ File.separator + "cake_icon.png");
			FileOutputStream fOut = null;
			try {
				f.getParentFile().mkdirs();
				// createNewFile returns false when the file already exists, and the stream then
				// overwrites it.
				f.createNewFile();
				fOut = new FileOutputStream(f);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// If the file could not be opened, the write is skipped. The path is still passed on
			// below, so an icon from an earlier run may be the one used.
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

		// Must be the same path the icon was written to above.
		oks.setImagePath(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ "Cake" + File.separator + "cake_icon.png");

		oks.setUrl("http://www.shop.example");
		oks.setTitleUrl("http://www.shop.example");
		oks.setSilent(silent);
		// The platform is set only when non-null; otherwise OnekeyShare's own choice applies.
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
		// Sends the stored user id and this product's id as the favourite pair.
		map.put("UId", preferences.getString("_USER_ID", ""));
		map.put("MId", baseid);
		HttpKit.create(HttpKit.PLATFORM.OTHER).post(this,
				"Product/ProductAddFav", map, new HttpPathMapResp() {
					@Override
					public void success(String success) {
						try {
							// The server's "msg" text is shown as-is. If the response is not JSON
							// or has no "msg", the exception is only logged and no toast appears.
							JSONObject json = new JSONObject(success);
							Toast.makeText(SeckillDetailActivity.this,
									json.getString("msg"), Toast.LENGTH_SHORT)
									.show();
						} catch (JSONException e) {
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
		// Cancels whichever countdowns exist so their ticks stop updating views after the activity
		// is gone.
		if (timeDown != null) {
			timeDown.cancel();
		}
		if (timeDown1 != null) {
			timeDown1.cancel();
		}
		ShareSDK.stopSDK(getApplicationContext());
		super.onDestroy();
	}
}
