/* Part of the shop back-end replacement (see ShopServer): what the order screens call besides
 * OrderAdd: accessories, the user's delivery addresses, and the user's orders by state with
 * detail, pay, delete and evaluation. States: StatePay 0 unpaid, 1 paid (a cash-on-delivery
 * order, PayWay other than 3, comes in with 1); StateOrder 1 received; IsComment 1 evaluated.
 * Only these calls move an order, or whoever stands for the shop (shipping, payment). */
package shopserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.nutz.json.Json;

class MyOrderApi {
	static void register(final ShopServer s) {
		s.route("Product/ProductPeiList", req -> ShopServer.ok("", s.table("accessories")));
		s.route("Product/AddressList", req -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : GoodsApi.rowsOf(s, "addresses", "UId", req.get("baseid"))) {
				rows.add(AccountApi.named(s, a));
			}
			return ShopServer.ok("", rows);
		});
		s.route("MyAccount/AddressAdd", req -> {
			if (s.find("users", "Id", req.get("UId")) == null) {
				return ShopServer.fail("请先登录!");
			}
			boolean isDefault = "1".equals(req.get("IsDefault"));
			if (isDefault) {
				for (Map<String, Object> other : GoodsApi.rowsOf(s, "addresses", "UId", req.get("UId"))) {
					other.put("IsDefault", 0);
				}
			}
			Map<String, Object> a = new LinkedHashMap<String, Object>();
			a.put("Id", s.nextId("addresses"));
			for (String k : new String[] { "UId", "ProvinceId", "CityId", "AreaId", "Consignee", "Phone", "DetailAddress", "BuildingSign" }) {
				a.put(k, req.get(k));
			}
			a.put("IsDefault", isDefault ? 1 : 0);
			s.table("addresses").add(a);
			return ShopServer.ok("添加地址成功!", null);
		});
		s.route("MyAccount/AddressDelete", req -> s.table("addresses").remove(s.find("addresses", "Id", req.get("Baseid")))
				? ShopServer.ok("删除地址成功!", null) : ShopServer.fail("地址不存在!"));

		list(s, "MyOrder/MyStatePayNon", o -> is(o, "StateOrder", 0) && (is(o, "StatePay", 0) || !is(o, "PayWay", 3)));
		list(s, "MyOrder/MyStatePayYes", o -> is(o, "StatePay", 1) && is(o, "PayWay", 3));
		list(s, "MyOrder/MyStateOrderNon", o -> is(o, "StatePay", 1) && is(o, "StateOrder", 0));
		list(s, "MyOrder/MyStateOrderYes", o -> is(o, "StateOrder", 1) && is(o, "IsComment", 0));
		list(s, "MyOrder/MyCommentYes", o -> is(o, "IsComment", 1));
		// One row per order line: the goods first (with the order's own fields), then each accessory.
		s.route("MyOrder/MyOrderDetail", req -> {
			Map<String, Object> o = s.find("orders", "Id", req.get("BaseId"));
			if (o == null) {
				return ShopServer.fail("订单不存在!");
			}
			Map<String, Object> head = new LinkedHashMap<String, Object>(o);
			head.put("OId", o.get("Id"));
			head.put("PriceAmount2", o.get("PriceSum"));
			List<Map<String, Object>> lines = new ArrayList<Map<String, Object>>();
			lines.add(head);
			String pei = String.valueOf(o.get("OrderPeiList"));
			for (Object p : pei.startsWith("[") ? (List<?>) Json.fromJson(pei) : new ArrayList<Object>()) {
				Map<?, ?> item = (Map<?, ?>) p;
				Map<String, Object> line = new LinkedHashMap<String, Object>();
				line.put("ProductName", accessoryName(s, item.get("PId")));
				line.put("PriceUnit", item.get("PriceUnit"));
				line.put("Amount", item.get("Amount"));
				line.put("PriceAmount2", item.get("PriceAmount"));
				lines.add(line);
			}
			return ShopServer.ok("", lines);
		});
		s.route("MyOrder/MyOrderPay", req -> {
			Map<String, Object> o = s.find("orders", "Id", req.get("BaseId"));
			if (o == null || !is(o, "StatePay", 0)) {
				return ShopServer.fail(o == null ? "订单不存在!" : "该订单无需付款!");
			}
			return ShopServer.ok(OrderApi.payPage(o.get("No")), null);
		});
		s.route("MyOrder/MyOrderDel", req -> s.table("orders").remove(s.find("orders", "Id", req.get("Baseid")))
				? ShopServer.ok("删除订单成功!", null) : ShopServer.fail("订单不存在!"));
		// Photos come as multipart file parts: their fields hold the stored upload names.
		s.route("MyOrder/CommentAdd", req -> {
			Map<String, Object> o = s.find("orders", "Id", req.get("OId"));
			if (o == null || !is(o, "UId", req.get("UId")) || !is(o, "StateOrder", 1)) {
				return ShopServer.fail("该订单还不能评价!");
			}
			if (is(o, "IsComment", 1)) {
				return ShopServer.fail("该订单已评价!");
			}
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("Id", s.nextId("comments"));
			for (String k : new String[] { "OId", "MId", "UId", "UserName", "ProductName", "Mark", "Service", "Taste", "Delivery", "MarkContent" }) {
				c.put(k, req.get(k));
			}
			List<String> photos = new ArrayList<String>();
			for (String k : new String[] { "ImgPath", "ImgPath1", "ImgPath2" }) {
				if (req.get(k) != null && !req.get(k).isEmpty()) {
					photos.add(req.get(k));
				}
			}
			c.put("ImgPath", String.join("*", photos));
			c.put("InputTime", GoodsApi.now());
			c.put("Reply", "");
			s.table("comments").add(c);
			o.put("IsComment", 1);
			o.put("Mark", req.get("Mark"));
			return ShopServer.ok("评论成功!", null);
		});
	}

	/** A list of the user's (baseid) orders in one state, newest first, paged. */
	private static void list(final ShopServer s, String path, final Predicate<Map<String, Object>> state) {
		s.route(path, req -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : GoodsApi.rowsOf(s, "orders", "UId", req.get("baseid"))) {
				if (state.test(o)) {
					rows.add(0, o);
				}
			}
			return ShopServer.ok("", ShopServer.page(rows, req));
		});
	}

	private static boolean is(Map<String, Object> row, String key, Object value) {
		return String.valueOf(row.get(key)).equals(String.valueOf(value));
	}

	private static Object accessoryName(ShopServer s, Object specId) {
		for (Map<String, Object> a : s.table("accessories")) {
			for (Object spec : (List<?>) a.get("Spec")) {
				if (String.valueOf(((Map<?, ?>) spec).get("Id")).equals(String.valueOf(specId))) {
					return a.get("ProductName");
				}
			}
		}
		return "";
	}
}
