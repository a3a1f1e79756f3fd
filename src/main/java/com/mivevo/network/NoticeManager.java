/*
 * Sends the notice request for the current user and parses the XML reply with a SAX handler into
 * NoticeInfo objects in m_noticeList, kept in the order they arrive. noticeList resets the error
 * fields and the list, builds and sends the request, then reports success only when the reply's
 * result element was 0. The handler and noticeList share m_noticeInfo and m_tmpval, so one call
 * must finish before the next starts.
 */
package com.mivevo.network;

import com.mivevo.cappuccino.Cappuccino;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Fetches the notice list (request 3004) for the title and help screens. The server sends the
 * newest notice first.
 */
public class NoticeManager extends HttpClient {

	private static NoticeManager m_noticeManager;

	public int m_errorCode;
	public String m_errorMsg;
	public List< NoticeInfo > m_noticeList;

	NoticeInfo m_noticeInfo;
	String m_tmpval;
	Cappuccino m_seafood;

	/**
	 * Keeps one shared instance; the seafood passed by later calls is ignored, so the first
	 * activity given stays in use.
	 */
	public static NoticeManager getInstance(Cappuccino seafood) {
		if (m_noticeManager == null) {
			m_noticeManager = new NoticeManager(seafood);
		}
		return m_noticeManager;
	}

	public NoticeManager(Cappuccino seafood) {
		m_seafood = seafood;
	}

	DefaultHandler m_notice_handler = new DefaultHandler() {
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			// Each notice element starts a new NoticeInfo, which the field tags inside it fill
			// until the closing notice tag adds it to the list.
			if (localName.equalsIgnoreCase("notice") || qName.equalsIgnoreCase("notice")) {
				m_noticeInfo = new NoticeInfo();
			}
			// Reset at every start tag so the text of one element is not carried into the next.
			m_tmpval = "";
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// The parser may hand one element's text over in several pieces, so they are appended.
			m_tmpval += new String(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (localName.equalsIgnoreCase("result") || qName.equalsIgnoreCase("result")) {
				m_errorCode = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("errMsg") || qName.equalsIgnoreCase("errMsg")) {
				m_errorMsg = m_tmpval;
			} else if (localName.equalsIgnoreCase("noticeId") || qName.equalsIgnoreCase("noticeId")) {
				m_noticeInfo.m_noticeId = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("subject") || qName.equalsIgnoreCase("subject")) {
				m_noticeInfo.m_subject = m_tmpval;
			} else if (localName.equalsIgnoreCase("content") || qName.equalsIgnoreCase("content")) {
				m_noticeInfo.m_content = m_tmpval;
			} else if (localName.equalsIgnoreCase("credate") || qName.equalsIgnoreCase("credate")) {
				m_noticeInfo.m_credate = m_tmpval;
			} else if (localName.equalsIgnoreCase("url") || qName.equalsIgnoreCase("url")) {
				m_noticeInfo.m_url = m_tmpval;
			} else if (localName.equalsIgnoreCase("continuous") || qName.equalsIgnoreCase("continuous")) {
				m_noticeInfo.m_continuous = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("notice") || qName.equalsIgnoreCase("notice")) {
				// The notice is added only at its closing tag, after all its fields are set.
				m_noticeList.add(m_noticeInfo);
			}
		}
	};

	public boolean noticeList() {
		// These defaults stand when no result element is read: with no reply resData is null,
		// m_errorCode stays 7005 and the call answers false.
		m_errorCode = 7005;
		m_errorMsg = OpCode.MSG_INTERNAL_FAILURE;
		// A new list each call, so a caller still holding the previous m_noticeList keeps its
		// contents.
		m_noticeList = new ArrayList< NoticeInfo >();

		StringBuffer reqData = new StringBuffer(1000);
		reqData.append(getRequestHeader(3004, m_seafood.m_lang));
		reqData.append(writeEleName("body", 1, 2));
		reqData.append(writeEleComplete("userId", m_seafood.m_userMgr.m_userInfo.m_userId, 2));
		reqData.append(writeEleName("body", 1, 3));
		reqData.append(writeEleName("seafood", 0, 3));

		String resData = SendRequest(m_seafood, reqData.toString());
		if (resData == null) {
			m_errorMsg = OpCode.MSG_CONNECT_ERROR;
		} else {
			InputStream is = new ByteArrayInputStream(resData.getBytes());
			SAXParserFactory spf = SAXParserFactory.newInstance();
			try {
				spf.newSAXParser().parse(is, m_notice_handler);
			} catch (Exception e) {
				m_errorMsg = OpCode.MSG_PARSE_ERROR;
			}
		}

		// Success depends only on the last result element read, even when parsing stopped later
		// with an error.
		return m_errorCode == 0;
	}
}
