package replacementserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import replacementserver.ReplacementServer.Call;
import replacementserver.ReplacementServer.Refusal;

/**
 * Paid picture consultations: orders, payment from the balance or through the payment channels'
 * trades, the consults with the patient's messages (three per consult), and the free consult days.
 */
class Consults {
	static final int QUESTIONS = 3;
	private static final Pattern TRADE_NO = Pattern.compile("out_trade_no=\"T(\\d+)\"");

	static void register(ReplacementServer server) {
		final Store store = server.store;
		server.on("puser/get_balance", call -> {
			JSONObject reply = ReplacementServer.ok("获取成功");
			reply.put("balance", balance(Accounts.user(store, call, "patienid")).toPlainString());
			return reply;
		});
		server.on("inquiry/get_consulting_time", call -> {
			JSONObject user = Accounts.user(store, call, "patienid");
			JSONObject reply = ReplacementServer.ok("获取成功");
			JSONObject open = null;
			for (JSONObject consult : store.all("consults", "patienid", user.getString("id"))) {
				if (sameTarget(consult, call) && consult.getIntValue("state") < 2 && questions(store, consult) < QUESTIONS) {
					open = consult;
				}
			}
			reply.put("residue", open == null ? 0 : questions(store, open));
			if (open != null) {
				reply.put("orderid", open.getString("orderid"));
				reply.put("consultid", open.getString("id"));
			}
			return reply;
		});
		server.on("inquiry/imageConsulting_order", call -> {
			JSONObject doctor = store.find("doctors", "id", call.info.getString("doctorid"));
			if (doctor == null || doctor.getString("image_consulting") == null || doctor.getString("image_consulting").isEmpty()) {
				throw new Refusal("该医生暂不提供图文咨询");
			}
			JSONObject order = order(store, Accounts.user(store, call, "patienid"), "image", doctor.getString("image_consulting"));
			order.put("doctorid", doctor.getIntValue("id"));
			return orderReply(store, order);
		});
		server.on("inquiry/office_image_order", call -> {
			JSONObject office = store.find("offices", "id", call.info.getString("officeid"));
			JSONObject order = order(store, Accounts.user(store, call, "patientid"), "office",
					office == null ? "20" : office.getString("image_consulting"));
			order.put("officeid", office == null ? null : office.getIntValue("id"));
			return orderReply(store, order);
		});
		server.on("payment/balance_payment", call -> {
			JSONObject user = Accounts.user(store, call, "patienid");
			JSONObject order = unpaidOrder(store, user, call.info.getString("orderid"));
			BigDecimal money = new BigDecimal(order.getString("money"));
			if (balance(user).compareTo(money) < 0) {
				throw new Refusal("余额不足");
			}
			if ("phone".equals(order.getString("kind"))) {
				if (store.find("clinicals", "id", call.info.getString("clinicalid")) == null) {
					throw new Refusal("请先选择病历");
				}
				order.put("clinicalid", call.info.getIntValue("clinicalid"));
			}
			user.put("balance", balance(user).subtract(money).toPlainString());
			settle(store, order);
			return ReplacementServer.ok("支付成功");
		});
		server.on("inquiry/imageConsulting", call -> ask(store, call, "consultingid"));
		server.on("inquiry/office_image_consulting", call -> ask(store, call, "consultid"));
		server.on("servlet/UnionpayTrade", call -> {
			JSONObject trade = trade(store, call.info);
			JSONObject reply = ReplacementServer.ok("获取成功");
			reply.put("errcode", 0);
			// In the UnionPay payment flow the tn is a transaction number issued by UnionPay's own
			// gateway, but here it is just the id of the trade record in this store.
			reply.put("tn", trade.getString("id"));
			return reply;
		});
		server.on("servlet/RSATrade", call -> {
			JSONObject trade = trade(store, call.info);
			String content = "partner=\"" + trade.getString("patienid") + "\"&out_trade_no=\"T" + trade.getString("id")
					+ "\"&subject=\"" + call.info.getString("subject") + "\"&body=\"" + call.info.getString("body")
					+ "\"&total_fee=\"" + trade.getString("amount") + "\"";
			try {
				// Alipay checks an RSA signature over the order string, but the sign here is only
				// the hex of the content's Java String hash (masked to 32 bits), not an RSA
				// signature.
				return "<alipay><is_success>T</is_success><content>" + URLEncoder.encode(content, "UTF-8")
						+ "</content><sign>" + Long.toHexString(content.hashCode() & 0xffffffffL) + "</sign></alipay>";
			} catch (Exception e) {
				throw new Refusal("签名失败");
			}
		});
		server.on("servlet/callback", call -> {
			String content = call.params.get("content");
			Matcher matcher = TRADE_NO.matcher(content == null ? "" : content);
			JSONObject trade = matcher.find() ? store.find("trades", "id", matcher.group(1)) : null;
			if (trade == null || !"pending".equals(trade.getString("status")) || !content.contains("success=\"true\"")) {
				return "F";
			}
			trade.put("status", "paid");
			JSONObject user = store.find("users", "id", trade.getString("patienid"));
			if (trade.getIntValue("opt") == 1) {
				user.put("balance", balance(user).add(new BigDecimal(trade.getString("amount"))).toPlainString());
			} else {
				settle(store, unpaidOrder(store, user, trade.getString("orderid")));
			}
			return "T";
		});
		server.on("freeconsulting/get_FreeConsulting", call -> {
			JSONArray consulting = new JSONArray();
			for (JSONObject day : store.table("freeconsulting")) {
				JSONObject shown = new JSONObject();
				shown.put("id", day.getString("id"));
				shown.put("advisorydate", date(day.getIntValue("dayoffset")));
				shown.put("advisorytime", day.getString("advisorytime"));
				shown.put("visitornumber", String.valueOf(store.all("applications", "advisoryid", day.getString("id")).size()));
				JSONObject doctor = store.find("doctors", "id", day.getString("doctorid"));
				shown.put("doctorUser", Doctors.users(store, doctor).getJSONObject("doctorUser"));
				shown.put("officename", doctor.getString("officename"));
				shown.put("doctorhospitals", doctor.getString("hospitalname"));
				consulting.add(shown);
			}
			JSONArray announcements = new JSONArray();
			for (JSONObject notice : store.table("announcements")) {
				JSONObject shown = (JSONObject) notice.clone();
				shown.remove("dayoffset");
				shown.put("advisorydate", date(notice.getIntValue("dayoffset")));
				shown.put("picture", ReplacementServer.image(notice.getString("picture")));
				announcements.add(shown);
			}
			JSONObject reply = ReplacementServer.ok("获取成功");
			reply.put("freeconsulting", consulting);
			reply.put("announcement", announcements);
			return reply;
		});
		server.on("freeconsulting/consultation", call -> {
			JSONObject user = Accounts.user(store, call, "patientid");
			if (store.find("freeconsulting", "id", call.info.getString("advisoryid")) == null) {
				throw new Refusal("该免费咨询不存在");
			}
			JSONObject item = store.find("clinicals", "id", call.info.getString("clinicalid"));
			if (item == null || !user.getString("id").equals(item.getString("patienid"))) {
				throw new Refusal("请选择病历");
			}
			for (JSONObject application : store.all("applications", "patientid", user.getString("id"))) {
				if (application.getString("advisoryid").equals(call.info.getString("advisoryid"))) {
					throw new Refusal("您已申请过该免费咨询");
				}
			}
			JSONObject application = new JSONObject();
			application.put("patientid", user.getIntValue("id"));
			application.put("advisoryid", call.info.getIntValue("advisoryid"));
			application.put("clinicalid", call.info.getIntValue("clinicalid"));
			application.put("status", "pending");
			store.insert("applications", application);
			return ReplacementServer.ok("申请成功");
		});
	}

