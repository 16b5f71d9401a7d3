/*
 * Holds a category's id, name and type mask. The JSON constructor reads with optInt and optString,
 * so a missing key gives 0 or an empty string instead of an exception.
 */
package com.bellanex.sdc.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A post category; type is the bit mask of allowed content (video, text, picture).
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * Starts empty, so a category built with the no-argument constructor never returns a null
	 * name.
	 */
	private String name = "";
	private int type;

	public Category() {

	}

	public Category(int id, String name, int type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public Category(JSONObject json) {
		id = json.optInt("id");
		name = json.optString("name");
		type = json.optInt("type");
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
