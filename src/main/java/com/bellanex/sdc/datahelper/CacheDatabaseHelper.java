package com.bellanex.sdc.datahelper;

import java.sql.SQLException;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

/**
 * A cache database of its own file, holding the table of one annotated class. Each subclass keeps
 * one instance per application, made by its getInstance rather than through OpenHelperManager, so
 * several helpers can be open at once.
 */
public abstract class CacheDatabaseHelper<T> extends OrmLiteSqliteOpenHelper {
	private final Class<T> table;
	/** The application the instance was made for; a new application (as between tests) makes a new one. */
	final Context appContext;
	private RuntimeExceptionDao<T, Integer> dao;

	CacheDatabaseHelper(Context context, String databaseName, Class<T> table) {
		super(context.getApplicationContext(), databaseName, null, 1);
		this.table = table;
		appContext = context.getApplicationContext();
	}

	/** True when helper exists and belongs to the application of context. */
	static boolean isCurrent(CacheDatabaseHelper<?> helper, Context context) {
		if (helper != null && helper.appContext != context.getApplicationContext()) {
			helper.close();
			return false;
		}
		return helper != null;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, table);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, table, true);
			TableUtils.createTable(connectionSource, table);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	synchronized RuntimeExceptionDao<T, Integer> dao() {
		if (dao == null) {
			dao = getRuntimeExceptionDao(table);
		}
		return dao;
	}
}
