package com.mivevo.cappuccino.status;

import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.Shop;
import com.mivevo.cappuccino.vo.NoteListCell;
import com.mivevo.common.QtButton;
import com.mivevo.common.QtList.QtItem;
import com.mivevo.common.QtVerticalList;
import com.mivevo.game.IGameScreen;
import com.mivevo.network.NoteInfo;
import com.mivevo.network.NoteManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Note box (bNote true: the wall, where anyone may post) or news box (false: tips, cleaning,
 * likes and help with dishes) of user userId, opened over shop: the player's own (from the menu)
 * or a visited friend's. The owner may delete entries in edit mode; a writer's shop is visited
 * from his row. Lists come from NoteManager (3001 list and post, 3003 delete) a page at a time.
 */
public class Note extends Message implements IGameScreen {
	/** Entries in a page of the server's list; a full page may have more after it. */
	static final int NOTE_PAGE = 10;

	Shop m_shop;
	int m_userId;
	Cappuccino.GAME_STATUS m_nPrevState;
	NoteManager m_noteManager;
	QtVerticalList m_qtListNote;
	boolean m_bEdit;
	boolean m_bMore;
	int m_nDeleteIdx;

	public Note(Cappuccino seafood) {
		super(seafood);
	}

	public boolean Init(Shop shop, int userId, Cappuccino.GAME_STATUS prev, boolean bNote) {
		m_shop = shop;
		m_userId = userId;
		m_nPrevState = prev;
		m_bMessage = bNote;
		m_bEdit = false;
		m_qtListNote = null;
		if(m_noteManager == null)
			m_noteManager = new NoteManager(m_seafood);
		// Entries from the box opened before are dropped, so another user's entries never show
		// here.
		m_noteManager.m_noteList.clear();
		InitEditPost();
		return Init();
	}

	/** Only the owner of the box edits it. */
	boolean isOwn() {
		return m_userId == m_seafood.m_userMgr.m_userInfo.m_userId;
	}

	/**
	 * The wall's post box sits left of the post button, in the 800x480 layout scaled to the
	 * viewport; it shows once the popup is open. The news box has none (m_editPost null), so a
	 * shop visited from it does not show one on the way back.
	 */
	void InitEditPost() {
		EditText editPost = (EditText)m_seafood.findViewById(R.id.editPost);
		// The field is hidden before the box type is checked, so a news box never shows a field
		// left up by an earlier wall.
		editPost.setVisibility(View.INVISIBLE);
		m_editPost = m_bMessage ? editPost : null;
		if(m_editPost == null)
			return;
		int ex = (Cappuccino.SCREEN_WIDTH - 800)/2;
		int ey = (Cappuccino.SCREEN_HEIGHT - 480)/2;
		// Sizes and margins are scaled from the 800x480 layout. For example, a ratio of 1.5 and ex
		// 0 give a width of 600 and a left margin of 187. OFFSET_Y is added after scaling, so it
		// is in screen pixels.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(400*Cappuccino.VIEWPORT_RATIO_X), (int)(56*Cappuccino.VIEWPORT_RATIO_Y));
		lp.leftMargin = (int)((ex + 125)*Cappuccino.VIEWPORT_RATIO_X);
		lp.topMargin = (int)((ey + 81)*Cappuccino.VIEWPORT_RATIO_Y) + Cappuccino.OFFSET_Y;
		m_editPost.setLayoutParams(lp);
		m_editPost.setTextColor(Color.rgb(77, 76, 73));
		m_editPost.setBackgroundColor(Color.TRANSPARENT);
		// This clears any text left over from the previous box.
		m_editPost.setText(null);
	}

	@Override
	void onCompletePopupOpen() {
		if(m_editPost != null)
			m_editPost.setVisibility(View.VISIBLE);
		// The first page loads only once the open animation has finished.
		noteList(null, "0");
	}

	/**
	 * Loads the box from its newest entry (lastWallId "0"), posting message first when it is not
	 * null, or the page after lastWallId.
	 */
	void noteList(String message, String lastWallId) {
		m_spinner.showSpinner(m_seafood.m_res.getString(message == null ? R.string.note_02 : R.string.note_04));
		noteListTask task = new noteListTask();
		task.execute(message, lastWallId);
	}

	private class noteListTask extends AsyncTask<String, Void, Boolean> {
		int m_nPage;
		boolean m_bPost;

