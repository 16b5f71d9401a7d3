/*
 * Gives each application one shared helper for sdc_message_unlogin.db, a separate file from the
 * other Message caches, so its rows never mix with theirs; getMessageDao hands out the DAO made on
 * first use.
 */
package com.bellanex.sdc.datahelper;

import android.content.Context;

import com.bellanex.sdc.model.Message;
import com.j256.ormlite.dao.RuntimeExceptionDao;

/**
 * Post cache shown while logged out (table message).
 */
public class IsloginDatabaseHelper extends CacheDatabaseHelper<Message> {
	private static IsloginDatabaseHelper instance;

	private IsloginDatabaseHelper(Context context) {
		super(context, "sdc_message_unlogin.db", Message.class);
	}

	public static synchronized IsloginDatabaseHelper getInstance(Context context) {
		// A helper from another application has already been closed by isCurrent when a new one is
		// built.
		if (!isCurrent(instance, context)) {
			instance = new IsloginDatabaseHelper(context);
		}
		return instance;
	}

	public RuntimeExceptionDao<Message, Integer> getMessageDao() {
		return dao();
	}
}
