/* Part of the shop back-end replacement (see ShopServer): the DIY ("自由拼") cakes, whose flavours
 * are priced per size, their composite pictures, and the accessories offered with them. */
package shopserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DiyApi {
	static void register(final ShopServer s) {
		// The flavours of a picture type made in the size `word` (pounds), SellPrice being that size's price.
		s.route("ProductGroupList", req -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : flavours(s, req)) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(f);
				row.put("SellPrice", f.get("SellPrice" + req.get("word")));
				rows.add(row);
			}
			return ShopServer.ok("", rows);
		});
		// The composite picture of the chosen flavours, named after their ids and the size; the
		// picture itself is the placeholder ShopServer serves under /Upload/.
		s.route("ProductGroupImg2", req -> {
			StringBuilder name = new StringBuilder("group");
			for (String chosen : req.getOrDefault("Name", "").split(",")) {
				Map<String, Object> f = null;
				for (Map<String, Object> row : flavours(s, req)) {
					if (String.valueOf(row.get("ProductName")).equals(chosen)) {
						f = row;
					}
				}
				if (f == null) {
					return ShopServer.fail("暂无图片!");
				}
				name.append('_').append(f.get("Id"));
			}
			return ShopServer.ok(name + "_" + req.get("word") + ".png", null);
		});
	}

	/** The flavours of the request's GroupImgType that have a price for its size word. */
	private static List<Map<String, Object>> flavours(ShopServer s, Map<String, String> req) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : s.table("flavours")) {
			if (String.valueOf(f.get("GroupImgType")).equals(req.getOrDefault("GroupImgType", "0"))
					&& f.get("SellPrice" + req.get("word")) != null) {
				rows.add(f);
			}
		}
		return rows;
	}
}
