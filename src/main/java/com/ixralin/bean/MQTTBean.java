/*
 * Plain holder of strings with a getter and setter for each field; nothing is validated or
 * converted.
 */
package com.ixralin.bean;

/**
 * MQTT connection settings, filled by SDKFunctions.parseMQTT.
 */
public class MQTTBean {

	private String token;
	private String serverAddr;
	private String user;
	/**
	 * The password is held as a plain string in this object.
	 */
	private String pwd;
	/**
	 * Held as text, not as a number, so a caller must parse it before doing any arithmetic with
	 * it.
	 */
	private String keepAlive;
	private String statusTopic;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getServerAddr() {
		return serverAddr;
	}

	public void setServerAddr(String serverAddr) {
		this.serverAddr = serverAddr;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getKeepAlive() {
		return keepAlive;
	}

	public void setKeepAlive(String keepAlive) {
		this.keepAlive = keepAlive;
	}

	public String getStatusTopic() {
		return statusTopic;
	}

	public void setStatusTopic(String statusTopic) {
		this.statusTopic = statusTopic;
	}
}
