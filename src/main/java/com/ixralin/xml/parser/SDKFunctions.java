/*
 * Turns XML replies from the server or from devices into status codes and into the beans and lists
 * the caller passes in. Every public method follows the same path: it builds a DOM parser through
 * disableDoctype, parses the byte array, then walks from the root element down to the first
 * matching descendant elements and copies their attributes into the output object. A malformed
 * document yields DataConstant.BSDK_ERROR_RETDATA_EXCEPTION, or an empty string in
 * parseBindDeviceKey, or nothing in parseMQTT. A well-formed reply that lacks the expected
 * elements still returns 0 and leaves the output untouched. No state is shared between calls,
 * because each call creates its own factory and builder.
 */
package com.ixralin.xml.parser;

import com.ixralin.BasicSDK.DataConstant;
import com.ixralin.Charset.CharTools;
import com.ixralin.Charset.StringUtils;
import com.ixralin.Encrypt.AESEncrypt;
import com.ixralin.Encrypt.MD5;
import com.ixralin.app.Util.LogUtil;
import com.ixralin.bean.AppVersionBean;
import com.ixralin.bean.MQTTBean;
import com.ixralin.bean.ShareDeviceBean;
import com.ixralin.bean.ShareUserBean;
import com.ixralin.bean.SmartAppliance;
import com.ixralin.bean.SmartDevice;
import com.ixralin.bean.UserBean;
import com.ixralin.bean.WeatherBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds only static methods and no fields, so it is never instantiated; outputs are filled by side
 * effect, and the int return carries a status where 0 means the reply was accepted.
 */
public class SDKFunctions {

	/**
	 * Configures a factory before any builder is made from it, because a builder takes the
	 * factory's settings when it is created; every parser in this class calls it right after
	 * newInstance.
	 */
	private static void disableDoctype(DocumentBuilderFactory factory) {
		// reject DOCTYPE declarations so external entities are never resolved
		try {
			// setFeature throws ParserConfigurationException when the underlying parser does not
			// know this feature, and the catch below absorbs it so parsing can still go ahead.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// parser does not support the feature; keep its defaults
		}
		// Runs whether or not the feature above was accepted, so entity references are left
		// unexpanded in the DOM in both cases.
		factory.setExpandEntityReferences(false);
	}

	/**
	 * Looks for a status in a fixed order and returns the first one found: the root errCode
	 * attribute, the root result attribute, the body result attribute, the text of a code element
	 * when the body type is ERROR, and finally 0. For example, a root with errCode="" result="5"
	 * returns 5, while errCode="0" returns 0 at once without looking further.
	 */
	public static int parseResultCode(byte[] data) { // parse the result code for this request
		
		// Logs the whole reply, decoded with the platform default charset.
		LogUtil.e("devlog:parseResultCode", new String(data));
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		disableDoctype(factory);
		DocumentBuilder builder = null;
		
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		Document document = null;		
		try {
			// The bytes go straight to the parser, which takes the character encoding from the XML
			// declaration or the XML default.
			document = builder.parse(new ByteArrayInputStream(data));
		} catch (SAXException e) {
			e.printStackTrace();
			// Malformed XML and read failures map to the same SDK error code, so callers cannot
			// tell them apart.
			return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
		} catch (IOException e) {
			e.printStackTrace();
			return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
		}
		
		Element rootElement =document.getDocumentElement();			
		// getAttribute returns an empty string for an absent attribute, which is why emptiness
		// decides whether the value is used.
		String errCode = rootElement.getAttribute("errCode");
			
		// Unlike the list parsers, a zero errCode is also returned here and ends the search; a
		// non-numeric value throws NumberFormatException out of the method.
		if (errCode != null && !errCode.equals(""))
			return Integer.parseInt(errCode);
		String result = rootElement.getAttribute("result");
		if (result != null && !result.equals(""))
			return Integer.parseInt(result);
		
		/* Fall back to the result carried by the body element */
		NodeList bodyElements = rootElement.getElementsByTagName("body");
		if (bodyElements.getLength() > 0) {
			Element bdElement = (Element) bodyElements.item(0);
			boolean hasError = false;
			// The type attribute only decides whether the code element is consulted; a result
			// attribute on the body still takes precedence over it.
			if (bdElement.getAttribute("type").equals("ERROR"))
				hasError = true;
			result = bdElement.getAttribute("result");
			if (result != null && !result.equals(""))
				return Integer.parseInt(result);
			NodeList codeElements = bdElement.getElementsByTagName("code");
			if (hasError && codeElements.getLength() > 0) {
				// getTextContent joins all text under the element, so a code surrounded by
				// whitespace would make parseInt throw.
				String code = ((Element) codeElements.item(0)).getTextContent();
				if (code != null)
					return Integer.parseInt(code);
			}
			// The method ends by returning 0 whether or not this text is 1.
			NodeList resultElements = bdElement.getElementsByTagName("result");
			String rtcode = ((Element) resultElements.item(0)).getTextContent();
			if (rtcode.equals("1"))
				return 0;
		}
		// Reached when the root has no body element and neither root attribute is set.
		return 0;
	}
	
