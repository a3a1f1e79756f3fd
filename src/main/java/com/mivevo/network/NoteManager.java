/*
 * Runs the note operations (list, write and delete) against the game server and parses their XML
 * replies. Each operation first presets m_errorCode and m_errorMsg to a failure state. It then
 * builds the request with the inherited XmlWriter helpers and posts it through SendRequest. One
 * shared SAX handler writes the result code, error message, parsed notes and social point back
 * into this object and into the player's user info. A call returns true only when a reply arrived,
 * parsed, and carried result 0. The handler reads m_bOwn and m_bMessage, which only noteList sets,
 * so their values carry over into later parses.
 */
package com.mivevo.network;

import android.util.Log;

import com.mivevo.cappuccino.Cappuccino;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class NoteManager extends HttpClient {

	Cappuccino m_seafood;
	
	/**
	 * Keeps its preset value when the reply has no result element; otherwise it is parsed from
	 * that element's text.
	 */
	public int m_errorCode;
	public String m_errorMsg;
	/**
	 * Notes from each parsed reply are appended and nothing in this class clears the list, so
	 * entries from earlier calls remain.
	 */
	public List< NoteInfo > m_noteList;
	/**
	 * Added to the server's socialPoint before the sum goes to initSocialExp; a type 2 noteWrite
	 * sets it to zero.
	 */
	public int m_accrueSocialPoint;
	
	SAXParser m_sp;
	XMLReader m_reader;
	NoteInfo m_noteInfo;

	/**
	 * Text of the element being parsed; reset at every start tag and extended by characters.
	 */
	String m_tmpval; 
	
	/**
	 * Copied from noteList's bMessage, while m_bOwn records whether the receiver is the player;
	 * both steer the wallId tracking below.
	 */
	boolean m_bMessage;
	boolean m_bOwn;
	
	// XML callback handler 
	DefaultHandler m_note_info_handler = new DefaultHandler() {      
		
		// A note start tag opens a fresh NoteInfo that later field tags fill, until the note end
		// tag adds it to m_noteList.
		@Override      
		public void startElement(String uri, String localName, String qName, Attributes attributes) { 
			//handling tag event
			if (localName.equalsIgnoreCase("note") || qName.equalsIgnoreCase("note")) {
				m_noteInfo = new NoteInfo(m_seafood);
			}
			
			m_tmpval= "";
		}      
		
		// SAX may deliver one element's text in several chunks, so each chunk is appended rather
		// than assigned.
		public void characters( char[] ch, int start, int length )      
        { 				
			//handling text
            m_tmpval += new String( ch, start, length );
        }
		
		@Override      
		public void endElement(String uri, String localName, String qName) 
		throws SAXException { 
			//handling /tag event
			if (localName.equalsIgnoreCase("result") || qName.equalsIgnoreCase("result")) {
				// Integer.parseInt throws on empty or non-numeric text; the calling method's catch
				// then records a parse error and returns false.
				m_errorCode = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("errMsg") || qName.equalsIgnoreCase("errMsg")) {
				m_errorMsg = m_tmpval;
			} else if (localName.equalsIgnoreCase("userId") || qName.equalsIgnoreCase("userId")) {
				// Field tags write into the most recently opened note, so they are expected inside
				// a note element.
				m_noteInfo.m_userId = Integer.parseInt(m_tmpval);	
			} else if (localName.equalsIgnoreCase("pictureId") || qName.equalsIgnoreCase("pictureId")) {
				m_noteInfo.m_pictureId = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("defaultFloor") || qName.equalsIgnoreCase("defaultFloor")) {
				m_noteInfo.m_defaultFloor = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("photo") || qName.equalsIgnoreCase("photo")) {
				m_noteInfo.m_nPhoto = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("facebookId") || qName.equalsIgnoreCase("facebookId")) {
				m_noteInfo.m_facebookId = m_tmpval;
			} else if (localName.equalsIgnoreCase("minute") || qName.equalsIgnoreCase("minute")) {
				m_noteInfo.m_minute = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("gender") || qName.equalsIgnoreCase("gender")) {
				m_noteInfo.m_gender = m_tmpval;
			} else if (localName.equalsIgnoreCase("nickName") || qName.equalsIgnoreCase("nickName")) {
				m_noteInfo.m_nickName = m_tmpval;
			} else if (localName.equalsIgnoreCase("message") || qName.equalsIgnoreCase("message")) {
				m_noteInfo.m_message = m_tmpval;
			} else if (localName.equalsIgnoreCase("wallId") || qName.equalsIgnoreCase("wallId")) {
				m_noteInfo.m_wallId = Integer.parseInt(m_tmpval);
				
				// Keeps the highest wall id seen in the player's own box, split by list type taken
				// from the last noteList call; a friend's box leaves them.
				if( m_bOwn && m_bMessage == true ){
					// Example: with m_recentWallID at 40 and own message notes carrying wallIds 42
					// then 41, the value ends at 42.
					if( m_seafood.m_userMgr.m_userInfo.m_recentWallID < m_noteInfo.m_wallId )
						m_seafood.m_userMgr.m_userInfo.m_recentWallID = m_noteInfo.m_wallId;
				}else if( m_bOwn ){
					if( m_seafood.m_userMgr.m_userInfo.m_recentNewsID < m_noteInfo.m_wallId )
						m_seafood.m_userMgr.m_userInfo.m_recentNewsID = m_noteInfo.m_wallId;
				}
				
			} else if (localName.equalsIgnoreCase("level") || qName.equalsIgnoreCase("level")) { //level
				m_noteInfo.setLevel(Integer.parseInt(m_tmpval));
			} else if (localName.equalsIgnoreCase("type") || qName.equalsIgnoreCase("type")) {
				m_noteInfo.m_type = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("tip") || qName.equalsIgnoreCase("tip")) {
				m_noteInfo.m_tip = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("note") || qName.equalsIgnoreCase("note")) {
		        m_noteList.add(m_noteInfo);
			} else if (localName.equalsIgnoreCase("socialPoint") || qName.equalsIgnoreCase("socialPoint")) {
				// Example: a server value of 120 with 5 accrued gives initSocialExp(125).
				m_seafood.m_userMgr.initSocialExp(Integer.parseInt(m_tmpval) + m_accrueSocialPoint );
				
				Log.i("seafood", "social point from server: " + Integer.parseInt(m_tmpval));
			} 
		}      
	};
	
	public NoteManager(Cappuccino seafood)
	{
		m_seafood = seafood;
		m_noteList = new ArrayList< NoteInfo >();
	}
	
	/**
	 * Asks the server to delete the wall entry wallId for the current user and session.
	 */
	public boolean deleteNote(String wallId )
	{
		boolean bresult = false;
		m_errorCode = 7005;
    	m_errorMsg = OpCode.MSG_INTERNAL_FAILURE;

		bresult = false;
		// generate request params
		StringBuffer reqData = new StringBuffer(1000);
		reqData.append (getRequestHeader(3003, m_seafood.m_lang));
		reqData.append (writeEleName("body",1,2));
		
		reqData.append (writeEleComplete("appVersion", Cappuccino.VersionCode, 2));
		reqData.append (writeEleComplete("userId", m_seafood.m_userMgr.m_userInfo.m_userId ,2));
		reqData.append (writeEleComplete("sessionId", m_seafood.m_userMgr.m_userInfo.m_sessionId ,2));
		reqData.append (writeEleComplete("wallId", wallId ,2));		
		
		reqData.append (writeEleName("body",1,3));
		reqData.append (writeEleName("seafood",0,3));

		// Blocks until the HTTP exchange ends; null means no 200 reply arrived.
		String resData = SendRequest(m_seafood, reqData.toString());
		

		// parsing response
		if(resData == null){
			//connect error
			m_errorMsg = OpCode.MSG_CONNECT_ERROR;
		} else {
			// start parser - SAX
			InputStream is = new ByteArrayInputStream(resData.getBytes());

			// get a factory			
			SAXParserFactory spf = SAXParserFactory.newInstance();
		
			try {
				// get a new instance of parser			
				 m_sp = spf.newSAXParser();
				 
			 	// get the XMLReader of the SAXParser we created
				m_reader = m_sp.getXMLReader();
				
				// Parsing also appends any note elements in the reply and may update the player's
				// social point.
				m_sp.parse(is, m_note_info_handler);
				
				if(m_errorCode == 0){
					bresult = true;								
	        	}else{
	        		// Only server-reported errors are shown; connection and parse failures only
	        		// set m_errorMsg.
	        		m_seafood.showError(m_errorCode, m_errorMsg);
	        	}
		
			} catch (Exception e) {
				// unrecoverable error
				m_errorMsg = OpCode.MSG_PARSE_ERROR;
			}
		}
		
		return bresult;
	}
	
	
	/**
	 * Shortcut for any type except 3, which needs the food data this overload passes as null.
	 */
	public boolean noteWrite( String receiverId, String message, int tip, int type )
	{
		return noteWrite(receiverId, message, tip, type, null );
	}
	
	public boolean noteWrite( String receiverId, String message, int tip, int type, int[] foodInfo ){
		
		m_errorCode = 7005;
    	m_errorMsg = OpCode.MSG_INTERNAL_FAILURE;
		boolean bresult = false;
		// generate request params
		StringBuffer reqData = new StringBuffer(1000);
		reqData.append (getRequestHeader(3002, m_seafood.m_lang));
		reqData.append (writeEleName("body",1,2));
		
		
		
		reqData.append (writeEleComplete("userId", m_seafood.m_userMgr.m_userInfo.m_userId ,2));
		reqData.append (writeEleComplete("sessionId", m_seafood.m_userMgr.m_userInfo.m_sessionId ,2));
		reqData.append (writeEleComplete("receiverId", receiverId ,2));	
		
		// The message is base64-encoded from its default-charset bytes and sent as CDATA.
		byte[] data = m_seafood.m_util.base64encoder(message.getBytes());
		reqData.append (writeEleCdata("message", new String(data),2));
		
		// Type 1 sends tip as a tip, type 2 sends it as socialPoint, and type 3 sends foodInfo[1]
		// and foodInfo[2], so it needs an array of at least three entries; other types add nothing
		// here.
		if(type==1)
			reqData.append (writeEleComplete("tip", tip ,2));
		else if(type==2 ){
			reqData.append (writeEleComplete("socialPoint", tip ,2));
			// Zeroed before the request, so the reply's socialPoint is applied without any accrued
			// extra.
			m_accrueSocialPoint = 0;
		}
		else if(type==3){
			reqData.append (writeEleComplete("cid", foodInfo[1] ,2));
			reqData.append (writeEleComplete("id", foodInfo[2] ,2));
		}
		reqData.append (writeEleComplete("type", type ,2));
		
		reqData.append (writeEleName("body",1,3));
		reqData.append (writeEleName("seafood",0,3));
		
		
		
		String resData = SendRequest(m_seafood, reqData.toString());
		// parsing response
		if(resData == null){
			//connect error
			m_errorMsg = OpCode.MSG_CONNECT_ERROR;
			bresult = false;
		} else {
			// start parser - SAX
			InputStream is = new ByteArrayInputStream(resData.getBytes());

			// get a factory			
			SAXParserFactory spf = SAXParserFactory.newInstance();
		
			try {
				// get a new instance of parser			
				m_sp = spf.newSAXParser();
				 
			 	// get the XMLReader of the SAXParser we created
				m_reader = m_sp.getXMLReader();
				
				m_sp.parse(is, m_note_info_handler);
				
				if(m_errorCode == 0){
					bresult = true;								
	        	}else{
	        		m_seafood.showError(m_errorCode, m_errorMsg);
	        	}
		
			} catch (Exception e) {
				// unrecoverable error
				m_errorMsg = OpCode.MSG_PARSE_ERROR;
			}
		}
		
		return bresult;
		
		
	}
	
	
	
	
	
	
/**
 * Fetches receiverId's list after lastWallId, optionally posting a message in the same request,
 * and appends the returned notes to m_noteList.
 */
public boolean noteList( String receiverId, String message, String lastWallId, boolean bMessage )
{
	m_errorCode = 7005;
	m_errorMsg = OpCode.MSG_INTERNAL_FAILURE;

	m_bMessage = bMessage;
	// Compared as text with the player's user id, so receiverId must be non-null and written in
	// the same decimal form.
	m_bOwn = receiverId.equals(String.valueOf(m_seafood.m_userMgr.m_userInfo.m_userId));
	boolean bresult = false;
	// generate request params
	StringBuffer reqData = new StringBuffer(1000);
	reqData.append (getRequestHeader(3001, m_seafood.m_lang));
	reqData.append (writeEleName("body",1,2));
	
	reqData.append (writeEleComplete("appVersion", Cappuccino.VersionCode, 2));
	reqData.append (writeEleComplete("userId", m_seafood.m_userMgr.m_userInfo.m_userId ,2));
	reqData.append (writeEleComplete("receiverId", receiverId ,2));
	reqData.append (writeEleComplete("lastWallId", lastWallId ,2));
	
	// Session id, message and type 0 are sent only when a message is posted along with the
	// listing.
	if(message!=null){
		reqData.append (writeEleCdata("sessionId", m_seafood.m_userMgr.m_userInfo.m_sessionId ,2));

		byte[] data = m_seafood.m_util.base64encoder(message.getBytes());
		reqData.append (writeEleCdata("message", new String(data),2));
		reqData.append (writeEleComplete("type", 0 ,2));
	}
	
	// When bMessage is true, listType 1 is sent, otherwise 0; the handler uses the same flag to
	// choose between m_recentWallID and m_recentNewsID.
	if(bMessage)
		reqData.append (writeEleComplete("listType", 1 ,2));
	else
		reqData.append (writeEleComplete("listType", 0 ,2));

	
	reqData.append (writeEleName("body",1,3));
	reqData.append (writeEleName("seafood",0,3));
	
	String resData = SendRequest(m_seafood, reqData.toString());
	// parsing response
	if(resData == null){
		//connect error
		m_errorMsg = OpCode.MSG_CONNECT_ERROR;
		bresult = false;
	} else {
		// start parser - SAX
		InputStream is = new ByteArrayInputStream(resData.getBytes());

		// get a factory			
		SAXParserFactory spf = SAXParserFactory.newInstance();
	
		try {
			// get a new instance of parser			
			m_sp = spf.newSAXParser();
			 
		 	// get the XMLReader of the SAXParser we created
			m_reader = m_sp.getXMLReader();
			
			// Runs after m_bOwn and m_bMessage are set above, because the handler reads them for
			// each wallId.
			m_sp.parse(is, m_note_info_handler);
			
			if(m_errorCode == 0){
				bresult = true;								
        	}else{
        		m_seafood.showError(m_errorCode, m_errorMsg);
        	}
	
		} catch (Exception e) {
			// unrecoverable error
			m_errorMsg = OpCode.MSG_PARSE_ERROR;
		}
	}
	
	return bresult;
}



}
