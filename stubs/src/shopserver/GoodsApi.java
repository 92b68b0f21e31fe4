/* Part of the shop back-end replacement (see ShopServer): goods, categories, favourites, regions and stores. */
package shopserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class GoodsApi {
	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static void register(final ShopServer s) {
		s.route("Product/ProductTypeLayer", req -> ShopServer.ok("", s.table("categories")));
		s.route("Product/ProductList", req -> {
			String typeid = req.getOrDefault("typeid", "");
			String word = req.getOrDefault("word", "");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : s.table("products")) {
				if (!String.valueOf(p.get("Type")).equals(req.getOrDefault("type", "0"))
						|| !String.valueOf(p.get("ProductName")).contains(word)
						|| !(typeid.isEmpty() || typeid.equals(String.valueOf(p.get("TypeId"))) || typeid.equals(parentOf(s, p)))) {
					continue;
				}
				Map<String, Object> row = new LinkedHashMap<String, Object>(p);
				row.put("SystemTime", now());
				rows.add(row);
			}
			final String order = req.getOrDefault("ordername", "");
			if (!order.isEmpty()) {
				Comparator<Map<String, Object>> by = Comparator.comparingDouble(p -> Double.parseDouble(String.valueOf(p.get(order))));
				Collections.sort(rows, "1".equals(req.get("orderisasc")) ? by : by.reversed());
			}
			return ShopServer.ok("", ShopServer.page(rows, req));
		});
		s.route("Product/ProductDetail", req -> {
			Map<String, Object> p = s.find("products", "Id", req.get("baseid"));
			if (p == null) {
				return ShopServer.fail("商品不存在!");
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>(p);
			row.put("SystemTime", now());
			row.put("DeliveryTime", s.table("deliveryTimes"));
			List<Object> comments = new ArrayList<Object>();
			for (Map<String, Object> c : s.table("comments")) {
				if (String.valueOf(c.get("MId")).equals(req.get("baseid"))) {
					comments.add(c);
				}
			}
			row.put("Comment", comments);
			String uid = req.getOrDefault("uid", "");
			Map<String, Object> user = s.find("users", "Id", uid);
			Map<String, Object> info = new LinkedHashMap<String, Object>();
			info.put("Integral", user == null ? 0 : user.get("Integral"));
			row.put("UserInfo", Collections.singletonList(info));
			List<Map<String, Object>> addresses = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : rowsOf(s, "addresses", "UId", uid)) {
				addresses.add(AccountApi.named(s, a));
			}
			row.put("Address", addresses);
			List<Map<String, Object>> unused = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> v : rowsOf(s, "vouchers", "UId", uid)) {
				if (String.valueOf(v.get("IsUse")).equals("0")) {
					unused.add(v);
				}
			}
			row.put("Voucher", unused);
			return ShopServer.ok("", Collections.singletonList(row));
		});
		s.route("Product/ProductAddFav", req -> {
			for (Map<String, Object> f : rowsOf(s, "favorites", "UId", req.get("UId"))) {
				if (String.valueOf(f.get("MId")).equals(req.get("MId"))) {
					return ShopServer.ok("已收藏过该商品!", null);
				}
			}
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			f.put("Id", s.nextId("favorites"));
			f.put("UId", req.get("UId"));
			f.put("MId", req.get("MId"));
			s.table("favorites").add(f);
			return ShopServer.ok("收藏成功!", null);
		});
		s.route("RegionList", req -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : rowsOf(s, "regions", "parent", req.getOrDefault("baseid", "0"))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("regionid", r.get("regionid"));
				row.put("name", r.get("name"));
				rows.add(row);
			}
			return ShopServer.ok("", rows);
		});
		s.route("StoreList", req -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> st : rowsOf(s, "stores", "AreaId", req.get("baseid"))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(st);
				Map<String, Object> area = s.find("regions", "regionid", st.get("AreaId"));
				Map<String, Object> city = s.find("regions", "regionid", area.get("parent"));
				row.put("AreaName", area.get("name"));
				row.put("CityName", city.get("name"));
				row.put("ProvinceName", s.find("regions", "regionid", city.get("parent")).get("name"));
				rows.add(row);
			}
			return ShopServer.ok("", rows);
		});
	}

	/** The rows of a table whose key equals the value, compared as text. */
	static List<Map<String, Object>> rowsOf(ShopServer s, String table, String key, Object value) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : s.table(table)) {
			if (String.valueOf(row.get(key)).equals(String.valueOf(value))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The parent category Id of a product's sub-category, or its own category Id. */
	private static String parentOf(ShopServer s, Map<String, Object> p) {
		for (Map<String, Object> c : s.table("categories")) {
			for (Object child : (List<?>) c.get("TypeChild")) {
				if (String.valueOf(((Map<?, ?>) child).get("Id2")).equals(String.valueOf(p.get("TypeId")))) {
					return String.valueOf(c.get("Id"));
				}
			}
		}
		return String.valueOf(p.get("TypeId"));
	}
}
