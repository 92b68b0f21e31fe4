/* Part of the shop back-end replacement (see ShopServer): the splash ad and the home screen. */
package shopserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeApi {
	static void register(final ShopServer s) {
		s.route("IndexAd", req -> ShopServer.ok("", s.table("ads").get(0)));
		s.route("IndexType", req -> ShopServer.ok("", s.table("indexTypes")));
		s.route("Product/ProductType", req -> {
			List<Map<String, Object>> top = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : s.table("categories")) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(c);
				row.remove("TypeChild");
				top.add(row);
			}
			// msg "0": the app is current; otherwise the newer version's number.
			String version = String.valueOf(s.db.get("version"));
			return ShopServer.ok(newer(version, req.getOrDefault("CurVersion", "")) ? version : "0", top);
		});
		s.route("Product/ProductHot", req -> {
			List<Map<String, Object>> hot = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : s.table("products")) {
				if (String.valueOf(p.get("Hot")).equals("1")) {
					hot.add(p);
				}
			}
			return ShopServer.ok("", ShopServer.page(hot, req));
		});
	}

	/** Whether dotted version a is above b ("1.1" > "1.0.9"). */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p > q;
			}
		}
		return false;
	}
}
