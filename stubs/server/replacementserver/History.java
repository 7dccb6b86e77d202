package replacementserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import replacementserver.ReplacementServer.Refusal;

/**
 * A patient's records: picture consults with their messages and reviews, phone consultations, and
 * the visit records of the appointment forms with the doctors' replies.
 */
class History {

	static void register(ReplacementServer server) {
		final Store store = server.store;
		server.on("queryhistory/image_consulting", call -> {
			JSONObject user = Accounts.user(store, call, "patienid");
			List<JSONObject> orders = new ArrayList<JSONObject>();
			for (JSONObject order : store.all("orders", "patienid", user.getString("id"))) {
				if (!"phone".equals(order.getString("kind"))) {
					orders.add(order);
				}
			}
			Collections.reverse(orders);
			String balance = Consults.balance(user).toPlainString();
			JSONObject reply = ReplacementServer.pageReply("imageconsulting", orders, call.info, order -> {
				JSONObject consult = store.find("consults", "orderid", order.getString("id"));
				JSONObject row = new JSONObject();
				row.put("orderid", order.getIntValue("id"));
				row.put("consultid", consult == null ? 0 : consult.getIntValue("id"));
				row.put("type", "image".equals(order.getString("kind")) ? 0 : 1);
				row.put("state", consult == null ? 4 : consult.getIntValue("state"));
				row.put("headline", consult == null ? null : consult.getString("headline"));
				row.put("instime", consult == null ? order.getString("created") : consult.getString("updated"));
				row.put("money", order.getString("money"));
				row.put("balance", balance);
				JSONObject doctor = store.find("doctors", "id", order.getString("doctorid"));
				if (doctor != null) {
					row.put("doctorid", doctor.getIntValue("id"));
					row.put("username", doctor.getString("realname"));
					row.put("head", ReplacementServer.image(doctor.getString("picture")));
					row.put("jobtitle", doctor.getString("jobtitle"));
					row.put("hospitalname", doctor.getString("hospitalname"));
					row.put("officename", doctor.getString("officename"));
				}
				return row;
			});
			reply.put("balance", balance);
			return reply;
		});
		server.on("queryhistory/image_consulting_Detailed", call -> {
			JSONObject consult = store.find("consults", "id", call.info.getString("consultid"));
			if (consult == null) {
				throw new Refusal("咨询不存在");
			}
			JSONObject patient = store.find("users", "id", consult.getString("patienid"));
			JSONArray messages = new JSONArray();
			for (JSONObject message : store.all("messages", "consultid", consult.getString("id"))) {
				JSONObject shown = (JSONObject) message.clone();
				boolean fromDoctor = message.getIntValue("differentiate") == 0;
				JSONObject doctor = store.find("doctors", "id", message.getString("doctorid"));
				shown.put("head", ReplacementServer.image(fromDoctor ? (doctor == null ? null : doctor.getString("picture")) : patient.getString("head")));
				messages.add(shown);
			}
			JSONObject reply = ReplacementServer.ok("获取成功");
			reply.put("orderid", consult.getString("orderid"));
			reply.put("imageconsulting", messages);
			return reply;
		});
		server.on("inquiry/image_comment", call -> {
			JSONObject user = Accounts.user(store, call, "patienid");
			JSONObject consult = store.find("consults", "id", call.info.getString("consultid"));
			if (consult == null || !user.getString("id").equals(consult.getString("patienid")) || consult.getIntValue("state") != 2) {
				throw new Refusal("该咨询不能评价");
			}
			JSONObject review = new JSONObject();
			review.put("doctorid", consult.get("doctorid"));
			review.put("patienid", user.getIntValue("id"));
			review.put("consultid", consult.getIntValue("id"));
			review.put("content", call.info.getString("content"));
			review.put("starlevel", call.info.getIntValue("starlevel"));
			review.put("type", call.info.getIntValue("type"));
			review.put("state", 0);
			review.put("instime", ReplacementServer.now());
			store.insert("reviews", review);
			consult.put("state", 3);
			return ReplacementServer.ok("评价成功");
		});
		server.on("queryhistory/telephone_counseling", call -> {
			JSONObject user = Accounts.user(store, call, "patienid");
			List<JSONObject> orders = new ArrayList<JSONObject>();
			for (JSONObject order : store.all("orders", "patienid", user.getString("id"))) {
				if ("phone".equals(order.getString("kind"))) {
					orders.add(order);
				}
			}
			Collections.reverse(orders);
			return ReplacementServer.pageReply("clinicalhistory", orders, call.info, order -> {
				JSONObject doctor = store.find("doctors", "id", order.getString("doctorid"));
				JSONObject row = new JSONObject();
				row.put("orderid", order.getString("id"));
				row.put("state", order.getBooleanValue("paid") ? 1 : 0);
				row.put("appointmenttime", order.getString("appointmenttime"));
				row.put("hospitalname", doctor.getString("hospitalname"));
				row.put("doctorusers", Doctors.users(store, doctor));
				return row;
			});
		});
		server.on("queryhistory/clinical_history", call -> {
			JSONObject user = Accounts.user(store, call, "patienid");
			Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
			for (JSONObject visit : store.all("visits", "patienid", user.getString("id"))) {
				String key = visit.getString("basicsid") + "/" + visit.getString("type") + "/" + visit.getString("diseaseid");
				JSONObject group = new JSONObject();
				group.put("basicsid", visit.getIntValue("basicsid"));
				group.put("diseaseid", visit.getIntValue("diseaseid"));
				group.put("type", visit.getIntValue("type"));
				JSONObject target = target(store, visit);
				group.put("name", visit.getIntValue("type") == 0 ? target.getString("officename") : target.getString("illnessName"));
				group.put("nickname", store.find("basics", "id", visit.getString("basicsid")).getString("nickname"));
				group.put("updatetime", visit.getString("instime"));
				groups.remove(key);
				groups.put(key, group);
			}
			List<JSONObject> rows = new ArrayList<JSONObject>(groups.values());
			Collections.reverse(rows);
			JSONObject reply = ReplacementServer.ok("获取成功");
			reply.put("clinicalhistory", ReplacementServer.page(rows, call.info));
			return reply;
		});
		server.on("queryhistory/get_case_history", call -> {
			List<JSONObject> visits = new ArrayList<JSONObject>();
			for (JSONObject visit : store.all("visits", "basicsid", call.info.getString("basicsid"))) {
				if (visit.getString("type").equals(call.info.getString("type"))
						&& visit.getString("diseaseid").equals(call.info.getString("diseaseid"))) {
					visits.add(visit);
				}
			}
			if (visits.isEmpty()) {
				throw new Refusal("没有病历记录");
			}
			JSONObject reply = caseReply(store, visits.get(0));
			JSONArray records = new JSONArray();
			for (JSONObject visit : visits) {
				records.add(record(visit));
			}
			JSONObject basics = (JSONObject) store.find("basics", "id", call.info.getString("basicsid")).clone();
			basics.remove("patienid");
			reply.put("basic", basics);
			reply.put("clinical", records);
			return reply;
		});
		server.on("queryhistory/get_case_particular", call -> {
			JSONObject visit = store.find("visits", "id", call.info.getString("clinicalid"));
			if (visit == null) {
				throw new Refusal("没有病历记录");
			}
			JSONObject reply = caseReply(store, visit);
			int frequency = 0;
			for (JSONObject earlier : store.all("visits", "basicsid", visit.getString("basicsid"))) {
				if (earlier.getIntValue("id") <= visit.getIntValue("id") && earlier.getString("diseaseid").equals(visit.getString("diseaseid"))) {
					frequency++;
				}
			}
			reply.put("frequenc", frequency);
			reply.put("clinical", record(visit));
			return reply;
		});
	}