		@Override
		protected Boolean doInBackground(String... params) {
			m_bPost = params[0] != null;
			// Loading from "0" replaces the whole list; any other id appends to it.
			if(params[1].equals("0"))
				m_noteManager.m_noteList.clear();
			int before = m_noteManager.m_noteList.size();
			boolean result = m_noteManager.noteList(String.valueOf(m_userId), params[0], params[1], m_bMessage);
			// The page size is what this call added. For example, 10 held before and 20 after
			// gives a page of 10.
			m_nPage = m_noteManager.m_noteList.size() - before;
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			m_spinner.dismiss();
			if(m_noteManager.m_errorCode == 0) {
				// Only an exactly full page shows "more". A last page of exactly 10 shows it once
				// more; the next load adds 0 and hides it.
				m_bMore = m_nPage == NOTE_PAGE;
				InitNoteList();
				if(m_bPost)
					m_editPost.setText(null);
				// The own box is read now: its badge on the menu goes.
				if(isOwn() && m_seafood.m_myShop != null) {
					if(m_bMessage)
						m_seafood.m_myShop.m_nNoteCnt = 0;
					else
						m_seafood.m_myShop.m_nNewsCnt = 0;
				}
			} else {
				// The rows are built again so they match the entries still held.
				if(m_noteManager.m_noteList.isEmpty())
					m_bMore = false;
				InitNoteList();
				m_seafood.showAlert(m_noteManager.m_errorMsg);
			}
		}
	}

