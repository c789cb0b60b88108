/*
 * Keeps the app's local SQLite store of favourite properties, favourite map places, search
 * history, contacted properties, reservations, favourite agents and agent-search history, and
 * creates all seven tables the first time the database file is opened. Each data method stands
 * alone. It opens the database through the inherited getReadableDatabase or getWritableDatabase,
 * runs one query, insert or delete, then closes its cursor and the database before returning. List
 * readers copy each cursor row into a bean column by column, and the matching insert writes the
 * same fields back into the same columns. Inserts report success as a row id other than -1,
 * deletes as a nonzero affected-row count, and checks as a matching-row count above zero.
 */
package com.ixvito.mth.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.ixvito.mth.bean.BookBean;
import com.ixvito.mth.bean.ContactPropBean;
import com.ixvito.mth.bean.FavPlaceBean;
import com.ixvito.mth.bean.ListPropBean;
import com.ixvito.mth.bean.SearchAgentInfoBean;
import com.ixvito.mth.bean.SearchHistoryBean;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

/**
 * Extends SQLiteOpenHelper so the framework runs onCreate when the named database file has no
 * tables yet, and onUpgrade when the version given to the constructor is higher than the one
 * stored in the file.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String TABLE_FAV = "MTH_FAV";

	/**
	 * Hands name, factory and version straight to SQLiteOpenHelper; nothing is opened or created
	 * until the first getReadableDatabase or getWritableDatabase call.
	 */
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// pid is the primary key, so saving the same property twice fails on the second insert
		// instead of adding a duplicate row; fav_type holds the bean's saleType.
		db.execSQL("create table fav(pid varchar(20) PRIMARY KEY, "
				+ "cover varchar, " + "title varchar(50), " + ""
				+ "dist varchar(50), " + "estate_name varchar(20), "
				+ "metro varchar(20), " + "uniq varchar(20), "
				+ "isfive varchar(20), " + "isonly varchar(20), "
				+ "tele varchar(20), " + "bedroom INTEGER, "
				+ "sitroom INTEGER, " + "barea INTEGER,  "
				+ "price varchar(20), " + "fav_type SMALLINT" + ")");
		
		
		// Places are keyed by the pair of integer microdegree coordinates, so two saves that
		// truncate to the same pair cannot both be stored.
		db.execSQL("create table place( latitude INTEGER, "
				+ "longitude INTEGER, " + "poi VARCHAR, "
				+ "fdate TIME, " + "pnum INTEGER, " + "PRIMARY KEY(latitude, longitude)"
				+ ") ");

		// history has no key, so every insertHistory call adds a row; only the reader limits what
		// is returned.
		db.execSQL("create table history( text1 varchar, "
				+ "text2 varchar, " + "params varchar, "
				+ "sdate TIME" + ")");

		// Unlike fav and reserv, contact has no primary key on pid, so the same property can be
		// recorded more than once.
		db.execSQL("create table contact(pid varchar(20) , "
				+ "cover varchar, " + "title varchar(50), "
				+ "dist varchar(50), " + "estate_name varchar(20), "
				+ " bedroom INTEGER, " + "sitroom INTEGER, " + "barea INTEGER,  "
				+ "price varchar(20)," + "agent_name varchar(50), "
				+ "sdate TIME,"
				+ "contact_type SMALLINT,  " + "fav_type SMALLINT" + ")");
		
		// pid is the primary key here too, allowing at most one reservation row per property.
		db.execSQL("create table reserv(pid varchar(20) PRIMARY KEY, "
				+ "cover varchar, " + "title varchar(50), "
				+ "dist varchar(50), " + "estate_name varchar(20), "
				+ " bedroom INTEGER, " + "sitroom INTEGER, " + "barea INTEGER,  "
				+ "price varchar(20)," + "book_time TIME, "
				+ "look_time varchar(50),  " +"fav_type SMALLINT" + ")");
		
		// user_id is the primary key, so an agent can be saved only once until it is deleted.
		db.execSQL("create table agentfav(user_id varchar(20) PRIMARY KEY, "
				+ "user_pic varchar, " + "user_name varchar(50), "
				+ "user_mobile varchar(50), " + "user_shop varchar(20), "
				+ " user_area varchar(20))");
		
		// Like history, agentHis has no key and keeps every inserted name.
		db.execSQL("create table agentHis(agent_name varchar(20),  "
				+ "sdate TIME)");
	}

	// favourite properties
	public ArrayList<ListPropBean> getFavList() {
		// No ORDER BY is given, so rows come back in whatever order SQLite scans them. Each column
		// is read by name into the bean field insertFavBean wrote it from, with fav_type going to
		// saleType. An empty table yields an empty list, not null.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("fav", null, null, null, null, null, null);
		ArrayList<ListPropBean> beanList = new ArrayList<ListPropBean>();
		while (cursor.moveToNext()) {
			ListPropBean bean = new ListPropBean();
			bean.propId = cursor.getString(cursor.getColumnIndex("pid"));
			bean.propCoverUrl = cursor.getString(cursor.getColumnIndex("cover"));
			bean.propTitle = cursor.getString(cursor.getColumnIndex("title"));
			bean.propDist = cursor.getString(cursor.getColumnIndex("dist"));
			bean.estateName = cursor.getString(cursor.getColumnIndex("estate_name"));
			bean.bedRoomNum = cursor.getInt(cursor.getColumnIndex("bedroom"));
			bean.sitRoomNum = cursor.getInt(cursor.getColumnIndex("sitroom"));
			bean.propArea = cursor.getInt(cursor.getColumnIndex("barea"));
			bean.propPrice = cursor.getString(cursor.getColumnIndex("price"));
			bean.saleType = cursor.getInt(cursor.getColumnIndex("fav_type"));
			bean.metroInfo = cursor.getString(cursor.getColumnIndex("metro"));
			bean.uniqueFlag = cursor.getString(cursor.getColumnIndex("uniq"));
			bean.is5Years = cursor.getString(cursor.getColumnIndex("isfive"));
			bean.isOnly = cursor.getString(cursor.getColumnIndex("isonly"));
			bean.telecom = cursor.getString(cursor.getColumnIndex("tele"));
			beanList.add(bean);
		}
		cursor.close();
		db.close();
		return beanList;
	}
	
	/**
	 * Returns false when insert reports -1, which includes the case where pid is already stored;
	 * the primary key then rejects the new row and the existing one is left unchanged.
	 */
	public boolean insertFavBean(ListPropBean bean) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("pid", bean.propId);
		values.put("title", bean.propTitle);
		values.put("cover", bean.propCoverUrl);
		values.put("dist", bean.propDist);
		values.put("estate_name", bean.estateName);
		values.put("bedroom", bean.bedRoomNum);
		values.put("sitroom", bean.sitRoomNum);
		values.put("barea", bean.propArea);
		values.put("price", bean.propPrice);
		values.put("fav_type", bean.saleType);
		values.put("metro", bean.metroInfo);
		values.put("uniq", bean.uniqueFlag);
		values.put("isfive", bean.is5Years);
		values.put("isonly", bean.isOnly);
		values.put("tele", bean.telecom);
		long iid = db.insert("fav", null, values);
		db.close();
		return iid != -1;
	}
	
	/**
	 * True only if at least one row matched pid; deleting a pid that is not stored returns false.
	 */
	public boolean deleteFavBean(String pid){
		SQLiteDatabase db = getWritableDatabase();
		int row = db.delete("fav", "pid=?", new String[] { pid });
		db.close();
		return row != 0;
	}
	
	/**
	 * Selects only the pid column of matching rows and tests the row count, so it answers
	 * membership without reading the other columns.
	 */
	public boolean checkIsFaved(String pid) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("fav", new String[] { "pid" }, "pid=?",
				new String[] { pid }, null, null, null);
		int count=cursor.getCount();
		cursor.close();
		db.close();
		return count > 0;
	}
	
	/**
	 * Counts by opening a pid-only cursor over the whole table and reading its row count.
	 */
	public int getFavCount(){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("fav", new String[] { "pid" }, null,
				null, null, null, null);
		int count=cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}

	/**
	 * Counts saved places by the number of rows in a latitude-only cursor over the place table.
	 */
	public int getPlaceCount(){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("place", new String[] { "latitude" }, null,
				null, null, null, null);
		int count=cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}
	
	
	// favourite places; coordinates are stored as microdegrees
	public boolean checkIsPlaceFaved(String poi, GeoPoint point) {
		// A place counts as saved if either its exact microdegree pair or its poi text matches a
		// stored row, so a point elsewhere with the same poi also returns true. The coordinates
		// are bound as strings; the INTEGER affinity of the latitude and longitude columns makes
		// SQLite compare them as numbers.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("place", new String[] { "latitude" }, "(latitude=? and longitude=?) or poi=?",
				new String[] {""+point.getLatitudeE6(), ""+point.getLongitudeE6(), poi }, null, null, null);
		int count=cursor.getCount();
		cursor.close();
		db.close();
		return count > 0;
	}
	/**
	 * Converts decimal degrees to microdegrees by multiplying by 1,000,000 and truncating toward
	 * zero, so 30.5 is stored as 30500000. A second save that lands on an already stored pair
	 * fails on the composite key and returns false.
	 */
	public boolean insertPlaceBean(FavPlaceBean bean) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("latitude", (int)(bean.latitude*1000000));
		values.put("longitude", (int)(bean.longitude*1000000));
		values.put("poi", bean.poi);
		values.put("fdate", bean.fDate);
		values.put("pnum", bean.propNum);
		long iid = db.insert("place", null, values);
		db.close();
		return iid != -1;
	}
	/**
	 * Expects coordinates already in microdegrees, as GeoPoint's getLatitudeE6 and getLongitudeE6
	 * give them, and removes the row only when both match the stored key.
	 */
	public boolean deletePlaceBean(int latitudeE6, int longitudeE6){
		SQLiteDatabase db = getWritableDatabase();
		int row = db.delete("place", "latitude=? and longitude=?", new String[] { latitudeE6+"", longitudeE6+"" });
		db.close();
		return row != 0;
	}
	/**
	 * Reverses the microdegree storage by dividing by 1000000.0, so 30500000 becomes 30.5; digits
	 * beyond the sixth decimal place that were truncated on insert are not recovered.
	 */
	public ArrayList<FavPlaceBean> getPlaceList() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("place", null, null, null, null, null, null);
		ArrayList<FavPlaceBean> beanList = new ArrayList<FavPlaceBean>();
		while (cursor.moveToNext()) {
			FavPlaceBean bean = new FavPlaceBean();
			int latitude = cursor.getInt(cursor.getColumnIndex("latitude"));
			int longitude = cursor.getInt(cursor.getColumnIndex("longitude"));
			bean.latitude = latitude/1000000.0;
			bean.longitude = longitude/1000000.0;
			bean.poi = cursor.getString(cursor.getColumnIndex("poi"));
			bean.fDate = cursor.getString(cursor.getColumnIndex("fdate"));
			bean.propNum = cursor.getInt(cursor.getColumnIndex("pnum"));
			beanList.add(bean);
		}
		cursor.close();
		db.close();
		return beanList;
	}

	/**
	 * Stamps sdate with the device's local time as yyyy-MM-dd HH:mm:ss. That fixed-width,
	 * most-significant-first format sorts the same way as text and in time order, which lets
	 * getHistoryList's ORDER BY sdate return the newest searches first.
	 */
	public boolean insertHistory(String text1, String text2, String param) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("text1", text1);
		values.put("text2", text2);
		values.put("params", param);
		Date nowDate=new Date();
		values.put("sdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nowDate));
		long iid = db.insert("history", null, values);
		db.close();
		return iid != -1;
	}
	// params holds a Base64-encoded serialized HashMap
	public ArrayList<SearchHistoryBean> getHistoryList() {
		// Asks for at most three rows, newest sdate first; rows stamped in the same second have no
		// defined order between them. Each params string is Base64-decoded and deserialized back
		// into a map. If reading or casting fails, the stack trace is printed and the bean is
		// still added, with bundle left at whatever value the bean starts with.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("history", null, null, null, null, null, "sdate desc", "3");
		ArrayList<SearchHistoryBean> beanList = new ArrayList<SearchHistoryBean>();
		while (cursor.moveToNext()) {
			SearchHistoryBean bean = new SearchHistoryBean();
			bean.text1 = cursor.getString(cursor.getColumnIndex("text1"));
			bean.text2 = cursor.getString(cursor.getColumnIndex("text2"));
			String param = cursor.getString(cursor.getColumnIndex("params"));
			ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decodeBase64(param.getBytes()));
			try {
				ObjectInputStream ois = new ObjectInputStream(bais);
				Map<String, Object> bundle = (HashMap<String, Object>)ois.readObject();
				bean.bundle = bundle;
			} catch (Exception e) {
				e.printStackTrace();
			}
			beanList.add(bean);
		}
		cursor.close();
		db.close();
		return beanList;
	}

	/**
	 * sdate here holds the millisecond count written by insertContactBean as text, not a formatted
	 * date, and is passed through unchanged as contact_time.
	 */
	public ArrayList<ContactPropBean> getContactList() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("contact", null, null, null, null, null, null);
		ArrayList<ContactPropBean> beanList = new ArrayList<ContactPropBean>();
		while (cursor.moveToNext()) {
			ContactPropBean bean = new ContactPropBean();
			bean.propId = cursor.getString(cursor.getColumnIndex("pid"));
			bean.propCoverUrl = cursor.getString(cursor.getColumnIndex("cover"));
			bean.propTitle = cursor.getString(cursor.getColumnIndex("title"));
			bean.propDist = cursor.getString(cursor.getColumnIndex("dist"));
			bean.estateName = cursor.getString(cursor.getColumnIndex("estate_name"));
			bean.bedRoomNum = cursor.getInt(cursor.getColumnIndex("bedroom"));
			bean.sitRoomNum = cursor.getInt(cursor.getColumnIndex("sitroom"));
			bean.propArea = cursor.getInt(cursor.getColumnIndex("barea"));
			bean.propPrice = cursor.getString(cursor.getColumnIndex("price"));
			bean.saleType = cursor.getInt(cursor.getColumnIndex("fav_type"));
			bean.agent_name = cursor.getString(cursor.getColumnIndex("agent_name"));
			bean.contact_time = cursor.getString(cursor.getColumnIndex("sdate"));
			bean.contactType = cursor.getInt(cursor.getColumnIndex("contact_type"));
			beanList.add(bean);
		}
		cursor.close();
		db.close();
		return beanList;
	}

	/**
	 * Because contact has no primary key, this insert goes through even when pid already exists
	 * and adds another row. The contact time is written as System.currentTimeMillis turned into a
	 * string, a plain millisecond count rather than the formatted stamp used for history.
	 */
	public boolean insertContactBean(ContactPropBean bean) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("pid", bean.propId);
		values.put("title", bean.propTitle);
		values.put("cover", bean.propCoverUrl);
		values.put("dist", bean.propDist);
		values.put("estate_name", bean.estateName);
		values.put("bedroom", bean.bedRoomNum);
		values.put("sitroom", bean.sitRoomNum);
		values.put("barea", bean.propArea);
		values.put("price", bean.propPrice);
		values.put("fav_type", bean.saleType);
		values.put("agent_name", bean.agent_name);
		values.put("contact_type", bean.contactType);
		values.put("sdate", ""+System.currentTimeMillis());
		long iid = db.insert("contact", null, values);
		db.close();
		return iid != -1;
	}
	
	/**
	 * Removes every row with this pid, which can be several because contact allows repeats;
	 * returns true if any were removed.
	 */
	public boolean deleteContactBean(String pid){
		SQLiteDatabase db = getWritableDatabase();
		int row = db.delete("contact", "pid=?", new String[] { pid });
		db.close();
		return row != 0;
	}
	
	/**
	 * True when any contact row carries this pid, however many times it was recorded.
	 */
	public boolean checkIsContacted(String pid) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("contact", new String[] { "pid" }, "pid=?",
				new String[] { pid }, null, null, null);
		int count=cursor.getCount();
		cursor.close();
		db.close();
		return count > 0;
	}
	
	/**
	 * Counts rows rather than distinct properties, so one property contacted three times adds
	 * three.
	 */
	public int getContactCount(){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("contact", new String[] { "pid" }, null,
				null, null, null, null);
		int count=cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}
	
	// each row overwrites the bean, so the last row's values remain
	public ContactPropBean getLastContact() {
		// With no ORDER BY, last means whichever row SQLite returns at the end of its scan. On an
		// empty table the loop never runs and the freshly constructed bean comes back with its
		// initial field values, never null.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("contact", null, null, null, null, null, null);
		ContactPropBean bean = new ContactPropBean();
		while (cursor.moveToNext()) {
			bean.propId = cursor.getString(cursor.getColumnIndex("pid"));
			bean.propCoverUrl = cursor.getString(cursor.getColumnIndex("cover"));
			bean.propTitle = cursor.getString(cursor.getColumnIndex("title"));
			bean.propDist = cursor.getString(cursor.getColumnIndex("dist"));
			bean.estateName = cursor.getString(cursor.getColumnIndex("estate_name"));
			bean.bedRoomNum = cursor.getInt(cursor.getColumnIndex("bedroom"));
			bean.sitRoomNum = cursor.getInt(cursor.getColumnIndex("sitroom"));
			bean.propArea = cursor.getInt(cursor.getColumnIndex("barea"));
			bean.propPrice = cursor.getString(cursor.getColumnIndex("price"));
			bean.saleType = cursor.getInt(cursor.getColumnIndex("fav_type"));
			bean.agent_name = cursor.getString(cursor.getColumnIndex("agent_name"));
			bean.contact_time = cursor.getString(cursor.getColumnIndex("sdate"));
			bean.contactType = cursor.getInt(cursor.getColumnIndex("contact_type"));
		}
		cursor.close();
		db.close();
		return bean;
	}
	
	/**
	 * A null where clause removes every row of the contact table; reserv is not touched.
	 */
	public boolean deleteallContact(){
		SQLiteDatabase db = getWritableDatabase();
		int row = db.delete("contact", null,null);
		db.close();
		return row != 0;
	}
	
	public ArrayList<BookBean> getReservList() {
		// book_time comes back as the millisecond string set at insert, and look_time goes into
		// Look_time exactly as the caller supplied it.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("reserv", null, null, null, null, null, null);
		ArrayList<BookBean> beanList = new ArrayList<BookBean>();
		while (cursor.moveToNext()) {
			BookBean bean = new BookBean();
			bean.propId = cursor.getString(cursor.getColumnIndex("pid"));
			bean.propCoverUrl = cursor.getString(cursor.getColumnIndex("cover"));
			bean.propTitle = cursor.getString(cursor.getColumnIndex("title"));
			bean.propDist = cursor.getString(cursor.getColumnIndex("dist"));
			bean.estateName = cursor.getString(cursor.getColumnIndex("estate_name"));
			bean.bedRoomNum = cursor.getInt(cursor.getColumnIndex("bedroom"));
			bean.sitRoomNum = cursor.getInt(cursor.getColumnIndex("sitroom"));
			bean.propArea = cursor.getInt(cursor.getColumnIndex("barea"));
			bean.propPrice = cursor.getString(cursor.getColumnIndex("price"));
			bean.saleType = cursor.getInt(cursor.getColumnIndex("fav_type"));
			bean.book_time = cursor.getString(cursor.getColumnIndex("book_time"));
			bean.Look_time = cursor.getString(cursor.getColumnIndex("look_time"));
			beanList.add(bean);
		}
		cursor.close();
		db.close();
		return beanList;
	}

	/**
	 * book_time is taken from the clock at insert time as milliseconds, never from the bean. A
	 * second reservation for the same pid fails on the primary key and returns false.
	 */
	public boolean insertReservBean(BookBean bean) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("pid", bean.propId);
		values.put("title", bean.propTitle);
		values.put("cover", bean.propCoverUrl);
		values.put("dist", bean.propDist);
		values.put("estate_name", bean.estateName);
		values.put("bedroom", bean.bedRoomNum);
		values.put("sitroom", bean.sitRoomNum);
		values.put("barea", bean.propArea);
		values.put("price", bean.propPrice);
		values.put("book_time", ""+System.currentTimeMillis());
		values.put("look_time", bean.Look_time);
		values.put("fav_type", bean.saleType);
		Log.e("TAT", "VALUES="+values);
		long iid = db.insert("reserv", null, values);
		db.close();
		return iid != -1;
	}
	
	/**
	 * Removes the single reservation for pid, if present; false when none matched.
	 */
	public boolean deleteReservBean(String pid){
		SQLiteDatabase db = getWritableDatabase();
		int row = db.delete("reserv", "pid=?", new String[] { pid });
		db.close();
		return row != 0;
	}
	
	/**
	 * Selects only pid from reserv and reports whether any row matched.
	 */
	public boolean checkIsReserved(String pid) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("reserv", new String[] { "pid" }, "pid=?",
				new String[] { pid }, null, null, null);
		int count=cursor.getCount();
		cursor.close();
		db.close();
		return count > 0;
	}
	
	/**
	 * Number of reservation rows, which is also the number of distinct properties because pid is
	 * unique here.
	 */
	public int getReservCount(){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("reserv", new String[] { "pid" }, null,
				null, null, null, null);
		int count=cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}
	
	/**
	 * Clears every reservation row with a null where clause; contact rows stay.
	 */
	public boolean deleteallRecord(){
		SQLiteDatabase db = getWritableDatabase();
		int row = db.delete("reserv", null,null);
		db.close();
		return row != 0;
	}

	
	// favourite agents
	
	public ArrayList<SearchAgentInfoBean> getAgentList() {
		// Reads each agentfav column by name into the field insertAgentBean stored it from, so
		// user_area and user_shop being listed in the other order from the schema has no effect.
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("agentfav", null, null, null, null, null, null);
		ArrayList<SearchAgentInfoBean> beanList = new ArrayList<SearchAgentInfoBean>();
		while (cursor.moveToNext()) {
			SearchAgentInfoBean bean = new SearchAgentInfoBean();
			bean.userId = cursor.getString(cursor.getColumnIndex("user_id"));
			bean.agentPic = cursor.getString(cursor.getColumnIndex("user_pic"));
			bean.agentName = cursor.getString(cursor.getColumnIndex("user_name"));
			bean.agentMobile = cursor.getString(cursor.getColumnIndex("user_mobile"));
			bean.userArea = cursor.getString(cursor.getColumnIndex("user_area"));
			bean.agentShop = cursor.getString(cursor.getColumnIndex("user_shop"));
			beanList.add(bean);
		}
		cursor.close();
		db.close();
		return beanList;
	}
	
	/**
	 * Inserting a user_id that is already saved fails on the primary key and returns false,
	 * leaving the stored details as they were.
	 */
	public boolean insertAgentBean(SearchAgentInfoBean bean) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("user_id", bean.userId);
		values.put("user_pic", bean.agentPic);
		values.put("user_name", bean.agentName);
		values.put("user_mobile", bean.agentMobile);
		values.put("user_area", bean.userArea);
		values.put("user_shop", bean.agentShop);
		long iid = db.insert("agentfav", null, values);
		db.close();
		return iid != -1;
	}
	
	/**
	 * Removes the saved agent with this user_id; false when no such agent was stored.
	 */
	public boolean deleteAgentBean(String user_id){
		SQLiteDatabase db = getWritableDatabase();
		int row = db.delete("agentfav", "user_id=?", new String[] { user_id });
		db.close();
		return row != 0;
	}
	
	/**
	 * Selects only user_id from agentfav and reports whether any row matched.
	 */
	public boolean checkIsAgentFaved(String user_id) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("agentfav", new String[] { "user_id" }, "user_id=?",
				new String[] { user_id }, null, null, null);
		int count=cursor.getCount();
		cursor.close();
		db.close();
		return count > 0;
	}
	
	/**
	 * Number of saved agents, one row per user_id.
	 */
	public int getAgentCount(){
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("agentfav", new String[] { "user_id" }, null,
				null, null, null, null);
		int count=cursor.getCount();
		cursor.close();
		db.close();
		return count;
	}
	
	/**
	 * Every call adds a row, even for a name searched before. It uses the same yyyy-MM-dd HH:mm:ss
	 * stamp as insertHistory, so text order on sdate is also time order.
	 */
	public boolean insertAgentHistory(String text1) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("agent_name", text1);
		Date nowDate=new Date();
		values.put("sdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(nowDate));
		long iid = db.insert("agentHis", null, values);
		db.close();
		return iid != -1;
	}
	
	/**
	 * Returns up to three names, newest first. Because duplicates are kept, the same name can
	 * appear more than once in the result.
	 */
	public ArrayList<String> getAgentHistoryList() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.query("agentHis", null, null, null, null, null, "sdate desc", "3");
		ArrayList<String> agentList = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String Text = cursor.getString(cursor.getColumnIndex("agent_name"));
			agentList.add(Text);
		}
		cursor.close();
		db.close();
		return agentList;
	}
	
	
	
	/**
	 * Left empty, so raising the version passed to the constructor leaves the existing tables as
	 * they are, and onCreate does not run again on an existing file.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
