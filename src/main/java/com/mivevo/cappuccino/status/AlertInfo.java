/*
 * Plain data holder for an int and three strings, with no behavior.
 */
package com.mivevo.cappuccino.status;

class AlertInfo {
	int		m_exit;
	String	m_version;
	String	m_content;
	String	m_url;
}
