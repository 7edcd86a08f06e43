/*
 * Wraps WifiManager and ConnectivityManager queries: connectivity checks, the current connection,
 * scan lists deduplicated by SSID, and SSIDs with surrounding quotes removed by trimQuotes so that
 * names from WifiInfo and ScanResult compare alike. isWKSoftAp recognises device soft APs whose
 * SSID starts with the settable head ("WK" by default) and ends in a CRC8 check of the characters
 * before it. GetWifiInfo and GetWifiList also keep their latest results in fields.
 */
package com.pelrovia.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

public class WifiAdmin {
	private WifiManager wifiManager;
	private WifiInfo connectionInfo;
	private List<ScanResult> scanResults;
	private String wkHead = "WK";

	public WifiAdmin(Context mContext) {
		this.wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
	}
	
	/**
	 * Strips one pair of surrounding double quotes only when the string is longer than 3
	 * characters. A quoted two-letter name of 4 characters loses its quotes, while a quoted single
	 * character of 3 characters keeps them.
	 */
	private static String trimQuotes(String str) {
        if (str == null)
            return null;
        int len = str.length();
        if (len > 3 && str.charAt(len - 1) == '"' && str.charAt(0) == '"') {
            return str.substring(1, len - 1);
        }
        return str;
    }
	
	
	public static boolean isWiFiActive(Context context){
        ConnectivityManager connectivity = (ConnectivityManager) context  
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        if (connectivity != null) {  
            
        NetworkInfo[] info = connectivity.getAllNetworkInfo();  
            if (info != null) {  
                for (int i = 0; i < info.length; i++) {  
                    if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {  
                            return true;  
                        }  
                    }  
                }  
        }  
        return false;  
    }
	
	public WifiInfo GetWifiInfo() {
		connectionInfo = wifiManager.getConnectionInfo();
		return connectionInfo;
	}

	/**
	 * Starts a scan and then polls getScanResults in a tight loop until it returns at least one
	 * entry, so the calling thread blocks while the list is empty. Entries with a repeated SSID
	 * are then removed.
	 */
	public List<ScanResult> GetWifiList() {
		wifiManager.startScan();
		do{
			scanResults = wifiManager.getScanResults();
		}while(scanResults.size() <= 0);

		scanResults = removeRepeatWifi(scanResults);
		return scanResults;
	}

	// compare head of wkwifi with for searching the wkwifis
	public boolean isWKHeadAp(String name,String wkwifihead) {
		boolean isWkwifi = false;
		//WK is 2 bytes
		if((name == null) || (wkwifihead == null)){
			return isWkwifi;
		}

		if(name.length() < wkwifihead.length()){
			return isWkwifi;
		}

		String nameSub = name.substring(0, wkwifihead.length());

		if (nameSub.compareTo(wkwifihead) == 0)
			isWkwifi = true;
		
		return isWkwifi;
	}
	
	public boolean isWifiConnected(Context context) { 
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo wifiNetworkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
		return (NetworkInfo.State.CONNECTED == wifiNetworkInfo.getState());
	}

	/**
	 * Returns the first scan entry whose unquoted SSID equals givenChar exactly, since equals
	 * already implies the length check. A null list or null name gives null.
	 */
	public ScanResult getGivenCharInfoWifi(List<ScanResult> lists,String givenChar) {
		if((lists == null) 
				|| (givenChar == null)){
			return null;
		}

		final int givenLength = givenChar.length();
		
		for (int i = 0; i < lists.size(); i++) {
			String wifiName = getSSID(lists.get(i));
			if (((wifiName != null) && (wifiName.length() >= givenLength)) &&
				(givenChar.equals(wifiName)))
				return lists.get(i);
		}

		return null;
	}

	// remove the repeat wkwifi
	public List<ScanResult> removeRepeatWifi(List<ScanResult> lists) {
		List<ScanResult> filterList = new ArrayList<ScanResult>();
		boolean existTheSame = false;

		if (lists.size() > 0) {
			for (int i = 0; i < lists.size(); i++) {
				existTheSame = false;
				for (int j = 0; j < filterList.size(); j++) {
					if ((filterList.get(j).SSID)
							.compareTo(lists.get(i).SSID) == 0) {
						existTheSame = true;
						break;
					}
				}
				if (!existTheSame) {
					filterList.add(lists.get(i));
				}
			}
		}
		return filterList;
	}
	
	/**
	 * Reports whether the mobile network is available, not whether it is connected. A null context
	 * or missing mobile info gives false.
	 */
	public boolean isMobileConnected(Context context) { 
		if (context != null) { 
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo mobileNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 
		if (mobileNetworkInfo != null) { 
		return mobileNetworkInfo.isAvailable(); 
		}  
		}  
		return false; 
	}
	
	public boolean isNetworkConnected(Context context) { 
		if (context != null) { 
		ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo(); 
		if (networkInfo != null) { 
		return networkInfo.isAvailable(); 
		}  
		}  
		return false; 
	}
	
	/**
	 * Maps a null WifiInfo, a null SSID and the platform's <unknown ssid> placeholder to null. Any
	 * other name comes back without surrounding quotes.
	 */
	public String getSSID(WifiInfo wifiInfo) {
		String SSID = null;
		if (wifiInfo != null) {
			SSID = wifiInfo.getSSID();
			if ((SSID == null) || (SSID.equals("<unknown ssid>")))
				return null;
			else
				SSID = trimQuotes(SSID);
		}
		return SSID;
	}
	
	public String getSSID(ScanResult scanResult) {
		if (scanResult == null)
			return null;

		return trimQuotes(scanResult.SSID);
	}
	
	public List<ScanResult> getWKWifiList(List<ScanResult> wifilists) {
		List<ScanResult> wkwifis = new ArrayList<ScanResult>();
		if (wifilists == null)
			return wkwifis;
		
		for(ScanResult wifi : wifilists){
			if(isWKSoftAp(wifi))
				wkwifis.add(wifi);
		}
		
		return wkwifis;
	}
	
	public void setWKHead(String head) {
		wkHead = head;
	}

	public String getWKHead() {
		return wkHead;
	}
	
	/**
	 * The last two characters must equal the CRC8 of the rest, formatted as two lowercase hex
	 * digits. For example, an 8-character SSID hashes the default-charset bytes of its first 6
	 * characters and compares the result with characters 7 and 8. Uppercase hex fails this exact
	 * comparison, and names shorter than 3 characters are rejected before hashing.
	 */
	public boolean isWKSoftAp(ScanResult scanResult) {
		boolean isWkSoftAp = false;
		if (scanResult == null)
			return false;
		
		String ssid = getSSID(scanResult);
		if(ssid == null)
			return false;
		
		int length = ssid.length();
		if(length < 3)
			return false;
		
		String gen_crc8 = ssid.substring(0,length - 2);
		int crc8 = CRC8.calcCrc8(gen_crc8.getBytes()) & 0xFF;
		String crc8_hex = String.format("%02x", crc8);
		String crc8_str = ssid.substring(length - 2);

		if (!(crc8_hex.compareTo(crc8_str) == 0)) {
			return false;
		}
		
		if(isWKHeadAp(ssid,wkHead)){
			isWkSoftAp = true;
		}
		
		return isWkSoftAp;
	}
	
}
