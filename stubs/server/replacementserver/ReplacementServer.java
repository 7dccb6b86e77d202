package replacementserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

import fi.iki.elonen.NanoHTTPD;

/**
 * Replacement for the app's own backend, which can't be had: a small HTTP server that answers the
 * app's requests under /archiater/ from the state it keeps in memory (seeded from data.json beside
 * this file). Requests are POSTs with the form fields "info" (JSON text) and "auth"; uploaded files
 * are kept and served back under /archiater/files/.
 */
public class ReplacementServer extends NanoHTTPD {
	public static final int PORT = 18080;
	public static final String ROOT = "/archiater/";
	private static final String FILES = "files/";
	private static final String IMAGE_PART = "imgoperation.file";
	private static ReplacementServer instance;

	public final Store store;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final File fileDir;

	/** One endpoint: computes the reply (a JSONObject, or plain text) from the call. */
	public interface Handler {
		Object handle(Call call);
	}

	/** A refused request: answered with errCode 1 and this message. */
	public static class Refusal extends RuntimeException {
		public Refusal(String msg) {
			super(msg);
		}
	}

	/** The parsed request: "info", every form field, and the uploaded files by field name. */
	public class Call {
		public final JSONObject info;
		public final Map<String, String> params;
		public final Map<String, String> files;

		Call(JSONObject info, Map<String, String> params, Map<String, String> files) {
			this.info = info;
			this.params = params;
			this.files = files;
		}

