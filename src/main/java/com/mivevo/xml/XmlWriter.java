/*
 * Builds outgoing request XML as plain text. Each helper returns a StringBuffer fragment indented
 * with one tab per level, and callers append fragments in document order. getRequestHeader opens
 * the root element and writes the header, leaving the root open for the caller to fill and close.
 * Values are inserted through string concatenation without escaping; only writeEleCdata wraps its
 * value in a CDATA section.
 */
package com.mivevo.xml;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.vo.shop.FoodInfo;
import com.mivevo.cappuccino.vo.shop.ItemInfo;

public class XmlWriter {
	
	/**
	 * Flags for writeEleName; any other value makes it emit only the indentation.
	 */
	public static final int OPEN_TAG = 2;
	public static final int CLOSE_TAG = 3;
		

	/**
	 * Builds the XML declaration, the opening root element and the request header
	 * (op code, language, app version and carrier).
	 */
	protected String getRequestHeader(int opCode, String lang) {
		StringBuffer header = new StringBuffer();
		// Any CARRIER value other than 1 to 4 leaves this empty, producing an empty carrier
		// element.
		String carrier = "";
		if(Cappuccino.CARRIER == 1) {
			carrier = "SKT";
		} else if(Cappuccino.CARRIER == 2) {
			carrier = "KT";
		} else if(Cappuccino.CARRIER == 3) {
			carrier = "LGT";
		} else if(Cappuccino.CARRIER == 4) {
		    carrier = "GOOGLE";
		}
		
		header.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		// The root element is not closed here, so the caller must append the body and then the
		// closing tag.
		header.append("<seafood>\n");
		header.append("\t<header>\n");
		header.append("\t\t<opCode>" + opCode + "</opCode>\n");
		header.append("\t\t<lang>" + lang + "</lang>\n");
		header.append("\t\t<appVersion>" + Cappuccino.VersionCode + "</appVersion>\n");
		header.append("\t\t<carrier>" + carrier + "</carrier>\n");
		header.append("\t</header>\n");
		
		return header.toString();
	}

	protected StringBuffer writeEleComplete(String name, Object obj, int level) {
		StringBuffer str = new StringBuffer();
		// A null value yields an empty buffer, so absent optional fields are left out entirely
		// rather than written as empty elements.
		if (obj != null) {
			str.append(insertTab(level));
			str.append("<" + name + ">" + obj + "</" + name + ">\n");
		}
		return str;
	}

	protected StringBuffer writeEleCdata(String name, Object obj, int level) {
		StringBuffer str = new StringBuffer();
		if (obj != null) {
			str.append(insertTab(level));
			// CDATA lets the value contain characters such as < and & without breaking the
			// surrounding markup.
			str.append("<" + name + "><![CDATA[" + obj + "]]></" + name + ">\n");
		}
		return str;
	}

	protected StringBuffer writeEleName(String name, int level, int flag) {
		StringBuffer str = new StringBuffer();
		str.append(insertTab(level));
		switch (flag) {
		case OPEN_TAG:
			str.append("<" + name + ">\n");
			break;
		case CLOSE_TAG:
			str.append("</" + name + ">\n");
			break;
		default:
			break;
		}
		return str;
	}
	
	protected StringBuffer writeEleCompleteWithAttributes(String name, int level, String[] attributes, String[] values) {
		StringBuffer str = new StringBuffer();
		
		str.append(insertTab(level));
		str.append("<" + name + " ");
		
		// Attributes and values are paired by index, so values must be at least as long as
		// attributes. For example, name "img", level 1, {"src"} and {"a.png"} give a tab followed
		// by <img src="a.png" />.
		for(int i=0;i<attributes.length;i++) {
			str.append(attributes[i] + "=");
			str.append("\"" + values[i] + "\" ");
		}
		
		str.append("/>\n");
		
		return str;
	}
	
	protected StringBuffer writeEleNameWithAttributes(String name, int level, String[] attributes, String[] values) {
		StringBuffer str = new StringBuffer();
		str.append(insertTab(level));
		str.append("<" + name + " ");
		
		for(int i=0;i<attributes.length;i++) {
			str.append(attributes[i] + "=");
			str.append("\"" + values[i] + "\" ");
		}
		
		// Unlike the self-closing variant, this leaves the element open; the caller closes it with
		// writeEleName and CLOSE_TAG.
		str.append(">\n");
		
		return str;
	}

	protected StringBuffer insertTab(int level) {
		StringBuffer str = new StringBuffer();
		// A level of zero or below adds no tabs.
		for (int i = 0; i < level; ++i) {
			str.append("\t");
		}
		return str;
	}
	
	protected void insertItemInfo(ItemInfo item, String name, int level, StringBuffer xmlStr) {
		// Children go one level deeper than the wrapper, so with level 2 each child line starts
		// with three tabs.
		xmlStr.append(writeEleName(name, level, OPEN_TAG));
		xmlStr.append(writeEleComplete("id", item.id, level + 1));// <id>
		xmlStr.append(writeEleComplete("type", item.type, level + 1));// <type>
		xmlStr.append(writeEleComplete("posH", item.posH, level + 1));// <posH>
		xmlStr.append(writeEleComplete("posV", item.posV, level + 1));// <posV>
		xmlStr.append(writeEleComplete("direction", item.direction,
				level + 1));// <direction>
		xmlStr.append(writeEleName(name, level, CLOSE_TAG));
	}
	
	protected void insertFoodInfo(FoodInfo food, String name, int level, StringBuffer xmlStr) {
		xmlStr.append(writeEleName(name, level, XmlWriter.OPEN_TAG));
		xmlStr.append(writeEleComplete("category", food.category, level+1)); // <category>
		xmlStr.append(writeEleComplete("id", food.id, level+1));  // <id>
		xmlStr.append(writeEleCdata("name", food.name, level+1));  // <name>
		// Quantity comes through the getter, while the other fields are read directly; any null
		// field is skipped.
		xmlStr.append(writeEleComplete("quantity", food.getQuantity(), level+1));  // <quantity>
		xmlStr.append(writeEleComplete("endTime", food.endTime, level+1));  // <endTime>
		xmlStr.append(writeEleComplete("expiryTime", food.expiryTime, level+1));  // <expiryTime>
		xmlStr.append(writeEleName(name, level, XmlWriter.CLOSE_TAG));
	}

}