	static BigDecimal balance(JSONObject user) {
		return new BigDecimal(user.getString("balance") == null ? "0" : user.getString("balance"));
	}

	/** How many questions the patient has sent in the consult. */
	static int questions(Store store, JSONObject consult) {
		int count = 0;
		for (JSONObject message : store.all("messages", "consultid", consult.getString("id"))) {
			count += message.getIntValue("differentiate");
		}
		return count;
	}

	static JSONObject order(Store store, JSONObject user, String kind, String money) {
		JSONObject order = new JSONObject();
		order.put("patienid", user.getIntValue("id"));
		order.put("kind", kind);
		order.put("money", money);
		order.put("paid", false);
		order.put("created", ReplacementServer.now());
		return store.insert("orders", order);
	}

	static JSONObject orderReply(Store store, JSONObject order) {
		JSONObject reply = ReplacementServer.ok("下单成功");
		reply.put("balance", balance(store.find("users", "id", order.getString("patienid"))).toPlainString());
		reply.put("orderid", order.getString("id"));
		reply.put("money", order.getString("money"));
		return reply;
	}

	private static JSONObject unpaidOrder(Store store, JSONObject user, String orderId) {
		JSONObject order = store.find("orders", "id", orderId);
		if (order == null || !user.getString("id").equals(order.getString("patienid"))) {
			throw new Refusal("订单不存在");
		}
		if (order.getBooleanValue("paid")) {
			throw new Refusal("订单已支付");
		}
		return order;
	}

