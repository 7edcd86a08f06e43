/*
 * Public fields with no accessors; whatever fills them writes them directly, and unset fields stay
 * null or 0.
 */
package com.ixralin.bean;

/**
 * An appliance attached to a SmartDevice. The version, state and owner fields are copied from
 * that device.
 */
public class SmartAppliance {

	public String devSerial;
	public int devType;
	public int devSubType;
	public String devName;
	public String devBrand;
	public String devModel;
	public String devApcVer;
	public int chn;
	// position in the parent's subDeviceList
	public int idx;
	public String devVersion;
	// serial of the parent device
	public String devParent;
	/**
	 * The ints are copies, so later changes on the parent device do not show here.
	 */
	public int onLine;
	public int devBelong;
	public String sftVersion;
	public String hdwVersion;
	public String proVersion;
}
