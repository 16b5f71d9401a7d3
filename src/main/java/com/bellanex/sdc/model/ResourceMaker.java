/*
 * Turns org.json arrays and objects into model objects, with one static factory per model type and
 * no shared state between calls. The list methods return an empty list for a null array. Otherwise
 * they size the list to the array length and build one model per element from optJSONObject, which
 * gives null for an element that is not an object, and that null is passed to the model
 * constructor as is. The single-object methods return a default-constructed model when given null.
 */
package com.bellanex.sdc.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceMaker {

	/**
	 * Gives one Comment per array element, in array order; a null array gives an empty list, never
	 * null.
	 */
	public static ArrayList<Comment> jsonComment(JSONArray optJSONArray) {
		ArrayList<Comment> comList;
		if (optJSONArray == null) {
			comList = new ArrayList<Comment>(0);
		} else {
			comList = new ArrayList<Comment>(optJSONArray.length());
			for (int i = 0; i < optJSONArray.length(); i++) {
				comList.add(new Comment(optJSONArray.optJSONObject(i)));
			}
		}
		return comList;
	}

	public static ArrayList<ItemFind> parseFind(JSONArray resultJson) {
		ArrayList<ItemFind> itemList;
		if (resultJson == null) {
			itemList = new ArrayList<ItemFind>(0);
		} else {
			itemList = new ArrayList<ItemFind>(resultJson.length());
			for (int i = 0; i < resultJson.length(); i++) {
				itemList.add(new ItemFind(resultJson.optJSONObject(i)));
			}
		}
		return itemList;
	}

	public static ArrayList<Message> jsonMessager(JSONArray jsonArray) {
		ArrayList<Message> mList;
		if (jsonArray == null) {
			mList = new ArrayList<Message>(0);
		} else {
			mList = new ArrayList<Message>(jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {
				mList.add(new Message(jsonArray.optJSONObject(i)));
			}
		}
		return mList;
	}

	/**
	 * Only a count of exactly 5 limits the result. For example, with 8 entries a count of 5 gives
	 * 5 items, while a count of 3 or 10 gives all 8.
	 */
	public static ArrayList<Item_comment> jsonMessComment(JSONArray resultJson, int count) {
		ArrayList<Item_comment> itemList;
		if (resultJson == null) {
			itemList = new ArrayList<Item_comment>(0);
		} else {
			// The capacity is the full array length even when the loop stops at 5, so the capacity
			// can be larger than the result.
			itemList = new ArrayList<Item_comment>(resultJson.length());
			// when count is 5, at most the first 5 entries are read
			for (int i = 0; i < (count == 5 ? Math.min(5, resultJson.length()) : resultJson.length()); i++) {
				itemList.add(new Item_comment(resultJson.optJSONObject(i)));
			}
		}
		return itemList;
	}

	/**
	 * The token is used only when the object is non-null; for a null object it is dropped and a
	 * default User is returned.
	 */
	public static User jsonUser(String token, JSONObject optJSONObject) {
		return optJSONObject == null ? new User() : new User(token,
				optJSONObject);

	}

	public static Message jsonDetailMessager(JSONObject jsonmess) {
		return jsonmess == null ? new Message() : new Message(jsonmess);
	}

	/**
	 * Like the other list methods, it keeps the element order and returns an empty list, not null,
	 * for a null array.
	 */
	public static ArrayList<Video> jsonVideo(JSONArray videojson) {
		ArrayList<Video> vList;
		if (videojson == null) {
			vList = new ArrayList<Video>(0);
		} else {
			vList = new ArrayList<Video>(videojson.length());
			for (int i = 0; i < videojson.length(); i++) {
				vList.add(new Video(videojson.optJSONObject(i)));
			}
		}
		return vList;
	}

	public static ArrayList<Category> jsonCategory(JSONArray optJSONArray) {
		ArrayList<Category> cList;
		if (optJSONArray == null) {
			cList = new ArrayList<Category>(0);
		} else {
			cList = new ArrayList<Category>(optJSONArray.length());
			for (int i = 0; i < optJSONArray.length(); i++) {
				cList.add(new Category(optJSONArray.optJSONObject(i)));
			}
		}
		return cList;
	}

	public static ArrayList<Permission> jsonPermission(JSONArray perJsonArray) {
		ArrayList<Permission> pList;
		if (perJsonArray == null) {
			pList = new ArrayList<Permission>(0);
		} else {
			pList = new ArrayList<Permission>(perJsonArray.length());
			for (int i = 0; i < perJsonArray.length(); i++) {
				pList.add(new Permission(perJsonArray.optJSONObject(i)));
			}
		}
		return pList;
	}

	public static VersionInformation jsonVersion(JSONObject versionJson) {
		return versionJson == null ? new VersionInformation()
				: new VersionInformation(versionJson);
	}
}
