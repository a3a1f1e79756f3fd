package com.mivevo.network;

import com.mivevo.cappuccino.Cappuccino;

import java.util.ArrayList;
import java.util.List;

/**
 * Quiz list and quiz result requests. Not written yet: both answer with the internal-failure
 * error, which the quiz screen shows as an alert.
 */
public class QuizManager {

	private static QuizManager m_quizManager;

	public int m_errorCode;
	public String m_errorMsg;
	public List< QuizInfo > m_quizList = new ArrayList< QuizInfo >();

	public static QuizManager getInstance(Cappuccino seafood) {
		if (m_quizManager == null) {
			m_quizManager = new QuizManager();
		}
		return m_quizManager;
	}

	public boolean quizList() {
		m_errorCode = 7005;
		m_errorMsg = OpCode.MSG_INTERNAL_FAILURE;
		return false;
	}

	/**
	 * result: 1 right, 2 wrong, 3 time over.
	 */
	public boolean quizResult(int quizId, int result) {
		m_errorCode = 7005;
		m_errorMsg = OpCode.MSG_INTERNAL_FAILURE;
		return false;
	}
}
