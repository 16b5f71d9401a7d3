/*
 * Reads one comment from server JSON with opt getters, so absent keys give 0 or an empty string.
 * The JSON key createTime becomes time. houseid stays 0 until setHouseid is called.
 */
package com.bellanex.sdc.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A comment shown under a post. houseid is the floor number, set by the caller.
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String content;
	private String nickname;
	private String time;
	private String gender;
	private int isDelete;
	private int houseid;

	public Comment(JSONObject json) {
		id = json.optInt("id");
		content = json.optString("content");
		nickname = json.optString("nickname");
		time = json.optString("createTime");
		gender = json.optString("gender");
		isDelete = json.optInt("isDelete");
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getNickname() {
		return nickname;
	}

	public String getTime() {
		return time;
	}

	/**
	 * Null is returned as an empty string.
	 */
	public String getGendar() {
		return gender == null ? "" : gender;
	}

	public int getIsDelete() {
		return isDelete;
	}

	public int getHouseid() {
		return houseid;
	}

	public void setHouseid(int houseid) {
		this.houseid = houseid;
	}
}
