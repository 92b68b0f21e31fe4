/*
 * Shows an order confirmation for one product. The product id, spec index, quantity and Type come
 * from the intent extras, and the screen offers accessories, a points deduction and one voucher.
 * Two HTTP requests run one after the other from onCreate: one fills the product, prices, points
 * and vouchers, the other builds the accessory rows. Every control recomputes the total as
 * goods_price + accessroies_price minus the points deduction minus the voucher deduction, and both
 * deductions are read back from their TextViews. The order button packs the totals, the chosen
 * discount and the accessory JSON into a Bundle for OrderActivity, and a result of 1 from that
 * screen closes this one.
 */
package com.brileno.order;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpKit.PLATFORM;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.util.PathMap;
import com.brileno.R;
import com.brileno.util.Common;
import com.brileno.util.ImageUtil;
import com.dalnotro.happiness.personal.LoginActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSubmitActivity extends BaseActivity implements
        OnClickListener {
    private ImageView img_back;
    private TextView tv_title;
    private Button btn_go;
    /**
     * cbox_order_integral toggles the points deduction and cbox_order_daijin toggles the voucher
     * list; each one's listener unchecks the other, so only one kind of deduction is active at a
     * time.
     */
    private CheckBox cbox_order_integral, cbox_order_daijin;
    private TextView tv_order_name, tv_goods_price, tv_goods_weight, tv_num;
    private LinearLayout lin_order_integral, lin_order_daijin,
            lin_order_accessories, lin_order_jifen, lin_order_daijinjuan;
    private Bundle bundle;
    private TextView tv_daijinjuan_num;
    /**
     * Vouchers from the product's "Voucher" list; index i matches index i of
     * list_daijinjuan_checkbox because both are filled in the same loop of initDaijinjuan.
     */
    private List<PathMap> list_daijinjuan = new ArrayList<PathMap>();
    /**
     * Accessories from the first page of the accessory list, kept only if they have at least one
     * spec; row positions and list_peijian positions refer to this order.
     */
    private List<PathMap> list_accessroies = new ArrayList<PathMap>();
    /**
     * Quantity times the unit price of the chosen spec: a discounted PriceShow when discount > 0,
     * otherwise PricePhone. It is recomputed on every quantity change.
     */
    private double goods_price = 0;
    /**
     * Sum of the amounts of the accessory rows added so far; the add buttons increase it and
     * unchecking a row subtracts that row's shown price.
     */
    private double accessroies_price = 0;
    private List<CheckBox> list_daijinjuan_checkbox = new ArrayList<CheckBox>();
    /**
     * Discount in tenths, taken from the first "Discount2" entry; 0 means no discount, and then
     * points and vouchers may be offered.
     */
    private double discount = 0;
    private TextView tv_order_totalprice;
    private TextView tv_order_integral, tv_order_integral_price,
            tv_user_integral;
    private Button btn_sub;
    private TextView btn_add;
    private ImageView img_goods_logo;
    /**
     * First element of the product detail reply's "data" list; it is null until getGoodsDetail
     * succeeds.
     */
    private PathMap goods_map;
    /**
     * Starting quantity from the extras; after the first render the live quantity is the text of
     * tv_num.
     */
    private int num;
    /**
     * Order type from the extras; for Type 2 the header +/- buttons get no listener, and the value
     * is passed on to OrderActivity.
     */
    private int Type;
    /**
     * First "Discount2" entry, or an empty map when there is none; its IsScore, IsVoucher and
     * ScoreLimit keys control the points and voucher rows.
     */
    private PathMap discount_map;
    /**
     * Set on each order press: -1 none, 2 product discount, 0 points, 1 voucher; a later check
     * overrides an earlier one.
     */
    private int DiscountType = -1;
    /**
     * Usable point count when points are used, or the voucher's "No" when a voucher is used;
     * otherwise empty.
     */
    private String DiscountCode = "";
    private String baseid;
    /**
     * Index into the product's "Spec" list that picks the label and the prices.
     */
    private int weight_position;
    private SharedPreferences preferences;
    /**
     * Per-accessory order entries holding PId, MId, PriceUnit, PriceCost, Amount and Remark; only
     * entries with a non-zero Amount are sent by str_peijian.
     */
    private List<PathMap> list_peijian = new ArrayList<PathMap>();

    /**
     * Two decimals with no forced leading zero, so 0.5 prints as ".50", which Double.parseDouble
     * still reads back when the total text is parsed.
     */
    private DecimalFormat df = new DecimalFormat("#.00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_order_submit);
        // Must run before the requests because it sets preferences and baseid, which
        // getGoodsDetail reads.
        findView();
        getGoodsDetail();
        getAccessroies();
    }

    /**
     * Loads the accessories that have at least one spec.
     */
    private void getAccessroies() {
        // Common.getMap supplies the request map; only page 1 is asked for, so accessories on
        // later pages never appear.
        PathMap pathMap = Common.getMap();
        pathMap.put("page", 1);
        HttpKit.create(PLATFORM.OTHER).post("Product/ProductPeiList", pathMap,
                new HttpPathMapResp() {

                    @Override
                    public void success(String resp) {
                        PathMap map = new PathMap(resp);
                        List<PathMap> temp_list = new ArrayList<PathMap>();
                        temp_list.addAll(map.getList("data", PathMap.class));
                        // Accessories with an empty "Spec" list are dropped here, because
                        // initAccessroies and its order entries read spec 0 of every accessory.
                        for (int i = 0; i < temp_list.size(); i++) {
                            if (temp_list.get(i).getList("Spec", PathMap.class)
                                    .size() != 0) {
                                list_accessroies.add(temp_list.get(i));
                            }
                        }
                        // Rows are built only after filtering; if a later call appended to
                        // list_accessroies, rows would be added for every accessory again.
                        initAccessroies();
                    }

                    // On failure no accessory rows are added, so the order goes out with an empty
                    // accessory array.
                    @Override
                    public void fail(String resp) {

                    }

                });
    }

    /**
     * Loads the product details and fills in prices, points and vouchers.
     */
    private void getGoodsDetail() {
        PathMap pathMap = Common.getMap();
        // The product id from the extras selects which product's details, specs, discounts and
        // vouchers come back.
        pathMap.put("baseid", baseid);
        // User id from the stored preferences, or empty when none is stored; the reply's
        // "UserInfo" entry supplies the point balance shown below.
        pathMap.put("uid", preferences.getString("_USER_ID", ""));
        HttpKit.create(PLATFORM.OTHER).post(this, "Product/ProductDetail",
                pathMap, new HttpPathMapResp() {

                    @Override
                    public void success(String resp) {
                        Log.v("success", resp.toString());
                        PathMap map = new PathMap(resp);
                        goods_map = map.getList("data", PathMap.class).get(0);
                        tv_order_name.setText(goods_map.getString("ProductName"));
                        // The spec label shown is the one at weight_position, the same spec whose
                        // price is used below.
                        tv_goods_weight
                                .setText(goods_map.getList("Spec",
                                        PathMap.class).get(weight_position)
                                        .getString("ProductAttr"));
                        tv_num.setText("" + num);
                        // Only the first Discount2 entry is used; its "Discount" text must parse
                        // as a number.
                        if (goods_map.getList("Discount2", PathMap.class)
                                .size() != 0) {
                            discount_map = goods_map.getList("Discount2",
                                    PathMap.class).get(0);
                            discount = Double.parseDouble(discount_map
                                    .getString("Discount"));
                        } else {
                            // An empty map makes the IsScore, IsVoucher and ScoreLimit lookups
                            // below return null, so the points and voucher rows are hidden and the
                            // usable point count becomes 0.
                            discount_map = new PathMap();
                            discount = 0;
                        }
                        // Example: PriceShow 100, discount 8 and num 2 give 100 × 0.8 × 2 = 160;
                        // with no discount and PricePhone 50 the result is 50 × 2 = 100.
                        if (discount > 0) {
                            // discount is given in tenths
                            goods_price = Double
                                    .parseDouble(goods_map
                                            .getList("Spec", PathMap.class)
                                            .get(weight_position)
                                            .getString("PriceShow"))
                                    * (discount / 10) * num;

                        } else {
                            goods_price = Double.parseDouble(goods_map
                                    .getList("Spec", PathMap.class)
                                    .get(weight_position)
                                    .getString("PricePhone")) * num;
                        }

                        tv_goods_price.setText("" + df.format(goods_price));

                        // Points and vouchers are offered only without a product discount, and
                        // then only if the discount entry sets IsScore or IsVoucher to a non-zero
                        // value.
                        if (discount == 0) {
                            if (discount_map.get("IsScore") == null || discount_map.getInt("IsScore") == 0) {
                                lin_order_jifen.setVisibility(View.GONE);
                            } else {
                                lin_order_jifen.setVisibility(View.VISIBLE);
                            }
                            if (discount_map.get("IsVoucher") == null || discount_map.getInt("IsVoucher") == 0) {
                                lin_order_daijinjuan.setVisibility(View.GONE);
                            } else {
                                lin_order_daijinjuan.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // With a product discount both rows are hidden, so points and vouchers
                            // cannot be combined with it through these rows.
                            lin_order_jifen.setVisibility(View.GONE);
                            lin_order_daijinjuan.setVisibility(View.GONE);
                        }

                        // Without ScoreLimit no points are usable.
                        if (discount_map.get("ScoreLimit") != null) {
                            tv_order_integral.setText(discount_map
                                    .getString("ScoreLimit"));
                        } else {
                            tv_order_integral.setText("0");
                        }
                        // The user's point balance comes from the first "UserInfo" entry and must
                        // parse as an integer for the comparison below.
                        tv_user_integral.setText(goods_map
                                .getList("UserInfo", PathMap.class).get(0)
                                .getString("Integral"));
                        // usable points are rounded down to a multiple of 20
                        if (Integer.parseInt(tv_order_integral.getText()
                                .toString()) < Integer.parseInt(tv_user_integral
                                .getText().toString())) {
                            // Example: limit 150 and balance 500 give 150 / 20 × 20 = 140; limit
                            // 200 and balance 95 go to the other branch and give 80. Equal values
                            // also take the other branch.
                            tv_order_integral.setText(""
                                    + (Integer.parseInt(tv_order_integral
                                    .getText().toString()) / 20) * 20);
                        } else {
                            tv_order_integral.setText(""
                                    + (Integer.parseInt(tv_user_integral
                                    .getText().toString()) / 20) * 20);
                        }
                        // The starting total reads the deduction TextViews, so their text must
                        // already be numeric when the reply arrives, or parseDouble throws.
                        tv_order_totalprice
                                .setText(""
                                        + df.format(goods_price
                                        + accessroies_price
                                        - Double.parseDouble(tv_order_integral_price
                                        .getText()
                                        .toString())
                                        - Double.parseDouble(tv_daijinjuan_num
                                        .getText()
                                        .toString())));
                        // The tag holds the image address, and the cached loader is given the same
                        // address; when it reports no image a placeholder is shown.
                        img_goods_logo
                                .setTag("http://www.shop.example/Upload/Product/Show/Source/"
                                        + goods_map.getString("TitleImg"));
                        if (!ImageUtil.IMAGE_SD_CACHE_120
                                .get("http://www.shop.example/Upload/Product/Show/Source/"
                                        + goods_map.getString("TitleImg"),
                                        img_goods_logo)) {
                            img_goods_logo
                                    .setImageResource(R.drawable.default_squareness);
                        }

                        // Vouchers are appended, not replaced, and initDaijinjuan builds rows for
                        // the whole list.
                        list_daijinjuan.addAll(goods_map.getList("Voucher",
                                PathMap.class));
                        initDaijinjuan();
                    }

                    @Override
                    public void fail(String resp) {
                        // Without the product nothing here can be priced: the reply's message is
                        // shown and the screen closes.
                        try {
                            Toast.makeText(OrderSubmitActivity.this, new JSONObject(resp).getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            // If the reply is not JSON or has no "msg", no message is shown, but
                            // the screen still closes.
                            e.printStackTrace();
                        }
                        finish();
                    }
                });
    }

    /**
     * Builds one row per accessory.
     */
    private void initAccessroies() {
        // Each accessory gets its own row whose listeners capture the row's views, so rows never
        // share counters or prices.
        for (int i = 0; i < list_accessroies.size(); i++) {
            // Captured by the listeners to address list_accessroies and list_peijian at this
            // accessory's index.
            final int position = i;
            View view = View.inflate(getApplicationContext(),
                    R.layout.item_order_accessories, null);
            final LinearLayout lin_accessories_detail = (LinearLayout) view
                    .findViewById(R.id.lin_accessories_detail);
            final TextView tv_accessories_num = (TextView) view
                    .findViewById(R.id.tv_accessories_num);
            final TextView tv_accessories_price = (TextView) view
                    .findViewById(R.id.tv_accessories_price);
            CheckBox cbox_accessories_name = (CheckBox) view
                    .findViewById(R.id.cbox_accessories_name);
            cbox_accessories_name.setText(list_accessroies.get(i).getString(
                    "ProductName"));
            // Checking only opens the detail panel; the amount is added by the row's add button.
            // Unchecking takes back what was added.
            cbox_accessories_name
                    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (isChecked) {
                                lin_accessories_detail.setVisibility(View.VISIBLE);
                            } else {
                                lin_accessories_detail
                                        .setVisibility(View.GONE);
                                // Example: a row showing 30.0 lowers accessroies_price by 30; the
                                // row then shows 0.0, so a later uncheck subtracts nothing.
                                accessroies_price -= Double
                                        .parseDouble(tv_accessories_price
                                                .getText().toString());
                                tv_order_totalprice.setText(""
                                        + df.format(goods_price
                                        + accessroies_price
                                        - Double.parseDouble(tv_order_integral_price
                                        .getText()
                                        .toString())
                                        - Double.parseDouble(tv_daijinjuan_num
                                        .getText()
                                        .toString())));
                                tv_accessories_price.setText("0.0");
                                tv_accessories_num.setText("0");
                                // Amount 0 keeps this entry out of str_peijian's array.
                                list_peijian.get(position).put("Amount", 0);
                            }
                        }
                    });
            TextView tv_accessories_desc = (TextView) view
                    .findViewById(R.id.tv_accessories_desc);
            tv_accessories_desc.setText(list_accessroies.get(i).getString(
                    "ProductDesc"));
            ImageView img_accessories_logo = (ImageView) view
                    .findViewById(R.id.img_accessories_logo);
            img_accessories_logo
                    .setTag("http://www.shop.example/Upload/Product/Show/Source/"
                            + list_accessroies.get(i).getString("TitleImg"));
            if (!ImageUtil.IMAGE_SD_CACHE_120
                    .get("http://www.shop.example/Upload/Product/Show/Source/"
                            + list_accessroies.get(i).getString("TitleImg"),
                            img_accessories_logo)) {
                img_accessories_logo
                        .setImageResource(R.drawable.default_squareness);
            }
            TextView tv_goods_newprice = (TextView) view
                    .findViewById(R.id.tv_goods_newprice);
            TextView tv_goods_coupon = (TextView) view
                    .findViewById(R.id.tv_goods_coupon);
            TextView tv_goods_oldprice = (TextView) view
                    .findViewById(R.id.tv_goods_oldprice);
            // The original spec price is drawn with a strike-through next to the current price.
            tv_goods_oldprice.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG);
            LinearLayout lin_goods_spec = (LinearLayout) view
                    .findViewById(R.id.lin_goods_spec);
            // Always true after the filter in getAccessroies, so every row gets spec buttons and
            // order entries.
            if (list_accessroies.get(i).getList("Spec", PathMap.class).size() != 0) {
                // Must run before the entries are added: it preselects spec 0 without calling
                // selectSpec, since at this point list_peijian may not yet hold this accessory's
                // entry.
                initSpec(list_accessroies.get(i).getList("Spec", PathMap.class),
                        tv_goods_newprice, tv_goods_coupon, tv_goods_oldprice,
                        lin_goods_spec, i);

                // Entries 0 to size-1 are made on the first pass of the outer loop, one per
                // accessory in list order; they are the entries the row listeners and selectSpec
                // address by position.
                for (int j = 0; j < list_accessroies.size(); j++) {
                    PathMap map = new PathMap();
                    // Each entry starts with spec 0 of its accessory; a spec button puts the ids
                    // and prices of the chosen spec in its place (selectSpec).
                    map.put("PId", list_accessroies.get(j)
                            .getList("Spec", PathMap.class).get(0)
                            .getString("Id"));
                    map.put("MId", list_accessroies.get(j)
                            .getList("Spec", PathMap.class).get(0)
                            .getString("Mid"));
                    map.put("PriceUnit", list_accessroies.get(j)
                            .getList("Spec", PathMap.class).get(0)
                            .getString("PricePhone"));
                    map.put("PriceCost", list_accessroies.get(j)
                            .getList("Spec", PathMap.class).get(0)
                            .getString("PriceCost"));
                    // Starts at 0 so the accessory is not ordered until its add button sets a
                    // quantity.
                    map.put("Amount", 0);
                    list_peijian.add(map);
                }

            }
            // Row-local counter that shadows the header tv_num field; it is the quantity the add
            // button uses.
            final TextView tv_num = (TextView) view.findViewById(R.id.tv_num);
            Button btn_sub = (Button) view.findViewById(R.id.btn_sub);
            btn_sub.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The counter never goes below 1.
                    if (Integer.parseInt(tv_num.getText().toString()) != 1) {
                        tv_num.setText(""
                                + (Integer.parseInt(tv_num.getText().toString()) - 1));
                    } else {
                        tv_num.setText("1");
                    }
                }
            });
            Button btn_add = (Button) view.findViewById(R.id.btn_add);
            btn_add.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // No upper bound is applied to the row quantity.
                    tv_num.setText(""
                            + (Integer.parseInt(tv_num.getText().toString()) + 1));
                }
            });
            final LinearLayout lin_accessroies = (LinearLayout) view
                    .findViewById(R.id.lin_accessroies);
            TextView tv_accessroies_title = (TextView) view
                    .findViewById(R.id.tv_accessroies_title);
            final EditText edit_accessroies_content = (EditText) view
                    .findViewById(R.id.edit_accessroies_content);
            // Accessory Id 1158 shows an extra text field with its own label and hint, and the
            // text entered is sent as the entry's Remark.
            if (list_accessroies.get(i).getString("Id").equals("1158")) {
                lin_accessroies.setVisibility(View.VISIBLE);
                tv_accessroies_title.setText("\u989c\u8272:");
                edit_accessroies_content.setHint("\u84dd\u8272\uff0c\u7ea2\u8272\u548c\u9ed8\u8ba4\u7684\u91d1\u8272");
            } else if (list_accessroies.get(i).getString("Id").equals("10385")) {
                // the quantity follows the number of digits entered
                lin_accessroies.setVisibility(View.VISIBLE);
                tv_accessroies_title.setText("\u6570\u5b57:");
                edit_accessroies_content.setHint("\u8bf7\u586b\u5199\u6240\u9700\u6570\u5b57");
                // Numeric input only, so the entered text is a string of digits.
                edit_accessroies_content.setInputType(InputType.TYPE_CLASS_NUMBER);
                edit_accessroies_content.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Example: typing "18" sets the quantity to 2; the +/- buttons can still
                        // change it afterwards.
                        tv_num.setText("" + s.length());
                    }
                });
            } else {
                // Other accessories have no extra input, and their Remark is sent empty.
                lin_accessroies.setVisibility(View.GONE);
            }
            Button btn_acccessories_add = (Button) view
                    .findViewById(R.id.btn_acccessories_add);
            btn_acccessories_add.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The three branches share the pricing step and differ only in validation and
                    // in what goes into Remark.
                    if (list_accessroies.get(position).getString("Id")
                            .equals("10385")) {
                        // An empty digit string is rejected with a message and nothing is added.
                        if (edit_accessroies_content.getText().toString()
                                .equals("")) {
                            Toast.makeText(OrderSubmitActivity.this,
                                    "\u8bf7\u8f93\u5165\u751f\u65e5\u724c\u5bf9\u5e94\u7684\u6570\u5b57!", Toast.LENGTH_SHORT)
                                    .show();
                        } else if (edit_accessroies_content.getText().toString()
                                .length() != Integer.parseInt(tv_num.getText()
                                .toString())) {
                            Toast.makeText(OrderSubmitActivity.this,
                                    "\u6240\u9009\u6570\u5b57\u957f\u5ea6\u4e0e\u6570\u91cf\u4e0d\u76f8\u7b26!", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // The row's summary quantity and price are replaced, e.g. quantity 2
                            // at 15 shows 30.0, and the same product is added to
                            // accessroies_price.
                            tv_accessories_num.setText(tv_num.getText()
                                    .toString());
                            tv_accessories_price.setText(""
                                    + (Double.parseDouble(tv_num.getText().toString()) * Double
                                    .parseDouble(tv_goods_newprice.getText()
                                            .toString())));
                            accessroies_price += Double.parseDouble(tv_num
                                    .getText().toString())
                                    * Double.parseDouble(tv_goods_newprice
                                    .getText().toString());
                            tv_order_totalprice
                                    .setText(""
                                            + df.format(goods_price
                                            + accessroies_price
                                            - Double.parseDouble(tv_order_integral_price
                                            .getText()
                                            .toString())
                                            - Double.parseDouble(tv_daijinjuan_num
                                            .getText()
                                            .toString())));
                            // Amount and Remark go into this accessory's entry; PId, MId and
                            // prices come from the spec chosen last.
                            list_peijian
                                    .get(position)
                                    .put("Amount",
                                            Integer.parseInt(tv_num.getText()
                                                    .toString()));
                            list_peijian.get(position).put("Remark",
                                    edit_accessroies_content.getText()
                                            .toString());
                            // The panel closes and the counter resets to 1; the checkbox stays
                            // checked, so unchecking later takes off the shown price.
                            lin_accessories_detail.setVisibility(View.GONE);
                            tv_num.setText("1");
                        }
                    } else if (list_accessroies.get(position).getString("Id")
                            .equals("1158")) {
                        // Accessory 1158 is added without checking its text, so its Remark may be
                        // empty.
                        tv_accessories_num.setText(tv_num.getText().toString());
                        tv_accessories_price
                                .setText(""
                                        + (Double.parseDouble(tv_num.getText()
                                        .toString()) * Double
                                        .parseDouble(tv_goods_newprice.getText()
                                                .toString())));
                        accessroies_price += Double.parseDouble(tv_num
                                .getText().toString())
                                * Double.parseDouble(tv_goods_newprice
                                .getText().toString());
                        tv_order_totalprice.setText(""
                                + df.format(goods_price
                                + accessroies_price
                                - Double.parseDouble(tv_order_integral_price
                                .getText().toString())
                                - Double.parseDouble(tv_daijinjuan_num.getText()
                                .toString())));
                        list_peijian.get(position).put("Amount",
                                Integer.parseInt(tv_num.getText().toString()));
                        list_peijian.get(position).put("Remark",
                                edit_accessroies_content.getText().toString());
                        lin_accessories_detail.setVisibility(View.GONE);
                        tv_num.setText("1");
                    } else {
                        // Any other accessory is added the same way, with an empty Remark.
                        tv_accessories_num.setText(tv_num.getText().toString());
                        tv_accessories_price
                                .setText(""
                                        + (Double.parseDouble(tv_num.getText()
                                        .toString()) * Double
                                        .parseDouble(tv_goods_newprice.getText()
                                                .toString())));
                        accessroies_price += Double.parseDouble(tv_num
                                .getText().toString())
                                * Double.parseDouble(tv_goods_newprice
                                .getText().toString());
                        tv_order_totalprice.setText(""
                                + df.format(goods_price
                                + accessroies_price
                                - Double.parseDouble(tv_order_integral_price
                                .getText().toString())
                                - Double.parseDouble(tv_daijinjuan_num.getText()
                                .toString())));
                        list_peijian.get(position).put("Amount",
                                Integer.parseInt(tv_num.getText().toString()));
                        list_peijian.get(position).put("Remark", "");
                        lin_accessories_detail.setVisibility(View.GONE);
                        tv_num.setText("1");
                    }
                }
            });

            // Rows are appended in list order under the accessories container.
            lin_order_accessories.addView(view);
        }

    }

    /**
     * Adds the spec buttons of an accessory, four per row; the first spec is
     * selected initially.
     *
     * @param list
     * @param tv_goods_newprice
     * @param tv_goods_coupon
     * @param tv_goods_oldprice
     * @param lin_goods_spec
     * @param accessory index of the accessory in list_accessroies
     */
    private void initSpec(final List<PathMap> list,
                          final TextView tv_goods_newprice, final TextView tv_goods_coupon,
                          final TextView tv_goods_oldprice, LinearLayout lin_goods_spec,
                          final int accessory) {
        // The four buttons of the most recently inflated row are reused; a new row is inflated for
        // every fourth spec.
        Button tv_spec_1 = null, tv_spec_2 = null, tv_spec_3 = null, tv_spec_4 = null;
        // Holds each spec's button at the spec's index, because exactly one button is added per
        // spec in order; the click loops rely on this.
        final List<Button> list_btn = new ArrayList<Button>();
        for (int i = 0; i < list.size(); i++) {
            // Example: six specs inflate rows at i = 0 and i = 4, and specs 4 and 5 use the first
            // two buttons of the second row.
            if (i % 4 == 0) {
                View view = View.inflate(this, R.layout.item_goods_spec, null);
                tv_spec_1 = (Button) view.findViewById(R.id.tv_spec_1);
                tv_spec_2 = (Button) view.findViewById(R.id.tv_spec_2);
                tv_spec_3 = (Button) view.findViewById(R.id.tv_spec_3);
                tv_spec_4 = (Button) view.findViewById(R.id.tv_spec_4);
                lin_goods_spec.addView(view);
            }
            // Captured spec index; compared against list_btn indexes to decide which button is
            // highlighted.
            final int positon = i;
            switch (i % 4) {
                case 0:
                    tv_spec_1.setVisibility(View.VISIBLE);
                    tv_spec_1.setText(list.get(i).getString("ProductAttr"));
                    tv_spec_1.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Highlights the clicked spec, resets every other button, shows the
                            // clicked spec's prices in the row, and records it as the accessory's
                            // order spec.
                            for (int j = 0; j < list_btn.size(); j++) {
                                if (positon == j) {
                                    list_btn.get(j).setBackgroundResource(
                                            R.drawable.pound_checked);
                                    changePrice(
                                            list.get(positon).getString(
                                                    "PricePhone"), list.get(
                                                    positon).getString("PriceShow"),
                                            tv_goods_newprice, tv_goods_coupon,
                                            tv_goods_oldprice);
                                    selectSpec(accessory, list.get(positon));
                                } else {
                                    list_btn.get(j).setBackgroundResource(
                                            R.drawable.pound_normal);
                                }

                            }
                        }
                    });
                    // Only the first spec starts highlighted and priced; its ids already sit in
                    // the entry made after this method returns.
                    if (i == 0) {
                        tv_spec_1
                                .setBackgroundResource(R.drawable.pound_checked);
                        changePrice(
                                list.get(positon).getString("PricePhone"), list
                                        .get(positon).getString("PriceShow"),
                                tv_goods_newprice, tv_goods_coupon,
                                tv_goods_oldprice);
                    }
                    list_btn.add(tv_spec_1);
                    break;
                case 1:
                    tv_spec_2.setVisibility(View.VISIBLE);
                    tv_spec_2.setText(list.get(i).getString("ProductAttr"));
                    // The button's view id is replaced by the spec index; its own click listener
                    // does not read the id.
                    tv_spec_2.setId(i);
                    tv_spec_2.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            for (int j = 0; j < list_btn.size(); j++) {
                                if (positon == j) {
                                    list_btn.get(j).setBackgroundResource(
                                            R.drawable.pound_checked);
                                    changePrice(
                                            list.get(positon).getString(
                                                    "PricePhone"), list.get(
                                                    positon).getString("PriceShow"),
                                            tv_goods_newprice, tv_goods_coupon,
                                            tv_goods_oldprice);
                                    selectSpec(accessory, list.get(positon));
                                } else {
                                    list_btn.get(j).setBackgroundResource(
                                            R.drawable.pound_normal);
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
                                    list_btn.get(j).setBackgroundResource(
                                            R.drawable.pound_checked);
                                    changePrice(
                                            list.get(positon).getString(
                                                    "PricePhone"), list.get(
                                                    positon).getString("PriceShow"),
                                            tv_goods_newprice, tv_goods_coupon,
                                            tv_goods_oldprice);
                                    selectSpec(accessory, list.get(positon));
                                } else {
                                    list_btn.get(j).setBackgroundResource(
                                            R.drawable.pound_normal);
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
                                    list_btn.get(j).setBackgroundResource(
                                            R.drawable.pound_checked);
                                    changePrice(
                                            list.get(positon).getString(
                                                    "PricePhone"), list.get(
                                                    positon).getString("PriceShow"),
                                            tv_goods_newprice, tv_goods_coupon,
                                            tv_goods_oldprice);
                                    selectSpec(accessory, list.get(positon));
                                } else {
                                    list_btn.get(j).setBackgroundResource(
                                            R.drawable.pound_normal);
                                }

                            }
                        }
                    });
                    list_btn.add(tv_spec_4);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Makes the order send the ids and unit price of the spec chosen for an accessory.
     */
    private void selectSpec(int accessory, PathMap spec) {
        // Replaces the ids and prices in this accessory's entry; Amount is left as it is, and
        // str_peijian multiplies it by the PriceUnit stored here.
        list_peijian.get(accessory).put("PId", spec.getString("Id"));
        list_peijian.get(accessory).put("MId", spec.getString("Mid"));
        list_peijian.get(accessory).put("PriceUnit", spec.getString("PricePhone"));
        list_peijian.get(accessory).put("PriceCost", spec.getString("PriceCost"));
    }

    /**
     * Shows the price, the original price and the resulting discount.
     *
     * @param tv_goods_oldprice
     * @param tv_goods_coupon
     * @param tv_goods_newprice
     */
    private void changePrice(String PricePhone, String PriceShow,
                               TextView tv_goods_newprice, TextView tv_goods_coupon,
                               TextView tv_goods_oldprice) {
        // PricePhone becomes the row's current price, which the add button multiplies by the row
        // quantity.
        tv_goods_newprice.setText(PricePhone);
        tv_goods_oldprice.setText(PriceShow + "\u5143");
        // Local one-decimal format that shadows the field df.
        DecimalFormat df = new DecimalFormat("0.0");
        // Example: PricePhone 45 and PriceShow 50 give 45 / 50 × 10 = 9.0 before the suffix; a
        // PriceShow of 0 yields an infinite ratio instead of an exception.
        tv_goods_coupon
                .setText(df.format(Double.parseDouble(PricePhone)
                        / Double.parseDouble(PriceShow)
                        * 10) + "\u6298");
    }

    /**
     * Builds one checkbox per voucher; only one voucher can be used.
     */
    private void initDaijinjuan() {
        // One row per voucher, added to the voucher container in list order.
        for (int i = 0; i < list_daijinjuan.size(); i++) {
            View view = View.inflate(getApplicationContext(),
                    R.layout.item_order_daijinjuan, null);
            final CheckBox cbox_daijinjuan_pwd = (CheckBox) view
                    .findViewById(R.id.cbox_daijinjuan_pwd);
            TextView tv_daijinjuan_price = (TextView) view
                    .findViewById(R.id.tv_daijinjuan_price);
            // The checkbox label is the voucher's "No", the same value sent as DiscountCode when
            // it is checked.
            cbox_daijinjuan_pwd
                    .setText(list_daijinjuan.get(i).getString("No"));
            tv_daijinjuan_price.setText(list_daijinjuan.get(i)
                    .getString("Par") + "\u5143");
            final int position = i;
            // Registered at index i so the order button and the one-voucher loop can find it by
            // position.
            list_daijinjuan_checkbox.add(cbox_daijinjuan_pwd);
            cbox_daijinjuan_pwd
                    .setOnCheckedChangeListener(new OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            // Checking adds the voucher's Par to the shown voucher deduction and
                            // recomputes the total, unformatted.
                            if (isChecked) {
                                // Example: deduction 0.0 plus Par 20 gives 20.0; with goods 100,
                                // no accessories and no points the total becomes 80.0.
                                tv_daijinjuan_num.setText(""
                                        + (Double.parseDouble(tv_daijinjuan_num
                                        .getText().toString()) + Double
                                        .parseDouble(list_daijinjuan.get(
                                                position).getString("Par"))));
                                tv_order_totalprice
                                        .setText(""
                                                + (goods_price
                                                + accessroies_price
                                                - Double.parseDouble(tv_order_integral_price
                                                .getText()
                                                .toString()) - Double
                                                .parseDouble(tv_daijinjuan_num
                                                        .getText()
                                                        .toString())));
                                // Example: goods 10 and Par 20 give -10.0, so the voucher is
                                // unchecked and the total is recomputed from the restored
                                // deduction.
                                if (Double.parseDouble(tv_order_totalprice
                                        .getText().toString()) < 0) {
                                    // unchecking runs this listener again, which takes the voucher off
                                    cbox_daijinjuan_pwd.setChecked(false);
                                    tv_order_totalprice
                                            .setText(""
                                                    + (goods_price
                                                    + accessroies_price
                                                    - Double.parseDouble(tv_order_integral_price
                                                    .getText()
                                                    .toString()) - Double
                                                    .parseDouble(tv_daijinjuan_num
                                                            .getText()
                                                            .toString())));
                                }
                                // Unchecks the other vouchers; only boxes that were checked fire
                                // their listener and subtract their Par, since setChecked(false)
                                // on an unchecked box reports no change.
                                for (int j = 0; j < list_daijinjuan_checkbox
                                        .size(); j++) {
                                    if (position != j) {
                                        list_daijinjuan_checkbox.get(j)
                                                .setChecked(false);
                                    }
                                }
                            } else {
                                // Unchecking takes this voucher's Par back out of the deduction,
                                // e.g. 20.0 − 20 = 0.0, and recomputes the total.
                                tv_daijinjuan_num.setText(""
                                        + (Double.parseDouble(tv_daijinjuan_num
                                        .getText().toString()) - Double
                                        .parseDouble(list_daijinjuan.get(
                                                position).getString("Par"))));
                                tv_order_totalprice
                                        .setText(""
                                                + (goods_price
                                                + accessroies_price
                                                - Double.parseDouble(tv_order_integral_price
                                                .getText()
                                                .toString()) - Double
                                                .parseDouble(tv_daijinjuan_num
                                                        .getText()
                                                        .toString())));
                            }
                        }
                    });
            // Rows go into lin_order_daijin, which the voucher toggle shows and hides.
            lin_order_daijin.addView(view);
        }
    }

    /**
     * Points toggle: checking sets the deduction from the usable points and rolls back when it
     * cannot apply; unchecking zeroes it.
     */
    private OnCheckedChangeListener changeListener_order_integral = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
            if (isChecked) {
                lin_order_integral.setVisibility(View.VISIBLE);
                // 20 points are worth one unit of money
                if (Double.parseDouble(tv_user_integral.getText().toString()) > 0
                        && Double.parseDouble(tv_user_integral.getText()
                        .toString()) < Double.parseDouble(tv_order_integral
                        .getText().toString())) {
                    // Example: a balance of 100 below 140 usable points gives a deduction of 100 /
                    // 20 = 5.0.
                    tv_order_integral_price.setText(""
                            + Double.parseDouble(tv_user_integral.getText()
                            .toString()) / 20);
                    tv_order_totalprice.setText(""
                            + (goods_price + accessroies_price - Double
                            .parseDouble(tv_order_integral_price
                                    .getText().toString())
                            - Double.parseDouble(tv_daijinjuan_num
                            .getText().toString())));
                } else if (Double.parseDouble(tv_user_integral.getText()
                        .toString()) >= Double.parseDouble(tv_order_integral
                        .getText().toString())) {
                    // Example: a balance of 500 and 140 usable points give 140 / 20 = 7.0.
                    tv_order_integral_price.setText(""
                            + Double.parseDouble(tv_order_integral
                            .getText().toString()) / 20);
                    tv_order_totalprice.setText(""
                            + (goods_price + accessroies_price - Double
                            .parseDouble(tv_order_integral_price
                                    .getText().toString())
                            - Double.parseDouble(tv_daijinjuan_num
                            .getText().toString())));
                }
                // A zero or negative balance shows a message and unchecks the box, which runs the
                // unchecked branch of this same listener.
                if (Double.parseDouble(tv_user_integral.getText().toString()) <= 0) {
                    Toast.makeText(OrderSubmitActivity.this, "\u60a8\u7684\u79ef\u5206\u4e0d\u8db3!",
                            Toast.LENGTH_SHORT).show();
                    cbox_order_integral.setChecked(false);
                    tv_order_integral_price.setText("0.0");
                    tv_order_totalprice.setText(""
                            + (goods_price + accessroies_price - Double
                            .parseDouble(tv_order_integral_price
                                    .getText().toString())
                            - Double.parseDouble(tv_daijinjuan_num
                            .getText().toString())));
                }
                // If the deduction pushes the total below 0, the box is unchecked and the
                // deduction reset to 0.0.
                if (Double.parseDouble(tv_order_totalprice.getText()
                        .toString()) < 0) {
                    cbox_order_integral.setChecked(false);
                    tv_order_integral_price.setText("0.0");
                    tv_order_totalprice.setText(""
                            + (goods_price + accessroies_price - Double
                            .parseDouble(tv_order_integral_price
                                    .getText().toString())
                            - Double.parseDouble(tv_daijinjuan_num
                            .getText().toString())));
                }

                // Unchecking the voucher toggle hides the voucher list and unchecks every voucher,
                // so points and vouchers never count together.
                cbox_order_daijin.setChecked(false);
            } else {
                lin_order_integral.setVisibility(View.GONE);

                // The deduction text is reset before the total is recomputed, so the total uses
                // 0.0.
                tv_order_integral_price.setText("0.0");
                tv_order_totalprice.setText(""
                        + (goods_price + accessroies_price - Double
                        .parseDouble(tv_order_integral_price.getText()
                                .toString()) - Double
                        .parseDouble(tv_daijinjuan_num.getText()
                                .toString())));

            }
        }
    };
    /**
     * Voucher toggle: checking shows the voucher list and turns the points toggle off, which
     * zeroes the points deduction.
     */
    private OnCheckedChangeListener changeListener_order_daijin = new OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
            if (isChecked) {
                lin_order_daijin.setVisibility(View.VISIBLE);
                cbox_order_integral.setChecked(false);
            } else {
                lin_order_daijin.setVisibility(View.GONE);
                // The total is recomputed here, and again by each checked voucher's listener as
                // the loop below unchecks it.
                tv_order_totalprice.setText(""
                        + (goods_price + accessroies_price - Double
                        .parseDouble(tv_order_integral_price.getText()
                                .toString()) - Double
                        .parseDouble(tv_daijinjuan_num.getText()
                                .toString())));
                // Each voucher that was checked subtracts its Par as it is unchecked, bringing the
                // voucher deduction back to its starting value.
                for (int i = 0; i < list_daijinjuan_checkbox.size(); i++) {
                    list_daijinjuan_checkbox.get(i).setChecked(false);
                }
            }
        }
    };

    private void findView() {
        // Preferences must be set before getGoodsDetail and onClick read the user id and token.
        preferences = Common.getSharedPreferences(getApplicationContext());
        // Expects extras with baseid, weight_position, Type and num; missing int keys read as 0.
        bundle = getIntent().getExtras();
        baseid = bundle.getString("baseid");
        weight_position = bundle.getInt("weight_position");
        Type = bundle.getInt("Type");
        num = bundle.getInt("num");
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("\u786e\u8ba4\u8ba2\u5355");
        img_back = (ImageView) findViewById(R.id.img_back);
        img_back.setOnClickListener(this);
        btn_go = (Button) findViewById(R.id.btn_go);
        btn_go.setOnClickListener(this);
        cbox_order_integral = (CheckBox) findViewById(R.id.cbox_order_integral);
        cbox_order_integral
                .setOnCheckedChangeListener(changeListener_order_integral);
        lin_order_integral = (LinearLayout) findViewById(R.id.lin_order_integral);
        cbox_order_daijin = (CheckBox) findViewById(R.id.cbox_order_daijin);
        cbox_order_daijin
                .setOnCheckedChangeListener(changeListener_order_daijin);
        lin_order_daijin = (LinearLayout) findViewById(R.id.lin_order_daijin);
        tv_order_name = (TextView) findViewById(R.id.tv_order_name);
        tv_goods_price = (TextView) findViewById(R.id.tv_goods_price);
        img_goods_logo = (ImageView) findViewById(R.id.img_goods_logo);
        tv_goods_weight = (TextView) findViewById(R.id.tv_goods_weight);
        // Header quantity controls of the product itself, separate from the per-accessory counters
        // in the rows.
        btn_sub = (Button) findViewById(R.id.btn_sub);
        tv_num = (TextView) findViewById(R.id.tv_num);
        btn_add = (TextView) findViewById(R.id.btn_add);
        // the quantity can't be changed for Type 2
        if (Type != 2) {
            btn_sub.setOnClickListener(this);
            btn_add.setOnClickListener(this);
        }
        tv_daijinjuan_num = (TextView) findViewById(R.id.tv_daijinjuan_num);
        lin_order_accessories = (LinearLayout) findViewById(R.id.lin_order_accessories);
        tv_user_integral = (TextView) findViewById(R.id.tv_user_integral);
        tv_order_totalprice = (TextView) findViewById(R.id.tv_order_totalprice);
        tv_order_integral = (TextView) findViewById(R.id.tv_order_integral);
        tv_order_integral_price = (TextView) findViewById(R.id.tv_order_integral_price);
        lin_order_jifen = (LinearLayout) findViewById(R.id.lin_order_jifen);
        lin_order_daijinjuan = (LinearLayout) findViewById(R.id.lin_order_daijinjuan);
    }

    /**
     * Handles the header buttons: order, quantity minus and plus, and back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_go:
                // A non-empty stored token counts as logged in; otherwise the login screen opens
                // and this screen stays.
                if (!preferences.getString("_USER_TOKEN", "").equals("")) {
                    // Reset on each press so the values from an earlier attempt don't carry over.
                    DiscountType = -1;
                    DiscountCode = "";
                    if (discount != 0) {
                        DiscountType = 2;
                    }
                    // Points override the product discount type; the code sent is the usable point
                    // count shown.
                    if (cbox_order_integral.isChecked()) {
                        DiscountCode = tv_order_integral.getText().toString();
                        DiscountType = 0;
                    }
                    // A checked voucher overrides both, e.g. discount 8 with a voucher checked
                    // sends type 1 and the voucher's No.
                    for (int i = 0; i < list_daijinjuan_checkbox.size(); i++) {
                        if (list_daijinjuan_checkbox.get(i).isChecked()) {
                            DiscountCode = list_daijinjuan.get(i).getString(
                                    "No");
                            DiscountType = 1;
                        }
                    }
                    Bundle order_bundle = new Bundle();
                    // The price sent is parsed from the displayed total, which may be two-decimal
                    // or unformatted depending on which control set it last.
                    order_bundle.putDouble("price",
                            Double.parseDouble(tv_order_totalprice.getText()
                                    .toString()));
                    order_bundle.putString("DiscountCode", DiscountCode);
                    // Accessory sum before deductions.
                    order_bundle.putDouble("PeijianMoney", accessroies_price);
                    order_bundle.putString("baseid", baseid);
                    order_bundle.putInt("Type", Type);
                    // JSON array of accessories with a non-zero Amount, built by str_peijian.
                    order_bundle.putString("OrderPeiList", str_peijian());
                    // Product plus accessories before deductions.
                    order_bundle
                            .putDouble("PriceAmount", goods_price + accessroies_price);
                    order_bundle.putInt("weight_position", weight_position);
                    Log.v("weight_num", weight_position + "");
                    order_bundle.putInt("Amount",
                            Integer.parseInt(tv_num.getText().toString()));
                    // Recomputed from the fields and the deduction texts instead of being read
                    // from the total text.
                    order_bundle
                            .putDouble(
                                    "PriceActual",
                                    goods_price + accessroies_price
                                            - Double.parseDouble(tv_order_integral_price
                                            .getText().toString())
                                            - Double.parseDouble(tv_daijinjuan_num
                                            .getText().toString()));
                    order_bundle.putInt("DiscountType", DiscountType);
                    order_bundle.putDouble("Discount", discount);
                    // Sum of the points and voucher deductions, at most one of which is normally
                    // non-zero.
                    order_bundle.putDouble("DiscountMoney",
                            Double.parseDouble(tv_order_integral_price.getText()
                                    .toString()) + Double.parseDouble(tv_daijinjuan_num.getText()
                                    .toString()));
                    // Request code 0; onActivityResult closes this screen when OrderActivity
                    // returns 1.
                    startActivityForResult(new Intent(getApplicationContext(),
                            OrderActivity.class).putExtras(order_bundle), 0);
                } else {
                    startActivity(new Intent(getApplicationContext(),
                            LoginActivity.class));
                }

                break;
            case R.id.btn_sub:
                // The header quantity never goes below 1; at 1 the text is just reset.
                if (Integer.parseInt(tv_num.getText().toString()) != 1) {
                    tv_num.setText(""
                            + (Integer.parseInt(tv_num.getText().toString()) - 1));
                    if (discount > 0) {
                        // Same pricing as getGoodsDetail at the new quantity, e.g. PricePhone 50
                        // and quantity 2 give 100.00.
                        goods_price = Double
                                .parseDouble(goods_map
                                        .getList("Spec", PathMap.class)
                                        .get(weight_position)
                                        .getString("PriceShow"))
                                * (discount / 10)
                                * Integer.parseInt(tv_num.getText().toString());
                        tv_goods_price.setText("" + df.format(goods_price));
                    } else {
                        goods_price = Double.parseDouble(goods_map
                                .getList("Spec", PathMap.class)
                                .get(weight_position).getString("PricePhone"))
                                * Integer.parseInt(tv_num.getText().toString());
                        tv_goods_price.setText("" + df.format(goods_price));
                    }
                    // The total keeps the current deductions and accessory sum.
                    tv_order_totalprice
                            .setText(""
                                    + df.format(goods_price + accessroies_price
                                    - Double.parseDouble(tv_order_integral_price
                                    .getText().toString())
                                    - Double.parseDouble(tv_daijinjuan_num
                                    .getText().toString())));
                } else {
                    tv_num.setText("1");
                }
                break;
            case R.id.btn_add:
                // No upper bound; the product price is recomputed at the increased quantity.
                tv_num.setText(""
                        + (Integer.parseInt(tv_num.getText().toString()) + 1));
                if (discount > 0) {
                    // Example: PriceShow 100, discount 8 and quantity 3 give 240.00.
                    goods_price = Double
                            .parseDouble(goods_map.getList("Spec",
                                    PathMap.class).get(weight_position)
                                    .getString("PriceShow"))
                            * (discount / 10)
                            * Integer.parseInt(tv_num.getText().toString());
                    tv_goods_price.setText("" + df.format(goods_price));
                } else {
                    goods_price = Double.parseDouble(goods_map
                            .getList("Spec", PathMap.class)
                            .get(weight_position).getString("PricePhone"))
                            * Integer.parseInt(tv_num.getText().toString());
                    tv_goods_price.setText("" + df.format(goods_price));
                }
                tv_order_totalprice.setText(""
                        + df.format(goods_price + accessroies_price
                        - Double.parseDouble(tv_order_integral_price
                        .getText().toString())
                        - Double.parseDouble(tv_daijinjuan_num.getText()
                        .toString())));
                break;
            case R.id.img_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Serializes the selected accessories as a JSON array.
     */
    private String str_peijian() {
        // Builds the JSON by hand, with every value written as a JSON string.
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        for (int i = 0; i < list_peijian.size(); i++) {
            // Skips accessories that were never added or were unchecked.
            if (list_peijian.get(i).getInt("Amount") != 0) {
                // A comma is needed only once an object follows the opening bracket; no added
                // entries give "[]".
                if (buffer.length() > 1) {
                    buffer.append(",");
                }
                buffer.append("{");
                buffer.append("\"PId\":\"" + list_peijian.get(i).getString("PId")
                        + "\",");
                buffer.append("\"MId\":\"" + list_peijian.get(i).getString("MId")
                        + "\",");
                buffer.append("\"PriceUnit\":\""
                        + list_peijian.get(i).getString("PriceUnit") + "\",");
                buffer.append("\"PriceCost\":\""
                        + list_peijian.get(i).getString("PriceCost") + "\",");
                buffer.append("\"Amount\":\""
                        + list_peijian.get(i).getString("Amount") + "\",");
                // Backslashes are escaped before quotes so the backslashes added for the quotes
                // aren't doubled; the remark is sent as BenisonCard.
                buffer.append("\"BenisonCard\":\""
                        + String.valueOf(list_peijian.get(i).getString("Remark"))
                        .replace("\\", "\\\\").replace("\"", "\\\"") + "\",");
                // Line total is unit price times amount, e.g. 15 × 2 = 30.0, written with Java's
                // default double text.
                buffer.append("\"PriceAmount\":\""
                        + Double.parseDouble(list_peijian.get(i).getString(
                        "PriceUnit"))
                        * Double.parseDouble(list_peijian.get(i).getString(
                        "Amount")) + "\",");
                // Every accessory carries the PlaceId of the main product.
                buffer.append("\"PlaceId\":\""
                        + goods_map.getString("PlaceId") + "\"");
                buffer.append("}");
            }
        }
        buffer.append("]");
        Log.v("buffer", buffer.toString());
        return buffer.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 1 from the order screen closes this screen; any other result leaves it
        // open with its selections.
        if (requestCode == 0) {
            if (resultCode == 1) {
                finish();
            }
        }
    }
}
