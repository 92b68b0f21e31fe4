/* Part of the shop back-end replacement (see ShopServer): product lottery entries and group-buy orders.
 * Payment is not rebuilt: a group-buy order stays unpaid and its payment page is the stand-in's. */
package shopserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class PromoApi {
	static void register(final ShopServer s) {
		// Enters the user in the product's draw once; a second call answers the same entry.
		s.route("ProductLotteryDetail", req -> {
			if (s.find("users", "Id", req.get("UId")) == null) {
				return ShopServer.fail("请先登录!");
			}
			Map<String, Object> draw = s.find("lotteries", "MId", req.get("MId"));
			if (draw == null) {
				return ShopServer.fail("该商品没有抽奖!");
			}
			List<Map<String, Object>> entries = GoodsApi.rowsOf(s, "lotteryEntries", "MId", req.get("MId"));
			Map<String, Object> entry = null;
			for (Map<String, Object> e : entries) {
				if (String.valueOf(e.get("UId")).equals(req.get("UId"))) {
					entry = e;
				}
			}
			if (entry == null) {
				entry = new LinkedHashMap<String, Object>();
				entry.put("Id", s.nextId("lotteryEntries"));
				entry.put("UId", req.get("UId"));
				entry.put("MId", req.get("MId"));
				entry.put("ProductName", s.find("products", "Id", req.get("MId")).get("ProductName"));
				entry.put("Code", String.valueOf(10000001 + entries.size()));
				entry.put("InputDate", GoodsApi.now());
				s.table("lotteryEntries").add(entry);
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>(entry);
			data.put("OpenNumber", draw.get("OpenNumber"));
			return ShopServer.ok("", data);
		});
		s.route("Product/TuanAdd", req -> {
			if (s.find("users", "Id", req.get("UId")) == null) {
				return ShopServer.fail("请先登录!");
			}
			Map<String, Object> p = s.find("products", "Id", req.get("PId"));
			if (p == null || !"1".equals(String.valueOf(p.get("Type")))) {
				return ShopServer.fail("该商品不能团购!");
			}
			Map<String, Object> order = new LinkedHashMap<String, Object>(req);
			int id = s.nextId("groupOrders");
			order.put("Id", id);
			order.put("No", String.format("T%08d", id));
			order.put("Code", String.format("%08d", 20000000 + id));
			order.put("TitleImg", p.get("TitleImg"));
			order.put("StatePay", 0);
			order.put("InputTime", GoodsApi.now());
			s.table("groupOrders").add(order);
			return ShopServer.ok("", OrderApi.payPage(order.get("No")));
		});
	}
}
