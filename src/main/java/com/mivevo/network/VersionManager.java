/*
 * Sends a version-check request (opcode 3008) carrying the user id, parses the XML reply with SAX
 * and copies each recognized element into its own fields, into Cappuccino, into
 * QtGame.SF_SERVER_URL or into Constants. Callers read m_errorCode, m_errorMsg, m_url and the
 * agree flags after versionCheck returns. m_tmpval carries text between the SAX callbacks, so only
 * one parse may run at a time.
 */
package com.mivevo.network;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.Constants;
import com.mivevo.game.QtGame;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class VersionManager extends HttpClient {
	
	/**
	 * Created on the first getInstance call; later calls return the same instance and ignore their
	 * argument.
	 */
	private static VersionManager m_versionManager;
	
	public int m_errorCode;
	public String m_errorMsg;
	public String m_url;
	public int m_move_agree;
	public int m_conditions_agree;
	SAXParser       m_sp;
	XMLReader       m_reader;
	String          m_tmpval;
	Cappuccino m_cappuccino;
	
	public static VersionManager getInstance(Cappuccino cappuccino) {
		
		if (m_versionManager == null) {
			
			m_versionManager = new VersionManager(cappuccino);
			
		}
		
		return m_versionManager;
	}	
	
	public VersionManager(Cappuccino cappuccino) {
		
		m_cappuccino = cappuccino;
		
	}
	
	/**
	 * Returns true only if a response arrived and parsing and closing finished without an
	 * exception. It does not inspect m_errorCode, so callers must check that separately. The
	 * preset 7005 and MSG_INTERNAL_FAILURE give every failure path a defined error, and a null
	 * response or a parse exception overwrites only the message.
	 */
	public boolean versionCheck() {
		boolean isOk = false;		
		boolean result = false;

		m_errorCode = 7005;
		m_errorMsg  = OpCode.MSG_INTERNAL_FAILURE;
		
		StringBuffer strData = new StringBuffer(1000);		
		// The request body is the opcode 3008 header in the user's language, followed by the
		// userId element and the seafood element.
		strData.append(getRequestHeader(3008, m_cappuccino.m_lang));
		strData.append(writeEleComplete("userId", m_cappuccino.m_userMgr.m_userInfo.m_userId, 2));	
		strData.append(writeEleName("seafood", 0, 3));		
		String sendData = strData.toString();

		String response = SendRequest(m_cappuccino, sendData);
		if (response == null) {
			m_errorMsg = OpCode.MSG_CONNECT_ERROR;
		} else {			
			InputStream is = new ByteArrayInputStream(response.getBytes());
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			
			// keep external entities out of the server response
			try {
				spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignore) {
			}
			
			try {
				isOk = true;
				m_sp =  spf.newSAXParser();
				m_reader = m_sp.getXMLReader();
				// Parsing drives m_default_handler, which writes each value as its element closes.
				// An exception partway through leaves whatever was already written.
				m_sp.parse(is, m_default_handler);
				
				is.close();
				
				result = isOk;
			} catch (Exception e) {
				m_errorMsg = OpCode.MSG_PARSE_ERROR;
			}
			
		}	

		return result;
	}

	
	DefaultHandler m_default_handler = new DefaultHandler() {
		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) {
			// The buffer is reset at each element start. characters may arrive in several chunks
			// for one element, so they are appended rather than assigned.
			m_tmpval = "";
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			m_tmpval += new String(ch, start, length);
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// Names are compared case-insensitively against both localName and qName, because
			// which of the two the parser fills depends on namespace awareness. For numeric
			// elements, non-numeric text makes parseInt throw, which aborts the parse and makes
			// versionCheck return false with MSG_PARSE_ERROR.
			if (localName.equalsIgnoreCase("result") || qName.equalsIgnoreCase("result")) {
				m_errorCode = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("errMsg") || qName.equalsIgnoreCase("errMsg")) {
				m_errorMsg = m_tmpval;
			} else if (localName.equalsIgnoreCase("download_url") || qName.equalsIgnoreCase("download_url")) {
				m_url = m_tmpval;
			} else if (localName.equalsIgnoreCase("server_url") || qName.equalsIgnoreCase("server_url")) {
				// "ko" writes slot 0 of SF_SERVER_URL and other languages write slot 1, the same
				// language split UserInfo uses for photo URLs.
				if (m_cappuccino.m_lang.equals("ko")) {
					QtGame.SF_SERVER_URL[0] = m_tmpval;
				} else {
					QtGame.SF_SERVER_URL[1] = m_tmpval;
				}
			} else if (localName.equalsIgnoreCase("img_server_url") || qName.equalsIgnoreCase("img_server_url")) {
				Constants.setUrl(m_tmpval, m_cappuccino.m_lang);
			} else if (localName.equalsIgnoreCase("move_agree") || qName.equalsIgnoreCase("move_agree")) {
				m_move_agree = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("ad") || qName.equalsIgnoreCase("ad")) {
				m_cappuccino.m_ad = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("conditions_agree") || qName.equalsIgnoreCase("conditions_agree")) {
				m_conditions_agree = Integer.parseInt(m_tmpval);				
			}
		}
	};
}
