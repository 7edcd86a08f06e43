/*
 * Holds one share record with a getter and setter for each field and no checks.
 */
package com.ixralin.bean;

/**
 * A share of one of the user's own devices, filled by SDKFunctions.parseMineShareList.
 */
public class ShareUserBean {

	private String sId;
	private String destUser;
	/**
	 * An int here, unlike the string shareType of ShareDeviceBean; an unset value reads 0.
	 */
	private int shareType;
	/**
	 * The dates stay strings as given, and endDate is not checked against startDate.
	 */
	private String startDate;
	private String endDate;

	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}

	public String getDestUser() {
		return destUser;
	}

	public void setDestUser(String destUser) {
		this.destUser = destUser;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
}
