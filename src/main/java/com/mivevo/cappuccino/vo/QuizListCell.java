/*
 * Groups a quiz record with a sprite and a button id for one list cell.
 */
package com.mivevo.cappuccino.vo;

import com.mivevo.graphics.CSprite;
import com.mivevo.network.QuizInfo;

public class QuizListCell {
	public QuizInfo 	m_quizInfo;
	public CSprite		m_sprite;
	public int			m_btnId;
}
