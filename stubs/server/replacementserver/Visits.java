package replacementserver;

import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.util.List;
import java.util.TreeMap;

import replacementserver.ReplacementServer.Refusal;

/**
 * "随便看看": the illnesses and departments a patient can describe a case to, their form
 * templates (a locked one asks for the doctor's code), and the submitted visit records.
 */
class Visits {
	private static final String TEMPLATE_FIELDS = "template|state|remind";

	static void register(ReplacementServer server) {
		final Store store = server.store;
		server.on("visit/get_illness", call -> {
			return ReplacementServer.pageReply("illnessList", store.table("illnesses"), call.info, illness -> {
				JSONObject shown = new JSONObject();
				shown.put("illnessid", illness.getIntValue("id"));
				shown.put("illnessName", illness.getString("illnessName"));
				shown.put("verification", illness.getIntValue("verification"));
				shown.put("doctorUsers", Doctors.users(store, store.find("doctors", "id", illness.getString("doctorid"))));
				return shown;
			});
		});
		server.on("visit/get_department", call -> {
			return ReplacementServer.pageReply("department", store.table("offices"), call.info, office -> {
				JSONObject shown = new JSONObject();
				shown.put("officeid", office.getIntValue("id"));
				shown.put("officeName", office.getString("officename"));
				shown.put("hospitalName", office.getString("hospitalName"));
				shown.put("picture", ReplacementServer.image(office.getString("littleimage")));
				shown.put("verification", office.getIntValue("verification"));
				return shown;
			});
		});
		server.on("visit/get_template", call -> {
			JSONObject user = Accounts.user(store, call, "patienid");
			JSONObject target = target(store, call.info);
			if (target.getIntValue("verification") == 0 && !target.getString("code").equals(call.info.getString("verification"))) {
				throw new Refusal("识别码错误，请向您的医师索要");
			}
			JSONObject form = store.find("templates", "id", target.getString("templateid"));
			JSONObject template = new JSONObject();
			JSONObject anamnesis = new JSONObject();
			for (String key : form.keySet()) {
				if (key.replaceAll("\\d+$", "").matches(TEMPLATE_FIELDS)) {
					template.put(key, form.getString(key));
				} else if (key.startsWith("anamnesis")) {
					anamnesis.put(key, form.getString(key));
				}
			}
			JSONObject reply = ReplacementServer.ok("获取成功");
			reply.put("template", template);
			reply.put("anamnesis", anamnesis);
			List<JSONObject> basics = store.all("basics", "patienid", user.getString("id"));
			if (!basics.isEmpty()) {
				JSONObject last = (JSONObject) basics.get(basics.size() - 1).clone();
				last.put("basicsid", last.remove("id"));
				last.remove("patienid");
				reply.put("basics", last);
			}
			return reply;
		});
		server.on("visit/add_department", call -> {
			JSONObject user = Accounts.user(store, call, "patienid");
			JSONObject target = target(store, call.info);
			JSONObject basics = call.info.getJSONObject("basics");
			String basicsId;
			if (basics != null) {
				basics.put("patienid", user.getIntValue("id"));
				basicsId = store.insert("basics", basics).getString("id");
			} else {
				JSONObject known = store.find("basics", "id", call.info.getString("basicsid"));
				if (known == null || !user.getString("id").equals(known.getString("patienid"))) {
					throw new Refusal("请填写基本信息");
				}
				basicsId = known.getString("id");
			}
			JSONObject content = call.info.getJSONObject("contents");
			for (String field : new TreeMap<String, String>(call.files).keySet()) {
				String n = field.substring("imgoperation.file".length());
				String caption = call.params.get(field);
				content.put("officeimg" + n, call.keepFile(field));
				content.put("designation" + n, decode(caption.contains(".") ? caption.substring(0, caption.lastIndexOf('.')) : caption));
			}
			content.put("instime", ReplacementServer.now());
			JSONObject visit = new JSONObject();
			visit.put("patienid", user.getIntValue("id"));
			visit.put("basicsid", Integer.valueOf(basicsId));
			visit.put("type", call.info.getString("officeid") != null ? 0 : 1);
			visit.put("diseaseid", target.getIntValue("id"));
			visit.put("content", content);
			visit.put("reply", new JSONObject());
			visit.put("instime", ReplacementServer.now());
			store.insert("visits", visit);
			return ReplacementServer.ok("病情已提交，请等待医生回复");
		});
	}

	/** The department (officeid) or illness (illnessid) the call names. */
	private static JSONObject target(Store store, JSONObject info) {
		JSONObject target = info.getString("officeid") != null ? store.find("offices", "id", info.getString("officeid"))
				: store.find("illnesses", "id", info.getString("illnessid"));
		if (target == null) {
			throw new Refusal("科室或疾病不存在");
		}
		return target;
	}

	private static String decode(String caption) {
		try {
			return URLDecoder.decode(caption, "UTF-8");
		} catch (Exception e) {
			return caption;
		}
	}
}
