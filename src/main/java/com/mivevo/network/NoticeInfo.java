/*
 * Plain data holder for one notice: id, subject, content, URL, m_credate and m_continuous.
 */
package com.mivevo.network;

public class NoticeInfo {
	
	public int m_noticeId;
	public String m_subject;
	public String m_content;
	public String m_credate;
	public String m_url;
	public int m_continuous;

}
