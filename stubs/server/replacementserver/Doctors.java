package replacementserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import replacementserver.ReplacementServer.Refusal;

/**
 * The doctors the server holds: departments, doctor lists, ratings and reviews, and the phone
 * consultations booked for their half-hour slots.
 */
class Doctors {
	/**
	 * Days ahead, today included, that phone consultations can be booked; a doctor's "bookingfrom"
	 * is the first of them, 0 for today.
	 */
	private static final int BOOKING_DAYS = 7;

	static void register(ReplacementServer server) {
		final Store store = server.store;
		server.on("inquiry/get_department", call -> {
			JSONArray departments = new JSONArray();
			for (JSONObject office : store.table("offices")) {
				JSONObject shown = new JSONObject();
				shown.put("id", office.getIntValue("id"));
				shown.put("officename", office.getString("officename"));
				shown.put("littleimage", ReplacementServer.image(office.getString("littleimage")));
				shown.put("bigimage", ReplacementServer.image(office.getString("bigimage")));
				departments.add(shown);
			}
			JSONObject reply = ReplacementServer.ok("获取成功");
			reply.put("department", departments);
			return reply;
		});
		server.on("inquiry/get_doctor", call -> {
			String name = call.info.getString("username");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject doctor : store.all("doctors", "officeid", call.info.getString("officeid"))) {
				if (name == null || doctor.getString("realname").contains(name) || doctor.getString("username").contains(name)) {
					found.add(doctor);
				}
			}
			return ReplacementServer.pageReply("doctorusers", found, call.info, doctor -> users(store, doctor));
		});
		server.on("inquiry/get_feedbackRate", call -> {
			List<JSONObject> reviews = store.all("reviews", "doctorid", call.info.getString("doctorid"));
			int[] levels = new int[6];
			int good = 0;
			float sum = 0;
			for (JSONObject review : reviews) {
				int star = review.getIntValue("starlevel");
				levels[star]++;
				sum += star;
				good += star >= 4 ? 1 : 0;
			}
			JSONObject reply = ReplacementServer.ok("获取成功");
			reply.put("feedbackrate", (reviews.isEmpty() ? 0 : good * 100 / reviews.size()) + "%");
			reply.put("avg", reviews.isEmpty() ? 0 : Math.round(sum * 10 / reviews.size()) / 10f);
			for (int star = 1; star <= 5; star++) {
				reply.put("level" + star, levels[star]);
			}
			return reply;
		});
		server.on("inquiry/get_comment", call -> {
			List<JSONObject> reviews = store.all("reviews", "doctorid", call.info.getString("doctorid"));
			Collections.reverse(reviews);
			return ReplacementServer.pageReply("comment", reviews, call.info, review -> {
				JSONObject shown = new JSONObject();
				shown.put("instime", review.getString("instime"));
				shown.put("starlevel", review.getIntValue("starlevel"));
				shown.put("content", review.getString("content"));
				shown.put("state", review.getIntValue("state"));
				return shown;
			});
		});
		server.on("puser/telephone_counseling_time", call -> {
			JSONObject doctor = doctor(store, call.info.getString("doctorid"));
			JSONObject reply = ReplacementServer.ok("获取成功");
			reply.put("advisorytime", day(doctor.getIntValue("bookingfrom")) + "--" + day(BOOKING_DAYS - 1));
			reply.put("appointmenttime", doctor.getString("phonehours") == null ? "" : doctor.getString("phonehours"));
			return reply;
		});
		server.on("inquiry/telephoneCounseling", call -> {
			JSONObject user = Accounts.user(store, call, "patienid");
			JSONObject doctor = doctor(store, call.info.getString("doctorid"));
			String time = call.info.getString("appointmenttime");
			if (!bookable(doctor, time)) {
				throw new Refusal("该时段不可预约");
			}
			for (JSONObject booked : store.all("orders", "doctorid", doctor.getString("id"))) {
				if ((time + ":00").equals(booked.getString("appointmenttime"))) {
					throw new Refusal("该时段已被预约");
				}
			}
			JSONObject order = Consults.order(store, user, "phone", doctor.getString("phone_counseling"));
			order.put("doctorid", doctor.getIntValue("id"));
			order.put("appointmenttime", time + ":00");
			return Consults.orderReply(store, order);
		});
	}

	static JSONObject doctor(Store store, String id) {
		JSONObject doctor = store.find("doctors", "id", id);
		if (doctor == null) {
			throw new Refusal("医生不存在");
		}
		return doctor;
	}

	/** Whether "yyyy-MM-dd HH:mm" is a future half hour of the doctor's phone hours, within the booking days. */
	private static boolean bookable(JSONObject doctor, String time) {
		try {
			Date when = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time);
			if (when.before(new Date()) || time.substring(0, 10).compareTo(day(BOOKING_DAYS - 1)) > 0
					|| time.substring(0, 10).compareTo(day(doctor.getIntValue("bookingfrom"))) < 0
					|| !time.endsWith(":00") && !time.endsWith(":30")) {
				return false;
			}
			String hour = time.substring(11);
			for (String range : (doctor.getString("phonehours") == null ? "" : doctor.getString("phonehours")).split(",")) {
				String[] ends = range.split("-");
				if (ends.length == 2 && hour.compareTo(ends[0]) >= 0 && hour.compareTo(ends[1]) <= 0) {
					return true;
				}
			}
			return false;
		} catch (ParseException | StringIndexOutOfBoundsException e) {
			return false;
		}
	}

	static String day(int offset) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
	}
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
