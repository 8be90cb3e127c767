/*
 * An immutable record of the user: each field is set once by the constructor and read through an
 * accessor of the same name, and nothing checks or converts the values.
 */
package com.veldania.souyue.module;

/**
 * The signed-in user as SYUserManager keeps it.
 */
public class User {
	private final long userId;
	private final String name;
	private final String userType;
	private final String token;
	private final String image;
	private final String syuid;
	private final String email;
	private final String uid;

	/**
	 * Arguments go in field order; all but userId are Strings, so swapping two of them still
	 * compiles.
	 */
	public User(long userId, String name, String userType, String token, String image,
			String syuid, String email, String uid) {
		this.userId = userId;
		this.name = name;
		this.userType = userType;
		this.token = token;
		this.image = image;
		this.syuid = syuid;
		this.email = email;
		this.uid = uid;
	}

	public long userId() {
		return userId;
	}

	public String name() {
		return name;
	}

	public String userType() {
		return userType;
	}

	public String token() {
		return token;
	}

	public String image() {
		return image;
	}

	public String syuid() {
		return syuid;
	}

	public String email() {
		return email;
	}

	public String uid() {
		return uid;
	}
}
