package com.mivevo.network;

/**
 * One quiz: the question, three choices, the number (1 to 3) of the right one, the reward and
 * how many more quizzes remain.
 */
public class QuizInfo {

	public int m_quizId;
	public String m_question;
	public String m_example1;
	public String m_example2;
	public String m_example3;
	/**
	 * 1, 2 or 3, naming m_example1, m_example2 or m_example3.
	 */
	public int m_answer;
	public int m_gold;
	public int m_exp;
	/**
	 * How many quizzes remain after this one.
	 */
	public int m_remain;

}
