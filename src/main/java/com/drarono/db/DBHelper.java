/*
 * Keeps one SQLiteDatabase for the drarono.db file that the collection and history managers share.
 * openDatabase returns the current connection while it is open. Otherwise it builds a new WorkDB
 * and asks it for a writable database, which creates the file and both tables on first use.
 * closeDatabase closes that connection and clears the field, so whoever closes it closes it for
 * every caller holding the same object.
 */
package com.drarono.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper {
	private static final String DB_NAME = "drarono.db";
	private static DBHelper sInstance;
	private Context mContext;
	private SQLiteDatabase mSqLiteDatabase;

	private DBHelper(Context context) {
		this.mContext = context;
	}

	public static DBHelper getInstance(Context context) {
		if (sInstance == null) {
			synchronized (DBHelper.class) {
				if (sInstance == null) {
					sInstance = new DBHelper(context);
				}
			}
		}
		return sInstance;
	}

	/**
	 * 关闭数据库连接
	 */
	public void closeDatabase() {
		if (mSqLiteDatabase != null && mSqLiteDatabase.isOpen()) {
			mSqLiteDatabase.close();
			// Clearing the field lets openDatabase see that a new connection is needed; a second
			// call does nothing.
			mSqLiteDatabase = null;
		}
	}

	/**
	 * 打开一个数据库链接
	 * 
	 * @return
	 */
	public SQLiteDatabase openDatabase() {
		// 使用已有连接
		if (mSqLiteDatabase != null && mSqLiteDatabase.isOpen()) {
			return mSqLiteDatabase;
		}
		// 需要新建连接
		closeDatabase();
		WorkDB workDB = new WorkDB();
		mSqLiteDatabase = workDB.getWritableDatabase();
		return mSqLiteDatabase;
	}

	/**
	 * 用户收藏表
	 * 
	 * @CollectionTable: tab_collection
	 * @modelid:车型ID
	 * @modelname:型号名字
	 * @logo:图标
	 * @price:指导价
	 */
	private static final String CREATE_COLLECTION_TABLE = "CREATE TABLE IF NOT EXISTS tab_collection(_id INTEGER PRIMARY KEY AUTOINCREMENT, modelid VARCHAR,modelname VARCHAR, logo VARCHAR,price VARCHAR)";
	/**
	 * 用户历史记录表
	 * 
	 * @BrowseHistoryTable: tab_history
	 * @modelid:车型ID
	 * @modelname:型号名字
	 * @logo:图标
	 * @price:指导价
	 */
	private static final String CREATE_HISTORY_TABLE = "CREATE TABLE IF NOT EXISTS tab_history(_id INTEGER PRIMARY KEY AUTOINCREMENT, modelid VARCHAR,modelname VARCHAR, logo VARCHAR,price VARCHAR)";

	private class WorkDB extends SQLiteOpenHelper {

		public WorkDB() {
			super(mContext, DB_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Runs only when the database file is first created; both tables get the same columns.
			db.execSQL(CREATE_COLLECTION_TABLE);
			db.execSQL(CREATE_HISTORY_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

	}
}
