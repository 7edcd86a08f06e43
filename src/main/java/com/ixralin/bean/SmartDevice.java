/*
 * Public fields with no accessors; the list and the map start empty rather than null, so callers
 * can add to them at once.
 */
package com.ixralin.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A smart device, from the server's device list or from a device that answered on the local
 * network.
 */
public class SmartDevice {

	public String devSerial;
	public String devVersion;
	public int devType;
	public int devSubType;
	// 1 when the device is online
	public int onLine;
	public String proVersion;
	public String sftVersion;
	public String hdwVersion;
	/**
	 * A plain int; this class gives its values no meaning.
	 */
	public int devBelong;
	public String devName;
	/**
	 * Address and port are plain fields, and nothing here checks the port's range.
	 */
	public String devIPAddress;
	public int devServicePort;
	public String devBrand;
	public String devRandom;

	// appliances attached to this device
	public List<SmartAppliance> subDeviceList = new ArrayList<SmartAppliance>();

	// every attribute the device reported, by name
	public HashMap<String, Object> devOthersParams = new HashMap<String, Object>();
}