	/**
	 * Appends one SmartDevice per smartDevice element found under the first smartDeviceList of the
	 * first result element, each carrying its appliances in subDeviceList. A nonzero errCode or
	 * result on the root is returned before anything is appended. Existing entries in deviceList
	 * are kept, and new devices are added after them.
	 */
	public static int parseDeviceList(byte[] data, List<SmartDevice> deviceList) {// parse the device list returned from server
		
		LogUtil.e("devlog:parseDeviceList", new String(data));
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		disableDoctype(factory);
		DocumentBuilder builder = null;
		
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		Document document = null;		
		try {
			// A document that cannot be parsed returns the SDK error before any device is
			// appended.
			document = builder.parse(new ByteArrayInputStream(data));
		} catch (SAXException e) {
			e.printStackTrace();
			return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
		} catch (IOException e) {
			e.printStackTrace();
			return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
		}
		
		Element rootElement =document.getDocumentElement();			
		String errCode = rootElement.getAttribute("errCode");
			
		// A zero errCode is not treated as final here, so parsing continues to the result
		// attribute and then to the device list.
		if (errCode != null && !errCode.equals("")){
			int error = Integer.parseInt(errCode);
			if(error != 0)
				return error;
		}
			
		String result = rootElement.getAttribute("result");
		if (result != null && !result.equals("")){
			int error = Integer.parseInt(result);
			if(error != 0)
				return error;
		}
		
		// The result element is searched among all descendants of the root. item(0) returns null
		// when none exists, and the nested null checks then lead to a plain 0 with nothing
		// appended.
		NodeList resultNode = rootElement.getElementsByTagName("result");
		if (resultNode != null) {
			Element resultElement = (Element) resultNode.item(0);
			if (resultElement != null) {
				NodeList smartDeviceListNode = resultElement.getElementsByTagName("smartDeviceList");
				if (smartDeviceListNode != null) {
					Element smartDeviceListElement = (Element) smartDeviceListNode.item(0);
					if (smartDeviceListElement != null) {
						// Every smartDevice element below the list element is taken, including
						// ones nested deeper.
						NodeList smartDeviceNode = smartDeviceListElement.getElementsByTagName("smartDevice");
						for (int i = 0; i < smartDeviceNode.getLength(); i++) {
							Element smartDeviceElement = (Element) smartDeviceNode.item(i);	
							SmartDevice smtDevice = new SmartDevice();
							if (smartDeviceElement != null) {
								smtDevice.devSerial = smartDeviceElement.getAttribute("sn");
								smtDevice.devVersion = smartDeviceElement.getAttribute("ver");
								// devType, status and belong are parsed with parseInt. An absent
								// attribute reads as an empty string and throws
								// NumberFormatException, which stops the whole parse and leaves
								// devices appended so far in the list.
								smtDevice.devType = Integer.parseInt(smartDeviceElement.getAttribute("devType"));
								smtDevice.devSubType =  Integer.parseInt(smartDeviceElement.getAttribute("devType")); 
								smtDevice.onLine = Integer.parseInt(smartDeviceElement.getAttribute("status"));
								smtDevice.proVersion = smartDeviceElement.getAttribute("pv");
								smtDevice.sftVersion = smartDeviceElement.getAttribute("sv");
								smtDevice.hdwVersion = smartDeviceElement.getAttribute("hw");
								smtDevice.devBelong = Integer.parseInt(smartDeviceElement.getAttribute("belong"));
								// Only the name goes through CharTools.Utf8URLdecode; the other
								// string attributes are stored exactly as read.
								smtDevice.devName = CharTools.Utf8URLdecode(smartDeviceElement.getAttribute("name"));	
								
								// This descendant search is rooted at the current smartDevice, so
								// appliances are attached to the device element that contains
								// them.
								NodeList applianceListNode = smartDeviceElement.getElementsByTagName("applianceList");
								if (applianceListNode != null) {
									Element appliaceListElement = (Element) applianceListNode.item(0);
									if (appliaceListElement != null) {
										NodeList applianceNode = appliaceListElement.getElementsByTagName("appliance");
										for (int j = 0; j < applianceNode.getLength(); j++) {
											Element applianceElement = (Element) applianceNode.item(j);	
											SmartAppliance smtAppliance = new SmartAppliance();
											smtAppliance.devSerial = applianceElement.getAttribute("sn");
											// typeId and apc_model must be numeric; chn below is
											// optional and is parsed only when non-empty.
											smtAppliance.devType =  Integer.parseInt(applianceElement.getAttribute("typeId"));
											smtAppliance.devSubType =   Integer.parseInt(applianceElement.getAttribute("apc_model")); 
											smtAppliance.devName = CharTools.Utf8URLdecode(applianceElement.getAttribute("name"));	
											smtAppliance.devBrand = applianceElement.getAttribute("brand");
											smtAppliance.devModel = applianceElement.getAttribute("model");
											smtAppliance.devApcVer = applianceElement.getAttribute("apc_ver");
											String chnStr =applianceElement.getAttribute("chn");
											if(!StringUtils.isEmpty(chnStr))
												smtAppliance.chn = Integer.valueOf(chnStr);
											
											// idx is the appliance's position in its parent's
											// list, read before the add. The first appliance gets
											// 0 and the third gets 2.
											smtAppliance.idx = smtDevice.subDeviceList.size();
											// Version, online state, ownership and firmware fields
											// are copied from the parent device, so the parent's
											// fields must already be set above this loop.
											smtAppliance.devVersion = smtDevice.devVersion;
											smtAppliance.devParent = smtDevice.devSerial;
											
											smtAppliance.onLine = smtDevice.onLine;
											smtAppliance.devBelong = smtDevice.devBelong;
											smtAppliance.sftVersion =smtDevice.sftVersion;
											smtAppliance.hdwVersion = smtDevice.hdwVersion;
											smtAppliance.proVersion = smtDevice.proVersion;
											smtDevice.subDeviceList.add(smtAppliance);
										}
									}
								}
								
							}
							// The device is added after its appliances, so it appears in
							// deviceList with subDeviceList already complete.
							deviceList.add(smtDevice);
						}
					}
				}
			}
		}
				
		return 0;
	}
	
