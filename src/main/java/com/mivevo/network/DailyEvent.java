/*
 * Plain data holder for one event's title, image URL and event URL.
 */
package com.mivevo.network;

public class DailyEvent {

	public String m_title;
	public String m_imgUrl;
	public String m_eventUrl;
}
