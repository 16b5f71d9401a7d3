/*
 * Gives each application one shared helper for sdc_message_mine.db, a Message table kept in its
 * own file apart from the other post caches; getMessageDao hands out the DAO made on first use.
 */
package com.bellanex.sdc.datahelper;

import android.content.Context;

import com.bellanex.sdc.model.Message;
import com.j256.ormlite.dao.RuntimeExceptionDao;

/**
 * Cache of the user's own posts (table message).
 */
public class IsmytieziDatabaseHelper extends CacheDatabaseHelper<Message> {
	private static IsmytieziDatabaseHelper instance;

	private IsmytieziDatabaseHelper(Context context) {
		super(context, "sdc_message_mine.db", Message.class);
	}

	public static synchronized IsmytieziDatabaseHelper getInstance(Context context) {
		// A helper from another application has already been closed by isCurrent when a new one is
		// built.
		if (!isCurrent(instance, context)) {
			instance = new IsmytieziDatabaseHelper(context);
		}
		return instance;
	}

	public RuntimeExceptionDao<Message, Integer> getMessageDao() {
		return dao();
	}
}
