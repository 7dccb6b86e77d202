package replacementserver;

import com.alibaba.fastjson.JSONObject;

/**
 * The doctors the server holds, as the app reads them.
 */
class Doctors {
	private static final String[] DOCTOR_FIELDS = { "id", "username", "realname", "jobtitle", "speciality", "information",
			"identitycard", "telephone", "mobile", "phone_counseling", "image_consulting" };

	/** The DoctorUsers object: the doctor with office and hospital. */
	static JSONObject users(Store store, JSONObject doctor) {
		JSONObject user = new JSONObject();
		for (String field : DOCTOR_FIELDS) {
			user.put(field, doctor.get(field));
		}
		user.put("picture", ReplacementServer.image(doctor.getString("picture")));
		user.put("consultamount", String.valueOf(store.all("consults", "doctorid", doctor.getString("id")).size()));
		JSONObject users = new JSONObject();
		users.put("doctorUser", user);
		users.put("officename", doctor.getString("officename"));
		users.put("hospitalname", doctor.getString("hospitalname"));
		return users;
	}
}
