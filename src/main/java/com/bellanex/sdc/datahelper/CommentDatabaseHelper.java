/*
 * Gives each application one shared helper for the comment cache file sdc_comment.db, whose single
 * table holds Item_comment rows; callers get it through getInstance and read or write rows through
 * getMessageDao.
 */
package com.bellanex.sdc.datahelper;

import android.content.Context;

import com.bellanex.sdc.model.Item_comment;
import com.j256.ormlite.dao.RuntimeExceptionDao;

/**
 * Cache of the comments and praises received (table comment).
 */
public class CommentDatabaseHelper extends CacheDatabaseHelper<Item_comment> {
	private static CommentDatabaseHelper instance;

	private CommentDatabaseHelper(Context context) {
		super(context, "sdc_comment.db", Item_comment.class);
	}

	public static synchronized CommentDatabaseHelper getInstance(Context context) {
		// isCurrent closes a helper made for another application, and a new helper then replaces
		// it.
		if (!isCurrent(instance, context)) {
			instance = new CommentDatabaseHelper(context);
		}
		return instance;
	}

	public RuntimeExceptionDao<Item_comment, Integer> getMessageDao() {
		return dao();
	}
}
