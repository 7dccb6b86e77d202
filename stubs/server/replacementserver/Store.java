package replacementserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The replacement server's state: named tables of JSON records with numeric ids, seeded from the
 * data file, and the check codes it has issued (in place of an SMS).
 */
public class Store {
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final File dir;
	private int lastId;
	/** Issued check codes, by purpose and mobile, e.g. "register:13800000000". */
	public final Map<String, String> codes = new HashMap<String, String>();

	private Store(File dir) {
		this.dir = dir;
	}

	static Store load(File dataFile) {
		Store store = new Store(dataFile.getParentFile());
		try {
			JSONObject data = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
			for (String name : data.keySet()) {
				JSONArray rows = data.getJSONArray(name);
				for (int i = 0; i < rows.size(); i++) {
					JSONObject row = rows.getJSONObject(i);
					store.lastId = Math.max(store.lastId, row.getIntValue("id"));
					store.table(name).add(row);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("data file not readable: " + dataFile, e);
		}
		return store;
	}

	File seedFile(String name) {
		return new File(dir, "files/" + name);
	}

	public List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** Adds the record under a new id and returns it. */
	public JSONObject insert(String table, JSONObject row) {
		row.put("id", ++lastId);
		table(table).add(row);
		return row;
	}

	/** The first record whose field equals the value (compared as text), or null. */
	public JSONObject find(String table, String field, Object value) {
		for (JSONObject row : table(table)) {
			if (value != null && String.valueOf(value).equals(row.getString(field))) {
				return row;
			}
		}
		return null;
	}

	/** Every record whose field equals the value (compared as text). */
	public List<JSONObject> all(String table, String field, Object value) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : table(table)) {
			if (value != null && String.valueOf(value).equals(row.getString(field))) {
				rows.add(row);
			}
		}
		return rows;
	}
}
