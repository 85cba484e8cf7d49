/*
 * Stores alarms in SQLite as two tables: groups in clock_table (name, searchId) and reminders in
 * clockinfo_table, whose infoId holds the id of their group. Each public method opens the
 * database, runs its statements and closes it again, so no open handle is shared between calls;
 * only the field row carries a value from one call to the next. A group's id, returned by
 * insertClock or ifExistName, goes into each reminder's infoId. delete removes a group once its
 * last reminder is gone, and getRemindMsg follows a reminder's time to its group to build a Clock.
 */
package ks.app.Annar.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import ks.app.Annar.entity.Clock;
import ks.app.Annar.entity.ClockEntity;
import ks.app.Annar.entity.ClockInfoEntity;

public class ClockDB extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "clock.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file: onCreate runs only when
	 * the file is new, and a higher number calls onUpgrade instead.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String CLOCK_TABLE = "clock_table";
	private static final String CLOCK_INFO_TABLE = "clockinfo_table";
	/**
	 * Result of the latest write through this instance: a row id after insertClockInfo, a count of
	 * changed rows after updateClockInfo or delete.
	 */
	private long row;
	public ClockDB(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets these statements run even when the tables are already in the file;
		// the ids are AUTOINCREMENT, so SQLite does not reuse an id, even after clearTable empties
		// both tables.
		String sql1 = "CREATE TABLE IF NOT EXISTS " + CLOCK_TABLE
				+ "(id INTEGER primary key autoincrement,name varchar(40),searchId varchar(20))";
		String sql2 = "CREATE TABLE IF NOT EXISTS " + CLOCK_INFO_TABLE
				+ "(id INTEGER primary key autoincrement,infoId INTEGER,ring varchar(20),"
				+"shake varchar(20),"
				+ "remindTime varchar(40))";
		db.execSQL(sql1);
		db.execSQL(sql2);
	}

	/* 升级数据库 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	/**
	 * 将闹钟大分类信息存入表1
	 * @param clock
	 */
	public String insertClock(ClockEntity clock) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("name",clock.getName());
		cv.put("searchId",clock.getSearchId());
		db.insert(CLOCK_TABLE, null, cv);
		// The new id is found again by name, so with several groups of the same name the id
		// returned is that of the first matching row the query yields.
		Cursor cursor = db.rawQuery("select id,name from "+CLOCK_TABLE+" where name=?", new String[]{String.valueOf(clock.getName())});
		cursor.moveToFirst();
		String clockId=String.valueOf(cursor.getInt(0));
		cursor.close();
		db.close();
		return clockId;
	}
	/**
	 * 判断该闹钟名字是否存在
	 * @param name
	 * @return
	 */
	public String ifExistName(String name){
		// Returns the group's id as text, or an empty string when no group has this name.
		String clockId = "";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("select id,name from clock_table where name=?",new String[]{String.valueOf(name)});
        if(cursor!=null&&cursor.getCount()>0){
            cursor.moveToFirst();
            clockId = String.valueOf(cursor.getInt(0));
        }
         cursor.close();
         db.close();	
		 return clockId;	
	}
	
	public void clearTable(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.execSQL("delete from clock_table");
		db.execSQL("delete from clockinfo_table");
		db.close();	
	}
	/**
	 * 判断该提醒时间是否存在
	 * @param remindTime
	 * @return
	 */
	public String ifExistTime(String remindTime){
		// Same scheme as ifExistName, on remindTime: the id of the first reminder set for that
		// time, or an empty string.
		String id = "";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("select id from clockinfo_table where remindTime=?",new String[]{String.valueOf(remindTime)});
        if(cursor!=null&&cursor.getCount()>0){
            cursor.moveToFirst();
            id=String.valueOf(cursor.getInt(0));
        }
         cursor.close();
         db.close();	
		 return id;	
	}
	/**
	 * 根据Id删除对应的数据
	 * @param id
	 */
	public void delete(int id) {
		// Stays empty when no reminder has this id; the later queries then compare against '' and
		// match no row, so nothing is deleted.
		String infoId="";
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("select infoId from clockinfo_table where id='"+id+"'",null);
        if(cursor!=null&&cursor.getCount()>0){
            cursor.moveToFirst();
            infoId=String.valueOf(cursor.getInt(0));
        }
        row = db.delete(CLOCK_INFO_TABLE, "id='" + id + "'", null);
		// Runs after the reminder is deleted, so it sees only the group's other reminders.
		// Example: reminders 5 and 6 both have infoId 2; delete(5) leaves 6 and keeps group 2, and
		// a later delete(6) finds none and removes group 2.
		Cursor cursor1 = db.rawQuery("select infoId from clockinfo_table where infoId='"+infoId+"'",null);
		 if(cursor1==null||cursor1.getCount()==0){
			 db.delete(CLOCK_TABLE, "id='" + infoId + "'", null);
		 }
	    cursor1.close(); 
		cursor.close();
		db.close();
	}
	
	/**
	 * 将闹钟详情信息存入表2
	 * @param clockInfo
	 */
	public long insertClockInfo(ClockInfoEntity clockInfo) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("infoId", clockInfo.getInfoId());
		cv.put("ring", clockInfo.getRing());
		cv.put("shake", clockInfo.getShake());
		cv.put("remindTime", clockInfo.getRemindTime());
		// SQLiteDatabase.insert gives the new row id, or -1 if the insert failed.
		row = db.insert(CLOCK_INFO_TABLE, null, cv);
		db.close();
		return row;
	}
	/**
	 * 更新表2中的数据
	 * @param clockInfo
	 */
	public long updateClockInfo(ClockInfoEntity clockInfo) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Matches by primary key, so at most one row changes; infoId is not written, so the
		// reminder stays in its group. The return value is the number of rows changed.
		String where = "id = ?";
		String[] whereValue = {clockInfo.getId()};
		ContentValues cv = new ContentValues();
		cv.put("ring", clockInfo.getRing());
		cv.put("shake", clockInfo.getShake());
		cv.put("remindTime", clockInfo.getRemindTime());
		row = db.update(CLOCK_INFO_TABLE, cv,where,whereValue);
		db.close();
		return row;
	}
	
	/**
	 * 查询闹钟类型
	 * 
	 */
	public List<ClockEntity> queryClock() {
		List<ClockEntity> clockList = new ArrayList<ClockEntity>();
		SQLiteDatabase db = getReadableDatabase();
		ClockEntity clock=null;
		// Reads only id and name, so searchId is left unset on the returned entities.
		Cursor cursor = db.rawQuery(
				"select id,name from " + CLOCK_TABLE + "", null);
         if(cursor!=null&&cursor.getCount()>0){
        	 cursor.moveToFirst();
         }
        cursor.moveToFirst();
		// With an empty table the cursor is already after the last row, and the list comes back
		// empty.
		while (!cursor.isAfterLast()) {
			clock=new ClockEntity();
			clock.setId(String.valueOf(cursor.getInt(0)));
			clock.setName(cursor.getString(1));
			clockList.add(clock);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return clockList;
	}
	
	
	/**
	 *查询某个闹钟的记录
	 * 
	 */
	public List<ClockInfoEntity> queryClockInfo(String infoId) {
		List<ClockInfoEntity> clockInfoList = new ArrayList<ClockInfoEntity>();
		SQLiteDatabase db = getReadableDatabase();
		ClockInfoEntity clockInfo=null;
		// Every reminder whose infoId is this group's id, in the order the query yields; an empty
		// list when there are none.
		Cursor cursor = db.rawQuery(
				"select id,infoId,ring,shake,remindTime from " + CLOCK_INFO_TABLE +" where infoId=?", new String[]{String.valueOf(infoId)});
         if(cursor!=null&&cursor.getCount()>0){
        	 cursor.moveToFirst();
         }
        cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			clockInfo = new ClockInfoEntity();
			clockInfo.setId(String.valueOf(cursor.getInt(0)));
			clockInfo.setInfoId(cursor.getString(1));
			clockInfo.setRing(cursor.getString(2));
			clockInfo.setShake(cursor.getString(3));
			clockInfo.setRemindTime(cursor.getString(4));
			clockInfoList.add(clockInfo);
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return clockInfoList;
	}
	
	/**
	 *查询更新某个闹钟的记录
	 * 
	 */
	public ClockInfoEntity queryUpdateClock(String id) {
		// Returns an entity with no fields set when no reminder has this id.
		ClockInfoEntity clockInfo = new ClockInfoEntity();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select id,infoId,ring,shake,remindTime from " + CLOCK_INFO_TABLE +" where id=?", new String[]{String.valueOf(id)});
         if(cursor!=null&&cursor.getCount()>0){
        	 cursor.moveToFirst();
         }
        cursor.moveToFirst();
		// id is the primary key, so the loop sets the fields at most once.
		while (!cursor.isAfterLast()) {
			clockInfo.setId(String.valueOf(cursor.getInt(0)));
			clockInfo.setInfoId(cursor.getString(1));
			clockInfo.setRing(cursor.getString(2));
			clockInfo.setShake(cursor.getString(3));
			clockInfo.setRemindTime(cursor.getString(4));
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return clockInfo;
	}
	
	/**
	 *查询需要新提醒的闹钟时间
	 * 
	 */
	public Clock getRemindMsg(String time) {
		Clock clock=null;
        SQLiteDatabase db = this.getReadableDatabase();
        String infoId=""; 
        String ring="";
        String shake="";
        String remindTime="";
        // When several reminders share this time, only the first row read is used.
        Cursor cursor=db.rawQuery("select infoId,ring,shake,remindTime from "+CLOCK_INFO_TABLE+" where remindTime=?",new String[]{String.valueOf(time)});
        if(cursor!=null&&cursor.getCount()>0){
        	if(cursor.moveToNext()){
        		infoId=cursor.getString(0);
        		ring=cursor.getString(1);
        		shake=cursor.getString(2);
        		remindTime=cursor.getString(3);
        	}
        }
        cursor.close();
        // If no reminder matched, infoId is still empty, no group row matches and the method
        // returns null; it also returns null when the reminder's group row is gone.
        Cursor cursor1=db.rawQuery("select name,searchId from "+CLOCK_TABLE+" where id='"+infoId+"'", null);
        if(cursor1!=null&&cursor1.getCount()>0){
        	if(cursor1.moveToNext()){
        		clock=new Clock();
        		clock.setClockName(cursor1.getString(0));
        		clock.setSearchId(cursor1.getString(1));
        		clock.setRing(ring);
        		clock.setShake(shake);
        		clock.setRemindTime(remindTime);
        	}
        }
        cursor1.close();
		db.close();
		return clock;
	}
}
