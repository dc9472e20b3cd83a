/*
 * Stores, checks and lists favourite car models in the tab_collection table through the one
 * connection that DBHelper keeps. Each write builds its SQL with String.format after doubling
 * single quotes in every argument. It then opens the shared connection, runs the statement and
 * closes the connection in finally, turning any exception into a false result. Reads go through
 * queryCursor, which returns null when the query throws, so each reader handles a null cursor and
 * closes a non-null one.
 */
package com.drarono.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lannenex.dianchebao.entity.CarModel;
import com.lannenex.dianchebao.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectionManager {
	public static final String MODELID_DELETE_SQL = "DELETE FROM tab_collection where modelid='%s'";
	public static final String INSERT_SQL = "INSERT INTO tab_collection VALUES(null,'%s','%s','%s','%s')";
	private static final String QUERY_DATA_SQL = "SELECT modelid FROM tab_collection WHERE modelid='%s'";
	private static final String QUERY_DATAS_SQL = "SELECT * FROM tab_collection";
	private Context mContext;
	private static CollectionManager sInstance;
	private Object object = new Object();

	private CollectionManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Double-checked creation on the class lock; the Context from the first call is kept and later
	 * arguments are ignored.
	 */
	public static CollectionManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (CollectionManager.class) {
				if (sInstance == null) {
					sInstance = new CollectionManager(context);
				}
			}
		}
		return sInstance;
	}

	/**
	 * 转义单引号, 以便安全地放入SQL字符串字面量
	 */
	private static String escape(String value) {
		// Doubling a quote keeps it inside the literal: it's becomes it''s. Null stays null, which
		// String.format writes as the text null, so the value used in SQL is 'null'.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 查询指定的车型是否已被收藏
	 * 
	 * @param modelId
	 * @return
	 */
	public boolean isModelIdCollected(String modelId) {
		boolean isCollected = false;
		String sql = String.format(QUERY_DATA_SQL, escape(modelId));
		Cursor c = queryCursor(sql);
		if (c != null) {
			// A failed query leaves the cursor null, so false means either not collected or a
			// query error.
			isCollected = c.getCount() == 0 ? false : true;
			c.close();
		}
		return isCollected;
	}

	/**
	 * 设置成收藏车型
	 * 
	 * @param carModel
	 * @return
	 */
	public boolean collect(CarModel carModel) {
		boolean isSuccess = true;
		// 打开数据库连接
		SQLiteDatabase database = DBHelper.getInstance(mContext)
				.openDatabase();
		// There is no existence check here, so collecting the same modelid twice inserts two rows,
		// and uncollect removes both because it deletes by modelid. The null first value lets
		// SQLite assign _id.
		String sql = String.format(INSERT_SQL, escape(carModel.modelid),
				escape(carModel.modelname), escape(carModel.logo), escape(carModel.price));
		try {
			database.execSQL(sql);
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			DBHelper.getInstance(mContext).closeDatabase();
		}
		return isSuccess;
	}

	/**
	 * 取消收藏
	 * 
	 * @param modelId
	 * @return
	 */
	public boolean uncollect(String modelId) {
		boolean isSuccess = true;
		String sql = String.format(MODELID_DELETE_SQL, escape(modelId));
		// 打开数据库连接
		SQLiteDatabase database = DBHelper.getInstance(mContext)
				.openDatabase();
		try {
			database.execSQL(sql);
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			DBHelper.getInstance(mContext).closeDatabase();
		}
		return isSuccess;
	}

	/**
	 * 根据类型删除的收藏数据
	 * 
	 * @param type
	 * @return
	 */
	public boolean deleteByType(String type) {
		boolean isSuccess = true;
		String sql = String.format(MODELID_DELETE_SQL, escape(type));
		// 打开数据库连接
		SQLiteDatabase database = DBHelper.getInstance(mContext)
				.openDatabase();
		try {
			database.execSQL(sql);
		} catch (Exception e) {
			isSuccess = false;
		} finally {
			DBHelper.getInstance(mContext).closeDatabase();
		}
		return isSuccess;
	}

	private Cursor queryCursor(String sql) {
		// 打开数据库连接
		SQLiteDatabase db = DBHelper.getInstance(mContext)
				.openDatabase();
		Cursor cursor = null;
		try {
			// Serializes rawQuery calls made through this instance; the lock is per instance and
			// not shared with HistoryManager.
			synchronized (object) {
				cursor = db.rawQuery(sql, null);
			}
		} catch (Exception e) {
			LogUtil.error("queryCursor...", e);
		}
		return cursor;
	}

	/**
	 * 查询用户的所有收藏
	 * 
	 * @return
	 */
	public List<CarModel> getCollections() {
		Cursor cursor = queryCursor(QUERY_DATAS_SQL);
		// A null cursor means the query threw, and the method returns null instead of a list; an
		// empty table gives an empty list.
		if (cursor != null) {
			// 获取各字段索引
			int mIntModelId = cursor.getColumnIndex("modelid");
			// Indexes are looked up once by name, so the loop does not depend on the column order
			// of SELECT *.
			int mIntModelname = cursor.getColumnIndex("modelname");
			int mIntLogo = cursor.getColumnIndex("logo");
			int mIntPrice = cursor.getColumnIndex("price");
			List<CarModel> carModels = new ArrayList<CarModel>();
			CarModel carModel = null;
			while (cursor.moveToNext()) {
				carModel = new CarModel();
				carModel.modelid = cursor.getString(mIntModelId);
				carModel.modelname = cursor.getString(mIntModelname);
				carModel.logo = cursor.getString(mIntLogo);
				carModel.price = cursor.getString(mIntPrice);
				carModels.add(carModel);
			}
			cursor.close();
			// This closes the connection shared through DBHelper, for every other holder too.
			DBHelper.getInstance(mContext).closeDatabase();
			return carModels;
		} else {
			return null;
		}
	}

}