	/** Marks the order paid: a picture order opens its consult, a phone order waits for its call. */
	private static void settle(Store store, JSONObject order) {
		order.put("paid", true);
		if ("phone".equals(order.getString("kind"))) {
			order.put("state", 1);
			return;
		}
		JSONObject consult = new JSONObject();
		consult.put("orderid", order.getIntValue("id"));
		consult.put("patienid", order.getIntValue("patienid"));
		consult.put("type", "image".equals(order.getString("kind")) ? 0 : 1);
		consult.put("doctorid", order.get("doctorid"));
		consult.put("officeid", order.get("officeid"));
		consult.put("state", 0);
		consult.put("created", ReplacementServer.now());
		consult.put("updated", ReplacementServer.now());
		store.insert("consults", consult);
	}

	private static boolean sameTarget(JSONObject consult, Call call) {
		switch (call.info.getIntValue("type")) {
		case 0:
			return call.info.getString("doctorid").equals(consult.getString("doctorid"));
		case 2:
			return call.info.getString("officeid").equals(consult.getString("officeid"));
		default:
			return consult.getString("doctorid") == null && consult.getString("officeid") == null;
		}
	}

	/** A question sent in a paid consult: its text pieces, photos and voice note. */
	private static JSONObject ask(Store store, Call call, String consultKey) {
		JSONObject user = Accounts.user(store, call, "patientid");
		JSONObject consult = store.find("consults", "id", call.info.getString(consultKey));
		if (consult == null || !user.getString("id").equals(consult.getString("patienid"))
				|| !consult.getString("orderid").equals(call.info.getString("orderid"))) {
			throw new Refusal("咨询不存在");
		}
		if (consult.getIntValue("state") >= 2 || questions(store, consult) >= QUESTIONS) {
			throw new Refusal("该咨询的提问次数已用完");
		}
		JSONObject message = new JSONObject();
		message.put("consultid", consult.getIntValue("id"));
		message.put("differentiate", 1);
		message.put("instime", ReplacementServer.now());
		message.put("text", call.info.getString("text"));
		message.put("sequence", call.info.getString("sequence"));
		message.put("duration", call.info.getLongValue("duration"));
		message.put("voice", call.keepFile("imgoperation.voice"));
		List<String> images = call.images(null);
		for (int i = 1; i <= images.size() && i <= 5; i++) {
			message.put("consultingimg" + i, images.get(i - 1));
		}
		store.insert("messages", message);
		String text = call.info.getString("text");
		if (consult.getString("headline") == null && text != null && !text.isEmpty()) {
			consult.put("headline", text.split("===")[0]);
		}
		consult.put("updated", ReplacementServer.now());
		return ReplacementServer.ok("提交成功");
	}

	private static JSONObject trade(Store store, JSONObject info) {
		JSONObject user = store.find("users", "id", info.getString("patienid"));
		if (user == null) {
			throw new Refusal("用户不存在，请重新登录");
		}
		BigDecimal amount;
		try {
			amount = new BigDecimal(info.getString("total_fee"));
		} catch (Exception e) {
			throw new Refusal("金额不正确");
		}
		if (amount.signum() <= 0) {
			throw new Refusal("金额不正确");
		}
		JSONObject trade = new JSONObject();
		trade.put("patienid", user.getIntValue("id"));
		trade.put("amount", amount.toPlainString());
		trade.put("opt", info.getIntValue("opt"));
		trade.put("orderid", info.getString("orderid"));
		trade.put("status", "pending");
		return store.insert("trades", trade);
	}

	private static String date(int dayOffset) {
		return Doctors.day(dayOffset);
	}
}
