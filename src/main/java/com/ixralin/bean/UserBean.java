/*
 * Plain holder with a getter and setter for each field; nothing is validated, derived or cleared,
 * so a reused bean keeps every value until it is overwritten.
 */
package com.ixralin.bean;

/**
 * The logged-in user, filled by SDKFunctions.parseLoginInfo and SDKFunctions.parseUserInfo.
 */
public class UserBean {

	/**
	 * sessionId, accessToken, sessionKey and dataKey are held as plain strings in memory and
	 * returned as they are.
	 */
	private String sessionId;
	private String accessToken;
	private String sessionKey;
	private String dataKey;
	/**
	 * id, name, mobile and email sit side by side; setting one never fills another.
	 */
	private String id;
	private String name;
	private String mobile;
	private String email;
	/**
	 * A string, not a number, so any text that is set is kept as it is.
	 */
	private String state;
	private String realName;
	private String nickName;
	/**
	 * The only int field; an unset value reads 0, which cannot be told apart from one set to 0.
	 */
	private int sex;
	/**
	 * phone is separate from mobile, and each has its own pair of accessors.
	 */
	private String phone;
	private String address;
	private String postcode;
	/**
	 * Held as a string; the class neither loads nor checks whatever it names.
	 */
	private String imageIcon;
	/**
	 * Kept as a string, so leading zeros and letters survive.
	 */
	private String identityNumber;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getDataKey() {
		return dataKey;
	}

	public void setDataKey(String dataKey) {
		this.dataKey = dataKey;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPostcode() {
		return postcode;
	}

	public void setPostcode(String postcode) {
		this.postcode = postcode;
	}

	public String getImageIcon() {
		return imageIcon;
	}

	public void setImageIcon(String imageIcon) {
		this.imageIcon = imageIcon;
	}

	public String getIdentityNumber() {
		return identityNumber;
	}

	public void setIdentityNumber(String identityNumber) {
		this.identityNumber = identityNumber;
	}
}
