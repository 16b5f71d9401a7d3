/*
 * Reads a category id (cId) and its permission mask from JSON; a missing key gives 0.
 */
package com.bellanex.sdc.model;

import org.json.JSONObject;

/**
 * The user's permission mask for one category.
 */
public class Permission {

	private int cId;
	private int permission;

	public Permission(JSONObject json) {
		cId = json.optInt("cId");
		permission = json.optInt("permission");
	}

	public int getcId() {
		return cId;
	}

	public int getPermission() {
		return permission;
	}
}
