/*
 * Holds a user's profile: identity and display fields as text, the user's car types with a type
 * name and a logo, an address, and int fields for pro status and the counts of new messages,
 * comments and followed garages and users.
 */
package com.midalor.bean;

/** 个人资料 */
public class GRZL_Bean {
	private String userId;
	private String nickname;
	private String signature;
	private String avatar;
	private String myCarTypes;
	private String myCarTypeName;
	private String myCarLogo;
	private String adress;
	/**
	 * Pro status is an int rather than a boolean, so an unset value reads as 0.
	 */
	private int isPro;
	/**
	 * Every counter below reads 0 when it was never set.
	 */
	private int newMessageCount;
	private int commentCount;
	private int followingGarageCount;
	private int followingUserCount;

	public String getUserId() {
		return userId;
	}

	public String getNickname() {
		return nickname;
	}

	public String getSignature() {
		return signature;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getMyCarTypes() {
		return myCarTypes;
	}

	public String getMyCarTypeName() {
		return myCarTypeName;
	}

	public String getMyCarLogo() {
		return myCarLogo;
	}

	public String getAdress() {
		return adress;
	}

	public int getIsPro() {
		return isPro;
	}

	public int getNewMessageCount() {
		return newMessageCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public int getFollowingGarageCount() {
		return followingGarageCount;
	}

	public int getFollowingUserCount() {
		return followingUserCount;
	}
}
