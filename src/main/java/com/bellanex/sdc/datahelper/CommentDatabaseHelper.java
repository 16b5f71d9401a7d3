package com.bellanex.sdc.datahelper;

import java.sql.SQLException;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.bellanex.sdc.model.Item_comment;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

/**
 * Cache of received comments and praises (table comment).
 * One instance per process, made here rather than through OpenHelperManager,
 * so several helpers can be open at once.
 */
public class CommentDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "sdc_comment.db";
	private static final int DATABASE_VERSION = 1;

	private static CommentDatabaseHelper instance;
	private static Context appContext;

	private RuntimeExceptionDao<Item_comment, Integer> dao;

	private CommentDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Made again only when the application context changes (a new app instance, as between tests).
	 */
	public static synchronized CommentDatabaseHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || appContext != app) {
			if (instance != null) {
				instance.close();
			}
			appContext = app;
			instance = new CommentDatabaseHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, Item_comment.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			TableUtils.dropTable(connectionSource, Item_comment.class, true);
			TableUtils.createTable(connectionSource, Item_comment.class);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized RuntimeExceptionDao<Item_comment, Integer> getMessageDao() {
		if (dao == null) {
			dao = getRuntimeExceptionDao(Item_comment.class);
		}
		return dao;
	}
}