		/** Keeps the uploaded file of this field and returns its URL, or null when none came. */
		public String keepFile(String field) {
			String tmp = files.get(field);
			if (tmp == null) {
				return null;
			}
			String original = params.get(field);
			String ext = original != null && original.lastIndexOf('.') > 0 ? original.substring(original.lastIndexOf('.')) : "";
			String name = UUID.randomUUID().toString().replace("-", "") + ext;
			try {
				Files.copy(new File(tmp).toPath(), new File(fileDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				throw new Refusal("文件保存失败");
			}
			return fileUrl(name);
		}

		/** Deletes the kept files that "delimg" names; other entries are not the server's. */
		public void dropFiles() {
			JSONArray removed = info.getJSONArray("delimg");
			for (int i = 0; removed != null && i < removed.size(); i++) {
				String url = removed.getString(i);
				String prefix = fileUrl("");
				if (url != null && url.startsWith(prefix)) {
					new File(fileDir, url.substring(prefix.length())).delete();
				}
			}
		}

		/**
		 * Images by slot: the URLs kept from before (keys "file<N>") and the uploaded parts
		 * "imgoperation.file<N>", ordered by N.
		 */
		public List<String> images(JSONObject kept) {
			TreeMap<Integer, String> slots = new TreeMap<Integer, String>();
			if (kept != null) {
				for (String key : kept.keySet()) {
					slots.put(Integer.valueOf(key.substring("file".length())), kept.getString(key));
				}
			}
			for (String field : files.keySet()) {
				if (field.startsWith(IMAGE_PART)) {
					slots.put(Integer.valueOf(field.substring(IMAGE_PART.length())), keepFile(field));
				}
			}
			return new ArrayList<String>(slots.values());
		}
	}

	private ReplacementServer(int port) throws IOException {
		super("127.0.0.1", port);
		store = Store.load(new File("stubs/server/replacementserver/data.json"));
		fileDir = Files.createTempDirectory("replacement-files").toFile();
		Accounts.register(this);
		More.register(this);
		Shares.register(this);
		Cases.register(this);
		Consults.register(this);
		Visits.register(this);
		Doctors.register(this);
		History.register(this);
	}

	/** Starts the server once per JVM on the port of the app's server_address. */
	public static synchronized ReplacementServer startOnce() {
		if (instance == null) {
			try {
				instance = new ReplacementServer(PORT);
				instance.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return instance;
	}

	public static void main(String[] args) throws InterruptedException {
		startOnce();
		System.out.println("Replacement server at http://127.0.0.1:" + PORT + ROOT);
		Thread.currentThread().join();
	}

	/** The doctor's side, which the app has none of: answers a picture consult. */
	public void doctorReply(int consultId, String text) {
		synchronized (store) {
			History.doctorReply(store, consultId, text);
		}
	}

	/** The doctor's side: answers a visit record. */
	public void visitReply(int visitId, String text) {
		synchronized (store) {
			History.visitReply(store, visitId, text);
		}
	}

	public void on(String path, Handler handler) {
		handlers.put(path, handler);
	}

	public String fileUrl(String name) {
		return "http://127.0.0.1:" + getListeningPort() + ROOT + FILES + name;
	}

	/** The URL of an image the store names: a seed file's name, or the URL of an upload. */
	public static String image(String name) {
		return name == null || name.isEmpty() || name.startsWith("http") ? name : instance.fileUrl(name);
	}

	/** The given page (from 1) of the rows. */
	public static <T> List<T> page(List<T> rows, JSONObject info) {
		int count = info.getIntValue("count");
		int from = Math.max(0, (info.getIntValue("page") - 1) * count);
		return new ArrayList<T>(rows.subList(Math.min(from, rows.size()), Math.min(from + count, rows.size())));
	}

	/** A "获取成功" reply holding under the key each row of the requested page, as shown. */
	public static JSONObject pageReply(String key, List<JSONObject> rows, JSONObject info, Function<JSONObject, Object> show) {
		JSONArray shown = new JSONArray();
		for (JSONObject row : page(rows, info)) {
			shown.add(show.apply(row));
		}
		JSONObject reply = ok("获取成功");
		reply.put(key, shown);
		return reply;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static JSONObject ok(String msg) {
		JSONObject reply = new JSONObject();
		reply.put("errCode", 0);
		reply.put("msg", msg);
		return reply;
	}

	public static void log(String text) {
		System.out.println("[replacement server] " + text);
	}

	@Override
	public Response serve(IHTTPSession session) {
		String uri = session.getUri();
		if (!uri.startsWith(ROOT)) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
		}
		String path = uri.substring(ROOT.length());
		if (path.startsWith(FILES)) {
			return serveFile(path.substring(FILES.length()));
		}
		Handler handler = handlers.get(path);
		if (handler == null) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no such interface: " + path);
		}
		Map<String, String> files = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		try {
			String contentType = session.getHeaders().get("content-type");
			if (contentType != null && contentType.startsWith("multipart/form-data")) {
				FormBody.read(session.getInputStream(), session.getHeaders(), params, files);
			} else {
				if (session.getMethod() == Method.POST) {
					session.parseBody(files);
				}
				for (Map.Entry<String, List<String>> param : session.getParameters().entrySet()) {
					params.put(param.getKey(), param.getValue().get(0));
				}
			}
		} catch (Exception e) {
			return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "bad request");
		}
		String infoText = params.get("info");
		JSONObject info = infoText == null ? new JSONObject() : JSON.parseObject(infoText);
		log(path + " " + infoText);
		Object reply;
		try {
			synchronized (store) {
				reply = handler.handle(new Call(info, params, files));
			}
		} catch (Refusal refusal) {
			JSONObject error = new JSONObject();
			error.put("errCode", 1);
			error.put("msg", refusal.getMessage());
			reply = error;
		}
		if (reply instanceof JSONObject) {
			return newFixedLengthResponse(Response.Status.OK, "application/json; charset=UTF-8", JSON.toJSONString(reply));
		}
		return newFixedLengthResponse(Response.Status.OK, "text/plain; charset=UTF-8", String.valueOf(reply));
	}

	private Response serveFile(String name) {
		File file = new File(fileDir, name);
		if (!file.isFile()) {
			file = store.seedFile(name);
		}
		if (name.contains("/") || !file.isFile()) {
			return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "not found");
		}
		try {
			return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new FileInputStream(file), file.length());
		} catch (IOException e) {
			return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, "read failed");
		}
	}
}