	/**
	 * Fills the given device from a device reply by merging attributes into devOthersParams and
	 * then lifting known keys into typed fields. When the root contains a body element, the device
	 * is recorded at remoteAddr and marked online. Otherwise only the serial and random values of
	 * the first message element are read.
	 */
	public static int parseDevice(byte[] data, SmartDevice device , String remoteAddr) {
		
		LogUtil.e("devlog:parseDevice", new String(data));
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		disableDoctype(factory);
		DocumentBuilder builder = null;
		
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	
		Document document = null;		
		try {
			document = builder.parse(new ByteArrayInputStream(data));
		} catch (SAXException e) {
			e.printStackTrace();
			return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
		} catch (IOException e) {
			e.printStackTrace();
			return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
		}
	
		Element rootElement =document.getDocumentElement();
		
		NamedNodeMap attrs;
		int i;
		// Every root attribute goes into devOthersParams under its own name, and sn also sets
		// devSerial directly.
		if(rootElement.hasAttributes()){
			attrs = rootElement.getAttributes();
			for(i = 0; i < attrs.getLength(); i++){
				Node attrNode = attrs.item(i);
				device.devOthersParams.put(attrNode.getNodeName(), attrNode.getNodeValue());
				if(StringUtils.isEquals(attrNode.getNodeName(), "sn"))
					device.devSerial = attrNode.getNodeValue();
			}
		}
			
		NodeList bodyNode = rootElement.getElementsByTagName("body");
		// The presence of any body element decides which of the two reply shapes is read.
		if (bodyNode.getLength() > 0) {
			Element bodyElement = (Element) bodyNode.item(0);
			if (bodyElement != null) {
				// getElementsByTagName returns a list even when it is empty. Once a body exists,
				// this branch therefore always runs, and the address and online flag are set even
				// without a device element.
				NodeList deviceNode = bodyElement.getElementsByTagName("device");
				if (deviceNode != null) {
					Element deviceElement = (Element) deviceNode.item(0);
					if(deviceElement != null && deviceElement.hasAttributes()){
						attrs = deviceElement.getAttributes();
						for(i = 0; i < attrs.getLength(); i++){
							Node attrNode = attrs.item(i);
							// These are put after the root attributes, so a device attribute with
							// the same name replaces the root value.
							device.devOthersParams.put(attrNode.getNodeName(), attrNode.getNodeValue());
						}
					}
					
					// remoteAddr is stored both in the map under ipaddr and in devIPAddress.
					device.devOthersParams.put("ipaddr", remoteAddr);
					device.devIPAddress = remoteAddr;
					device.onLine = 1;
							
					
					// The typed fields below are read back from the merged map, so a value from
					// either the root or the device element can supply them.
					if(device.devOthersParams.get("name") != null)
						device.devName = CharTools.Utf8URLdecode(device.devOthersParams.get("name").toString());
					
					// When present, serial overrides the devSerial set earlier from the root sn
					// attribute.
					if(device.devOthersParams.get("serial") != null)
						device.devSerial = device.devOthersParams.get("serial").toString();
					
					// port and apc_type must be numeric when present; otherwise parseInt throws
					// NumberFormatException out of the method.
					if(device.devOthersParams.get("port") != null)
						device.devServicePort = Integer.parseInt(device.devOthersParams.get("port").toString());
					
					if(device.devOthersParams.get("apc_type") != null)
						device.devType = Integer.parseInt(device.devOthersParams.get("apc_type").toString());
					
					if(device.devOthersParams.get("brand") != null)
						device.devBrand = device.devOthersParams.get("brand").toString();
				}
			}
		}else{
			// Without a body, only the first message element counts. getAttribute gives empty
			// strings for a missing sn or random, and these overwrite whatever the device held.
			NodeList messageNode = rootElement.getElementsByTagName("message");
			if (messageNode != null) {
				Element messageElement = (Element) messageNode.item(0);
				if (messageElement != null) {
					device.devSerial = messageElement.getAttribute("sn");
					device.devRandom =  messageElement.getAttribute("random");
				}
			}
		}
	
		// Returns 0 for either shape, including when neither body nor message exists and the
		// device receives only the root attributes.
		return 0;
	}
	
