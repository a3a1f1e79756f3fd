/*
 * Runs a timed quiz on top of the message screen, with m_nStatus choosing both what is drawn and
 * how input is handled: 0 and 3 animate the popup, 1 shows the quiz list, and 2 shows one question
 * with three answer buttons and a filling timer. When the opening animation ends,
 * onCompletePopupOpen shows a spinner and fetches the list on a background task, and its
 * completion builds one list row per quiz. An answer tap or the timeout sets m_quizResult, shows
 * an alert, returns to status 1 and sends the result on a second task, which adds gold afterwards
 * if the answer was right. Confirming that alert removes the answered quiz and rebuilds the list.
 */
package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.MotionEvent;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.vo.QuizListCell;
import com.mivevo.common.IQtButton;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList;
import com.mivevo.common.QtVerticalList;
import com.mivevo.game.IGameScreen;
import com.mivevo.graphics.Bitmap;
import com.mivevo.graphics.CSprite;
import com.mivevo.network.QuizInfo;
import com.mivevo.network.QuizManager;

import java.util.ArrayList;
import java.util.List;

public class Quiz extends Message implements IGameScreen , IQtButton
{
	//STATUS
	// 0 : OPEN POPUP, 1: QUIZ LIST, 2: EXAMPLE, 3: CLOSE POPUP
	
	// RESULT
	static final int RESULT_NONE = 0; 
	static final int RESULT_SUCCESS = 1; 
	static final int RESULT_FAIL = 2;
	static final int RESULT_TIMEOVER = 3;
	
	static final int BTN_ANSWER_1 = 1;
	static final int BTN_ANSWER_2 = 2;
	static final int BTN_ANSWER_3 = 3;
	
	/**
	 * Wall-clock milliseconds at which openQuiz showed the current question; the timer gauge and
	 * the timeout in drawQuizPopup are measured from it.
	 */
	long m_quizOpenTime; // current quiz
	
	String m_content[] = new String[2];
	QuizManager m_quizManager;
	QuizInfo m_quizInfo;
	int m_quizResult; // 0:none, 1:success, 2:fail, 3:timeover
	/**
	 * Row index of the open quiz, valid for both m_qtListQuiz and m_quizManager.m_quizList because
	 * InitQuizList adds rows in list order.
	 */
	int m_quizIndex;

	QtVerticalList m_qtListQuiz;
	CSprite m_quizPopupSpr;
	QtButton m_answer1Btn;
	QtButton m_answer2Btn;
	QtButton m_answer3Btn;	
	
	public Quiz(Cappuccino seafood) {
		super(seafood);
	}

	public boolean Init()
	{
		super.Init();
		
		initSounds();

		return true;
	}
	
	void initSounds()
	{

	}
	
	void InitQuizList()
	{
		// Centres the 800x480 layout on the real screen; for example a 1280-wide screen gives
		// (1280-800)/2 = 240 pixels of offset.
		int extendWidth = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int extendHeight = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		
		// The list is built only when null, so callers set it to null first to force a rebuild
		// after the quiz list changes.
		if( m_qtListQuiz == null )
		{
			m_qtListQuiz = new QtVerticalList(m_seafood, m_seafood.m_resource);
			m_qtListQuiz.setLayout(extendWidth + 47, extendHeight + 139, 708, 294, 673, 93, 5);
			m_qtListQuiz.setScrollLayout(extendWidth + 733, extendHeight + 143, 288);
			
			List<QuizInfo> quizList = m_quizManager.m_quizList;
			for( int i=0; i < quizList.size(); i++ )
			{
				QuizInfo quizInfo = quizList.get( i );
				
				CSprite cellSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "06MESS_06MESS_06QUIZ_CELL", 0, 0);
				QuizListCell quizListCell = new QuizListCell();
				quizListCell.m_quizInfo = quizInfo;
				quizListCell.m_sprite = cellSpr;

				List<QtList.QtItem> itemList = new ArrayList<QtList.QtItem>();
				QtList.QtItem item = new QtList.QtItem(6, 6, quizListCell);
				itemList.add(item);

			    // Each list button gets id 100 plus its row, so onButtonQuizListClicked can
			    // separate it from low ids and recover the row; row 3 gets id 103.
			    QtButton qtBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), 
						"06MESS_MESS_NEWS_QUIZ", i + 100, this);
				itemList.add(new QtList.QtItem(17, 21, qtBtn) );				
				
