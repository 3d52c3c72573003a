package com.galnelia.ipeople.utils;

import android.database.sqlite.SQLiteDatabase;

import com.galnelia.ipeople.MyApplication;
import com.galnelia.utils.MyDevice;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;

/**
 * 数据库辅助类，用于共享事务
 *
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

	public static final String DB_DIR;
	private static final int VERSION = 2;

	/**
	 * 公司数据库(在SD卡上）
	 */
	public static final String DB_UNIT = "unit.db";
	/**
	 *字典数据库 (在SD卡上）
	 */
	public static final String DB_DIC = "dic.db";
	/**
	 * 人员数据库(在SD卡上）
	 */
	public static final String DB_PEOPLE = "people.db";


	static {
		// Computed once at class load, so every helper built later shares this directory; it
		// changes only if the process restarts.
		DB_DIR = MyDevice.getExStoragePath() + "iPeople/" +"databases/";
	}


	/**
	 * 共享事务回调函数
	 *
	 */
	public interface OnInTransaction {

		/**
		 * 共享事务触发后执行的外部事务函数
		 *
		 * @param dbHelper
		 *            数据库辅助实例
		 * @throws SQLException
		 *             数据库执行错误时抛出异常
		 */

		public void onTransaction(DBHelper dbHelper) throws SQLException;
	}

	private OnInTransaction onInTransaction = null;

	/**
	 * The name is appended to DB_DIR, so callers pass a bare file name such as DB_PEOPLE.
	 */
	public DBHelper(String dbName) throws SQLException {
		super(MyApplication.getAppContext(), DB_DIR + dbName, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource conn) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource conn,
			int oldVersion, int newVersion) {

		// The path check keeps the unit and dictionary databases, which share VERSION, from
		// getting people columns. A later version bump needs its own branch, since this one runs
		// only from version 1.
		if ((oldVersion == 1) && db.getPath().equals(DB_DIR + DB_PEOPLE)) {
			// 仅当原版本为1，数据库路径为PEOPLE数据库时更新
			db.execSQL("ALTER TABLE people ADD service_place TEXT");
			db.execSQL("ALTER TABLE people ADD job_type TEXT");
			db.execSQL("ALTER TABLE people ADD job TEXT");
			db.execSQL("ALTER TABLE people ADD house_place TEXT");
            // The people_live columns are added in the same step, so that table must exist in any
            // version 1 people database.
            db.execSQL("ALTER TABLE people_live ADD owner_relation TEXT");
            db.execSQL("ALTER TABLE people_live ADD trust_relation TEXT");
            db.execSQL("ALTER TABLE people_live ADD father TEXT");
            db.execSQL("ALTER TABLE people_live ADD father_card TEXT");
            db.execSQL("ALTER TABLE people_live ADD mather TEXT");
            db.execSQL("ALTER TABLE people_live ADD mather_card TEXT");
            db.execSQL("ALTER TABLE people_live ADD couple TEXT");
            db.execSQL("ALTER TABLE people_live ADD couple_card TEXT");

		}
	}

	@Override
	public void close() {
		super.close();
	}

	/**
	 * 设置事务触发后执行的外部事务函数
	 *
	 * @param onInTransaction
	 *            事务处理回调函数
	 */
	public void setOnInTransaction(OnInTransaction onInTransaction) {

		this.onInTransaction = onInTransaction;
	}

	/**
	 * 共享事务处理，DBHelpers设置事务回调函数后触发调用，通常在数据库关键操作完成后调用
	 *
	 * @return 事务执行结果，true执行成功，false执行失败
	 * @throws SQLException
	 * 数据库连接操作出错时抛出该异常
	 */
	public boolean transaction() throws SQLException {

		// A callback must be set before calling, or onTransaction throws a NullPointerException
		// (rolled back and passed on like any unchecked exception).
		boolean result = false;
		DatabaseConnection conn = getConnectionSource()
				.getReadWriteConnection();
		try {
			// Autocommit is off so everything the callback writes commits or rolls back as one
			// unit.
			conn.setAutoCommit(false);
			onInTransaction.onTransaction(this);
			conn.commit(null);
			result = true;
		} catch (SQLException e) {
			if (conn != null)
				conn.rollback(null);
			e.printStackTrace();
		} catch (RuntimeException e) {
			// Rolled back here too, or restoring autocommit below would commit the partial writes.
			if (conn != null)
				conn.rollback(null);
			throw e;
		} finally {
			// Autocommit is restored before the connection goes back, so later users of the same
			// connection are not left in manual mode. The connection is released, not closed:
			// closing it would close the helper's database.
			if (conn != null) {
				conn.setAutoCommit(true);
				getConnectionSource().releaseConnection(conn);
			}
		}
		// Database errors are logged and reported as false rather than rethrown.
		return result;
	}
}