	/**
	 * Appends one ShareUserBean per shareApc element under the first items element of the first
	 * result, copying only the attributes that are present. The root status is not checked here,
	 * so an error reply without these elements returns 0 and appends nothing.
	 */
	public static int parseMineShareList(byte[] data, List<ShareUserBean> shareUsers) {
		
		LogUtil.e("devlog:parseMineShareList", new String(data));
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		disableDoctype(factory);
		DocumentBuilder builder = null;
		
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		Document document = null;		
		try {
			// A bad document returns the SDK error with shareUsers unchanged.
			document = builder.parse(new ByteArrayInputStream(data));
		} catch (SAXException e) {
			e.printStackTrace();
			return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
		} catch (IOException e) {
			e.printStackTrace();
			return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
		}
		
		Element rootElement =document.getDocumentElement();
		NodeList resultNode = rootElement.getElementsByTagName("result");
		if (resultNode != null) {
			Element resultElement = (Element) resultNode.item(0);
			if (resultElement != null) {
				NodeList itemsNode = resultElement.getElementsByTagName("items");
				if (itemsNode != null) {
					Element itemsElement = (Element) itemsNode.item(0);
					if (itemsElement != null) {
						NodeList shareApcNode = itemsElement.getElementsByTagName("shareApc");
						for (int i = 0; i < shareApcNode.getLength(); i++) {
							Element shareApcElement = (Element) shareApcNode.item(i);
							if(shareApcElement != null ){
								ShareUserBean shareUser =  new ShareUserBean();
								// getAttributeNode returns null for a missing attribute, so absent
								// fields keep the bean's defaults instead of becoming empty
								// strings.
								Attr usrInfAttr  = shareApcElement.getAttributeNode("sid");
								if(usrInfAttr != null)
									shareUser.setsId(usrInfAttr.getValue());
								usrInfAttr = shareApcElement.getAttributeNode("destUser");
								if(usrInfAttr != null)
									shareUser.setDestUser(usrInfAttr.getValue());
								usrInfAttr = shareApcElement.getAttributeNode("shareType");
								// shareType is the only numeric field and is skipped when empty; a
								// non-numeric value makes Integer.valueOf throw.
								if(usrInfAttr != null && !StringUtils.isEmpty(usrInfAttr.getValue()))
									shareUser.setShareType(Integer.valueOf(usrInfAttr.getValue()));
								usrInfAttr = shareApcElement.getAttributeNode("startDate");
								if(usrInfAttr != null)
									shareUser.setStartDate(usrInfAttr.getValue());
								usrInfAttr = shareApcElement.getAttributeNode("endDate");
								if(usrInfAttr != null)
									shareUser.setEndDate(usrInfAttr.getValue());
								// A bean is added even if none of its attributes were present.
								shareUsers.add(shareUser);
							}
						}
						// Returns 0 whether or not any shareApc elements were found.
						return 0;
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * Builds one ShareDeviceBean per shareApc element, with the same layout as parseMineShareList
	 * but holding device fields, every one kept as a string. With no numeric conversion, the only
	 * error code it returns is the one for unparseable XML.
	 */
	public static int parseOtherShareList(byte[] data, List<ShareDeviceBean> deviceList) {
		
		LogUtil.e("devlog:parseOtherShareList", new String(data));
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		disableDoctype(factory);
		DocumentBuilder builder = null;
		
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		Document document = null;		
		try {
			document = builder.parse(new ByteArrayInputStream(data));
		} catch (SAXException e) {
			e.printStackTrace();
			return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
		} catch (IOException e) {
			e.printStackTrace();
			return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
		}
		
		Element rootElement =document.getDocumentElement();
		NodeList resultNode = rootElement.getElementsByTagName("result");
		if (resultNode != null) {
			Element resultElement = (Element) resultNode.item(0);
			if (resultElement != null) {
				NodeList itemsNode = resultElement.getElementsByTagName("items");
				if (itemsNode != null) {
					Element itemsElement = (Element) itemsNode.item(0);
					if (itemsElement != null) {
						NodeList shareApcNode = itemsElement.getElementsByTagName("shareApc");
						for (int i = 0; i < shareApcNode.getLength(); i++) {
							Element shareApcElement = (Element) shareApcNode.item(i);
							if(shareApcElement != null ){
								ShareDeviceBean shareDevice =  new ShareDeviceBean();
								// Attribute names are case-sensitive, so this reads sId, whereas
								// parseMineShareList reads sid.
								Attr usrInfAttr  = shareApcElement.getAttributeNode("sId");
								if(usrInfAttr != null)
									shareDevice.setsId(usrInfAttr.getValue());		
								usrInfAttr  = shareApcElement.getAttributeNode("adminUser");
								if(usrInfAttr != null)
									shareDevice.setAdminUser(usrInfAttr.getValue());		
								usrInfAttr  = shareApcElement.getAttributeNode("devSN");
								if(usrInfAttr != null)
									shareDevice.setDevSN(usrInfAttr.getValue());		
								usrInfAttr  = shareApcElement.getAttributeNode("subSN");
								if(usrInfAttr != null)
									shareDevice.setSubSN(usrInfAttr.getValue());		
								usrInfAttr  = shareApcElement.getAttributeNode("devName");
								if(usrInfAttr != null)
									shareDevice.setDevName(usrInfAttr.getValue());		
								usrInfAttr  = shareApcElement.getAttributeNode("acpType");
								if(usrInfAttr != null)
									shareDevice.setAcpType(usrInfAttr.getValue());		
								usrInfAttr  = shareApcElement.getAttributeNode("apcName");
								if(usrInfAttr != null)
									shareDevice.setApcName(usrInfAttr.getValue());		
								usrInfAttr  = shareApcElement.getAttributeNode("brand");
								if(usrInfAttr != null)
									shareDevice.setBrand(usrInfAttr.getValue());		
								usrInfAttr  = shareApcElement.getAttributeNode("model");
								if(usrInfAttr != null)
									shareDevice.setModel(usrInfAttr.getValue());		
								usrInfAttr  = shareApcElement.getAttributeNode("acp_ver");
								if(usrInfAttr != null)
									shareDevice.setAcpVer(usrInfAttr.getValue());		
								usrInfAttr  = shareApcElement.getAttributeNode("pro_ver");
								if(usrInfAttr != null)
									shareDevice.setProVer(usrInfAttr.getValue());		
								usrInfAttr  = shareApcElement.getAttributeNode("shareType");
								if(usrInfAttr != null)
									shareDevice.setShareType(usrInfAttr.getValue());		
								usrInfAttr  = shareApcElement.getAttributeNode("startDate");
								if(usrInfAttr != null)
									shareDevice.setStartDate(usrInfAttr.getValue());		
								usrInfAttr  = shareApcElement.getAttributeNode("endDate");
								if(usrInfAttr != null)
									shareDevice.setEndDate(usrInfAttr.getValue());		
								usrInfAttr  = shareApcElement.getAttributeNode("function");
								if(usrInfAttr != null)
									shareDevice.setFunction(usrInfAttr.getValue());		
								// Each bean is appended in document order, after all of its
								// present attributes have been copied.
								deviceList.add(shareDevice);
							}
						}
						return 0;
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * Copies the attributes of the first item element under the first result into weather. Numeric
	 * fields go through Integer.valueOf, so a present but empty or non-numeric value throws
	 * NumberFormatException. String fields are stored as read, and absent attributes leave the
	 * bean's previous values.
	 */
	public static int parseWeather(byte[] data, WeatherBean weather) {
		
		LogUtil.e("devlog:parseWeather", new String(data));
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		disableDoctype(factory);
		DocumentBuilder builder = null;
		
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		Document document = null;		
		try {
			document = builder.parse(new ByteArrayInputStream(data));
		} catch (SAXException e) {
			e.printStackTrace();
			return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
		} catch (IOException e) {
			e.printStackTrace();
			return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
		}
		
		Element rootElement =document.getDocumentElement();
		NodeList resultNode = rootElement.getElementsByTagName("result");
		if (resultNode != null) {
			Element resultElement = (Element) resultNode.item(0);
			if (resultElement != null) {
				// Only the first item is read; any further item elements are ignored.
				NodeList itemNode = resultElement.getElementsByTagName("item");
				if (itemNode != null) {
					Element itemElement = (Element) itemNode.item(0);
					if (itemElement != null) {
						Attr usrInfAttr  = itemElement.getAttributeNode("t");
						if(usrInfAttr != null)
							weather.setT(Integer.valueOf(usrInfAttr.getValue()));
						usrInfAttr  = itemElement.getAttributeNode("h");
						if(usrInfAttr != null)
							weather.setH(Integer.valueOf(usrInfAttr.getValue()));
						usrInfAttr  = itemElement.getAttributeNode("weather");
						if(usrInfAttr != null)
							weather.setWeather(usrInfAttr.getValue());
						usrInfAttr  = itemElement.getAttributeNode("w_p");
						if(usrInfAttr != null)
							weather.setWp(usrInfAttr.getValue());
						usrInfAttr  = itemElement.getAttributeNode("w_d");
						if(usrInfAttr != null)
							weather.setWd(usrInfAttr.getValue());
						usrInfAttr  = itemElement.getAttributeNode("d_t");
						if(usrInfAttr != null)
							weather.setDt(Integer.valueOf(usrInfAttr.getValue()));
						usrInfAttr  = itemElement.getAttributeNode("n_t");
						if(usrInfAttr != null)
							weather.setNt(Integer.valueOf(usrInfAttr.getValue()));
						usrInfAttr  = itemElement.getAttributeNode("warn_type");
						if(usrInfAttr != null)
							weather.setWarnType(usrInfAttr.getValue());
						usrInfAttr  = itemElement.getAttributeNode("warn_level");
						if(usrInfAttr != null)
							weather.setWarnLevel(usrInfAttr.getValue());
						usrInfAttr  = itemElement.getAttributeNode("weather_d");
						if(usrInfAttr != null)
							weather.setWeatherD(usrInfAttr.getValue());
						usrInfAttr  = itemElement.getAttributeNode("weather_n");
						if(usrInfAttr != null)
							weather.setWeatherN(usrInfAttr.getValue());
						usrInfAttr  = itemElement.getAttributeNode("is_day");
						if(usrInfAttr != null)
							weather.setIsDay(Integer.valueOf(usrInfAttr.getValue()));
						usrInfAttr  = itemElement.getAttributeNode("pm25");
						if(usrInfAttr != null)
							weather.setPm25(Integer.valueOf(usrInfAttr.getValue()));
						usrInfAttr  = itemElement.getAttributeNode("pm10");
						if(usrInfAttr != null)
							weather.setPm10(Integer.valueOf(usrInfAttr.getValue()));
						usrInfAttr  = itemElement.getAttributeNode("co");
						if(usrInfAttr != null)
							weather.setCo(Integer.valueOf(usrInfAttr.getValue()));
						usrInfAttr  = itemElement.getAttributeNode("co2");
						if(usrInfAttr != null)
							weather.setCo2(Integer.valueOf(usrInfAttr.getValue()));
						usrInfAttr  = itemElement.getAttributeNode("o3");
						if(usrInfAttr != null)
							weather.setO3(Integer.valueOf(usrInfAttr.getValue()));
						usrInfAttr  = itemElement.getAttributeNode("no2");
						if(usrInfAttr != null)
							weather.setNo2(Integer.valueOf(usrInfAttr.getValue()));
						usrInfAttr  = itemElement.getAttributeNode("lunar");
						if(usrInfAttr != null)
							weather.setLunar(usrInfAttr.getValue());
						usrInfAttr  = itemElement.getAttributeNode("dress_lv");
						if(usrInfAttr != null)
							weather.setDressLv(usrInfAttr.getValue());
						usrInfAttr  = itemElement.getAttributeNode("dress_desc");
						if(usrInfAttr != null)
							weather.setDressDesc(usrInfAttr.getValue());
						usrInfAttr  = itemElement.getAttributeNode("sport_lv");
						if(usrInfAttr != null)
							weather.setSportLv(usrInfAttr.getValue());
						usrInfAttr  = itemElement.getAttributeNode("sport_desc");
						if(usrInfAttr != null)
							weather.setSportDesc(usrInfAttr.getValue());
						usrInfAttr  = itemElement.getAttributeNode("uv_lv");
						if(usrInfAttr != null)
							weather.setUvLv(usrInfAttr.getValue());
						usrInfAttr  = itemElement.getAttributeNode("uv_desc");
						if(usrInfAttr != null)
							weather.setUvDesc(usrInfAttr.getValue());
						usrInfAttr  = itemElement.getAttributeNode("cold_lv");
						if(usrInfAttr != null)
							weather.setColdLv(usrInfAttr.getValue());
						usrInfAttr  = itemElement.getAttributeNode("cold_desc");
						if(usrInfAttr != null)
							weather.setColdDesc(usrInfAttr.getValue());
						usrInfAttr  = itemElement.getAttributeNode("privce");
						if(usrInfAttr != null)
							weather.setPrivce(usrInfAttr.getValue());
						usrInfAttr  = itemElement.getAttributeNode("city");
						if(usrInfAttr != null)
							weather.setCity(usrInfAttr.getValue());
						usrInfAttr  = itemElement.getAttributeNode("district");
						if(usrInfAttr != null)
							weather.setDistrict(usrInfAttr.getValue());
						usrInfAttr  = itemElement.getAttributeNode("ts");
						if(usrInfAttr != null)
							weather.setTs(usrInfAttr.getValue());
						// Returns 0 on every path that gets past parsing, whether or not an item
						// was found.
						return 0;
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * Checks the root status, then stores sessionId, derives sessionKey and dataKey from the
	 * encrypted accessToken, and copies the userInfo fields into bean. userName, password and
	 * appKey are used only to build the AES key that opens accessToken.
	 */
	public static int parseLoginInfo(byte[] loginInfo, String userName, String password, String appKey, UserBean bean) {
		
		// Only the length is logged, unlike the parsers that print the whole reply.
		LogUtil.e("devlog:parseLoginInfo", "received " + loginInfo.length + " bytes");
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		disableDoctype(factory);
		DocumentBuilder builder = null;
		
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		Document document = null;		
		try {
			document = builder.parse(new ByteArrayInputStream(loginInfo));
		} catch (SAXException e) {
			e.printStackTrace();
			return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
		} catch (IOException e) {
			e.printStackTrace();
			return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
		}
		
		Element rootElement =document.getDocumentElement();
			
		String errCode = rootElement.getAttribute("errCode");		
		// A zero errCode or result is not final; parsing continues into the result element.
		if (errCode != null && !errCode.equals("")){
			int error = Integer.parseInt(errCode);
			if(error != 0)
				return error;
		}
		
		String result = rootElement.getAttribute("result");	
		if (result != null && !result.equals("")){
			int error = Integer.parseInt(result);
			if(error != 0)
				return error;
		}
		
		NodeList resultNode = rootElement.getElementsByTagName("result");
		if (resultNode != null) {
			Element resultElement = (Element) resultNode.item(0);
			if (resultElement != null) {
				Attr resultAttr  = resultElement.getAttributeNode("sessionId");
				if(resultAttr != null)
					bean.setSessionId(resultAttr.getValue());
				resultAttr = resultElement.getAttributeNode("accessToken");
				if(resultAttr != null){
					String accessToken = resultAttr.getValue();
					bean.setAccessToken(accessToken);
					// Key derivation runs only for a non-empty token; an empty token is still
					// stored as it is.
					if(accessToken != null && !accessToken.equals("")){
						String md5Pwd = MD5.getMD5String(password);
						// The AES key is the MD5 string of userName, appKey and MD5(password)
						// joined with no separator, cut to its first 16 characters.
						String cKey = MD5.getMD5String(String.format("%s%s%s", userName,appKey,md5Pwd));
						cKey = cKey.substring(0,16);
						byte[] acTok = AESEncrypt.toByte(accessToken);
						// If the token cannot be converted or decrypted, the null checks skip the
						// keys silently. The bean then keeps an access token with no session key,
						// and the method still returns 0.
						if(acTok != null){
							byte[] aesDat = AESEncrypt.decryptData(cKey, acTok, 0, acTok.length);
							if(aesDat !=null){
								// The decrypted bytes become the session key through the platform
								// default charset.
								String sessionKey = new String(aesDat);
								bean.setSessionKey(sessionKey);
								
								// the data key is made of the characters at even positions of the session key
								String dataKey = new String();
								// For example, a session key of abcdef yields the data key ace,
								// and the odd-length abcde also yields ace.
								for(int i = 0 ; i < sessionKey.length(); i++){
									if(i%2 == 0)
										dataKey += sessionKey.charAt(i);
								}
								bean.setDataKey(dataKey);
							}
						}
					}
				}
				// userInfo is read even when the token step failed, because it sits outside that
				// branch.
				NodeList userInfoNode = resultElement.getElementsByTagName("userInfo");
				if (userInfoNode != null) {
					Element userInfoElement = (Element) userInfoNode.item(0);
					if (userInfoElement != null) {
						Attr usrInfAttr  = userInfoElement.getAttributeNode("id");
						if(usrInfAttr != null)
							bean.setId(usrInfAttr.getValue());
						usrInfAttr = userInfoElement.getAttributeNode("name");
						if(usrInfAttr != null)
							bean.setName(usrInfAttr.getValue());
						usrInfAttr = userInfoElement.getAttributeNode("mobile");
						if(usrInfAttr != null)
							bean.setMobile(usrInfAttr.getValue());
						usrInfAttr = userInfoElement.getAttributeNode("email");
						if(usrInfAttr != null)
							bean.setEmail(usrInfAttr.getValue());
						usrInfAttr = userInfoElement.getAttributeNode("state");
						if(usrInfAttr != null)
							bean.setState(usrInfAttr.getValue());
					}
				}				
			}
		}
		return 0;
	}
	
	/**
	 * Copies profile fields from the first item under the first result into bean, but only when an
	 * items element also exists. The root status is not checked, so an error reply returns 0 with
	 * the bean unchanged.
	 */
	public static int parseUserInfo(byte[] data, UserBean bean) {
		
		LogUtil.e("devlog:parseUserInfo", "received " + data.length + " bytes");
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		disableDoctype(factory);
		DocumentBuilder builder = null;
		
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		Document document = null;		
		try {
			document = builder.parse(new ByteArrayInputStream(data));
		} catch (SAXException e) {
			e.printStackTrace();
			return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
		} catch (IOException e) {
			e.printStackTrace();
			return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
		}
		
		Element rootElement =document.getDocumentElement();
		NodeList resultNode = rootElement.getElementsByTagName("result");
		if (resultNode != null) {
			Element resultElement = (Element) resultNode.item(0);
			if (resultElement != null) {
				NodeList itemsNode = resultElement.getElementsByTagName("items");
				if (itemsNode != null) {
					Element itemsElement = (Element) itemsNode.item(0);
					if (itemsElement != null) {
						// The item search starts at the result element, not at items, so the first
						// item anywhere below result is used.
						NodeList userInfoNode = resultElement.getElementsByTagName("item");
						if (userInfoNode != null) {
							Element userInfoElement = (Element) userInfoNode.item(0);
							if (userInfoElement != null) {
								Attr usrInfAttr  = userInfoElement.getAttributeNode("name");
								if(usrInfAttr != null)
									bean.setName(usrInfAttr.getValue());
								usrInfAttr = userInfoElement.getAttributeNode("real_name");
								if(usrInfAttr != null)
									bean.setRealName(usrInfAttr.getValue());
								usrInfAttr = userInfoElement.getAttributeNode("nickName");
								if(usrInfAttr != null)
									bean.setNickName(usrInfAttr.getValue());
								usrInfAttr = userInfoElement.getAttributeNode("sex");
								// sex is the only numeric field; a present but empty value makes
								// Integer.valueOf throw.
								if(usrInfAttr != null)
									bean.setSex(Integer.valueOf(usrInfAttr.getValue()));
								
								usrInfAttr = userInfoElement.getAttributeNode("phone");
								if(usrInfAttr != null)
									bean.setPhone(usrInfAttr.getValue());
								usrInfAttr = userInfoElement.getAttributeNode("mobile");
								if(usrInfAttr != null)
									bean.setMobile(usrInfAttr.getValue());
								usrInfAttr = userInfoElement.getAttributeNode("email");
								if(usrInfAttr != null)
									bean.setEmail(usrInfAttr.getValue());
								usrInfAttr = userInfoElement.getAttributeNode("address");
								if(usrInfAttr != null)
									bean.setAddress(usrInfAttr.getValue());
								usrInfAttr = userInfoElement.getAttributeNode("postcode");
								if(usrInfAttr != null)
									bean.setPostcode(usrInfAttr.getValue());
								usrInfAttr = userInfoElement.getAttributeNode("images");
								if(usrInfAttr != null)
									bean.setImageIcon(usrInfAttr.getValue());
								// If the same bean was filled by parseLoginInfo, a sessionId here
								// replaces that value.
								usrInfAttr = userInfoElement.getAttributeNode("sessionId");
								if(usrInfAttr != null)
									bean.setSessionId(usrInfAttr.getValue());
								usrInfAttr = userInfoElement.getAttributeNode("identity_number");
								if(usrInfAttr != null)
									bean.setIdentityNumber(usrInfAttr.getValue());
							}
						}
					}
				}
			}
		}
		return 0;
	}
	
	/**
	 * Fills version from the first item below the first result and, like parseUserInfo, requires
	 * an items element. verCode and updateFlag are parsed as integers and the rest are stored as
	 * strings; absent attributes leave their fields unchanged.
	 */
	public static int parseVersonInfo(byte[] data, AppVersionBean version) {
		
		LogUtil.e("devlog:parseVersonInfo", new String(data));
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		disableDoctype(factory);
		DocumentBuilder builder = null;
		
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		Document document = null;		
		try {
			document = builder.parse(new ByteArrayInputStream(data));
		} catch (SAXException e) {
			e.printStackTrace();
			return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
		} catch (IOException e) {
			e.printStackTrace();
			return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
		}
		
		Element rootElement =document.getDocumentElement();
		NodeList resultNode = rootElement.getElementsByTagName("result");
		if (resultNode != null) {
			Element resultElement = (Element) resultNode.item(0);
			if (resultElement != null) {
				NodeList itemsNode = resultElement.getElementsByTagName("items");
				if (itemsNode != null) {
					Element itemsElement = (Element) itemsNode.item(0);
					if (itemsElement != null) {
						// Searched from result rather than from items, so any item under result
						// qualifies.
						Element itemElement = (Element) resultElement.getElementsByTagName("item").item(0);
						if (itemElement != null) {
							Attr usrInfAttr  = itemElement.getAttributeNode("verCode");
							if(usrInfAttr != null)
								version.setVerCode(Integer.valueOf(usrInfAttr.getValue()));
							usrInfAttr  = itemElement.getAttributeNode("curVer");
							if(usrInfAttr != null)
								version.setCurVer(usrInfAttr.getValue());
							usrInfAttr  = itemElement.getAttributeNode("des");
							if(usrInfAttr != null)
								version.setDes(usrInfAttr.getValue());
							usrInfAttr  = itemElement.getAttributeNode("downURL");
							if(usrInfAttr != null)
								version.setDownUrl(usrInfAttr.getValue());
							usrInfAttr  = itemElement.getAttributeNode("verName");
							if(usrInfAttr != null)
								version.setVerName(usrInfAttr.getValue());
							usrInfAttr  = itemElement.getAttributeNode("packageName");
							if(usrInfAttr != null)
								version.setPackageName(usrInfAttr.getValue());
							usrInfAttr  = itemElement.getAttributeNode("updateFlag");
							if(usrInfAttr != null)
								version.setUpdateFlag(Integer.valueOf(usrInfAttr.getValue()));
							usrInfAttr  = itemElement.getAttributeNode("publishDate");
							if(usrInfAttr != null)
								version.setPublishDate(usrInfAttr.getValue());
						}
					}
				}			
			}
		}
		return 0;
	}
	
	/**
	 * Returns the randomKey attribute of the first result element. An empty string stands for
	 * every failure: malformed XML, no result element, or a result without randomKey. Callers
	 * should therefore test for emptiness rather than for null.
	 */
	public static String parseBindDeviceKey(byte[] data) {
		
		// Only the size is logged, so the key does not appear in the log.
		LogUtil.e("devlog:parseBindDeviceKey", "received " + data.length + " bytes");
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		disableDoctype(factory);
		DocumentBuilder builder = null;
		
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		Document document = null;		
		try {
			document = builder.parse(new ByteArrayInputStream(data));
		} catch (SAXException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		
		Element rootElement =document.getDocumentElement();
		String key = "";
		NodeList resultNode = rootElement.getElementsByTagName("result");
		if (resultNode != null) {
			Element resultElement = (Element) resultNode.item(0);
			if (resultElement != null)
				key = resultElement.getAttribute("randomKey");
		}
		return key;
	}
	
	/**
	 * Fills bean with the MQTT connection settings from the first item under the first result. It
	 * returns nothing, and it leaves the bean untouched when the XML cannot be parsed or no item
	 * exists.
	 */
	public static void parseMQTT(byte[] data, MQTTBean bean) {
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		disableDoctype(factory);
		DocumentBuilder builder = null;
		
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		Document document = null;		
		try {
			document = builder.parse(new ByteArrayInputStream(data));
		} catch (SAXException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		Element rootElement =document.getDocumentElement();
		NodeList resultNode = rootElement.getElementsByTagName("result");
		if (resultNode != null) {
			Element resultElement = (Element) resultNode.item(0);
			if (resultElement != null) {
				NodeList itemsNode = resultElement.getElementsByTagName("item");
				if (itemsNode != null) {
					Element itemElement = (Element) itemsNode.item(0);
					if (itemElement != null) {
						// getAttribute gives an empty string for a missing attribute, so every
						// setter runs and absent values overwrite the bean with empty strings;
						// keepAlive is passed on as text.
						bean.setToken( itemElement.getAttribute("token"));
						bean.setServerAddr( itemElement.getAttribute("serverAddr"));
						bean.setUser( itemElement.getAttribute("user"));
						// The pass attribute feeds setPwd.
						bean.setPwd( itemElement.getAttribute("pass"));
						bean.setKeepAlive( itemElement.getAttribute("keepAlive"));
						bean.setStatusTopic( itemElement.getAttribute("statusTopic"));
					}
				}
			}
		}
	}
	
	/**
	 * Works for any reply whose item elements sit under result and items, without knowing their
	 * fields in advance.
	 */
	public static int parseCommonSend(byte[] data, List<HashMap<String, Object>> dictList) {// collect the attributes of each item into a map
		
		LogUtil.e("devlog:parseCommonSend", new String(data));
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		disableDoctype(factory);
		DocumentBuilder builder = null;
		
		try {
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		Document document = null;		
		try {
			document = builder.parse(new ByteArrayInputStream(data));
		} catch (SAXException e) {
			e.printStackTrace();
			return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
		} catch (IOException e) {
			e.printStackTrace();
			return DataConstant.BSDK_ERROR_RETDATA_EXCEPTION;
		}
		
		Element rootElement =document.getDocumentElement();
		NodeList resultNode = rootElement.getElementsByTagName("result");
		if (resultNode != null) {
			Element resultElement = (Element) resultNode.item(0);
			if (resultElement != null) {
				NodeList itemsNode = resultElement.getElementsByTagName("items");
				if (itemsNode != null) {
					Element itemsElement = (Element) itemsNode.item(0);
					if (itemsElement != null) {
						NodeList itemNode = itemsElement.getElementsByTagName("item");
						for (int i = 0; i < itemNode.getLength(); i++) {
							Element itemElement = (Element) itemNode.item(i);
							// Items without attributes are skipped, so dictList can grow by fewer
							// entries than there are item elements.
							if(itemElement != null  && itemElement.hasAttributes()){
								NamedNodeMap attrs  =  itemElement.getAttributes();
								// Each item gets its own map. For an item with id="7" and on="1",
								// the map holds id mapped to "7" and on mapped to "1", with values
								// kept as strings.
								HashMap<String, Object> sItem = new HashMap<String, Object>();
								for(int j = 0; j < attrs.getLength(); j++){
									Node attrNode = attrs.item(j);
									sItem.put(attrNode.getNodeName(), attrNode.getNodeValue());
								}
								dictList.add(sItem);
							}	
						}
						// Returns 0 even if no item qualified, in which case nothing is appended
						// to the list.
						return 0;
					}
				}
			}
		}
		
		return 0;
	}	
}