	/** The template and anamnesis labels of the visit's department or illness. */
	private static JSONObject caseReply(Store store, JSONObject visit) {
		JSONObject form = store.find("templates", "id", target(store, visit).getString("templateid"));
		JSONObject template = new JSONObject();
		JSONObject anamnesis = new JSONObject();
		for (String key : form.keySet()) {
			if (key.startsWith("anamnesis")) {
				anamnesis.put(key, form.getString(key));
			} else if (!"id".equals(key)) {
				template.put(key, form.getString(key));
			}
		}
		JSONObject reply = ReplacementServer.ok("获取成功");
		reply.put("template", template);
		reply.put("anamnes", anamnesis);
		return reply;
	}

	private static JSONObject target(Store store, JSONObject visit) {
		return visit.getIntValue("type") == 0 ? store.find("offices", "id", visit.getString("diseaseid"))
				: store.find("illnesses", "id", visit.getString("diseaseid"));
	}

	private static JSONArray record(JSONObject visit) {
		JSONArray record = new JSONArray();
		record.add(visit.getJSONObject("content"));
		record.add(visit.getJSONObject("reply"));
		return record;
	}

	/** A doctor's answer in a picture consult; the consult is done once all its questions are answered. */
	static void doctorReply(Store store, int consultId, String text) {
		JSONObject consult = store.find("consults", "id", consultId);
		JSONObject message = new JSONObject();
		message.put("consultid", consultId);
		message.put("differentiate", 0);
		message.put("doctorid", consult.get("doctorid") == null ? 0 : consult.getIntValue("doctorid"));
		message.put("instime", ReplacementServer.now());
		message.put("text", text + "===");
		message.put("sequence", "1");
		store.insert("messages", message);
		consult.put("state", Consults.questions(store, consult) >= Consults.QUESTIONS ? 2 : 1);
	}

	/** A doctor's answer to a visit record. */
	static void visitReply(Store store, int visitId, String text) {
		store.find("visits", "id", visitId).getJSONObject("reply").put("character", text);
	}
}
