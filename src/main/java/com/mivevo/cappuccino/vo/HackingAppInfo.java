/*
 * Holds a package name, display name and integer type for one app entry.
 */
package com.mivevo.cappuccino.vo;

public class HackingAppInfo {
	public String m_packageName;
	public String m_name;
	public int m_type;
}
