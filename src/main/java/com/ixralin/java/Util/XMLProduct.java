/*
 * Builds one self-closing request element from a function name and a parameter map, passing the
 * name and every value through escape so that quotes, ampersands and angle brackets inside them
 * cannot end an attribute early.
 */
package com.ixralin.java.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the XML payloads sent to the server.
 */
public class XMLProduct {

	/**
	 * One request element named after the function, with each entry of params as an attribute;
	 * a null map gives no attributes and a null value an empty one.
	 * For example: &lt;?xml version="1.0" encoding="UTF-8"?&gt;&lt;request function="modUseInfo" name="a"/&gt;
	 */
	public static String packageParmasData(String funcName, HashMap<String, Object> params) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		xml.append("<request function=\"").append(escape(funcName)).append('"');
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Attributes come out in the HashMap's iteration order, not the order in which the
				// caller put them.
				xml.append(' ').append(entry.getKey()).append("=\"").append(escape(entry.getValue())).append('"');
			}
		}
		xml.append("/>");
		return xml.toString();
	}

	/**
	 * Null gives an empty string and any other object goes through toString first, so the Integer
	 * 21 becomes 21 and the text a&b becomes a&amp;b.
	 */
	private static String escape(Object value) {
		if (value == null)
			return "";
		String text = value.toString();
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
