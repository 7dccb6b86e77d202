/*
 * Reads disease, medicine and region reference data from a local SQLite file, and rewrites the
 * cached disease-name and common-medicine tables. One shared helper instance points at the file.
 * Every method takes an already opened SQLiteDatabase from the caller instead of opening its own.
 * Each wraps its statements in a transaction that commits only when setTransactionSuccessful is
 * reached, so a thrown exception rolls the work back. Query methods turn each cursor row into a
 * String, Disease, Medicine or CommonData, and the two favourites lookups build their IN lists
 * with toArgs and placeholders.
 */
package com.brameria.doctoronlinepatient.framework.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brameria.doctoronlinepatient.more.bean.Disease;
import com.brameria.doctoronlinepatient.more.bean.Medicine;
import com.brameria.doctoronlinepatient.personal.bean.CommonData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DiseaseDBHelper extends SQLiteOpenHelper{
	
	private Context context = null;
	/**
	 * The constructor appends this to the app's private files directory, so the leading slash
	 * yields a full path ending in /yuyi.patient inside that directory rather than a name under
	 * the default databases folder.
	 */
	private static final String DB_NAME = "/yuyi.patient";
	private static final int DB_VERSION = 1;
	/**
	 * Set once by getInstance and then kept for the life of the process.
	 */
	private static DiseaseDBHelper dbOpenHelper = null;
	
	
	private DiseaseDBHelper(Context context) { 
		
		// Passing a full path makes SQLiteOpenHelper open that exact file; with version 1 and an
		// empty onUpgrade, no migration step ever runs.
		super(context, (context.getFilesDir().getAbsolutePath() + DB_NAME), null, DB_VERSION); 
		this.context = context;
		
	}

	
	/**
	 * Synchronized so two threads cannot both see null and build two helpers. Only the Context
	 * from the first call is kept; later arguments are ignored.
	 */
	public static synchronized   DiseaseDBHelper getInstance(Context context){
		if(null == dbOpenHelper){
			dbOpenHelper = new DiseaseDBHelper(context);
			return dbOpenHelper;
		}else{
			return dbOpenHelper;
		}
	}
	
	/**
	 * No tables are created here, so every query in this class relies on the tables already
	 * existing in the database file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
		
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		 
	}
	
	/**
	 * 数据库对象
	 * page 分页  
	 * size 数量
	 * @return
	 */
	public List<String> getDiseaseList(SQLiteDatabase db ,int page ,int size){
		List<String> diseaseList = new LinkedList<String>();
		db.beginTransaction();
		try{
			// The first bound value is the row offset and the second the row count. With page 2
			// and size 20 the offset is 40, so rows 41 to 60 come back, and a page past the end
			// gives an empty list.
			String sql = "select name from vt_condition limit ?,?";
			String[] args = { page*size+"" ,size+"" };
			Cursor c = db.rawQuery(sql, args);
			 
		
			while(c.moveToNext()){

				String name = c.getString(0);
				diseaseList.add(name);
			}
			// Marks the read as successful so endTransaction commits rather than rolls back; any
			// exception skips this line.
			db.setTransactionSuccessful();
			return diseaseList;
		}finally{
			db.endTransaction();
		}
		
	}
	
	/**
	 * Same query as getDiseaseList without LIMIT, so every stored name comes back in one list.
	 */
	public List<String> getAllDiseaseList(SQLiteDatabase db){
		List<String> diseaseList = new LinkedList<String>();
		db.beginTransaction();
		try{
			String sql = "select name from vt_condition";
			 
			Cursor c = db.rawQuery(sql, null);
			 
		
			while(c.moveToNext()){

				String name = c.getString(0);
				diseaseList.add(name);
			}
			db.setTransactionSuccessful();
			return diseaseList;
		}finally{
			db.endTransaction();
		}
		
	}
	
	/**
	 * 数据库对象
	 * page 分页  
	 * size 数量
	 * @return
	 */
	public List<String> getDiseaseList1(SQLiteDatabase db ,int page ,int size){
		// Returns the same result as getDiseaseList; only the argument array is built inline.
		List<String> diseaseList = new LinkedList<String>();
		db.beginTransaction();
		try{
			String sql = "select name from vt_condition limit ?,?";
			// page is zero-based, as in getDiseaseList.
			Cursor c = db.rawQuery(sql, new String[] { page*size+"" ,size+"" });
			 
		
			while(c.moveToNext()){

				String name = c.getString(0);
				diseaseList.add(name);
			}
			db.setTransactionSuccessful();
			return diseaseList;
		}finally{
			db.endTransaction();
		}
		
	}
	
	public Disease getDiseaseByNames(SQLiteDatabase db  ,String name){
		Disease disease = null;
		try {
			db.beginTransaction();
			String sql = "select * from symptomchecker_condition where name=?";
			String[] args = { name };
			Cursor c = db.rawQuery(sql, args);
			// Only the first matching row is read. When no row has this name the method returns
			// null, so the result must be checked before use.
			if(c.moveToNext()){
				disease = new Disease();
				disease.id=c.getInt(c.getColumnIndex("id"));
				disease.alias=c.getString(c.getColumnIndex("alias"));
				disease.cure=c.getString(c.getColumnIndex("cure"));
				disease.description=c.getString(c.getColumnIndex("description"));
				disease.prevention=c.getString(c.getColumnIndex("prevention"));
				disease.specialty=c.getString(c.getColumnIndex("specialty"));
				disease.symptom_description=c.getString(c.getColumnIndex("symptom_description"));
				disease.test=c.getString(c.getColumnIndex("test"));
				disease.name=c.getString(c.getColumnIndex("name"));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return disease;
	}
	
	/**
	 * Same mapping as getDiseaseByNames, but matches on id, which is bound as a string argument.
	 */
	public Disease getDiseaseByid(SQLiteDatabase db  ,String id){
		Disease disease = null;
		try {
			db.beginTransaction();
			String sql = "select * from symptomchecker_condition where id=?";
			String[] args = { id };
			Cursor c = db.rawQuery(sql, args);
			if(c.moveToNext()){
				disease = new Disease();
				disease.id=c.getInt(c.getColumnIndex("id"));
				disease.alias=c.getString(c.getColumnIndex("alias"));
				disease.cure=c.getString(c.getColumnIndex("cure"));
				disease.description=c.getString(c.getColumnIndex("description"));
				disease.prevention=c.getString(c.getColumnIndex("prevention"));
				disease.specialty=c.getString(c.getColumnIndex("specialty"));
				disease.symptom_description=c.getString(c.getColumnIndex("symptom_description"));
				disease.test=c.getString(c.getColumnIndex("test"));
				disease.name=c.getString(c.getColumnIndex("name"));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return disease;
	}
	
	public Medicine getMedicineByName(SQLiteDatabase db,String name){
		Medicine medicine = null;
		try {
			db.beginTransaction();
			String sql = "select * from MEDICINE_INFO where names=?";
			String[] args = { name };
			Cursor c = db.rawQuery(sql, args);
			// Matches on the names column; only the first match is mapped, and null is returned
			// when nothing matches.
			if(c.moveToNext()){
				medicine = new Medicine();
				medicine.actions=c.getString(c.getColumnIndex("actions"));
				medicine.characters=c.getString(c.getColumnIndex("characters"));
				medicine.depot=c.getString(c.getColumnIndex("depot"));
				medicine.disease=c.getString(c.getColumnIndex("disease"));
				medicine.dosage=c.getString(c.getColumnIndex("dosage"));
				medicine.enterprise=c.getString(c.getColumnIndex("enterprise"));
				medicine.id=c.getString(c.getColumnIndex("id"));
				medicine.ingredient=c.getString(c.getColumnIndex("ingredient"));
				medicine.interactions=c.getString(c.getColumnIndex("interactions"));
				medicine.names=c.getString(c.getColumnIndex("names"));
				medicine.nape=c.getString(c.getColumnIndex("nape"));
				medicine.pharmacology=c.getString(c.getColumnIndex("pharmacology"));
				medicine.standard=c.getString(c.getColumnIndex("standard"));
				medicine.untoward=c.getString(c.getColumnIndex("untoward"));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return medicine;
	}
	
	/**
	 * Same mapping as getMedicineByName, keyed on id instead of names.
	 */
	public Medicine getMedicineById(SQLiteDatabase db,String id){
		Medicine medicine = null;
		try {
			db.beginTransaction();
			String sql = "select * from MEDICINE_INFO where id=?";
			String[] args = { id };
			Cursor c = db.rawQuery(sql, args);
			if(c.moveToNext()){
				medicine = new Medicine();
				medicine.actions=c.getString(c.getColumnIndex("actions"));
				medicine.characters=c.getString(c.getColumnIndex("characters"));
				medicine.depot=c.getString(c.getColumnIndex("depot"));
				medicine.disease=c.getString(c.getColumnIndex("disease"));
				medicine.dosage=c.getString(c.getColumnIndex("dosage"));
				medicine.enterprise=c.getString(c.getColumnIndex("enterprise"));
				medicine.id=c.getString(c.getColumnIndex("id"));
				medicine.ingredient=c.getString(c.getColumnIndex("ingredient"));
				medicine.interactions=c.getString(c.getColumnIndex("interactions"));
				medicine.names=c.getString(c.getColumnIndex("names"));
				medicine.nape=c.getString(c.getColumnIndex("nape"));
				medicine.pharmacology=c.getString(c.getColumnIndex("pharmacology"));
				medicine.standard=c.getString(c.getColumnIndex("standard"));
				medicine.untoward=c.getString(c.getColumnIndex("untoward"));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return medicine;
	}
	
	/**
	 * 同步数据库
	 * @param db
	 * @param list
	 */
	public void insertDb(SQLiteDatabase db  ,List<String> list){
		 
		// Deletes every vt_condition row and inserts the given names inside one transaction. A
		// failure midway rolls back to the old rows, and an empty list leaves the table empty.
		try{
			db.beginTransaction();
			
			String sql1 = "delete from vt_condition";
			String sql2 = "insert into  vt_condition (name) values (?) ";
			 
			db.execSQL(sql1);
			for(int i=0; i<list.size();i++){
				
				Object[] args = { list.get(i) };
				// One insert per element, in list order, reusing the same statement text with a
				// new bound name.
				db.execSQL(sql2, args);
			}
			
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
		 
		
	}
	
	public List<CommonData> getMedicineList(SQLiteDatabase db){
		List<CommonData> commonDatas = new ArrayList<CommonData>();
		try {
			db.beginTransaction();
			String sql ="select * from MEDICINE";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				CommonData data = new CommonData();
				data.id=cursor.getString(cursor.getColumnIndex("id"));
				// The display name comes from the test column, which is where insertMedicine
				// stores each CommonData.name.
				data.name=cursor.getString(cursor.getColumnIndex("test"));
				commonDatas.add(data);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return commonDatas;
	}
	/**
	 * 获取全部常用药列表
	 * @param db
	 * @return
	 */
	public List<String> getMedicineStrList(SQLiteDatabase db){
		List<String> commonDatas = new ArrayList<String>();
		try {
			db.beginTransaction();
			// Reads only the test column, so the result holds the names that insertMedicine
			// stored.
			String sql ="select test from MEDICINE";
			Cursor cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				String name =cursor.getString(cursor.getColumnIndex("test"));
				commonDatas.add(name);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return commonDatas;
	}
	
	/**
	 * Clears the common-medicine table in its own transaction. insertMedicine only appends, so
	 * replacing the list needs this call first.
	 */
	public void deleteMedicine(SQLiteDatabase db){
		 
		try {
			db.beginTransaction();
			String sql2 = "delete from MEDICINE";
			db.execSQL(sql2);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		
	}
	
	public void insertMedicine(SQLiteDatabase db,List<CommonData> list){
		try{
			db.beginTransaction();
			// Each element's id and name go into the id and test columns, appended to whatever
			// rows are already there.
			String sql2 = "insert into  MEDICINE (id,test) values (?,?) ";
			for(int i=0; i<list.size();i++){
				Object[] args = { list.get(i).id , list.get(i).name };
				db.execSQL(sql2, args);
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
	
	public List<String> getProvince(SQLiteDatabase db){
		 List<String> provinces = new ArrayList<String >();
		try {
			db.beginTransaction();
			// Rows with type 2 are taken as provinces, and their names are returned in the order
			// the query yields them.
			String sql = "select cityname from citylist where type = 2";
			Cursor c = db.rawQuery(sql, null);
			while(c.moveToNext()){
				provinces.add(c.getString(0));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return provinces;
	}
	
	public List<String> getProvinceId(SQLiteDatabase db){
		 List<String> provinces = new ArrayList<String >();
		try {
			db.beginTransaction();
			// Uses the same filter as getProvince but returns the cityid values, which getCitys
			// uses as parent ids.
			String sql = "select cityid from citylist where type = 2";
			Cursor c = db.rawQuery(sql, null);
			while(c.moveToNext()){
				provinces.add(c.getString(0));
			}
			c.close();
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return provinces;
	}
	
	public List<String[]> getCitys(SQLiteDatabase db){
		 // This call runs and commits its own transaction before the one below begins.
		 List<String> provinces = getProvinceId(db);
		 List<String[]> citys = new ArrayList<String[]>();
		try {
			db.beginTransaction();
			// A province's cities are the rows whose topid equals that province's cityid.
			String sql = "select cityname from citylist where topid = ?";
			for(String cityid : provinces ){
				String[] obj = { cityid };
				List<String> sub_citys = new ArrayList<String >();
				Cursor c = db.rawQuery(sql, obj);
				while(null!=c && c.moveToNext()){
					sub_citys.add(c.getString(0));
				} 
				c.close();
				// Each entry of the result lines up with one province id, in the order
				// getProvinceId returned them, and holds that province's city names.
				citys.add(sub_citys.toArray(obj));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return citys;
	}
	/**
	 * 获取收藏药品列表
	 * @param db
	 * @param medicinelist
	 * @return
	 */
	public List<CommonData> getStowMedicineList(SQLiteDatabase db,List<CommonData> medicinelist){
		List<CommonData> commonDatas = new ArrayList<CommonData>();
		try {
			db.beginTransaction();
			// The IN list gets one placeholder per element, so three elements give id in (?,?,?).
			// Each value is bound rather than written into the SQL text.
			String  sql = "select * from MEDICINE_INFO where id in (";
			// the string form of each list element, bound as an argument
		    String[] objs=toArgs(medicinelist);    
			sql=sql+placeholders(objs.length)+")";
			Cursor cursor = db.rawQuery(sql, objs);
			while (cursor.moveToNext()) {
				CommonData data = new CommonData();
				data.id=cursor.getString(cursor.getColumnIndex("id"));
				// Favourite medicines are reported by id and by the names column of the full
				// medicine table.
				data.name=cursor.getString(cursor.getColumnIndex("names"));
				commonDatas.add(data);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return commonDatas;
	}
	/**
	 * 收藏的疾病列表
	 * @param db
	 * @param illnesslist
	 * @return
	 */
	public List<CommonData> getStowIllnessList(SQLiteDatabase db,List<CommonData> illnesslist){
		List<CommonData> commonDatas = new ArrayList<CommonData>();
		try {
			db.beginTransaction();
			// Built the same way as getStowMedicineList, but against the disease table and its
			// name column.
			String  sql = "select * from symptomchecker_condition where id in (";
			// the string form of each list element, bound as an argument
		    String[] objs=toArgs(illnesslist);    
			sql=sql+placeholders(objs.length)+")";
			Cursor cursor = db.rawQuery(sql, objs);
			while (cursor.moveToNext()) {
				CommonData data = new CommonData();
				data.id=cursor.getString(cursor.getColumnIndex("id"));
				data.name=cursor.getString(cursor.getColumnIndex("name"));
				commonDatas.add(data);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return commonDatas;
	}
	
	/**
	 * Builds the bound arguments for the IN lists, one String per element, in list order.
	 */
	private static String[] toArgs(List<CommonData> list){
		String[] args = new String[list.size()];
		for(int i=0; i<args.length; i++){
			args[i] = String.valueOf(list.get(i));
		}
		return args;
	}
	
	/**
	 * Returns count question marks joined by commas: 3 gives ?,?,? and 0 gives an empty string.
	 */
	private static String placeholders(int count){
		StringBuilder sb = new StringBuilder();
		for(int i=0; i<count; i++){
			if(i>0){
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.toString();
	}
	
	
}
