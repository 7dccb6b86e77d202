package replacementserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;


import replacementserver.ReplacementServer.Call;
import replacementserver.ReplacementServer.Refusal;

/**
 * The More tab's endpoints: the newest app version, feedback, and collecting doctors, medicines and
 * illnesses.
 */
class More {
	private static final String[] KINDS = { "doctorid", "medicineid", "illnessid" };

	static void register(ReplacementServer server) {
		final Store store = server.store;
		server.on("freeconsulting/versions", call -> {
			JSONObject newest = null;
			for (JSONObject version : store.all("versions", "type", call.info.getIntValue("type"))) {
				if (newest == null || version.getIntValue("number") > newest.getIntValue("number")) {
					newest = version;
				}
			}
			if (newest == null) {
				throw new Refusal("没有版本信息");
			}
			JSONObject reply = ReplacementServer.ok("获取成功");
			reply.put("number", newest.getIntValue("number"));
			reply.put("address", server.fileUrl(newest.getString("file")));
			reply.put("content", newest.getString("content"));
			reply.put("updateinfo", newest.getString("updateinfo"));
			return reply;
		});
		server.on("puser/feedback", call -> {
			JSONObject user = Accounts.user(store, call, "patienid");
			String content = call.info.getString("content");
			if (content == null || content.trim().isEmpty()) {
				throw new Refusal("反馈内容不能为空");
			}
			JSONObject feedback = new JSONObject();
			feedback.put("patienid", user.getString("id"));
			feedback.put("content", content);
			feedback.put("time", ReplacementServer.now());
			store.insert("feedback", feedback);
			return ReplacementServer.ok("反馈成功");
		});
		server.on("puser/collect", call -> {
			JSONObject user = Accounts.user(store, call, "patienid");
			JSONObject item = collectedItem(call);
			JSONObject existing = collection(store, user, item);
			if (existing != null) {
				store.table("collections").remove(existing);
			} else {
				item.put("patienid", user.getString("id"));
				store.insert("collections", item);
			}
			return ReplacementServer.ok("操作成功");
		});
		server.on("puser/get_collectList", call -> {
			JSONObject user = Accounts.user(store, call, "patienid");
			String kind = KINDS[call.info.getIntValue("type")];
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject row : store.all("collections", "patienid", user.getString("id"))) {
				if (kind.equals(row.getString("kind"))) {
					mine.add(row);
				}
			}
			JSONArray doctors = new JSONArray();
			JSONArray items = new JSONArray();
			for (JSONObject row : ReplacementServer.page(mine, call.info)) {
				if ("doctorid".equals(kind)) {
					doctors.add(Doctors.users(store, Doctors.doctor(store, row.getString("itemid"))));
				} else {
					JSONObject item = new JSONObject();
					item.put("id", row.getString("itemid"));
					items.add(item);
				}
			}
			JSONObject reply = ReplacementServer.ok("获取成功");
			reply.put("doctorusers", doctors);
			reply.put("medicinelist", "medicineid".equals(kind) ? items : new JSONArray());
			reply.put("illnesslist", "illnessid".equals(kind) ? items : new JSONArray());
			return reply;
		});
		server.on("puser/whether_collect", call -> {
			JSONObject user = Accounts.user(store, call, "patienid");
			JSONObject reply = ReplacementServer.ok("查询成功");
			reply.put("whether", collection(store, user, collectedItem(call)) != null ? 0 : 1);
			return reply;
		});
	}

	/** The kind and id of the item a collect call names: exactly one of doctor, medicine, illness. */
	private static JSONObject collectedItem(Call call) {
		for (String kind : KINDS) {
			if (call.info.getString(kind) != null) {
				JSONObject item = new JSONObject();
				item.put("kind", kind);
				item.put("itemid", call.info.getString(kind));
				return item;
			}
		}
		throw new Refusal("缺少收藏对象");
	}

	private static JSONObject collection(Store store, JSONObject user, JSONObject item) {
		for (JSONObject row : store.all("collections", "patienid", user.getString("id"))) {
			if (row.getString("kind").equals(item.getString("kind")) && row.getString("itemid").equals(item.getString("itemid"))) {
				return row;
			}
		}
		return null;
	}
}
