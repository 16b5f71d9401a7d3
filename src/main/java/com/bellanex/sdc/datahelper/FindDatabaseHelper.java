package com.bellanex.sdc.datahelper;

import java.sql.SQLException;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bellanex.sdc.model.ItemFind;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

/**
 * Cache of the find tab's apps (table find).
 * One instance per process, made here rather than through OpenHelperManager,
 * so several helpers can be open at once.
 */
public class FindDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "sdc_find.db";
	private static final int DATABASE_VERSION = 1;

	private static FindDatabaseHelper instance;
	private static Context appContext;

	private RuntimeExceptionDao<ItemFind, Integer> dao;

	private FindDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Made again only when the application context changes (a new app instance, as between tests).
	 */
	public static synchronized FindDatabaseHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || appContext != app) {
			if (instance != null) {
				instance.close();
			}
			appContext = app;
			instance = new FindDatabaseHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, ItemFind.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, ItemFind.class, true);
			TableUtils.createTable(connectionSource, ItemFind.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized RuntimeExceptionDao<ItemFind, Integer> getFindDao() {
		if (dao == null) {
			dao = getRuntimeExceptionDao(ItemFind.class);
		}
		return dao;
	}
}
