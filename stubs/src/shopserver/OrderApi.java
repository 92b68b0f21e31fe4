/* Part of the shop back-end replacement (see ShopServer): placing orders. Payment is a billing
 * service and is not rebuilt: the payment page is a plain stand-in, and an order stays unpaid. */
package shopserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OrderApi {
	/** The payment stand-in's page for an order number. */
	static String payPage(Object no) {
		return "http://www.shop.example/Pay/" + no;
	}

	static void register(final ShopServer s) {
		s.route("OrderAdd", req -> {
			Map<String, Object> user = s.find("users", "Id", req.get("UId"));
			if (user == null) {
				return ShopServer.fail("请先登录!");
			}
			Map<String, Object> order = new LinkedHashMap<String, Object>(req);
			int id = s.nextId("orders");
			order.put("Id", id);
			order.put("No", String.format("C%08d", id));
			order.put("InputTime", GoodsApi.now());
			order.put("StatePay", "1".equals(req.get("StatePay")) ? 1 : 0);
			order.put("StateOrder", 0);
			order.put("IsComment", 0);
			order.put("IsGroup", "1".equals(req.get("IsGroup")) ? 1 : 0);
			for (Map<String, Object> p : s.table("products")) {
				for (Object spec : (List<?>) p.get("Spec")) {
					if (String.valueOf(((Map<?, ?>) spec).get("Id")).equals(req.get("PId"))) {
						order.put("ProductName", p.get("ProductName"));
						order.put("TitleImg", p.get("TitleImg"));
						order.put("PIdStr", ((Map<?, ?>) spec).get("ProductAttr"));
					}
				}
			}
			if ("0".equals(req.get("DiscountType"))) {
				user.put("Integral", Integer.parseInt(String.valueOf(user.get("Integral"))) - Integer.parseInt(req.get("DiscountCode")));
			} else if ("1".equals(req.get("DiscountType"))) {
				Map<String, Object> voucher = s.find("vouchers", "No", req.get("DiscountCode"));
				if (voucher != null) {
					voucher.put("IsUse", 1);
				}
			}
			s.table("orders").add(order);
			return ShopServer.ok("1".equals(req.get("StatePay")) ? "预订成功!" : payPage(order.get("No")), null);
		});
	}
}
