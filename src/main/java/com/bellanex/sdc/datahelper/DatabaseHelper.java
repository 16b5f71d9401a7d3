/*
 * Gives each application one shared helper for sdc_message.db, whose single table holds Message
 * rows; getInstance makes or replaces it, and getMessageDao hands out the DAO made on first use.
 */
package com.bellanex.sdc.datahelper;

import android.content.Context;

import com.bellanex.sdc.model.Message;
import com.j256.ormlite.dao.RuntimeExceptionDao;

/**
 * Post cache of a logged-in user's categories (table message).
 */
public class DatabaseHelper extends CacheDatabaseHelper<Message> {
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, "sdc_message.db", Message.class);
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		// A helper from another application has already been closed by isCurrent when a new one is
		// built.
		if (!isCurrent(instance, context)) {
			instance = new DatabaseHelper(context);
		}
		return instance;
	}

	public RuntimeExceptionDao<Message, Integer> getMessageDao() {
		return dao();
	}
}
