/*
 * Keeps the current user in a static instance mirrored in the private preferences file.
 * getInstance loads the instance lazily, setInstance replaces it and saves it, and isLogin tests
 * uId through getInstance. Both static methods synchronize on the class, so loading and saving
 * never interleave.
 */
package com.bellanex.sdc.model;

import java.io.Serializable;

import org.json.JSONObject;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The stored user: one instance, kept in the preferences file "user". uId 0 means logged out.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String PREFS = "user";

	private static User instance;
	/**
	 * The application the instance was loaded for; getInstance compares against it to spot a new
	 * application.
	 */
	private static Context appContext;

	private int uId;
	private String token = "";
	private String nickname = "";
	private String email = "";
	private String gender = "";

	public User() {

	}

	/**
	 * Reads the server's user object (keys uId, nickname, email, gender); gender "1" is male.
	 */
	public User(String token, JSONObject json) {
		// A null token is stored as the empty string.
		this.token = token == null ? "" : token;
		uId = json.optInt("uId");
		nickname = json.optString("nickname");
		email = json.optString("email");
		gender = json.optString("gender");
	}

	/**
	 * Loaded from the preferences on first use, and again when the application context changes.
	 */
	public static synchronized User getInstance(Context context) {
		Context app = context.getApplicationContext();
		// Reloads when nothing is loaded yet or the application context differs, e.g. a new
		// application under test.
		if (instance == null || appContext != app) {
			appContext = app;
			SharedPreferences sp = app.getSharedPreferences(PREFS,
					Context.MODE_PRIVATE);
			User user = new User();
			// Defaults mean an empty preferences file gives uId 0, that is, logged out.
			user.uId = sp.getInt("uId", 0);
			user.token = sp.getString("token", "");
			user.nickname = sp.getString("nickname", "");
			user.email = sp.getString("email", "");
			user.gender = sp.getString("gender", "");
			instance = user;
		}
		return instance;
	}

	public static synchronized void setInstance(Context context, User user) {
		appContext = context.getApplicationContext();
		// Passing null logs out by saving a blank User whose uId is 0.
		instance = user == null ? new User() : user;
		// commit writes synchronously on the calling thread; its boolean result is not checked.
		appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putInt("uId", instance.uId)
				.putString("token", instance.getToken())
				.putString("nickname", instance.getNickname())
				.putString("email", instance.getEmail())
				.putString("gender", instance.getGender()).commit();
	}

	public static boolean isLogin(Context context) {
		// Any uId above 0 counts as logged in. The first call may read the preferences file.
		return getInstance(context).getuId() > 0;
	}

	public int getuId() {
		return uId;
	}

	public String getToken() {
		return token == null ? "" : token;
	}

	public String getNickname() {
		return nickname == null ? "" : nickname;
	}

	public String getEmail() {
		return email == null ? "" : email;
	}

	public String getGender() {
		return gender == null ? "" : gender;
	}
}
