package com.bellanex.sdc.datahelper;

import java.sql.SQLException;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bellanex.sdc.model.Message;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

/**
 * Post cache of a logged-in user's categories (table message).
 * One instance per process, made here rather than through OpenHelperManager,
 * so several helpers can be open at once.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "sdc_message.db";
	private static final int DATABASE_VERSION = 1;

	private static DatabaseHelper instance;
	private static Context appContext;

	private RuntimeExceptionDao<Message, Integer> dao;

	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Made again only when the application context changes (a new app instance, as between tests).
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || appContext != app) {
			if (instance != null) {
				instance.close();
			}
			appContext = app;
			instance = new DatabaseHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, Message.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, Message.class, true);
			TableUtils.createTable(connectionSource, Message.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized RuntimeExceptionDao<Message, Integer> getMessageDao() {
		if (dao == null) {
			dao = getRuntimeExceptionDao(Message.class);
		}
		return dao;
	}
}
