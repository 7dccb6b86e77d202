package replacementserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import replacementserver.ReplacementServer.Call;
import replacementserver.ReplacementServer.Refusal;

/**
 * A patient's own medical cases (病历), with up to five photos each.
 */
class Cases {
	private static final String[] FIELDS = { "illnesname", "sex", "age", "mobile", "symptom", "diagnosis", "diagnosetime",
			"pharmacy" };

	static void register(ReplacementServer server) {
		final Store store = server.store;
		server.on("puser/get_clinical", call -> {
			JSONObject user = Accounts.user(store, call, "patienid");
			List<JSONObject> cases = new ArrayList<JSONObject>();
			for (JSONObject item : store.all("clinicals", "patienid", user.getString("id"))) {
				if (!item.getBooleanValue("deleted")) {
					cases.add(item);
				}
			}
			Collections.reverse(cases);
			return ReplacementServer.pageReply("clinical", cases, call.info, item -> shown(item));
		});
		server.on("puser/new_clinical", call -> {
			JSONObject user = Accounts.user(store, call, "patienid");
			JSONObject item = new JSONObject();
			item.put("patienid", user.getIntValue("id"));
			item.put("instime", ReplacementServer.now());
			fill(item, call, call.images(null));
			store.insert("clinicals", item);
			JSONObject reply = ReplacementServer.ok("病历添加成功");
			reply.put("clinical", item.getString("id"));
			return reply;
		});
		server.on("puser/upl_clinical", call -> {
			JSONObject item = own(store, call);
			fill(item, call, call.images(call.info.getJSONObject("imglist")));
			call.dropFiles();
			return ReplacementServer.ok("病历修改成功");
		});
		server.on("puser/del_clinical", call -> {
			JSONObject item = store.find("clinicals", "id", call.info.getString("clinicalid"));
			if (item == null || item.getBooleanValue("deleted")) {
				throw new Refusal("病历不存在");
			}
			item.put("deleted", true);
			return ReplacementServer.ok("病历删除成功");
		});
	}

	/** The case as the app reads it, without the server's own fields. */
	static JSONObject shown(JSONObject item) {
		JSONObject shown = (JSONObject) item.clone();
		shown.put("id", item.getString("id"));
		shown.remove("patienid");
		shown.remove("deleted");
		return shown;
	}

	private static JSONObject own(Store store, Call call) {
		JSONObject user = Accounts.user(store, call, "patienid");
		JSONObject item = store.find("clinicals", "id", call.info.getString("clinicalid"));
		if (item == null || item.getBooleanValue("deleted") || !user.getString("id").equals(item.getString("patienid"))) {
			throw new Refusal("病历不存在");
		}
		return item;
	}

	private static void fill(JSONObject item, Call call, List<String> images) {
		if (call.info.getString("illnesname") == null || call.info.getString("illnesname").trim().isEmpty()) {
			throw new Refusal("请输入病历名称");
		}
		for (String field : FIELDS) {
			item.put(field, call.info.get(field));
		}
		for (int i = 1; i <= 5; i++) {
			item.put("clinicalimg" + i, i <= images.size() ? images.get(i - 1) : null);
		}
	}
}
