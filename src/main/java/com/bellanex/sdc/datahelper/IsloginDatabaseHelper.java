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
 * Post cache shown while logged out (table message).
 * One instance per process, made here rather than through OpenHelperManager,
 * so several helpers can be open at once.
 */
public class IsloginDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "sdc_message_unlogin.db";
	private static final int DATABASE_VERSION = 1;

	private static IsloginDatabaseHelper instance;
	private static Context appContext;

	private RuntimeExceptionDao<Message, Integer> dao;

	private IsloginDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Made again only when the application context changes (a new app instance, as between tests).
	 */
	public static synchronized IsloginDatabaseHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || appContext != app) {
			if (instance != null) {
				instance.close();
			}
			appContext = app;
			instance = new IsloginDatabaseHelper(app);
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