	private class deleteNoteTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			return m_noteManager.deleteNote(params[0]);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			m_spinner.dismiss();
			if(m_noteManager.m_errorCode == 0) {
				// The index was saved when the delete button was clicked. Rebuilding the rows
				// renumbers their ids to the new positions.
				m_noteManager.m_noteList.remove(m_nDeleteIdx);
				InitNoteList();
			} else {
				m_seafood.showAlert(m_noteManager.m_errorMsg);
			}
		}
	}

	/**
	 * One row an entry: the writer's visit button over his picture (none on the player's own
	 * entries), the delete button drawn in edit mode; then a "more" row with its button after a
	 * full page, or a "no more" row.
	 */
	void InitNoteList() {
		int ex = (Cappuccino.SCREEN_WIDTH - 800)/2;
		int ey = (Cappuccino.SCREEN_HEIGHT - 480)/2;

		QtVerticalList list = new QtVerticalList(m_seafood, m_seafood.m_resource);
		list.setLayout(ex + 47, ey + 139, 708, 294, 673, 93, 5);
		list.setScrollLayout(ex + 735, ey + 143, 288);
		list.m_bEdit = m_bEdit;

		List<NoteInfo> notes = m_noteManager.m_noteList;
		for(int i = 0; i < notes.size(); i++) {
			NoteInfo noteInfo = notes.get(i);
			// With pictureId 0, the photo is fetched only when nPhoto is 1; with pictureId 1, the
			// picture is fetched. Each is fetched only while it is still null.
			if(noteInfo.m_photo == null && noteInfo.m_pictureId == 0 && noteInfo.m_nPhoto == 1)
				noteInfo.getPhoto();
			else if(noteInfo.m_picture == null && noteInfo.m_pictureId == 1)
				noteInfo.getPicture();

			NoteListCell cell = new NoteListCell();
			cell.m_noteInfo = noteInfo;
			cell.m_bitmap = m_seafood.m_sprite.getImage(m_seafood.m_resource, "06MESS_MESS_NOTE_CELL");
			List<QtItem> itemList = new ArrayList<QtItem>();
			itemList.add(new QtItem(6, 6, cell));
			if(noteInfo.m_userId != m_seafood.m_userMgr.m_userInfo.m_userId) {
				// Visit ids count up from BTN_MESSAGE_VISIT and delete ids count down from
				// BTN_MESSAGE_DELETE. For example, row 2 gets VISIT+2 and DELETE-2, so any change
				// to the list needs InitNoteList again.
				QtButton visitBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "06MESS_MESS_VISIT_BUTTON", BTN_MESSAGE_VISIT + i, this);
				itemList.add(new QtItem(14, 17, visitBtn));
			}
			if(isOwn()) {
				QtButton deleteBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "06MESS_MESS_DELETE_BUTTON", BTN_MESSAGE_DELETE - i, this);
				itemList.add(new QtItem(560, 30, deleteBtn, "delete"));
			}
			list.add(itemList);
		}

		List<QtItem> itemList = new ArrayList<QtItem>();
		// The last row is always there, tagged "more" or "no more" by m_bMore.
		itemList.add(new QtItem(6, 6, m_seafood.m_sprite.GetSprite(m_seafood.m_resource, "05SOC_05SOC_03FACEBOOK_BLANK_CELL", 0, 0), m_bMore ? "more" : "no more"));
		if(m_bMore) {
			QtButton moreBtn = new QtButton(m_seafood, m_seafood.m_resource, new Point(0, 0), "05SOC_SOC_FRIEND_MORE", BTN_MESSAGE_MORE, this);
			itemList.add(new QtItem(20, 14, moreBtn));
		}
		list.add(itemList);

		m_qtListNote = list;
	}

	@Override
	public boolean ProcessGame() {
		return false;
	}

	@Override
	public boolean UpdateGame() {
		switch(m_nStatus) {
		case STATUS_MESSAGE_LIST:
			if(!m_seafood.m_bPopup)
				m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			drawMessageList(8, isOwn());
			if(m_qtListNote != null)
				m_qtListNote.draw(8, m_seafood.m_canvas);
			break;
		case STATUS_POPUP_OPEN:
		case STATUS_POPUP_CLOSE:
			// While animating, the screen is dimmed even under an alert.
			m_seafood.m_graphics.fillScreen(Color.BLACK, 70);
			drawPopupAnimate();
			break;
		}
		return true;
	}

	@Override
	public boolean handleTouchEvent(MotionEvent event) {
		if(m_nStatus != STATUS_MESSAGE_LIST || m_messageCloseBtn == null)
			return true;
		if(m_messageCloseBtn.checkTouchEvent(event))
			return true;
		else if(m_messageEditBtn != null && isOwn() && m_messageEditBtn.checkTouchEvent(event))
			return true;
		else if(m_messagePostBtn != null && m_bMessage && m_messagePostBtn.checkTouchEvent(event))
			return true;
		else if(m_qtListNote != null)
			m_qtListNote.checkTouchEvent(event);
		return true;
	}

	@Override
	public boolean onButtonClicked(int nBtnId) {
		m_seafood.m_sound.PlayEffect(R.raw.main_sub, false);
		switch(nBtnId) {
		case BTN_MESSAGE_CLOSE:
			if(m_editPost != null)
				m_editPost.setVisibility(View.INVISIBLE);
			m_popupRatio = 0.0f;
			m_nStatus = STATUS_POPUP_CLOSE;
			break;
		case BTN_MESSAGE_EDIT:
			m_bEdit = !m_bEdit;
			if(m_qtListNote != null)
				m_qtListNote.m_bEdit = m_bEdit;
			break;
		case BTN_MESSAGE_POST: {
			String message = m_editPost.getText().toString().trim();
			// A message that is blank after trimming is never sent.
			if(message.length() == 0) {
				m_seafood.showAlert(m_seafood.m_res.getString(R.string.note_03));
			} else {
				noteList(message, "0");
			}
			break;
		}
		case BTN_MESSAGE_MORE: {
			List<NoteInfo> notes = m_noteManager.m_noteList;
			// The last held entry's wallId is the cursor for the next page.
			noteList(null, String.valueOf(notes.get(notes.size() - 1).m_wallId));
			break;
		}
		default:
			if(nBtnId >= BTN_MESSAGE_VISIT) {
				// The writer's shop opens over this box, which shows again on the way back.
				NoteInfo noteInfo = m_noteManager.m_noteList.get(nBtnId - BTN_MESSAGE_VISIT);
				if(m_editPost != null)
					m_editPost.setVisibility(View.INVISIBLE);
				// The state held since Init is passed on, not the current one, so the way back
				// leads past this box.
				FriendShopInfo(String.valueOf(noteInfo.m_userId), String.valueOf(noteInfo.m_defaultFloor), m_nPrevState);
			} else if(nBtnId <= BTN_MESSAGE_DELETE) {
				// Delete buttons are hidden outside edit mode; a touch on their place does nothing.
				if(!m_bEdit)
					return false;
				// The row is read from the id. For example, DELETE-3 gives row 3.
				m_nDeleteIdx = BTN_MESSAGE_DELETE - nBtnId;
				m_spinner.showSpinner(m_seafood.m_res.getString(R.string.note_05));
				deleteNoteTask task = new deleteNoteTask();
				task.execute(String.valueOf(m_noteManager.m_noteList.get(m_nDeleteIdx).m_wallId));
			} else
				return false;
			break;
		}
		return true;
	}

	@Override
	boolean Exit() {
		super.Exit();
		m_qtListNote = null;
		if(m_editPost != null)
			m_editPost.setVisibility(View.INVISIBLE);
		// This clears the shop's flag for this box.
		m_shop.m_bNote = false;
		return true;
	}
}
