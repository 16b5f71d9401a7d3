/*
 * ORMLite entity for the "comment" table, built either by ORMLite through the no-argument
 * constructor or from a server JSON object. The JSON constructor fills id, nickname, mId,
 * commentTime and message only. uId and comment_praise stay 0 until their setters run. Missing
 * keys give 0 or "" through optInt and optString.
 */
package com.bellanex.sdc.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONObject;

@DatabaseTable(tableName=Item_comment.TABLE_NAME )
public class Item_comment implements Serializable {
	
    public static final String TABLE_NAME = "comment";

    public static final String ID_COLUMN = "_id";
    public static final String UID_COLUMN = "uid";
    public static final String MID_COLUMN = "mid";
    public static final String NICENAME_COLUMN = "nickname";
    public static final String CREATETIME_COLUMN = "createTime";
    public static final String MESSAGE_COLUMN = "message";
    public static final String COMMENT_PRAISE_COLUM="comment_praise";

 private static final long serialVersionUID = 1L;
	
	@DatabaseField(columnName=MID_COLUMN,unique=false)
	private int mId;
	
    public int getuId() {
		return uId;
	}


	public void setuId(int uId) {
		this.uId = uId;
	}

	@DatabaseField(columnName=UID_COLUMN,unique=false)
    private int uId;
	

	@DatabaseField(columnName=NICENAME_COLUMN,unique=false)
	private String nickname;
	/**
	 * The field is commentTime, but its column and its JSON key are both "createTime".
	 */
	@DatabaseField(columnName=CREATETIME_COLUMN,unique=false)
	private String commentTime;
	@DatabaseField(columnName=MESSAGE_COLUMN,unique=false)
	private String message;
	/**
	 * Primary key, taken from the JSON "id"; a JSON object without that key maps to 0.
	 */
	@DatabaseField(columnName=ID_COLUMN,unique=true,id=true)
	private int id;
	@DatabaseField(columnName=COMMENT_PRAISE_COLUM,unique=false)
	private int comment_praise;
	
	/**
	 * ORMLite needs this constructor to create instances when it reads rows.
	 */
	public Item_comment(){
		
	}
    public Item_comment(JSONObject json){
		setId(json.optInt("id"));
		setNickname(json.optString("nickname"));
		// The key is read case-sensitively as "mId".
		setmId(json.optInt("mId"));
		setCommentTime(json.optString("createTime"));
		setMessage(json.optString("message"));
		
	}
	public int getmId() {
		return mId;
	}
	public void setmId(int mId) {
		this.mId = mId;
	}

	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getCommentTime() {
		return commentTime;
	}
	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public int getComment_praise() {
		return comment_praise;
	}

	public void setComment_praise(int comment_praise) {
		this.comment_praise = comment_praise;
	}
	
}
