package replacementserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import replacementserver.ReplacementServer.Call;
import replacementserver.ReplacementServer.Refusal;

/**
 * The Share tab's feeds (health news, patient readmes, doctors' cases) and the comments on them,
 * with one level of replies.
 */
class Shares {
	/** The commented kinds in the numbering of the comment list: 1 case, 2 readme, 3 health news. */
	private static final List<String> TYPES = Arrays.asList("case", "readme", "health");
	private static final Map<String, String> TABLES = new HashMap<String, String>();

	static {
		TABLES.put("case", "cases");
		TABLES.put("readme", "readmes");
		TABLES.put("health", "news");
	}

	private static final Comparator<JSONObject> NEWEST_FIRST = new Comparator<JSONObject>() {
		@Override
		public int compare(JSONObject a, JSONObject b) {
			return b.getString("instime").compareTo(a.getString("instime"));
		}
	};

	static void register(ReplacementServer server) {
		final Store store = server.store;
		server.on("share/get_health_consult", call -> {
			return ReplacementServer.pageReply("healthConsult", feed(store.table("news"), call), call.info, item -> {
				JSONObject shown = (JSONObject) item.clone();
				for (int i = 1; i <= 3; i++) {
					shown.put("healthimg" + i, ReplacementServer.image(item.getString("healthimg" + i)));
				}
				return shown;
			});
		});
		server.on("share/patient_readme", call -> {
			List<JSONObject> readmes = store.table("readmes");
			if (call.info.getString("patienid") != null) {
				readmes = store.all("readmes", "patienid", call.info.getString("patienid"));
			}
			return ReplacementServer.pageReply("patientReadme", feed(readmes, call), call.info, readme -> readme(store, readme));
		});
		server.on("inquiry/get_speakCases", call -> {
			List<JSONObject> cases = store.table("cases");
			if (call.info.getIntValue("classic") == 1) {
				cases = store.all("cases", "classic", "1");
			} else if (call.info.getString("doctorid") != null) {
				cases = store.all("cases", "doctorid", call.info.getString("doctorid"));
			}
			return ReplacementServer.pageReply("comment", feed(cases, call), call.info, item -> doctorCase(store, item));
		});
		server.on("puser/new_health_log", call -> {
			JSONObject user = Accounts.user(store, call, "patienid");
			JSONObject readme = new JSONObject();
			readme.put("patienid", user.getIntValue("id"));
			readme.put("instime", ReplacementServer.now());
			fillLog(readme, call, call.images(null));
			store.insert("readmes", readme);
			JSONObject reply = ReplacementServer.ok("日志添加成功");
			reply.put("clinical", readme.getString("id"));
			return reply;
		});
		server.on("puser/upl_health_log", call -> {
			JSONObject readme = ownLog(store, call, "patientid");
			fillLog(readme, call, call.images(call.info.getJSONObject("imglist")));
			call.dropFiles();
			return ReplacementServer.ok("日志修改成功");
		});
		server.on("puser/del_health_log", call -> {
			JSONObject readme = store.find("readmes", "id", call.info.getString("healthid"));
			if (readme == null) {
				throw new Refusal("日志不存在");
			}
			store.table("readmes").remove(readme);
			return ReplacementServer.ok("日志删除成功");
		});
		server.on("puser/get_commentLsit", call -> {
			JSONObject user = Accounts.user(store, call, "patienid");
			List<JSONObject> mine = new ArrayList<JSONObject>();
			for (JSONObject row : store.all("comments", "patienid", user.getString("id"))) {
				if (row.getString("parentid") == null) {
					mine.add(row);
				}
			}
			Collections.sort(mine, NEWEST_FIRST);
			return ReplacementServer.pageReply("comment", mine, call.info, row -> {
				JSONObject item = comment(store, row);
				JSONObject target = store.find(TABLES.get(row.getString("target")), "id", row.getString("targetid"));
				item.put("head", item.getJSONObject("patientUsers").getString("head"));
				item.put("username", item.getJSONObject("patientUsers").getString("nickname"));
				item.put("title", target.getString("title"));
				item.put("type", TYPES.indexOf(row.getString("target")) + 1);
				item.put("originalid", row.getIntValue("targetid"));
				item.put("commentuser", replies(store, row));
				return item;
			});
		});
		server.on("share/get_origina", call -> {
			String target = TYPES.get(call.info.getIntValue("type") - 1);
			JSONObject item = store.find(TABLES.get(target), "id", call.info.getString("originalid"));
			if (item == null) {
				throw new Refusal("内容不存在");
			}
			JSONObject shown = "case".equals(target) ? doctorCase(store, item) : "readme".equals(target) ? readme(store, item) : item;
			JSONObject reply = ReplacementServer.ok("获取成功");
			for (String key : new String[] { "id", "title", "instime", "content", "source" }) {
				reply.put(key, shown.get(key));
			}
			reply.put("username", shown.getString("author"));
			reply.put("doctorusers", shown.get("doctorUsers"));
			String images = "case".equals(target) ? "doctorimg" : "readme".equals(target) ? "healthlimg" : "healthimg";
			for (int i = 1; i <= 5; i++) {
				reply.put("healthimg" + i, ReplacementServer.image(shown.getString(images + i)));
			}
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
			return ReplacementServer.pageReply("comment", threads, call.info, thread -> {
				JSONObject item = comment(store, thread);
				item.put("commentuser", replies(store, thread));
				return item;
			});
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

	/** The replies under a comment, oldest first. */
	private static JSONArray replies(Store store, JSONObject thread) {
		List<JSONObject> replies = store.all("comments", "parentid", thread.getString("id"));
		Collections.sort(replies, Collections.reverseOrder(NEWEST_FIRST));
		JSONArray users = new JSONArray();
		for (JSONObject answer : replies) {
			users.add(comment(store, answer));
		}
		return users;
	}

	private static JSONObject ownLog(Store store, Call call, String userKey) {
		JSONObject user = Accounts.user(store, call, userKey);
		JSONObject readme = store.find("readmes", "id", call.info.getString("healthid"));
		if (readme == null || !user.getString("id").equals(readme.getString("patienid"))) {
			throw new Refusal("日志不存在");
		}
		return readme;
	}

	private static void fillLog(JSONObject readme, Call call, List<String> images) {
		if (call.info.getString("title") == null || call.info.getString("title").trim().isEmpty()) {
			throw new Refusal("请输入标题");
		}
		readme.put("title", call.info.getString("title"));
		readme.put("content", call.info.getString("content"));
		for (int i = 1; i <= 5; i++) {
			readme.put("healthlimg" + i, i <= images.size() ? images.get(i - 1) : null);
		}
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
