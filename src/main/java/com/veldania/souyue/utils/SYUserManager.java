/*
 * Reads and clears the signed-in user through one preferences file. Each getUser call builds a
 * fresh User from the stored keys, and getUserId and delUser both go through it.
 */
package com.veldania.souyue.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldania.souyue.MainApplication;
import com.veldania.souyue.module.User;

/**
 * Keeps the signed-in user in the preferences file "sy_user" (keys userId (long), name, userType,
 * token, image, syuid, email, uid). No userId key means nobody is signed in.
 */
public class SYUserManager {

	public static final String NAME = "sy_user";

	private static final SYUserManager INSTANCE = new SYUserManager();

	public static SYUserManager getInstance() {
		return INSTANCE;
	}

	private SharedPreferences sp() {
		return MainApplication.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/** The stored user, or null when none is stored. */
	public User getUser() {
		SharedPreferences sp = sp();
		// getLong falls back to 0, which can't tell a missing user from id 0, so presence is
		// tested separately.
		if (!sp.contains("userId")) {
			return null;
		}
		// Missing string keys come back as null fields; only userId has to exist.
		return new User(sp.getLong("userId", 0), sp.getString("name", null),
				sp.getString("userType", null), sp.getString("token", null),
				sp.getString("image", null), sp.getString("syuid", null),
				sp.getString("email", null), sp.getString("uid", null));
	}

	/** The stored user's id as text, or null when none is stored. */
	public String getUserId() {
		User user = getUser();
		return user == null ? null : String.valueOf(user.userId());
	}

	/** Deletes the stored user when it is the given one (or when the given one is null). */
	public void delUser(User user) {
		User stored = getUser();
		// Only the ids are compared. Passing null deletes whoever is stored, and passing another
		// user's id leaves the stored one in place.
		if (stored != null && (user == null || user.userId() == stored.userId())) {
			// clear() empties the whole file, not just the keys listed above.
			sp().edit().clear().commit();
		}
	}
}
