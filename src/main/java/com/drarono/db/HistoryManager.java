/*
 * Records car models the user has viewed in tab_history and reads them back. It uses the same
 * shared DBHelper connection and the same quote-doubling SQL building as the favourites code.
 * addHistory first asks isModelContained whether a row with that modelid exists, and inserts only
 * when none does. Writes close the connection in finally and return false on any exception; reads
 * use queryCursor, which yields null when the query throws.
 */
package com.drarono.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lannenex.dianchebao.entity.CarModel;
import com.lannenex.dianchebao.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryManager {
	public static final String MODELID_DELETE_SQL = "DELETE FROM tab_history where modelid='%s'";
	public static final String INSERT_SQL = "INSERT INTO tab_history VALUES(null,'%s','%s','%s','%s')";
	private static final String QUERY_DATA_SQL = "SELECT modelid FROM tab_history WHERE modelid='%s'";
	private static final String QUERY_DATAS_SQL = "SELECT * FROM tab_history";
	private Context mContext;
	private static HistoryManager sInstance;
	private Object object = new Object();

	private HistoryManager(Context context) {
		this.mContext = context;
	}

	public static HistoryManager getInstance(Context context) {
		if (sInstance == null) {
			synchronized (HistoryManager.class) {
				if (sInstance == null) {
					sInstance = new HistoryManager(context);
				}
			}
		}
		return sInstance;
	}

	/**
	 * 转义单引号, 以便安全地放入SQL字符串字面量
	 */
	private static String escape(String value) {
		// Example: it's becomes it''s inside the quoted literal; a null argument is formatted as
		// the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 查询指定的车型是否已在历史记录中
	 * 
	 * @param modelId
	 * @return
	 */
	public boolean isModelContained(String modelId) {
		boolean isContained = false;
		String sql = String.format(QUERY_DATA_SQL, escape(modelId));
		Cursor c = queryCursor(sql);
		if (c != null) {
			// Any matching row counts; a null cursor from a failed query also gives false.
			isContained = c.getCount() == 0 ? false : true;
			c.close();
		}
		return isContained;
	}

	/**
	 * 添加到历史记录
	 * 
	 * @param carModel
	 * @return
	 */
	public boolean addHistory(CarModel carModel) {
		boolean isSuccess = true;
		// isModelContained opens the shared connection and leaves it open, so the openDatabase
		// call below gets that same connection back.
		if (!isModelContained(carModel.modelid)) {
			// 打开数据库连接
			SQLiteDatabase database = DBHelper.getInstance(mContext)
					.openDatabase();
			String sql = String.format(INSERT_SQL, escape(carModel.modelid),
					escape(carModel.modelname), escape(carModel.logo), escape(carModel.price));
			try {
				database.execSQL(sql);
			} catch (Exception e) {
				isSuccess = false;
			} finally {
				DBHelper.getInstance(mContext).closeDatabase();
			}
		}
		// True also when the model was already present and nothing was inserted.
		return isSuccess;
	}

	/**
	 * 删除
	 * 
	 * @param modelId
	 * @return
	 */
	public boolean delHistoryByModelId(String modelId) {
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

	private Cursor queryCursor(String sql) {
		// 打开数据库连接
		SQLiteDatabase db = DBHelper.getInstance(mContext)
				.openDatabase();
		Cursor cursor = null;
		try {
			// Per-instance lock around rawQuery; other managers use their own lock.
			synchronized (object) {
				cursor = db.rawQuery(sql, null);
			}
		} catch (Exception e) {
			LogUtil.error("queryCursor...", e);
		}
		return cursor;
	}

	/**
	 * 查询用户历史记录
	 * 
	 * @return
	 */
	public List<CarModel> getHistories() {
		Cursor cursor = queryCursor(QUERY_DATAS_SQL);
		// Null means the query failed; an empty table yields an empty list. Rows come in whatever
		// order SQLite returns, since the query has no ORDER BY.
		if (cursor != null) {
			// 获取各字段索引
			int mIntModelId = cursor.getColumnIndex("modelid");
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
			DBHelper.getInstance(mContext).closeDatabase();
			return carModels;
		} else {
			return null;
		}
	}

}
