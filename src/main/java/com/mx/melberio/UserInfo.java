/*
 * A plain holder for one account, with no checks and no behaviour beyond building the avatar path.
 * The no-argument constructor leaves all seventeen fields as empty strings. The full constructor
 * assigns them in declared order, so swapped arguments compile and land in the wrong field.
 */
package com.mx.melberio;

/**
 * One account as stored and shown; every field is text, empty until set.
 */
public final class UserInfo
{
	public String userId = "";
	public String account = "";
	public String password = "";
	public String dbName = "";
	public String avatarUrl = "";
	public String maxauth = "";
	public String updateTime = "";
	public String nickname = "";
	public String point = "";
	public String grade = "";
	public String onlineTime = "";
	public String deviceId = "";
	public String hashKey = "";
	public String domain = "";
	public String snsId = "";
	public String snsType = "";
	public String snsKey = "";

	public UserInfo()
	{
	}

	/**
	 * Arguments are stored as given, so a null argument replaces the empty default with null.
	 */
	public UserInfo(String userId, String account, String password, String dbName, String avatarUrl,
			String maxauth, String updateTime, String nickname, String point, String grade,
			String onlineTime, String deviceId, String hashKey, String domain, String snsId,
			String snsType, String snsKey)
	{
		this.userId = userId;
		this.account = account;
		this.password = password;
		this.dbName = dbName;
		this.avatarUrl = avatarUrl;
		this.maxauth = maxauth;
		this.updateTime = updateTime;
		this.nickname = nickname;
		this.point = point;
		this.grade = grade;
		this.onlineTime = onlineTime;
		this.deviceId = deviceId;
		this.hashKey = hashKey;
		this.domain = domain;
		this.snsId = snsId;
		this.snsType = snsType;
		this.snsKey = snsKey;
	}

	/**
	 * The local avatar picture of this user, in the account avatar folder.
	 */
	public String getAvatarPath()
	{
		// The folder string is joined with no separator added; userId "42" gives the folder
		// followed by "USER42.png", and a null userId gives "USERnull.png".
		return AccountManager.getAvatarDir() + "USER" + userId + ".png";
	}
}
