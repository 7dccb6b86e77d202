package replacementserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import replacementserver.ReplacementServer.Call;
import replacementserver.ReplacementServer.Refusal;

/**
 * The Share tab's feeds (health news, patient readmes, doctors' cases) and the comments on them,
 * with one level of replies.
 */
class Shares {
	private static final Comparator<JSONObject> NEWEST_FIRST = new Comparator<JSONObject>() {
		@Override
		public int compare(JSONObject a, JSONObject b) {
			return b.getString("instime").compareTo(a.getString("instime"));
		}
	};

	static void register(ReplacementServer server) {
		final Store store = server.store;
		server.on("share/get_health_consult", call -> {
			JSONArray news = new JSONArray();
			for (JSONObject item : ReplacementServer.page(feed(store.table("news"), call), call.info)) {
				JSONObject shown = (JSONObject) item.clone();
				for (int i = 1; i <= 3; i++) {
					shown.put("healthimg" + i, ReplacementServer.image(item.getString("healthimg" + i)));
				}
				news.add(shown);
			}
			JSONObject reply = ReplacementServer.ok("获取成功");
			reply.put("healthConsult", news);
			return reply;
		});
		server.on("share/patient_readme", call -> {
			List<JSONObject> readmes = store.table("readmes");
			if (call.info.getString("patienid") != null) {
				readmes = store.all("readmes", "patienid", call.info.getString("patienid"));
			}
			JSONArray shown = new JSONArray();
			for (JSONObject readme : ReplacementServer.page(feed(readmes, call), call.info)) {
				shown.add(readme(store, readme));
			}
			JSONObject reply = ReplacementServer.ok("获取成功");
			reply.put("patientReadme", shown);
			return reply;
		});
		server.on("inquiry/get_speakCases", call -> {
			List<JSONObject> cases = store.table("cases");
			if (call.info.getString("doctorid") != null) {
				cases = store.all("cases", "doctorid", call.info.getString("doctorid"));
			}
			JSONArray shown = new JSONArray();
			for (JSONObject item : ReplacementServer.page(feed(cases, call), call.info)) {
				shown.add(doctorCase(store, item));
			}
			JSONObject reply = ReplacementServer.ok("获取成功");
			reply.put("comment", shown);
			return reply;
		});
		comments(server, "health", "share/get_health_comment", "share/health_comment", "share/health_user_comment", "reportid", "news");
		comments(server, "readme", "share/get_readme_comment", "share/readme_comment", "share/readme_user_comment", "readmeid", "readmes");
		comments(server, "case", "inquiry/get_case_comment", "inquiry/comment_case", "inquiry/comment_user_case", "caseid", "cases");
	}

	/** A readme as the app reads it: author and head from its writer, images as URLs. */
	static JSONObject readme(Store store, JSONObject readme) {
		JSONObject shown = (JSONObject) readme.clone();
		JSONObject author = store.find("users", "id", readme.getString("patienid"));
		shown.put("author", author.getString("nickname") != null ? author.getString("nickname") : author.getString("username"));
		shown.put("head", ReplacementServer.image(author.getString("head")));
		for (int i = 1; i <= 5; i++) {
			shown.put("healthlimg" + i, ReplacementServer.image(readme.getString("healthlimg" + i)));
		}
		return shown;
	}

	/** A doctor's case as the app reads it: with its doctor, images as URLs. */
	static JSONObject doctorCase(Store store, JSONObject item) {
		JSONObject shown = (JSONObject) item.clone();
		for (int i = 1; i <= 3; i++) {
			shown.put("doctorimg" + i, ReplacementServer.image(item.getString("doctorimg" + i)));
		}
		shown.put("doctorUsers", Doctors.users(store, store.find("doctors", "id", item.getString("doctorid"))));
		return shown;
	}

	/** The rows matching the search word in title or content, newest first. */
	private static List<JSONObject> feed(List<JSONObject> rows, Call call) {
		String search = call.info.getString("search");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (search == null || row.getString("title").contains(search) || row.getString("content").contains(search)) {
				found.add(row);
			}
		}
		Collections.sort(found, NEWEST_FIRST);
		return found;
	}

	/** The list, comment and reply endpoints of one kind of item. */
	private static void comments(ReplacementServer server, final String target, String list, String comment, String reply,
			final String idKey, final String table) {
		final Store store = server.store;
		server.on(list, call -> {
			List<JSONObject> threads = new ArrayList<JSONObject>();
			for (JSONObject row : store.all("comments", "targetid", call.info.getString(idKey))) {
				if (target.equals(row.getString("target")) && row.getString("parentid") == null) {
					threads.add(row);
				}
			}
			Collections.sort(threads, NEWEST_FIRST);
			JSONArray shown = new JSONArray();
			for (JSONObject thread : ReplacementServer.page(threads, call.info)) {
				JSONObject item = comment(store, thread);
				List<JSONObject> replies = store.all("comments", "parentid", thread.getString("id"));
				Collections.sort(replies, Collections.reverseOrder(NEWEST_FIRST));
				JSONArray users = new JSONArray();
				for (JSONObject answer : replies) {
					users.add(comment(store, answer));
				}
				item.put("commentuser", users);
				shown.add(item);
			}
			JSONObject result = ReplacementServer.ok("获取成功");
			result.put("comment", shown);
			return result;
		});
		server.on(comment, call -> {
			if (store.find(table, "id", call.info.getString(idKey)) == null) {
				throw new Refusal("评论的内容不存在");
			}
			return keep(store, call, target, call.info.getString(idKey), null);
		});
		server.on(reply, call -> {
			JSONObject parent = store.find("comments", "id", call.info.getString("commentid"));
			if (parent == null || !target.equals(parent.getString("target")) || parent.getString("parentid") != null) {
				throw new Refusal("评论不存在");
			}
			return keep(store, call, target, parent.getString("targetid"), parent.getString("id"));
		});
	}

	private static JSONObject keep(Store store, Call call, String target, String targetId, String parentId) {
		JSONObject user = Accounts.user(store, call, "patienid");
		String content = call.info.getString("content");
		if (content == null || content.trim().isEmpty()) {
			throw new Refusal("评论内容不能为空");
		}
		JSONObject row = new JSONObject();
		row.put("target", target);
		row.put("targetid", Integer.valueOf(targetId));
		row.put("parentid", parentId == null ? null : Integer.valueOf(parentId));
		row.put("patienid", user.getIntValue("id"));
		row.put("content", content);
		row.put("instime", ReplacementServer.now());
		store.insert("comments", row);
		return ReplacementServer.ok("评论成功");
	}

	private static JSONObject comment(Store store, JSONObject row) {
		JSONObject item = new JSONObject();
		item.put("id", row.getIntValue("id"));
		item.put("content", row.getString("content"));
		item.put("instime", row.getString("instime"));
		item.put("patientUsers", Accounts.profile(store.find("users", "id", row.getString("patienid"))));
		return item;
	}
}
