/*
 * Holds one shared-device record as plain strings, each with a getter and setter; no field is
 * checked, converted or derived from another.
 */
package com.ixralin.bean;

/**
 * A device shared with the user by another user, filled by SDKFunctions.parseOtherShareList.
 */
public class ShareDeviceBean {

	/**
	 * The accessors are getsId and setsId, following the field name sId.
	 */
	private String sId;
	private String adminUser;
	/**
	 * devSN and subSN are separate strings; setting one never touches the other.
	 */
	private String devSN;
	private String subSN;
	private String devName;
	private String acpType;
	/**
	 * apcName is spelled as it stands here, while acpType and acpVer use acp; each accessor
	 * follows its own field's spelling.
	 */
	private String apcName;
	private String brand;
	private String model;
	private String acpVer;
	private String proVer;
	/**
	 * Kept as a string here, whereas ShareUserBean holds shareType as an int.
	 */
	private String shareType;
	/**
	 * startDate and endDate are stored as given, with no parsing and no check of their order.
	 */
	private String startDate;
	private String endDate;
	/**
	 * A plain string; nothing here splits or interprets it.
	 */
	private String function;

	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}

	public String getAdminUser() {
		return adminUser;
	}

	public void setAdminUser(String adminUser) {
		this.adminUser = adminUser;
	}

	public String getDevSN() {
		return devSN;
	}

	public void setDevSN(String devSN) {
		this.devSN = devSN;
	}

	public String getSubSN() {
		return subSN;
	}

	public void setSubSN(String subSN) {
		this.subSN = subSN;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getAcpType() {
		return acpType;
	}

	public void setAcpType(String acpType) {
		this.acpType = acpType;
	}

	public String getApcName() {
		return apcName;
	}

	public void setApcName(String apcName) {
		this.apcName = apcName;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getAcpVer() {
		return acpVer;
	}

	public void setAcpVer(String acpVer) {
		this.acpVer = acpVer;
	}

	public String getProVer() {
		return proVer;
	}

	public void setProVer(String proVer) {
		this.proVer = proVer;
	}

	public String getShareType() {
		return shareType;
	}

	public void setShareType(String shareType) {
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

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}
}
