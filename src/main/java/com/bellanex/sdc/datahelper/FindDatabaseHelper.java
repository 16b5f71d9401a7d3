/*
 * Gives each application one shared helper for sdc_find.db, whose single table holds ItemFind
 * rows; getInstance makes or replaces it, and getFindDao hands out the DAO made on first use.
 */
package com.bellanex.sdc.datahelper;

import android.content.Context;

import com.bellanex.sdc.model.ItemFind;
import com.j256.ormlite.dao.RuntimeExceptionDao;

/**
 * Cache of the find tab's apps (table find).
 */
public class FindDatabaseHelper extends CacheDatabaseHelper<ItemFind> {
	private static FindDatabaseHelper instance;

	private FindDatabaseHelper(Context context) {
		super(context, "sdc_find.db", ItemFind.class);
	}

	public static synchronized FindDatabaseHelper getInstance(Context context) {
		// A helper from another application has already been closed by isCurrent when a new one is
		// built.
		if (!isCurrent(instance, context)) {
			instance = new FindDatabaseHelper(context);
		}
		return instance;
	}

	public RuntimeExceptionDao<ItemFind, Integer> getFindDao() {
		return dao();
	}
}
