/* Part of the shop back-end replacement (see ShopServer): accounts, profile, addresses and messages.
 * It sends no SMS or mail: a recovered password's message goes into the "outbox" table. */
package shopserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class AccountApi {
	static void register(final ShopServer s) {
		s.route("User/Userlogin", req -> {
			Map<String, Object> user = s.find("users", "Name", req.get("name"));
			if (user == null) {
				return ShopServer.fail("用户名不存在!");
			}
			if (!String.valueOf(user.get("Password")).equals(req.get("password"))) {
				return ShopServer.fail("密码错误!");
			}
			return ShopServer.ok("登录成功!", signIn(user));
		});
		s.route("User/UserCreate", req -> {
			String type = req.getOrDefault("LoginType", "0"), sign = req.getOrDefault("LoginSign", "");
			if (!type.equals("0") && !sign.isEmpty()) {
				for (Map<String, Object> u : GoodsApi.rowsOf(s, "users", "LoginSign", sign)) {
					if (String.valueOf(u.get("LoginType")).equals(type)) {
						return ShopServer.ok("登录成功!", signIn(u));
					}
				}
			}
			if (s.find("users", "Name", req.get("name")) != null) {
				return ShopServer.fail("用户名已存在!");
			}
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("Id", s.nextId("users"));
			user.put("Name", req.get("name"));
			user.put("Password", req.get("password"));
			user.put("Phone", req.get("phone"));
			user.put("Email", "");
			user.put("Birthday", "");
			user.put("Integral", 0);
			user.put("LoginType", Integer.parseInt(type));
			user.put("LoginSign", sign);
			s.table("users").add(user);
			return ShopServer.ok("注册成功!", signIn(user));
		});
		s.route("MyAccount/RetrievePwd", req -> {
			Map<String, Object> user = s.find("users", "Name", req.get("Name"));
			if (user == null) {
				return ShopServer.fail("用户名不存在!");
			}
			boolean phone = "0".equals(req.get("BaseId"));
			Object to = user.get(phone ? "Phone" : "Email");
			if (to == null || to.toString().isEmpty()) {
				return ShopServer.fail(phone ? "该用户未绑定手机!" : "该用户未绑定邮箱!");
			}
			String pwd = String.format("%06d", (int) (Math.random() * 1000000));
			user.put("Password", pwd);
			Map<String, Object> mail = new LinkedHashMap<String, Object>();
			mail.put("Id", s.nextId("outbox"));
			mail.put("To", to);
			mail.put("Body", "您在甜心烘焙的新密码为" + pwd + "，请登录后修改。");
			mail.put("CreateTime", GoodsApi.now());
			s.table("outbox").add(mail);
			String t = to.toString();
			return ShopServer.ok(phone ? t.substring(0, 3) + "****" + t.substring(t.length() - 4)
					: t.charAt(0) + "***" + t.substring(t.indexOf('@')), null);
		});
		s.route("MyAccount/UserInfoUpdate", req -> {
			Map<String, Object> other = s.find("users", "Name", req.get("Name"));
			if (other != null && !String.valueOf(other.get("Id")).equals(req.get("Id"))) {
				return ShopServer.fail("用户名已存在!");
			}
			return update(s, req, "修改成功!", "Name", req.get("Name"), "Birthday", req.get("Birthday") + " 0:00:00");
		});
		s.route("MyAccount/UserInfoUpdatePwd", req -> update(s, req, "密码修改成功!", "Password", req.get("Password")));
		s.route("UserInfoUpdatePhone", req -> update(s, req, "手机绑定成功!", "Phone", req.get("phone")));
		s.route("MyAccount/UserInfoUpdateEmail", req -> update(s, req, "邮箱绑定成功!", "Email", req.get("Email")));
		s.route("MyAccount/AddressGetOne", req -> {
			Map<String, Object> a = s.find("addresses", "Id", req.get("baseid"));
			return a == null ? ShopServer.fail("地址不存在!") : ShopServer.ok("", named(s, a));
		});
		s.route("MyAccount/AddressUpdate", req -> {
			Map<String, Object> a = s.find("addresses", "Id", req.get("Id"));
			if (a == null || !String.valueOf(a.get("UId")).equals(req.get("UId"))) {
				return ShopServer.fail("地址不存在!");
			}
			if ("1".equals(req.get("IsDefault"))) {
				for (Map<String, Object> other : GoodsApi.rowsOf(s, "addresses", "UId", a.get("UId"))) {
					other.put("IsDefault", 0);
				}
			}
			for (String key : new String[] { "ProvinceId", "CityId", "AreaId", "IsDefault" }) {
				a.put(key, Integer.parseInt(req.get(key)));
			}
			for (String key : new String[] { "Consignee", "Phone", "DetailAddress", "BuildingSign" }) {
				a.put(key, req.get(key));
			}
			return ShopServer.ok("更改地址成功!", null);
		});
		s.route("MyAccount/MyNews", req -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : GoodsApi.rowsOf(s, "news", "UId", req.get("uid"))) {
				if (String.valueOf(n.get("IsRead")).equals(req.get("baseid"))) {
					rows.add(0, n);
				}
			}
			Map<String, Object> reply = ShopServer.ok("", rows);
			reply.put("length", rows.size());
			return reply;
		});
		s.route("MyAccount/MyNewsUpdateRead", req -> {
			Map<String, Object> n = s.find("news", "Id", req.get("baseid"));
			if (n == null) {
				return ShopServer.fail("消息不存在!");
			}
			n.put("IsRead", 1);
			return ShopServer.ok("", null);
		});
	}

	/** The reply of a sign-in: the user's id and a new token, which the user row keeps. */
	private static Map<String, Object> signIn(Map<String, Object> user) {
		user.put("Token", UUID.randomUUID().toString().replace("-", ""));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("id", user.get("Id"));
		data.put("token", user.get("Token"));
		return data;
	}

	/** Sets the key/value pairs on the user `Id` and answers the profile the app stores. */
	private static Map<String, Object> update(ShopServer s, Map<String, String> req, String msg, Object... pairs) {
		Map<String, Object> user = s.find("users", "Id", req.get("Id"));
		if (user == null) {
			return ShopServer.fail("用户不存在!");
		}
		for (int i = 0; i < pairs.length; i += 2) {
			user.put((String) pairs[i], pairs[i + 1]);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "Id", "Name", "Integral", "Birthday", "Phone", "Email" }) {
			data.put(key, user.get(key));
		}
		return ShopServer.ok(msg, data);
	}

	/** An address row with the names of its province, city and district. */
	static Map<String, Object> named(ShopServer s, Map<String, Object> a) {
		Map<String, Object> row = new LinkedHashMap<String, Object>(a);
		for (String level : new String[] { "Province", "City", "Area" }) {
			Map<String, Object> r = s.find("regions", "regionid", a.get(level + "Id"));
			row.put(level + "Name", r == null ? "" : r.get("name"));
		}
		return row;
	}
}
