/*
 * Shows one product's detail page and lets the user buy it, join a group buy, favorite it or share
 * it. onCreate reads the "type" and "baseid" extras and binds the views, then getGoodsDetail posts
 * the id to "Product/ProductDetail". Its success callback fills the image pager, name, rating,
 * comment rows, spec buttons and two WebViews. The spec buttons and changePrice share the discount
 * and weight_num fields, so discount is parsed before initSpec runs. onClick sends buying to order
 * submission or GroupBuy depending on type, and only when a user token is stored. ShareSDK is
 * started in findView and stopped in onDestroy.
 */
package com.brileno.good;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpKit.PLATFORM;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.order.OrderSubmitActivity;
import com.brileno.order.OrderWebActivity;
import com.brileno.util.CakePageView;
import com.brileno.util.Common;
import com.brileno.util.ImageUtil;
import com.dalnotro.happiness.personal.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the fixed header, tab, stepper and buy views, and
 * onClick tells them apart by view id.
 */
public class GoodsDetailActivity extends BaseActivity implements OnClickListener {
	private TextView tv_title;
	private ImageView img_back, img_search, img_collection, img_share;
	private ViewPager viewpager_top;
	private ViewGroup group_top = null;
	private TextView tv_order_type;
	private Button btn_buy;
	private TextView tv_goods_center_1, tv_goods_center_2, tv_goods_center_3;
	private LinearLayout lin_goods_left, lin_goods_center, lin_goods_right;
	private TextView tv_goods_name, tv_goods_newprice, tv_goods_oldprice, tv_goods_coupon, tv_goods_commentmark;
	private RatingBar ratingBar_details;
	private LinearLayout lin_goods_spec;
	private Button btn_sub, btn_add;
	private TextView tv_num, tv_sold_num;
	private WebView web_goods_left, web_goods_center;
	private LinearLayout lin_goods_comment;
	private TextView tv_goods_desc;
	private Bundle bundle;
	private SharedPreferences preferences;
	/**
	 * This is 1 for a normal purchase. Any other value gets the group-buy labels, but onClick only
	 * acts on 1 and 2.
	 */
	private int type;
	/**
	 * Product id from the launching intent. It is sent as "baseid", "PId" or "MId", depending on
	 * the request.
	 */
	private String baseid;
	private HttpKit httpKit = HttpKit.create(PLATFORM.OTHER);
	/**
	 * First element of the response's "data" list. It stays null until the detail request
	 * succeeds.
	 */
	private PathMap goods_map;
	/**
	 * Index into the "Spec" list of the selected spec button. It is passed to order submission as
	 * "weight_position" and is 0 until a spec is chosen.
	 */
	private int weight_num = 0;
	// 商品优惠
	private double discount = 0;
	// 商品评论
	private List<PathMap> list_comment = new ArrayList<PathMap>();
	// 商品团购时间
	private String StartDate = "";
	/**
	 * Filled from "StartTime"/"EndTime" on success and sent by GroupBuy. They stay empty strings
	 * if the detail request never succeeds.
	 */
	private String StopDate = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findView must run before getGoodsDetail, because the request callback writes into the
		// views that findView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		findView();
		getGoodsDetail();
	}

	/**
	 * 初始化控件
	 */
	private void findView() {
		// Paired with ShareSDK.stopSDK in onDestroy.
		ShareSDK.initSDK(getApplicationContext());
		preferences = Common.getSharedPreferences(getApplicationContext());
		// The caller must supply extras; without them getExtras returns null. A missing "type"
		// reads as 0, which takes the group-buy labels below.
		bundle = getIntent().getExtras();
		type = bundle.getInt("type");
		baseid = bundle.getString("baseid");
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("商品详情");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		img_search = (ImageView) findViewById(R.id.img_search);
		viewpager_top = (ViewPager) findViewById(R.id.viewpager_top);
		group_top = (ViewGroup) findViewById(R.id.viewGroup_top);
		tv_order_type = (TextView) findViewById(R.id.tv_order_type);
		btn_buy = (Button) findViewById(R.id.btn_buy);
		// 判断商品类型
		if (type == 1) {
			btn_buy.setText("立即购买");
			tv_order_type.setText("已售");
		} else {
			btn_buy.setText("立即团购");
			tv_order_type.setText("已团购");
		}
		btn_buy.setOnClickListener(this);
		// 详情、公告、评价
		tv_goods_center_1 = (TextView) findViewById(R.id.tv_goods_center_1);
		tv_goods_center_1.setOnClickListener(this);
		lin_goods_left = (LinearLayout) findViewById(R.id.lin_goods_left);
		tv_goods_center_2 = (TextView) findViewById(R.id.tv_goods_center_2);
		tv_goods_center_2.setOnClickListener(this);
		lin_goods_center = (LinearLayout) findViewById(R.id.lin_goods_center);
		tv_goods_center_3 = (TextView) findViewById(R.id.tv_goods_center_3);
		tv_goods_center_3.setOnClickListener(this);
		lin_goods_right = (LinearLayout) findViewById(R.id.lin_goods_right);
		tv_goods_name = (TextView) findViewById(R.id.tv_goods_name);
		tv_goods_newprice = (TextView) findViewById(R.id.tv_goods_newprice);
		tv_goods_oldprice = (TextView) findViewById(R.id.tv_goods_oldprice);
		// setFlags replaces the paint's whole flag set, leaving only strike-through on the list
		// price.
		tv_goods_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_goods_coupon = (TextView) findViewById(R.id.tv_goods_coupon);
		tv_goods_commentmark = (TextView) findViewById(R.id.tv_goods_commentmark);
		ratingBar_details = (RatingBar) findViewById(R.id.ratingBar_details);
		lin_goods_spec = (LinearLayout) findViewById(R.id.lin_goods_spec);
		btn_sub = (Button) findViewById(R.id.btn_sub);
		btn_sub.setOnClickListener(this);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_sold_num = (TextView) findViewById(R.id.tv_sold_num);
		web_goods_left = (WebView) findViewById(R.id.web_goods_left);
		web_goods_center = (WebView) findViewById(R.id.web_goods_center);
		tv_goods_desc = (TextView) findViewById(R.id.tv_goods_desc);
		lin_goods_comment = (LinearLayout) findViewById(R.id.lin_goods_comment);
		img_collection = (ImageView) findViewById(R.id.img_collection);
		img_collection.setOnClickListener(this);
		img_share = (ImageView) findViewById(R.id.img_share);
		img_share.setOnClickListener(this);
		// Only the tab styling is set here. Which panel shows at start comes from the layout until
		// a tab is clicked.
		changeDetailOrNoticeOrEvaluation(1);
	}

	/**
	 * Posts the product id and fills every detail view from the first "data" entry. The fail
	 * callback is empty, so on error the page keeps its layout defaults.
	 */
	private void getGoodsDetail() {
		PathMap map = Common.getMap();
		map.put("baseid", baseid);
		httpKit.post(this, "Product/ProductDetail", map, new HttpPathMapResp() {
			@Override
			public void success(String success) {
				Log.v("success", success.toString());
				PathMap map = new PathMap(success);
				// An empty "data" list would throw here, so the server must return at least one
				// product.
				goods_map = map.getList("data", PathMap.class).get(0);
				StartDate = goods_map.getString("StartTime");
				StopDate = goods_map.getString("EndTime");
				initTopPage(goods_map.getList("Img", PathMap.class));
				tv_goods_name.setText(goods_map.getString("ProductName"));
				tv_goods_commentmark.setText(goods_map.getString("CommentMark") + "分");
				// The same "CommentMark" string feeds both the score text and the stars, so it
				// must parse as a float.
				ratingBar_details.setRating(Float.parseFloat(goods_map.getString("CommentMark")));
				// 判断是否有优惠信息
				if (goods_map.getList("Discount2", PathMap.class).size() != 0) {
					// The discount is read from the first "Discount2" entry only. changePrice
					// treats it as tenths of the list price, so 8.5 means 85%.
					discount = Double.parseDouble(goods_map.getList("Discount2", PathMap.class).get(0).getString("Discount"));
				} else {
					discount = 0;
				}
				// list_comment keeps its entries and initComment inflates a row for every entry,
				// so this runs once per page load.
				list_comment.addAll(goods_map.getList("Comment", PathMap.class));
				initComment();
				// Must come after discount is set, because building the first spec button calls
				// changePrice right away.
				initSpec(goods_map.getList("Spec", PathMap.class));
				tv_sold_num.setText(goods_map.getString("Sold"));
				tv_goods_desc.setText(goods_map.getString("ProductDescPhone"));
				if (goods_map.get("DetailPhone") != null) {
					// Each "{name}" placeholder in the HTML is swapped for the matching style
					// field (p, strong, table, th, td, font14, span). The base URL is null, and
					// the result goes to the details tab.
					web_goods_left.loadDataWithBaseURL(null,
							goods_map.getString("DetailPhone").replace("{p}", p).replace("{strong}", strong).replace("{table}", table).replace("{th}", th)
									.replace("{td}", td).replace("{font14}", font14).replace("{span}", span), "text/html", "utf-8", null);
				}
				if (goods_map.get("DetailPhone2") != null) {
					// Same substitution for "DetailPhone2", which feeds the notice tab's WebView.
					web_goods_center.loadDataWithBaseURL(null,
							goods_map.getString("DetailPhone2").replace("{p}", p).replace("{strong}", strong).replace("{table}", table).replace("{th}", th)
									.replace("{td}", td).replace("{font14}", font14).replace("{span}", span), "text/html", "utf-8", null);
				}
			}

			@Override
			public void fail(String fail) {
			}
		});
	}

	/**
	 * Inflates one item_goods_evaluation row per entry in list_comment and appends it to
	 * lin_goods_comment, in list order.
	 */
	private void initComment() {
		for (int i = 0; i < list_comment.size(); i++) {
			View view = View.inflate(this, R.layout.item_goods_evaluation, null);
			TextView tv_comment_name = (TextView) view.findViewById(R.id.tv_comment_name);
			TextView tv_comment_time = (TextView) view.findViewById(R.id.tv_comment_time);
			TextView tv_comment_score = (TextView) view.findViewById(R.id.tv_comment_score);
			RatingBar ratingBar_comment_score = (RatingBar) view.findViewById(R.id.ratingBar_comment_score);
			TextView tv_comment_content = (TextView) view.findViewById(R.id.tv_comment_content);
			TextView tv_comment_reply = (TextView) view.findViewById(R.id.tv_comment_reply);
			ImageView img_1 = (ImageView) view.findViewById(R.id.img_1);
			ImageView img_2 = (ImageView) view.findViewById(R.id.img_2);
			ImageView img_3 = (ImageView) view.findViewById(R.id.img_3);
			// 判断是否有图
			if (list_comment.get(i).getString("ImgPath") != null && !list_comment.get(i).getString("ImgPath").equals("")
					&& !list_comment.get(i).getString("ImgPath").equals("null")) {
				// All three slots are hidden first (INVISIBLE keeps their space), then one is
				// revealed per path.
				img_1.setVisibility(View.INVISIBLE);
				img_2.setVisibility(View.INVISIBLE);
				img_3.setVisibility(View.INVISIBLE);
				// Paths are '*'-separated. For "a.jpg*b.jpg", img_1 and img_2 show and img_3 stays
				// invisible; paths beyond the third fall to default and are ignored.
				String[] imgPaths = list_comment.get(i).getString("ImgPath").split("\\*");
				for (int j = 0; j < imgPaths.length; j++) {
					switch (j) {
					case 0:
						img_1.setVisibility(View.VISIBLE);
						// The tag holds the same URL that is passed to the 120 cache lookup. When
						// get returns false, the square placeholder is shown instead.
						img_1.setTag("http://www.cakeshop.example/upload/comment/" + imgPaths[0]);
						if (!ImageUtil.IMAGE_SD_CACHE_120.get("http://www.cakeshop.example/upload/comment/" + imgPaths[0], img_1)) {
							img_1.setImageResource(R.drawable.default_square);
						}
						break;
					case 1:
						img_2.setVisibility(View.VISIBLE);
						img_2.setTag("http://www.cakeshop.example/upload/comment/" + imgPaths[1]);
						if (!ImageUtil.IMAGE_SD_CACHE_120.get("http://www.cakeshop.example/upload/comment/" + imgPaths[1], img_2)) {
							img_2.setImageResource(R.drawable.default_square);
						}
						break;
					case 2:
						img_3.setVisibility(View.VISIBLE);
						img_3.setTag("http://www.cakeshop.example/upload/comment/" + imgPaths[2]);
						if (!ImageUtil.IMAGE_SD_CACHE_120.get("http://www.cakeshop.example/upload/comment/" + imgPaths[2], img_3)) {
							img_3.setImageResource(R.drawable.default_square);
						}
						break;
					default:
						break;
					}
				}
			}
			tv_comment_name.setText(list_comment.get(i).getString("UserName"));
			tv_comment_time.setText(list_comment.get(i).getString("InputTime"));
			tv_comment_score.setText(list_comment.get(i).getString("Mark") + "分");
			// "Mark" must be numeric, as with CommentMark above.
			ratingBar_comment_score.setRating(Float.parseFloat(list_comment.get(i).getString("Mark")));
			tv_comment_content.setText(list_comment.get(i).getString("MarkContent"));
			// 判断是否有回复
			if (list_comment.get(i).get("Reply") != null && !list_comment.get(i).getString("Reply").equals("null")
					&& !list_comment.get(i).getString("Reply").equals("")) {
				// Without a usable reply, tv_comment_reply keeps whatever text the row layout
				// gives it.
				tv_comment_reply.setText("商家回复：" + list_comment.get(i).getString("Reply"));
			}
			lin_goods_comment.addView(view);
		}
	}

	/**
	 * 修改商品价格
	 * 
	 * @param PricePhone
	 *            实际价格
	 * @param PriceShow
	 *            显示价格
	 */
	private void changePrice(String PricePhone, String PriceShow) {
		DecimalFormat df1 = new DecimalFormat("0.0");// 保留一位小数
		DecimalFormat df = new DecimalFormat("0.00");// 保留两位小数
		// With a discount, the shown price is PriceShow × discount/10 and PricePhone is not used.
		// For example, PriceShow "100" and discount 8.5 give "85.00" and a visible "8.5折" badge.
		if (discount > 0) {
			tv_goods_oldprice.setText(df.format(Double.parseDouble(PriceShow)) + "元");
			// The comparison uses the one-decimal rounded value, so 9.96 formats as "10.0" and the
			// badge is hidden, as for no reduction.
			if (Double.parseDouble(df1.format(discount)) != 10.0) {
				tv_goods_coupon.setText(df1.format(discount) + "折");
				tv_goods_coupon.setVisibility(View.VISIBLE);
			} else {
				tv_goods_coupon.setText(df1.format(discount) + "折");
				tv_goods_coupon.setVisibility(View.GONE);
			}
			tv_goods_newprice.setText(df.format(Double.parseDouble(PriceShow) * (discount / 10)) + "");
		} else {
			tv_goods_newprice.setText(df.format(Double.parseDouble(PricePhone)));
			tv_goods_oldprice.setText(df.format(Double.parseDouble(PriceShow)) + "元");
			if (Double.parseDouble(df1.format((Double.parseDouble(PricePhone) / Double.parseDouble(PriceShow)) * 10)) != 10.0) {
				tv_goods_coupon.setText(df1.format((Double.parseDouble(PricePhone) / Double.parseDouble(PriceShow)) * 10) + "折");
				tv_goods_coupon.setVisibility(View.VISIBLE);
			} else {
				tv_goods_coupon.setText(df1.format((Double.parseDouble(PricePhone) / Double.parseDouble(PriceShow)) * 10) + "折");
				tv_goods_coupon.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 设置规格
	 * 
	 * @param list
	 */
	private void initSpec(List<PathMap> list) {
		Button tv_spec_1 = null;
		Button tv_spec_2 = null;
		Button tv_spec_3 = null;
		Button tv_spec_4 = null;
		List<Button> list_btn = new ArrayList<Button>();
		for (int i = 0; i < list.size(); i++) {
			if (i % 4 == 0) {
				View view = View.inflate(this, R.layout.item_goods_spec, null);
				tv_spec_1 = (Button) view.findViewById(R.id.tv_spec_1);
				tv_spec_2 = (Button) view.findViewById(R.id.tv_spec_2);
				tv_spec_3 = (Button) view.findViewById(R.id.tv_spec_3);
				tv_spec_4 = (Button) view.findViewById(R.id.tv_spec_4);
				lin_goods_spec.addView(view);
			}
			// Captured per iteration so each listener knows its own spec index.
			final int positon = i;// 当前position
			switch (i % 4) {
			case 0:
				tv_spec_1.setVisibility(View.VISIBLE);
				tv_spec_1.setText(list.get(i).getString("ProductAttr"));
				tv_spec_1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Index j in list_btn equals the spec index, because every case appends
						// exactly one button in order of i. The loop checks the clicked button,
						// reprices it and records the selection, and unchecks all others.
						for (int j = 0; j < list_btn.size(); j++) {
							if (positon == j) {
								list_btn.get(j).setBackgroundResource(R.drawable.pound_checked);
								changePrice(list.get(positon).getString("PricePhone"), list.get(positon).getString("PriceShow"));
								weight_num = positon;
							} else {
								list_btn.get(j).setBackgroundResource(R.drawable.pound_normal);
							}
						}
					}
				});
				// Only the very first spec is preselected and priced, so the price views are
				// filled as soon as specs load.
				if (i == 0) {
					tv_spec_1.setBackgroundResource(R.drawable.pound_checked);
					changePrice(list.get(i).getString("PricePhone"), list.get(i).getString("PriceShow"));
					weight_num = i;
				}
				list_btn.add(tv_spec_1);
				break;
			case 1:
				tv_spec_2.setVisibility(View.VISIBLE);
				tv_spec_2.setText(list.get(i).getString("ProductAttr"));
				// The id becomes the spec index. These buttons have their own listeners, so the
				// activity's onClick switch never handles them.
				tv_spec_2.setId(i);
				tv_spec_2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int j = 0; j < list_btn.size(); j++) {
							if (positon == j) {
								list_btn.get(j).setBackgroundResource(R.drawable.pound_checked);
								changePrice(list.get(positon).getString("PricePhone"), list.get(positon).getString("PriceShow"));
								weight_num = positon;
							} else {
								list_btn.get(j).setBackgroundResource(R.drawable.pound_normal);
							}
						}
					}
				});
				list_btn.add(tv_spec_2);
				break;
			case 2:
				tv_spec_3.setVisibility(View.VISIBLE);
				tv_spec_3.setText(list.get(i).getString("ProductAttr"));
				tv_spec_3.setId(i);
				tv_spec_3.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int j = 0; j < list_btn.size(); j++) {
							if (positon == j) {
								list_btn.get(j).setBackgroundResource(R.drawable.pound_checked);
								changePrice(list.get(positon).getString("PricePhone"), list.get(positon).getString("PriceShow"));
								weight_num = positon;
							} else {
								list_btn.get(j).setBackgroundResource(R.drawable.pound_normal);
							}
						}
					}
				});
				list_btn.add(tv_spec_3);
				break;
			case 3:
				tv_spec_4.setVisibility(View.VISIBLE);
				tv_spec_4.setText(list.get(i).getString("ProductAttr"));
				tv_spec_4.setId(i);
				tv_spec_4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						for (int j = 0; j < list_btn.size(); j++) {
							if (positon == j) {
								list_btn.get(j).setBackgroundResource(R.drawable.pound_checked);
								changePrice(list.get(positon).getString("PricePhone"), list.get(positon).getString("PriceShow"));
								weight_num = positon;
							} else {
								list_btn.get(j).setBackgroundResource(R.drawable.pound_normal);
							}
						}
					}
				});
				list_btn.add(tv_spec_4);
				break;
			}
		}
	}

	/**
	 * 首页轮播图初始化
	 */
	private void initTopPage(List<PathMap> list) {
		// Builds one page per "Img" entry and hands the pages, the pager and group_top to
		// CakePageView before starting it.
		CakePageView aPage = new CakePageView(viewpager_top, group_top, setPageData(list), this.getApplicationContext());
		aPage.initViewPager();
	}

	/**
	 * 设置首页轮播图
	 */
	private List<View> setPageData(List<PathMap> list) {
		// One FIT_XY ImageView per entry, in list order. The tag holds the image URL used for the
		// cache lookup, and the placeholder is shown when the lookup returns false.
		List<View> advPics = new ArrayList<View>();
		for (int i = 0; i < list.size(); i++) {
			ImageView img = new ImageView(this);
			img.setScaleType(ScaleType.FIT_XY);
			img.setTag("http://www.cakeshop.example/Upload/Product/Show/Source/" + list.get(i).getString("ImgPath"));
			if (!ImageUtil.IMAGE_SD_CACHE.get("http://www.cakeshop.example/Upload/Product/Show/Source/" + list.get(i).getString("ImgPath"), img)) {
				img.setImageResource(R.drawable.default_squareness);
			}
			advPics.add(img);
		}
		return advPics;
	}

	/**
	 * 判断是商品详情、公告还是评论
	 * 
	 * @param index
	 */
	private void changeDetailOrNoticeOrEvaluation(int index) {
		// Only restyles the three tab labels: the chosen one gets the red checked shape and white
		// text, the others the unchecked style. Indexes outside 1–3 change nothing; onClick
		// switches the panels.
		switch (index) {
		case 1:// 商品详情
			tv_goods_center_1.setBackgroundResource(R.drawable.shape_persion_main_checked_red);
			tv_goods_center_1.setTextColor(getResources().getColor(android.R.color.white));
			tv_goods_center_2.setBackgroundResource(R.drawable.shape_persion_main_unchecked);
			tv_goods_center_2.setTextColor(getResources().getColor(R.color.person_common));
			tv_goods_center_3.setBackgroundResource(R.drawable.shape_persion_main_unchecked);
			tv_goods_center_3.setTextColor(getResources().getColor(R.color.person_common));
			break;
		case 2:// 公告
			tv_goods_center_2.setBackgroundResource(R.drawable.shape_persion_main_checked_red);
			tv_goods_center_2.setTextColor(getResources().getColor(android.R.color.white));
			tv_goods_center_1.setBackgroundResource(R.drawable.shape_persion_main_unchecked);
			tv_goods_center_1.setTextColor(getResources().getColor(R.color.person_common));
			tv_goods_center_3.setBackgroundResource(R.drawable.shape_persion_main_unchecked);
			tv_goods_center_3.setTextColor(getResources().getColor(R.color.person_common));
			break;
		case 3:// 评论
			tv_goods_center_3.setBackgroundResource(R.drawable.shape_persion_main_checked_red);
			tv_goods_center_3.setTextColor(getResources().getColor(android.R.color.white));
			tv_goods_center_1.setBackgroundResource(R.drawable.shape_persion_main_unchecked);
			tv_goods_center_1.setTextColor(getResources().getColor(R.color.person_common));
			tv_goods_center_2.setBackgroundResource(R.drawable.shape_persion_main_unchecked);
			tv_goods_center_2.setTextColor(getResources().getColor(R.color.person_common));
			break;
		default:
			break;
		}
	}

	// 详情HTML中占位符对应的样式
	private String p = "style=\"height:10px;\"";
	private String strong = "style=\"font-family: 微软雅黑, &#39;Microsoft YaHei&#39;; font-size: 16px; color: rgb(192, 0, 0);\"";
	private String table = "cellspacing=\"0\" cellpadding=\"0\" style=\"border:#e8e8e8 solid 0.12em;width:100%\"";
	/**
	 * The th text ends partway through a property name that the td text completes.
	 */
	private String th = "scope=\"row\" style=\"background-color: rgb(215, 122, 131); color: rgb(255, 255, 255); font-weight: 100; word-break: break-all; border-bottom-color: rgb(232, 232, 232); border-";
	private String td = "bottom-style: solid; border-bottom-width: 0.08em;\" height=\"28\"";
	private String font14 = "style=\"font-size: 14px;\"";
	private String span = "style=\"color: rgb(255, 255, 255); text-align: center;  background-color: rgb(215, 122, 131);\"";

	/**
	 * 响应事件
	 */
	@Override
	public void onClick(View v) {
		// Dispatches on view id. Spec buttons have their own listeners, and ids not listed do
		// nothing.
		switch (v.getId()) {
		case R.id.btn_buy:// 立即购买
			// A non-empty stored token counts as logged in; otherwise the login screen opens.
			if (!preferences.getString("_USER_TOKEN", "").equals("")) {
				// For type 1, order submission gets the product, the selected spec index, the
				// quantity, and "Type" 0 (this branch only runs when type is 1). Type 2 posts a
				// group buy instead; other types do nothing.
				if (type == 1) {
					Bundle order_bundle = new Bundle();
					order_bundle.putString("baseid", baseid);
					order_bundle.putInt("weight_position", weight_num);
					// tv_num always holds an integer, since only the stepper below writes it.
					order_bundle.putInt("num", Integer.parseInt(tv_num.getText().toString()));
					if (type == 1) {
						order_bundle.putInt("Type", 0);
					} else {
						order_bundle.putInt("Type", 1);
					}
					startActivity(new Intent(getApplicationContext(), OrderSubmitActivity.class).putExtras(order_bundle));
				} else if (type == 2) {
					GroupBuy();
				}
			} else {
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			}
			break;
		case R.id.tv_goods_center_1:// 商品详情
			changeDetailOrNoticeOrEvaluation(1);
			lin_goods_left.setVisibility(View.VISIBLE);
			lin_goods_center.setVisibility(View.GONE);
			lin_goods_right.setVisibility(View.GONE);
			break;
		case R.id.tv_goods_center_2:// 公告
			changeDetailOrNoticeOrEvaluation(2);
			lin_goods_left.setVisibility(View.GONE);
			lin_goods_center.setVisibility(View.VISIBLE);
			lin_goods_right.setVisibility(View.GONE);
			break;
		case R.id.tv_goods_center_3:// 评论
			changeDetailOrNoticeOrEvaluation(3);
			lin_goods_left.setVisibility(View.GONE);
			lin_goods_center.setVisibility(View.GONE);
			lin_goods_right.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_sub:// 减少数量
			// The stepper floors at 1: 3 becomes 2, while 1 stays 1. btn_add has no upper bound.
			if (Integer.parseInt(tv_num.getText().toString()) != 1) {
				tv_num.setText((Integer.parseInt(tv_num.getText().toString()) - 1) + "");
			} else {
				tv_num.setText(1 + "");
			}
			break;
		case R.id.btn_add:// 增加数量
			tv_num.setText((Integer.parseInt(tv_num.getText().toString()) + 1) + "");
			break;
		case R.id.img_collection:// 收藏
			// Favoriting checks the stored user id, not the token that buying checks.
			if (!(preferences.getString("_USER_ID", "").equals(""))) {
				Collection();
			} else {
				startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			}
			break;
		case R.id.img_share:// 分享
			// Not silent and with no platform, so the share dialog lets the user choose where to
			// share.
			showShare(false, null, "甜点小站网上续订您想要的糕点，详情请见http://www.cakeshop.example/", "");
			break;
		case R.id.img_back:// 返回
			this.onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Posts a group-buy request for the shown product and quantity. On success it opens
	 * OrderWebActivity with the response's "data" string as "msg"; on failure it toasts the
	 * server's "msg", and a body that is not JSON is only logged.
	 */
	private void GroupBuy() {
		PathMap map = Common.getMap();
		map.put("PId", baseid);
		map.put("UId", preferences.getString("_USER_ID", ""));
		map.put("StartDate", StartDate);
		map.put("StopDate", StopDate);
		// The total is the displayed unit price × quantity, for example "85.00" × 2 = 170.0. It
		// relies on changePrice having written a bare number into tv_goods_newprice, which has no
		// unit suffix, unlike the old price.
		map.put("Price", Double.parseDouble(tv_goods_newprice.getText().toString()) * Integer.parseInt(tv_num.getText().toString()));
		map.put("Amount", tv_num.getText().toString());
		map.put("ProductName", tv_goods_name.getText().toString());
		HttpKit.create(PLATFORM.OTHER).post(this, "Product/TuanAdd", map, new HttpPathMapResp() {
			@Override
			public void success(String success) {
				PathMap map = new PathMap(success);
				startActivity(new Intent(GoodsDetailActivity.this, OrderWebActivity.class).putExtra("msg", map.getString("data")));
			}

			@Override
			public void fail(String fail) {
				try {
					JSONObject jsonObject = new JSONObject(fail);
					Toast.makeText(GoodsDetailActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Builds a OnekeyShare with the app name and icon for the notification and the content as
	 * title and text. It copies the bundled icon to external storage as the share image, sets the
	 * links, and shows the share UI.
	 */
	private void showShare(boolean silent, String platform, String content, String image) {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.cake_icon, getResources().getString(R.string.app_name));
		// 标题
		oks.setTitle(content);
		// 分享文本
		oks.setText(content);
		// 将图标从assets写到SD卡上，供分享使用
		AssetManager assets = getAssets();
		try {
			InputStream is = assets.open("cake_icon.png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			// Fixed path under external storage; each share rewrites this file.
			File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Cake" + File.separator + "cake_icon.png");
			FileOutputStream fOut = null;
			try {
				// mkdirs creates the "Cake" folder if it is missing. FileOutputStream then
				// truncates any earlier copy.
				f.getParentFile().mkdirs();
				f.createNewFile();
				fOut = new FileOutputStream(f);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			try {
				fOut.flush();
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (IOException e1) {
			// If the asset cannot be read, the error is only logged, and the image path below is
			// still set to whatever is at that location.
			e1.printStackTrace();
		}
		// 图片的本地路径
		oks.setImagePath(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Cake" + File.separator + "cake_icon.png");
		oks.setUrl("http://www.cakeshop.example");
		oks.setTitleUrl("http://www.cakeshop.example");
		// 是否直接分享
		oks.setSilent(silent);
		// With a platform name, the share goes straight to that platform instead of offering a
		// choice.
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(this);
	}

	/**
	 * Adds the product to the user's favorites and toasts the server's "msg" on success. A failed
	 * request shows nothing.
	 */
	private void Collection() {
		PathMap map = Common.getMap();
		map.put("UId", preferences.getString("_USER_ID", ""));
		map.put("MId", baseid);
		HttpKit.create(PLATFORM.OTHER).post(this, "Product/ProductAddFav", map, new HttpPathMapResp() {
			@Override
			public void success(String success) {
				try {
					JSONObject json = new JSONObject(success);
					Toast.makeText(GoodsDetailActivity.this, json.getString("msg"), Toast.LENGTH_SHORT).show();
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
		// The SDK is stopped before the activity's own teardown runs.
		ShareSDK.stopSDK(getApplicationContext());
		super.onDestroy();
	}
}