				m_qtListQuiz.add(itemList);
			}	
		}
	}
	
	public boolean ProcessGame()
	{
		return false;
	}
		
	public boolean UpdateGame()
	{	
		switch( m_nStatus )
		{
		case 1:
			// In list mode the screen is dimmed only while no popup is showing.
			if( !m_seafood.m_bPopup )
				m_seafood.m_graphics.fillScreen( Color.BLACK, 70 );
			drawMessageList();
			break;
		case 2:
			drawMessageList();
			m_seafood.m_graphics.fillScreen( Color.BLACK, 70 );
			drawQuizPopup();
			break;
		case 0:
		case 3:
			m_seafood.m_graphics.fillScreen( Color.BLACK, 70 );
			drawPopupAnimate();
			break;
		}
		
		return true;
	}
	
	IQtButton m_iPopupBtn = new IQtButton(){
		@Override
		public boolean onButtonClicked(int nBtnId) {
			m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
			// Alert type 1 is the empty-list notice, which removes nothing; for other alerts,
			// button 0 drops the answered quiz and rebuilds the list so rows and button ids stay
			// aligned with m_quizList.
			if( nBtnId == 0 && m_nAlertType != 1 )
			{
				m_quizManager.m_quizList.remove( m_quizIndex );
				m_qtListQuiz = null;
				InitQuizList();
			}	
			return false;
		}
	};
		
	void drawQuizPopup()
	{
		int extendWidth = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int extendHeight = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		// The sprite and answer buttons are created on the first draw and reused, so the button
		// positions keep the offsets in effect at that time.
		if( m_quizPopupSpr == null )
			m_quizPopupSpr = m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "06MESS_06MESS_03QUIZPOP", 0, 0);
		
		if( m_answer1Btn == null )
		{
		    m_answer1Btn = new QtButton(m_seafood, m_seafood.m_resource, new Point(141 + extendWidth, 308 + extendHeight), 
				"06MESS_MESS_NEWS_QUIZB", 1, this); 
		}
		if( m_answer2Btn == null )
		{
		    m_answer2Btn = new QtButton(m_seafood, m_seafood.m_resource, new Point(315 + extendWidth, 308 + extendHeight), 
				"06MESS_MESS_NEWS_QUIZB", 2, this); 
		}		
		if( m_answer3Btn == null )
		{
		    m_answer3Btn = new QtButton(m_seafood, m_seafood.m_resource, new Point(488 + extendWidth, 308 + extendHeight), 
				"06MESS_MESS_NEWS_QUIZB", 3, this); 
		}
		
		m_seafood.m_sprite.DrawLayer(m_seafood.m_resource, m_quizPopupSpr, 1, extendWidth, extendHeight, 0, m_seafood.m_canvas);
		
		m_seafood.m_graphics.drawQuestion(400 + extendWidth, 230 + extendHeight, 350, m_quizInfo.m_question, m_seafood.m_canvas);
						
		m_answer1Btn.draw(m_quizInfo.m_example1);
		m_answer2Btn.draw(m_quizInfo.m_example2);
		m_answer3Btn.draw(m_quizInfo.m_example3);
		
		m_seafood.m_paint.setTextSize(24);
		m_seafood.m_paint.setColor(Color.rgb(117, 117, 117));
		m_seafood.m_paint.setTextAlign(Paint.Align.CENTER);
		m_seafood.m_paint.setFakeBoldText(true);
		m_seafood.m_graphics.drawText(m_seafood.m_res.getString(R.string.quiz_01), Cappuccino.SCREEN_WIDTH / 2, 120+ extendHeight, m_seafood.m_paint);
		
    	long now = System.currentTimeMillis();
    	int interval = (int)(now - m_quizOpenTime);
    	  	
    	// The gauge grows 71 pixels over about 10 seconds; at 5000 ms, 5000*71/10/1000 = 35.
    	int height = interval * 71 / 10 / 1000; 
    	if( height > 71 )
    	{
    		height = 71;
    		// The height only exceeds 71 once about 10.14 s have passed, which is when the timeout
    		// fires; the RESULT_NONE check, plus showResult moving to status 1, lets it fire only
    		// once.
    		if( m_quizResult == RESULT_NONE && now - m_quizOpenTime > 10000 )
    		{
    			// TIMEOVER
    			m_quizResult = RESULT_TIMEOVER;
    			showResult();
    		}
    	}
    	
    	Bitmap bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "06MESS_MESS_NEWS_TIME02");
    	// The destination y rises by the same amount that the height grows, so the bar appears to
    	// fill upward from its bottom edge.
    	m_seafood.m_graphics.DrawBitmap(bitmap, 136 + extendWidth, 122 + extendHeight + 71 - height, 71, height, 0, 71 - height, m_seafood.m_canvas);
	}
	
	void sendResult()
	{
		quizResultTask task = new quizResultTask();
		task.execute(new Void[0]);
	}
	
	void showResult()
	{
		String msg = "";
		if( m_quizResult == RESULT_SUCCESS )
		{
			// A correct answer formats the quiz's gold into the message; the fail and timeout
			// messages both play the wrong-answer sound.
			msg = m_seafood.m_res.getString(R.string.quiz_02, m_quizInfo.m_gold);
			m_seafood.m_sound.PlayEffect(R.raw.quiz_correct);
		}
		else if( m_quizResult == RESULT_FAIL )
		{
			msg = m_seafood.m_res.getString(R.string.quiz_03);
			m_seafood.m_sound.PlayEffect(R.raw.quiz_wrong);
		}
		else
		{
			msg = m_seafood.m_res.getString(R.string.quiz_04);
			m_seafood.m_sound.PlayEffect(R.raw.quiz_wrong);
		}
				
		m_seafood.showAlert(msg, m_iPopupBtn);
		// The list is shown again right away, behind the alert.
		m_nStatus = 1;
			
		// The result task copies m_quizInfo and m_quizResult when it is constructed, so it sends
		// the values set just above.
		sendResult();
	}
	
	void drawMessageList()
	{
		int extendWidth = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int extendHeight = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		
		// The base message list is drawn first and the quiz list over it.
		drawMessageList(10, false);
		
		if( m_qtListQuiz != null )
			m_qtListQuiz.draw(10, m_seafood.m_canvas);
		
		m_seafood.m_graphics.drawBorderedString(55 + extendWidth, 120 + extendHeight, m_seafood.m_res.getString(R.string.quiz_05));
	}
	
	void onCompletePopupOpen()
	{
		m_spinner.showSpinner(m_seafood.m_res.getString(R.string.quiz_06));
		
		quizListTask task = new quizListTask();
		task.execute(new Void[0]);
		
		m_nStatus = 1;
	}
	
	private class quizListTask extends AsyncTask<Void, Void, Boolean> {
    	@Override
    	protected Boolean doInBackground(Void... params) {
    		// The manager is obtained lazily on the worker thread if no earlier call has set it.
    		if( m_quizManager == null )
    			m_quizManager = QuizManager.getInstance(m_seafood);
    		
    		boolean result = m_quizManager.quizList();
    		
    		return result;
    	}

    	@Override
    	protected void onProgressUpdate(Void... values) {
    	}

    	@Override
    	protected void onPostExecute(Boolean result) {
    		// The Boolean result is not read; onCompleteQuizList checks m_quizManager.m_errorCode
    		// instead.
    		onCompleteQuizList();
    	}
	}
	
	void onCompleteQuizList()
	{
		m_spinner.dismiss();
		m_nAlertType = 0;
					
		// Error code 0 is taken as success; any other code shows the manager's error message.
		if( m_quizManager.m_errorCode == 0 )
		{
			m_qtListQuiz = null;
			
			if( m_quizManager.m_quizList == null || m_quizManager.m_quizList.size() == 0 )
			{
				// An empty list closes the screen while a question is open; otherwise it shows a
				// confirm alert of type 1, which m_iPopupBtn ignores.
				if( m_nStatus == 2 )
				{
					Exit();
				}
				else
				{
					m_nAlertType = 1;
					m_seafood.showAlert(PopupManager.TYPE_CONFIRM, m_seafood.m_res.getString(R.string.quiz_07), m_iPopupBtn);
				}
			}
			else
			{
				InitQuizList();
			}
		}
		else
		{
			m_seafood.showAlert(m_quizManager.m_errorMsg);
		}
		
		// Whatever the outcome, control returns to list mode.
		m_nStatus = 1;
	}
	
	void openQuiz(int index)
	{
		m_quizIndex = index;
		// Column 0 of each row is the QuizListCell item that InitQuizList added first.
		QtList.QtItem item = m_qtListQuiz.getQtItem(m_quizIndex, 0);
		
		QuizListCell quizListCell = (QuizListCell) item.m_obj;
		m_quizInfo = quizListCell.m_quizInfo;
		
		// Clears the answer text kept by buttons from an earlier quiz before the new answers are
		// drawn.
		if( m_answer1Btn != null ) m_answer1Btn.m_textList.clear();
		if( m_answer2Btn != null ) m_answer2Btn.m_textList.clear();
		if( m_answer3Btn != null ) m_answer3Btn.m_textList.clear();
		
		m_quizOpenTime = System.currentTimeMillis();
		m_quizResult = RESULT_NONE;
		m_nStatus = 2;
	}
	
	boolean Exit()
	{
		super.Exit();
		// Dropping the list forces a fresh build the next time it is needed.
		m_qtListQuiz = null;
		
		if( m_seafood.m_myShop != null )
			m_seafood.m_myShop.m_bQuiz = false;
		
		return true;
	}
	
	public boolean handleTouchEvent(final MotionEvent event)
	{
		switch( m_nStatus )
		{
		case 1:
			// In list mode the close button gets the first chance at the touch, and the list only
			// gets it if the close button does not take it.
			if( m_messageCloseBtn.checkTouchEvent( event ) || (m_qtListQuiz != null && m_qtListQuiz.checkTouchEvent(event)) )
				return true;
			break;
		case 2:			
			// Only the first answer button that accepts the event gets it; the return values are
			// not otherwise used.
			if( m_answer1Btn.checkTouchEvent( event ) )
				;
			else if( m_answer2Btn.checkTouchEvent( event ) )
				;
			else if( m_answer3Btn.checkTouchEvent( event ) )
				;
			break;
		}
		
		return true;
	}	
	
	private class quizResultTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Snapshot fields, so a later quiz opening cannot change what this task sends or credits.
		 */
		final QuizInfo m_taskQuizInfo = m_quizInfo;
		final int m_taskQuizResult = m_quizResult;
    	@Override
    	protected Boolean doInBackground(Void... params) {
    		if( m_quizManager == null )
    			m_quizManager = QuizManager.getInstance(m_seafood);
    		
    		boolean result = m_quizManager.quizResult(m_taskQuizInfo.m_quizId, m_taskQuizResult);
    		
    		return result;
    	}

    	@Override
    	protected void onProgressUpdate(Void... values) {
    	}

    	@Override
    	protected void onPostExecute(Boolean result) {	
    		// Gold is added after the request finishes, based only on the snapshotted result and
    		// not on the request's return value.
    		if( m_taskQuizResult == RESULT_SUCCESS )
    		{
    			m_seafood.m_userMgr.addGold( m_taskQuizInfo.m_gold );
    		}
    	}
	}
	
	@Override
	public boolean onButtonClicked(int nBtnId) {
		boolean bReturn = false;
		m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
		
		switch( m_nStatus )
		{
		case 1:
			bReturn = onButtonQuizListClicked( nBtnId );
			break;
		case 2:
			// Answer buttons use ids 1 to 3, which are compared directly with the quiz's m_answer.
			if( nBtnId == m_quizInfo.m_answer )
				m_quizResult = RESULT_SUCCESS;
			else
				m_quizResult = RESULT_FAIL;
			showResult();
			break;
		}	
		return bReturn;
	}
	
	boolean onButtonQuizListClicked( int nBtnId )
	{
		boolean bReturn = true;
		switch( nBtnId )
		{
		default:
			if (nBtnId >= 100) 
			{
				int index = nBtnId - 100;	
				openQuiz(index);
			}
			else
			{
				bReturn = false;
			}
			break;		
		case 1:
			// Id 1 resets the popup ratio and enters status 3 so the closing animation runs.
			m_popupRatio = 0.0f;
			m_nStatus = 3;
			break;		
		}
		
		return bReturn;
	}
}
