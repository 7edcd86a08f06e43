/*
 * Plain holder with a getter and setter for each field and no checks; unset strings stay null and
 * unset ints 0.
 */
package com.ixralin.bean;

/**
 * Version of the app published on the server, filled by SDKFunctions.parseVersonInfo.
 */
public class AppVersionBean {

	/**
	 * The only numeric version field; curVer and verName are kept as text, exactly as set.
	 */
	private int verCode;
	private String curVer;
	private String des;
	private String downUrl;
	private String verName;
	private String packageName;
	/**
	 * Any int is accepted; this class gives no meaning to its values.
	 */
	private int updateFlag;
	/**
	 * Kept as the string given; nothing here parses it as a date.
	 */
	private String publishDate;

	public int getVerCode() {
		return verCode;
	}

	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}

	public String getCurVer() {
		return curVer;
	}

	public void setCurVer(String curVer) {
		this.curVer = curVer;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getVerName() {
		return verName;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getUpdateFlag() {
		return updateFlag;
	}

	public void setUpdateFlag(int updateFlag) {
		this.updateFlag = updateFlag;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}
}
