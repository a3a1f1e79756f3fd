/*
 * Builds the quiz requests, sends them and parses the XML reply with one SAX handler: quiz
 * elements become QuizInfo objects appended to m_quizList, and the result and errMsg elements set
 * the error fields. quizList and quizResult both go through request, which resets the error fields
 * before sending. Only quizList replaces m_quizList, so any quiz elements in a quizResult reply
 * are appended to the list already there. The handler and the calls share m_quizInfo and m_tmpval,
 * so calls must not overlap.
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
 * The news quiz requests: the list of the user's open quizzes (3005) and the result of one
 * (3006). Each call blocks; the quiz screen shows m_errorMsg when it answers false.
 */
public class QuizManager extends HttpClient {

	private static QuizManager m_quizManager;

	public int m_errorCode;
	public String m_errorMsg;
	public List< QuizInfo > m_quizList = new ArrayList< QuizInfo >();

	QuizInfo m_quizInfo;
	String m_tmpval;
	Cappuccino m_seafood;

	/**
	 * Keeps one shared instance; the seafood passed by later calls is ignored.
	 */
	public static QuizManager getInstance(Cappuccino seafood) {
		if (m_quizManager == null) {
			m_quizManager = new QuizManager(seafood);
		}
		return m_quizManager;
	}

	public QuizManager(Cappuccino seafood) {
		m_seafood = seafood;
	}

	DefaultHandler m_quiz_handler = new DefaultHandler() {
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			// Each quiz element starts a new QuizInfo, filled by the field tags inside it.
			if (localName.equalsIgnoreCase("quiz") || qName.equalsIgnoreCase("quiz")) {
				m_quizInfo = new QuizInfo();
			}
			// Reset at every start tag so one element's text does not run into the next.
			m_tmpval = "";
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// One element's text can arrive in several pieces, so they are appended.
			m_tmpval += new String(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (localName.equalsIgnoreCase("result") || qName.equalsIgnoreCase("result")) {
				m_errorCode = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("errMsg") || qName.equalsIgnoreCase("errMsg")) {
				m_errorMsg = m_tmpval;
			} else if (localName.equalsIgnoreCase("quizId") || qName.equalsIgnoreCase("quizId")) {
				m_quizInfo.m_quizId = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("question") || qName.equalsIgnoreCase("question")) {
				m_quizInfo.m_question = m_tmpval;
			} else if (localName.equalsIgnoreCase("example1") || qName.equalsIgnoreCase("example1")) {
				m_quizInfo.m_example1 = m_tmpval;
			} else if (localName.equalsIgnoreCase("example2") || qName.equalsIgnoreCase("example2")) {
				m_quizInfo.m_example2 = m_tmpval;
			} else if (localName.equalsIgnoreCase("example3") || qName.equalsIgnoreCase("example3")) {
				m_quizInfo.m_example3 = m_tmpval;
			} else if (localName.equalsIgnoreCase("answer") || qName.equalsIgnoreCase("answer")) {
				// The number of the right choice, matching example1 to example3.
				m_quizInfo.m_answer = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("quiz_gold") || qName.equalsIgnoreCase("quiz_gold")) {
				m_quizInfo.m_gold = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("quiz_exp") || qName.equalsIgnoreCase("quiz_exp")) {
				m_quizInfo.m_exp = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("remain") || qName.equalsIgnoreCase("remain")) {
				m_quizInfo.m_remain = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("quiz") || qName.equalsIgnoreCase("quiz")) {
				// The quiz joins the list only at its closing tag, after all its fields are read.
				m_quizList.add(m_quizInfo);
			}
		}
	};

	/**
	 * Sends the request and reads the reply; false without a reply or with a result other than 0.
	 */
	boolean request(StringBuffer reqData) {
		// These defaults stand when no result element is read: with no reply resData is null, 7005
		// stays and the call answers false with the connect-error text.
		m_errorCode = 7005;
		m_errorMsg = OpCode.MSG_INTERNAL_FAILURE;

		String resData = SendRequest(m_seafood, reqData.toString());
		if (resData == null) {
			m_errorMsg = OpCode.MSG_CONNECT_ERROR;
		} else {
			InputStream is = new ByteArrayInputStream(resData.getBytes());
			SAXParserFactory spf = SAXParserFactory.newInstance();
			try {
				spf.newSAXParser().parse(is, m_quiz_handler);
			} catch (Exception e) {
				// A parse error replaces the message but keeps any result code already read.
				m_errorMsg = OpCode.MSG_PARSE_ERROR;
			}
		}
		// Success depends only on the last result element parsed, so a result of 0 read before a
		// parse error still answers true.
		return m_errorCode == 0;
	}

	public boolean quizList() {
		// A new list before sending, so quizzes from an earlier call do not stay in it.
		m_quizList = new ArrayList< QuizInfo >();

		StringBuffer reqData = new StringBuffer(1000);
		reqData.append(getRequestHeader(3005, m_seafood.m_lang));
		reqData.append(writeEleName("body", 1, 2));
		reqData.append(writeEleComplete("userId", m_seafood.m_userMgr.m_userInfo.m_userId, 2));
		// Both quiz requests send the session id along with the user id.
		reqData.append(writeEleComplete("sessionId", m_seafood.m_userMgr.m_userInfo.m_sessionId, 2));
		reqData.append(writeEleName("body", 1, 3));
		reqData.append(writeEleName("seafood", 0, 3));

		return request(reqData);
	}

	/**
	 * result: 1 right, 2 wrong, 3 time over.
	 */
	public boolean quizResult(int quizId, int result) {
		StringBuffer reqData = new StringBuffer(1000);
		reqData.append(getRequestHeader(3006, m_seafood.m_lang));
		reqData.append(writeEleName("body", 1, 2));
		reqData.append(writeEleComplete("userId", m_seafood.m_userMgr.m_userInfo.m_userId, 2));
		reqData.append(writeEleComplete("sessionId", m_seafood.m_userMgr.m_userInfo.m_sessionId, 2));
		reqData.append(writeEleComplete("quizId", quizId, 2));
		// The answer outcome the quiz screen reports for quizId, coded as described above.
		reqData.append(writeEleComplete("result", result, 2));
		reqData.append(writeEleName("body", 1, 3));
		reqData.append(writeEleName("seafood", 0, 3));

		return request(reqData);
	}
}
