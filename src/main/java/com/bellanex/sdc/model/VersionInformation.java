package com.bellanex.sdc.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A version the server offers: its id, download url and whether updating is required.
 */
public class VersionInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String url = "";
	private boolean required;

	public VersionInformation() {

	}

	public VersionInformation(JSONObject json) {
		id = json.optInt("id");
		url = json.optString("url");
		required = json.optBoolean("required");
	}

	public int getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public boolean isRequired() {
		return required;
	}
}
