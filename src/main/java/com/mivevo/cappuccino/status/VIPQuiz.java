/*
 * Runs a timed quiz for one VIP guest in the own shop. The constructor picks the guest and the
 * quiz, and Init resets to the opening animation. UpdateGame dims the screen and either animates
 * the opening or draws the quiz. The quiz's state and timer start once the animation ratio comes
 * back to 0. The first answer click or the time running out sets the result once, and showResult
 * pays on success, plays a sound, shows an alert and calls Exit. Exit clears the quiz flags,
 * saves, sends the guest back to the normal flow and clears the shop's flag and reference to this
 * quiz.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.vo.shop.CharInfo;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.network.QuizInfo;

/**
 * Quiz asked by a VIP guest (guestIdx) in the own shop: the login's quiz (UserInfo.m_quiz) with
 * its three answers and ten seconds to answer. A right answer pays the quiz's gold and exp. Either
 * way the guest goes back to being a guest, and the save reports the quiz as asked (vipQuizID).
 */
public class VIPQuiz implements IGameScreen, IQtButton {
	static final int STATUS_POPUP_OPEN = 0;
	static final int STATUS_QUIZ = 1;

	static final int RESULT_NONE = 0;
	static final int RESULT_SUCCESS = 1;
	static final int RESULT_FAIL = 2;
	static final int RESULT_TIMEOVER = 3;

	Cappuccino m_seafood;
	CharInfo m_guest;
	QuizInfo m_quiz;
	int m_nStatus;
	float m_popupRatio;
	PopupManager m_popupMgr;
	long m_quizOpenTime;
	int m_quizResult;
	CSprite m_quizPopupSpr;
	QtButton m_answer1Btn;
	QtButton m_answer2Btn;
	QtButton m_answer3Btn;

	/**
	 * guestIdx must index the shop's guest list when this runs; the guest and the quiz are taken
	 * now, not at Init.
	 */
	public VIPQuiz(Cappuccino seafood, int guestIdx) {
		m_seafood = seafood;
		m_guest = seafood.m_myShop.m_guestList.get(guestIdx);
		m_quiz = seafood.m_userMgr.m_userInfo.m_quiz;
	}

	@Override
	public boolean Init() {
		m_nStatus = STATUS_POPUP_OPEN;
		m_popupRatio = 0;
		m_quizResult = RESULT_NONE;
		return true;
	}

	void Exit() {
		// the next save reports the quiz as asked
		m_seafood.m_userMgr.m_userInfo.m_bQuizVIP = false;
		m_seafood.m_userMgr.update(true, false);
		// the guest looks for a seat like the others
		m_guest.isQuizVIP = false;
		m_guest.foodWaiting = 0;
		m_seafood.m_sprite.DeleteSprite(m_quizPopupSpr);
		m_quizPopupSpr = null;
		m_seafood.m_myShop.m_bVIPQuiz = false;
		m_seafood.m_myShop.m_vipQuiz = null;
	}

	@Override
	public boolean onButtonClicked(int nBtnId) {
		// A click counts only while the question shows and no result is set, so later clicks and
		// clicks after a timeout do nothing.
		if (m_nStatus == STATUS_QUIZ && m_quizResult == RESULT_NONE) {
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
			// The button ids are 1, 2 and 3, so the quiz's m_answer is compared against that
			// range.
			m_quizResult = nBtnId == m_quiz.m_answer ? RESULT_SUCCESS : RESULT_FAIL;
			showResult();
		}
		return false;
	}

	/**
	 * The message and sound follow the result, and only a right answer changes gold and exp. A
	 * positive level-up count from the exp also opens the level-up popup. Exit runs last in every
	 * case.
	 */
	void showResult() {
		String msg;
		if (m_quizResult == RESULT_SUCCESS) {
			m_seafood.m_userMgr.addGold(m_quiz.m_gold);
			int nLevelUp = m_seafood.m_userMgr.addExpAndCheckLevelUp(m_quiz.m_exp);
			if (nLevelUp > 0)
				m_seafood.m_myShop.InitLevelUpPopup();
			msg = m_seafood.m_res.getString(R.string.quiz_02, m_quiz.m_gold);
			m_seafood.m_sound.PlayEffect(R.raw.quiz_correct);
		} else if (m_quizResult == RESULT_FAIL) {
			msg = m_seafood.m_res.getString(R.string.quiz_03);
			m_seafood.m_sound.PlayEffect(R.raw.quiz_wrong);
		} else {
			msg = m_seafood.m_res.getString(R.string.quiz_04);
			m_seafood.m_sound.PlayEffect(R.raw.quiz_wrong);
		}
		m_seafood.showAlert(msg);
		Exit();
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	void drawPopupAnimate() {
		if (m_popupMgr == null)
			m_popupMgr = PopupManager.getInstance(m_seafood, m_seafood.m_resource);
		Rect rc = new Rect(0, 0, Cappuccino.SCREEN_WIDTH, Cappuccino.SCREEN_HEIGHT);
		Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "03CHA_CHA_HIRE_BACK02");
		// The returned ratio is kept for the next frame, and the check below reads it after this
		// frame's step.
		m_popupRatio = m_popupMgr.drawPopupAnimate(bitmap, m_popupRatio, true,
				PopupManager.POP_FROM_CENTER, rc, m_seafood.m_canvas, 5.0f);
		// the time to answer starts when the question shows
		if (m_popupRatio == 0) {
			m_nStatus = STATUS_QUIZ;
			m_quizOpenTime = System.currentTimeMillis();
		}
	}

