/* Part of the shop back-end replacement (see ShopServer): points and their history, the points
 * lottery wheel, vouchers bought with points, and the user's favourites. */
package shopserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

class PointsApi {
	private static final Random RANDOM = new Random();

	static void register(final ShopServer s) {
		s.route("MyAccount/IntegralRecord", req -> {
			List<Map<String, Object>> rows = GoodsApi.rowsOf(s, "integralRecords", "UId", req.get("BaseId"));
			Collections.reverse(rows);
			rows.sort((a, b) -> String.valueOf(b.get("InputTime")).compareTo(String.valueOf(a.get("InputTime"))));
			return ShopServer.ok("", ShopServer.page(rows, req));
		});
		s.route("MyAccount/IntegralLottery", req -> {
			Map<String, Object> user = s.find("users", "Id", req.get("baseid"));
			Map<?, ?> wheel = (Map<?, ?>) s.db.get("integralLottery");
			int cost = ((Number) wheel.get("Cost")).intValue();
			if (user == null || integral(user) < cost) {
				return ShopServer.fail("您的积分不足!");
			}
			List<?> prizes = (List<?>) wheel.get("Prizes");
			int slot = RANDOM.nextInt(prizes.size());
			int prize = ((Number) prizes.get(slot)).intValue();
			credit(s, user, -cost, "积分抽奖");
			credit(s, user, prize, "抽奖奖励");
			return ShopServer.ok(slot + 1, integral(user));
		});
		s.route("MyAccount/VoucherActivity", req -> ShopServer.ok("", s.table("voucherOffers")));
		s.route("MyAccount/VoucherExchange", req -> {
			Map<String, Object> user = s.find("users", "Id", req.get("UId"));
			Map<String, Object> offer = null;
			for (Map<String, Object> o : GoodsApi.rowsOf(s, "voucherOffers", "Par", req.get("Par"))) {
				if (String.valueOf(o.get("Integral")).equals(req.get("Integral")) && String.valueOf(o.get("Remark")).equals(req.get("Remark"))) {
					offer = o;
				}
			}
			if (user == null || offer == null) {
				return ShopServer.fail("兑换失败!");
			}
			int cost = ((Number) offer.get("Integral")).intValue();
			if (integral(user) < cost) {
				return ShopServer.fail("您的积分不足!");
			}
			credit(s, user, -cost, String.valueOf(offer.get("Remark")));
			Map<String, Object> v = new LinkedHashMap<String, Object>();
			v.put("Id", s.nextId("vouchers"));
			v.put("UId", user.get("Id"));
			v.put("No", String.format("%08d", RANDOM.nextInt(100000000)));
			v.put("Par", offer.get("Par"));
			v.put("IsUse", 0);
			v.put("StopTime", new SimpleDateFormat("yyyy-MM-dd").format(
					new Date(System.currentTimeMillis() + ((Number) offer.get("Days")).longValue() * 86400000L)));
			s.table("vouchers").add(v);
			return ShopServer.ok(integral(user), null);
		});
		s.route("VoucherList", req -> ShopServer.ok("", ShopServer.page(GoodsApi.rowsOf(s, "vouchers", "UId", req.get("BaseId")), req)));
		s.route("MyAccount/MyFav", req -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : GoodsApi.rowsOf(s, "favorites", "UId", req.get("baseid"))) {
				Map<String, Object> p = s.find("products", "Id", f.get("MId"));
				if (p != null) {
					Map<String, Object> row = new LinkedHashMap<String, Object>(p);
					row.put("Id2", f.get("Id"));
					rows.add(row);
				}
			}
			return ShopServer.ok("", ShopServer.page(rows, req));
		});
		s.route("MyAccount/MyFavDelete", req -> s.table("favorites").remove(s.find("favorites", "Id", req.get("Baseid")))
				? ShopServer.ok("删除成功!", null) : ShopServer.fail("收藏不存在!"));
	}

	private static int integral(Map<String, Object> user) {
		return Integer.parseInt(String.valueOf(user.get("Integral")));
	}

	/** Adds the change (negative to debit) to the user's points and records it in the history. */
	private static void credit(ShopServer s, Map<String, Object> user, int change, String remark) {
		user.put("Integral", integral(user) + change);
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("Id", s.nextId("integralRecords"));
		r.put("UId", user.get("Id"));
		r.put("InputTime", GoodsApi.now());
		r.put("Remark", remark);
		r.put("Integral", (change < 0 ? "" : "+") + change);
		s.table("integralRecords").add(r);
	}
}
