package replacementserver;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;

import replacementserver.ReplacementServer.Call;
import replacementserver.ReplacementServer.Refusal;

/**
 * puser account endpoints: check codes, register, login, password reset. A check code is written to
 * the server's log and kept in the store, since there is no SMS.
 */
class Accounts {
	private static final String[] USER_FIELDS = { "id", "mobile", "username", "nickname", "sex", "age", "height",
			"weight", "address", "head", "resgistertime" };
	private static final String[] PROFILE_FIELDS = { "username", "nickname", "address", "age", "sex" };
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(ReplacementServer server) {
		final Store store = server.store;
		server.on("puser/getDCheckCode", call -> {
			if (store.find("users", "mobile", call.info.getString("mobile")) != null) {
				throw new Refusal("该手机号已注册");
			}
			issueCode(store, "register", call.info.getString("mobile"));
			return ReplacementServer.ok("验证码已发送");
		});
		server.on("puser/get_register", call -> {
			String mobile = call.info.getString("mobile");
			if (store.find("users", "mobile", mobile) != null) {
				throw new Refusal("该手机号已注册");
			}
			checkCode(store, "register", mobile, call.info.getString("captcha"));
			JSONObject user = new JSONObject();
			user.put("mobile", mobile);
			user.put("password", call.info.getString("password"));
			user.put("sex", 0);
			user.put("age", 0);
			user.put("resgistertime", ReplacementServer.now());
			store.insert("users", user);
			JSONObject reply = ReplacementServer.ok("注册成功");
			reply.put("patienid", user.getString("id"));
			return reply;
		});
		server.on("puser/login", call -> {
			JSONObject user = store.find("users", "mobile", call.info.getString("mobile"));
			if (user == null || !user.getString("password").equals(call.info.getString("password"))) {
				throw new Refusal("手机号或密码错误");
			}
			JSONObject reply = ReplacementServer.ok("登录成功");
			reply.putAll(profile(user));
			return reply;
		});
		server.on("puser/get_personal_data", call -> {
			JSONObject reply = ReplacementServer.ok("获取成功");
			reply.put("patientUser", profile(user(store, call, "patienid")));
			return reply;
		});
		server.on("puser/upl_personal_data", call -> {
			JSONObject user = user(store, call, "patienid");
			for (String field : PROFILE_FIELDS) {
				if (call.info.containsKey(field)) {
					user.put(field, call.info.get(field));
				}
			}
			String head = call.keepFile("head");
			if (head != null) {
				user.put("head", head);
			}
			JSONObject reply = ReplacementServer.ok("个人资料保存成功");
			reply.put("patientUser", profile(user));
			return reply;
		});
		server.on("puser/upl_password", call -> {
			JSONObject user = user(store, call, "patienid");
			if (!user.getString("password").equals(call.info.getString("originalpassword"))) {
				throw new Refusal("原密码错误");
			}
			user.put("password", call.info.getString("nowpassword"));
			return ReplacementServer.ok("密码修改成功，请重新登录");
		});
		server.on("puser/verification_code", call -> {
			String mobile = call.info.getString("mobile");
			if (store.find("users", "mobile", mobile) == null) {
				throw new Refusal("该手机号尚未注册");
			}
			issueCode(store, "reset", mobile);
			return ReplacementServer.ok("验证码已发送");
		});
		server.on("puser/retrieve_password", call -> {
			String mobile = call.info.getString("mobile");
			JSONObject user = store.find("users", "mobile", mobile);
			if (user == null) {
				throw new Refusal("该手机号尚未注册");
			}
			checkCode(store, "reset", mobile, call.info.getString("captcha"));
			user.put("password", call.info.getString("nowpassword"));
			return ReplacementServer.ok("密码修改成功");
		});
	}

	/** The user named by the call's "patienid" (or the given key); refused when unknown. */
	static JSONObject user(Store store, Call call, String key) {
		JSONObject user = store.find("users", "id", call.info.getString(key));
		if (user == null) {
			throw new Refusal("用户不存在，请重新登录");
		}
		return user;
	}

	/** The user's public fields, without the password. */
	static JSONObject profile(JSONObject user) {
		JSONObject profile = new JSONObject();
		for (String field : USER_FIELDS) {
			profile.put(field, user.get(field));
		}
		profile.put("head", ReplacementServer.image(user.getString("head")));
		return profile;
	}

	private static void issueCode(Store store, String purpose, String mobile) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		store.codes.put(purpose + ":" + mobile, code);
		ReplacementServer.log("check code for " + mobile + " (" + purpose + "): " + code);
	}

	private static void checkCode(Store store, String purpose, String mobile, String captcha) {
		String code = store.codes.get(purpose + ":" + mobile);
		if (code == null || !code.equals(captcha)) {
			throw new Refusal("验证码错误");
		}
		store.codes.remove(purpose + ":" + mobile);
	}
}