	/**
	 * The question, the three answers and the time bar, which fills in ten seconds; then the time
	 * is over.
	 */
	void drawQuizPopup() {
		// These offsets centre the 800x480 layout on the real screen.
		int extendWidth = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int extendHeight = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		if (m_quizPopupSpr == null)
			m_quizPopupSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "06MESS_06MESS_03QUIZPOP", 0, 0);

		// The buttons are built on the first quiz frame, and handleTouchEvent checks for
		// m_answer1Btn to know they exist.
		if (m_answer1Btn == null)
			m_answer1Btn = new QtButton(m_seafood, m_seafood.m_resource, new Point(141 + extendWidth, 308 + extendHeight),
					"06MESS_MESS_NEWS_QUIZB", 1, this);
		if (m_answer2Btn == null)
			m_answer2Btn = new QtButton(m_seafood, m_seafood.m_resource, new Point(315 + extendWidth, 308 + extendHeight),
					"06MESS_MESS_NEWS_QUIZB", 2, this);
		if (m_answer3Btn == null)
			m_answer3Btn = new QtButton(m_seafood, m_seafood.m_resource, new Point(488 + extendWidth, 308 + extendHeight),
					"06MESS_MESS_NEWS_QUIZB", 3, this);

		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_quizPopupSpr, 1, extendWidth, extendHeight, 0, m_seafood.m_canvas);

		m_seafood.m_graphics.drawQuestion(400 + extendWidth, 230 + extendHeight, 350, m_quiz.m_question, m_seafood.m_canvas);

		m_answer1Btn.draw(m_quiz.m_example1);
		m_answer2Btn.draw(m_quiz.m_example2);
		m_answer3Btn.draw(m_quiz.m_example3);

		m_seafood.m_paint.setTextSize(24);
		m_seafood.m_paint.setColor(Color.rgb(117, 117, 117));
		m_seafood.m_paint.setTextAlign(Paint.Align.CENTER);
		m_seafood.m_paint.setFakeBoldText(true);
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.quiz_01), Cappuccino.SCREEN_WIDTH / 2, 120 + extendHeight, m_seafood.m_paint);

		long now = System.currentTimeMillis();
		// The bar grows 71 pixels in ten seconds; for example, after 5000 ms it is 5000*71/10/1000
		// = 35. Integer division holds it at 71 until 720000/71 ms, so the timeout below fires at
		// about 10141 ms.
		int height = (int) (now - m_quizOpenTime) * 71 / 10 / 1000;
		if (height > 71) {
			height = 71;
			if (m_quizResult == RESULT_NONE && now - m_quizOpenTime > 10000) {
				m_quizResult = RESULT_TIMEOVER;
				showResult();
			}
		}

		Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "06MESS_MESS_NEWS_TIME02");
		// The top of the bar moves up as height grows, so it fills upward from a fixed bottom at
		// 122+71; at height 35 it starts 36 pixels lower.
		m_seafood.m_graphics.DrawBitmap(bitmap, 136 + extendWidth, 122 + extendHeight + 71 - height, 71, height, 0, 71 - height, m_seafood.m_canvas);
	}

	@Override
	public boolean UpdateGame() {
		m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
		if (m_nStatus == STATUS_POPUP_OPEN)
			drawPopupAnimate();
		else
			drawQuizPopup();
		return false;
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		// Before the question shows or the buttons exist, touches are not taken.
		if (m_nStatus != STATUS_QUIZ || m_answer1Btn == null)
			return false;
		// The || stops at the first button that takes the touch.
		return m_answer1Btn.checkTouchEvent(event) || m_answer2Btn.checkTouchEvent(event) || m_answer3Btn.checkTouchEvent(event);
	}
}
