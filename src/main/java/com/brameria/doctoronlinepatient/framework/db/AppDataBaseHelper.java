/*
 * Stores a patient's records in a local SQLite database: medical cases, medication reminders with
 * their times, one user profile row, and codes for check and lab forms. A single shared helper is
 * obtained through getInstance, and every method takes the SQLiteDatabase to use from the caller.
 * Each method wraps its work in its own transaction, and methods such as insertCode, insertTake
 * and updateTake call other methods here, so those inner transactions nest inside the outer one.
 * In Android's nested transactions, an inner call that fails rolls back the whole outer
 * transaction.
 */
package com.brameria.doctoronlinepatient.framework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brameria.doctoronlinepatient.expert.inquiry.bean.PatientUser;
import com.brameria.doctoronlinepatient.more.takemanager.bean.NewTake;
import com.brameria.doctoronlinepatient.more.takemanager.bean.TimeSet;
import com.brameria.doctoronlinepatient.personal.casemanager.bean.Case;
import com.brameria.doctoronlinepatient.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用本地数据库帮助类
 *
 */
public class AppDataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "doconline_patient.db";
	/**
	 * onCreate runs only when the database file is first created, so changed table definitions
	 * below do not reach an existing database through it.
	 */
	private static final int DB_VERSION = 1;
	private static AppDataBaseHelper dbOpenHelper = null;

	private AppDataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so that concurrent first calls create only one helper; the Context from the
	 * first call is the one the helper keeps.
	 */
	public static synchronized AppDataBaseHelper getInstance(Context context) {
		if (dbOpenHelper == null) {
			dbOpenHelper = new AppDataBaseHelper(context);
			return dbOpenHelper;
		} else {
			return dbOpenHelper;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建病例库
		db.execSQL("create table if not exists CASE_RECORD(_id Integer primary key,case_name TEXT,sex Integer,age Integer,phone_number TEXT,symptom TEXT,outer_diagnosis TEXT,diagnosis_time TEXT,medicine TEXT,account TEXT)");
		// 创建用药库
		db.execSQL("create table if not exists TAKE_RECORD(_id Integer primary key,yaopin TEXT,patient TEXT,yaoji TEXT,count TEXT,content TEXT,account TEXT)");
		// 创建用药时间库
		db.execSQL("create table if not exists TAKE_TIME(_id Integer primary key,t_id Integer,time TEXT,millisecond TEXT)");
		// 创建用户信息库
		db.execSQL("create table if not exists BASE_INFO(_id Integer primary key,mobile TEXT,password TEXT,username TEXT,nickname TEXT,sex Integer,weight TEXT,height TEXT,address TEXT,age Integer,head TEXT)");
		// 创建检查单和化验单的代码库
		db.execSQL("create table if not exists CHECK_CODE(_id Integer primary key,illnessid Integer,officeid Integer,code TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Upserts a code. It first looks for an existing row with getCode and then either updates it
	 * or inserts a new one, all inside one outer transaction. For example, insertCode(db, 0, 5,
	 * "X") checks officeid 5 and, if a code exists, rewrites the code of every row with officeid
	 * 5. When both ids are zero or negative, getCode finds nothing, so a new row is inserted.
	 */
	public void insertCode(SQLiteDatabase db, int illnessid, int officeid, String code) {
		try {
			db.beginTransaction();
			String s_code = getCode(db, illnessid, officeid);
			if (StringUtil.isNotNull(s_code)) {
				updateCode(db, illnessid, officeid, code);
			} else {
				String sql = "insert into CHECK_CODE (illnessid,officeid,code) values(?,?,?)";
				Object[] objs = { illnessid, officeid, code };
				db.execSQL(sql, objs);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * illnessid takes priority over officeid. The matching rule is the same as in getCode, so the
	 * rows updated are the ones that lookup found. If neither id is positive, no statement runs.
	 */
	private void updateCode(SQLiteDatabase db, int illnessid, int officeid, String code) {
		try {
			db.beginTransaction();
			String sql1 = "update CHECK_CODE set code = ? where illnessid = ?";
			String sql2 = "update CHECK_CODE set code = ? where officeid = ?";
			Object[] objs = { code, 0 };
			if (illnessid > 0) {
				objs[1] = illnessid;
				db.execSQL(sql1, objs);
			} else if (officeid > 0) {
				objs[1] = officeid;
				db.execSQL(sql2, objs);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns the code from the first matching row, or null when there is no match or neither id
	 * is positive. When illnessid is positive, officeid is ignored.
	 */
	public String getCode(SQLiteDatabase db, int illnessid, int officeid) {
		try {
			String code = null;
			db.beginTransaction();
			String sql1 = "select code from CHECK_CODE where illnessid = " + illnessid;
			String sql2 = "select code from CHECK_CODE where officeid = " + officeid;
			Cursor c = null;
			if (illnessid > 0) {
				c = db.rawQuery(sql1, null);
			} else if (officeid > 0) {
				c = db.rawQuery(sql2, null);
			}
			if (c != null && c.moveToNext()) {
				code = c.getString(0);
			}

			db.setTransactionSuccessful();
			return code;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Inserts the record, then reads last_insert_rowid() on the same connection inside the same
	 * transaction to get the new _id. Its times are then stored under that _id. The method returns
	 * -1 if no id could be read.
	 */
	public int insertTake(SQLiteDatabase db, NewTake newTake, String phone) {
		try {
			int t_id = -1;
			db.beginTransaction();
			String sql = "insert into TAKE_RECORD (yaopin,patient,yaoji,count,content,account)values(?,?,?,?,?,?)";
			String sql1 = "select last_insert_rowid() newid";
			Object[] bindArgs = { newTake.yaopin, newTake.patient, newTake.yaoji, newTake.count, newTake.content, phone };
			db.execSQL(sql, bindArgs);
			Cursor c = db.rawQuery(sql1, null);
			if (c.moveToNext()) {
				int _id = c.getInt(0);
				t_id = _id;
				insertTakeTime(db, _id, newTake.timeList);
			}
			db.setTransactionSuccessful();
			return t_id;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * timeList must not be null; an empty list inserts nothing. The bind array is reused for each
	 * row, with only the time and millisecond slots changing. The id and millisecond are bound as
	 * text.
	 */
	public void insertTakeTime(SQLiteDatabase db, int _id, List<TimeSet> timeList) {
		try {
			db.beginTransaction();
			String sql2 = "insert into TAKE_TIME (t_id,time,millisecond)values (?,?,?)";
			Object[] bindArgs = new Object[3];
			bindArgs[0] = _id + "";
			for (int i = 0; i < timeList.size(); i++) {
				bindArgs[1] = timeList.get(i).getTime();
				bindArgs[2] = timeList.get(i).millisecond + "";
				// Entries whose time is null are skipped rather than stored.
				if (bindArgs[1] != null)
					db.execSQL(sql2, bindArgs);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Counts time rows across all accounts, not only the current user's.
	 */
	public int selectAlarmCount(SQLiteDatabase db) {
		try {
			db.beginTransaction();
			int count = 0;
			String sql = "select count(*) from TAKE_TIME";
			Cursor c = db.rawQuery(sql, null);
			if (c.moveToNext()) {
				count = c.getInt(0);
			}
			db.setTransactionSuccessful();
			return count;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Keeps BASE_INFO to a single row. If any row exists, the existing row is overwritten by
	 * updateBaseInfo; otherwise a row is inserted.
	 */
	public void insertBaseInfo(SQLiteDatabase db, PatientUser user) {
		try {
			db.beginTransaction();
			String sql1 = "insert into BASE_INFO (mobile,password,username,nickname,sex,age,height,weight,address,head) values(?,?,?,?,?,?,?,?,?,?)";
			String sql2 = "select * from BASE_INFO";
			// The password column is always written as an empty string.
			Object[] objs = { user.mobile, "", user.username, user.nickname, user.sex, user.age, user.height, user.weight, user.address, user.head };
			Cursor c = db.rawQuery(sql2, null);
			if (c.moveToNext()) {
				updateBaseInfo(db, user);
			} else
				db.execSQL(sql1, objs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void updateBaseInfo(SQLiteDatabase db, PatientUser user) {
		try {
			db.beginTransaction();
			// The update has no where clause, so it rewrites every row. This relies on
			// insertBaseInfo keeping the table to one row.
			String sql = "update BASE_INFO set mobile = ?,password= ?,username= ?,nickname= ?,sex= ?,age= ?,height= ?,weight= ?,address= ?,head = ?";
			Object[] objs = { user.mobile, "", user.username, user.nickname, user.sex, user.age, user.height, user.weight, user.address, user.head };
			db.execSQL(sql, objs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Reads the first row by column name and returns null when the table is empty. The password
	 * column is not read back.
	 */
	public PatientUser getBaseInfo(SQLiteDatabase db) {
		try {
			db.beginTransaction();

			PatientUser p = null;
			String sql = "select * from BASE_INFO";
			Cursor c = db.rawQuery(sql, null);
			if (c.moveToNext()) {
				p = new PatientUser();
				p.address = c.getString(c.getColumnIndex("address"));
				p.username = c.getString(c.getColumnIndex("username"));
				p.nickname = c.getString(c.getColumnIndex("nickname"));
				p.weight = c.getString(c.getColumnIndex("weight"));
				p.height = c.getString(c.getColumnIndex("height"));
				p.head = c.getString(c.getColumnIndex("head"));
				p.mobile = c.getString(c.getColumnIndex("mobile"));
				p.sex = c.getInt(c.getColumnIndex("sex"));
				p.age = c.getInt(c.getColumnIndex("age"));
			}

			db.setTransactionSuccessful();
			return p;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Uses the case id as the table's _id, so saving the same id again becomes an update. The
	 * account is set only on the first insert.
	 */
	public void insertCase(SQLiteDatabase db, Case new_case, String phone_number) {
		try {
			db.beginTransaction();
			String sql = "select * from CASE_RECORD where _id = ?";
			Cursor c = db.rawQuery(sql, new String[] { String.valueOf(new_case.id) });
			if (c.moveToNext()) {
				updateCase(db, new_case);
			} else {
				String sql1 = "insert into CASE_RECORD (_id,case_name,sex,age,phone_number,symptom,outer_diagnosis,diagnosis_time,medicine,account) values (?,?,?,?,?,?,?,?,?,?)";
				Object[] bindArgs = { new_case.id, new_case.illnesname, new_case.sex, new_case.age, new_case.mobile, new_case.symptom, new_case.diagnosis,
						new_case.diagnosetime, new_case.pharmacy, phone_number };
				db.execSQL(sql1, bindArgs);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void updateCase(SQLiteDatabase db, Case new_case) {
		try {
			db.beginTransaction();
			// The account column is not touched, so a case keeps the owner it was first saved
			// under.
			String sql = "update CASE_RECORD set case_name=?,sex=?,age=?,phone_number=?,symptom=?,outer_diagnosis=?,diagnosis_time=?,medicine=? where _id = ?";
			Object[] bindArgs = { new_case.illnesname, new_case.sex, new_case.age, new_case.mobile, new_case.symptom, new_case.diagnosis, new_case.diagnosetime,
					new_case.pharmacy, new_case.id };
			db.execSQL(sql, bindArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Columns are read by position 0 to 8, which follows the column order in the create table
	 * statement for CASE_RECORD. Reordering that table would shift every field. Column 9 (account)
	 * is only used as the filter.
	 */
	public List<Case> getCaseList(SQLiteDatabase db, String phone_number) {
		try {
			db.beginTransaction();
			List<Case> caseList = new ArrayList<>();
			String sql = "select * from CASE_RECORD where account = ?";
			String[] args = { phone_number };
			Case newCase;
			Cursor cursor = db.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				newCase = new Case();
				newCase.id = cursor.getString(0);
				newCase.illnesname = cursor.getString(1);
				newCase.sex = cursor.getInt(2);
				newCase.age = cursor.getInt(3);
				newCase.mobile = cursor.getString(4);
				newCase.symptom = cursor.getString(5);
				newCase.diagnosis = cursor.getString(6);
				newCase.diagnosetime = cursor.getString(7);
				newCase.pharmacy = cursor.getString(8);
				caseList.add(newCase);
			}
			db.setTransactionSuccessful();
			return caseList;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes only after confirming that the row exists; a missing id leaves the table unchanged.
	 */
	public void deleteCase(SQLiteDatabase db, String _id) {
		try {
			db.beginTransaction();
			String sql = "select * from CASE_RECORD where _id=?";
			String[] bindArgs = { _id };
			Cursor cursor = db.rawQuery(sql, bindArgs);
			if (cursor.moveToNext()) {
				String sql1 = "delete from CASE_RECORD where _id=?";
				Object[] objs = { _id };
				db.execSQL(sql1, objs);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * A negative _id marks a reminder that has not been stored yet, so insertTake assigns it a new
	 * id. For a stored reminder, its time rows are deleted and rebuilt from timeList rather than
	 * merged. Either way the method returns the reminder's id.
	 */
	public int updateTake(SQLiteDatabase db, NewTake newTake, String phone_number) {
		try {
			int id;
			db.beginTransaction();
			if (newTake._id < 0) {
				id = insertTake(db, newTake, phone_number);
			} else {
				id = newTake._id;
				String sql = "update TAKE_RECORD set yaopin=?,patient=?,yaoji=?,count=?,content=? where _id =?";
				String sql2 = "delete from TAKE_TIME where t_id =" + newTake._id;
				Object[] bindArgs = { newTake.yaopin, newTake.patient, newTake.yaoji, newTake.count, newTake.content, newTake._id };
				db.execSQL(sql, bindArgs);
				db.execSQL(sql2);
				insertTakeTime(db, newTake._id, newTake.timeList);
			}
			db.setTransactionSuccessful();
			return id;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Runs one extra query per reminder to attach its times. TimeSet receives the time row's own
	 * _id (column 0) and its time text (column 2). The account is not copied into the returned
	 * objects.
	 */
	public List<NewTake> getTakeList(SQLiteDatabase db, String phone_number) {
		try {
			db.beginTransaction();
			List<NewTake> takeList = new ArrayList<>();
			String sql = "select * from TAKE_RECORD where account = ?";
			String sql1 = "select * from TAKE_TIME where t_id = ?";
			String[] args = { phone_number };
			Cursor cursor = db.rawQuery(sql, args), c;
			while (cursor.moveToNext()) {
				NewTake newTake = new NewTake();
				newTake._id = cursor.getInt(0);
				newTake.yaopin = cursor.getString(1);
				newTake.patient = cursor.getString(2);
				newTake.yaoji = cursor.getString(3);
				newTake.count = cursor.getString(4);
				newTake.content = cursor.getString(5);
				List<TimeSet> timeList = new ArrayList<>();
				c = db.rawQuery(sql1, new String[] { newTake._id + "" });
				while (c.moveToNext()) {
					TimeSet timeSet = new TimeSet(c.getInt(0), c.getString(2));
					// millisecond is stored as text; getLong here lets SQLite convert it to a
					// number.
					timeSet.millisecond = c.getLong(c.getColumnIndex("millisecond"));
					timeList.add(timeSet);
				}
				c.close();
				newTake.timeList = timeList;
				takeList.add(newTake);
			}
			cursor.close();
			db.setTransactionSuccessful();
			return takeList;
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Deletes the reminder and all of its time rows with the same id, in one transaction.
	 */
	public void deleteTake(SQLiteDatabase db, int _id) {
		try {
			db.beginTransaction();
			String sql1 = "delete from TAKE_RECORD where _id=?";
			String sql2 = "delete from TAKE_TIME where t_id=?";
			Object[] objs = { _id };
			db.execSQL(sql1, objs);
			db.execSQL(sql2, objs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Returns null for a negative id and an empty list when no times exist. Unlike getTakeList,
	 * millisecond is parsed with Long.parseLong, which throws if the stored text is not numeric.
	 */
	public List<TimeSet> getTimeSetList(SQLiteDatabase db, int t_id) {
		if (t_id < 0)
			return null;
		List<TimeSet> timeSetList = new ArrayList<>();
		try {
			db.beginTransaction();
			String sql1 = "select * from TAKE_TIME where t_id = ?";
			Cursor c = db.rawQuery(sql1, new String[] { t_id + "" });
			while (c.moveToNext()) {
				TimeSet timeSet = new TimeSet(c.getInt(0), c.getString(2));
				timeSet.millisecond = Long.parseLong(c.getString(c.getColumnIndex("millisecond")));
				timeSetList.add(timeSet);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return timeSetList;
	}
}
