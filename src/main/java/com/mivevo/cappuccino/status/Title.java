/*
 * Runs the title screen and its account panel: it draws the start buttons, sends touches to them,
 * and handles their clicks by switching to login, deleting saved data, or linking a Facebook
 * account. After the title has been drawn once, a chain of background steps starts: an alert XML
 * file is fetched and parsed, then the notice list, then the version check. Each step calls the
 * next only when it finishes or fails, and any popup it shows can stop the chain. The screen state
 * in m_nStatus and the m_bWebViewPopup flag decide what UpdateGame draws and where
 * handleTouchEvent sends touches. Results from Facebook sign-in come back through the
 * IFacebookHandler callbacks and end in facebookIdLogin.
 */
package com.mivevo.cappuccino.status;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.Constants;
import com.mivevo.common.NumberManager;
import com.mivevo.cappuccino.PopupManager;
import com.mivevo.cappuccino.R;
import com.mivevo.common.IQtButton;
import com.mivevo.common.IWebViewPopup;
import com.mivevo.common.QtButton;
import com.mivevo.facebook.IFacebookHandler;
import com.mivevo.game.IGameScreen;
import com.mivevo.game.QtGame;
import com.mivevo.graphics.CSprite;
import com.mivevo.network.MiveVoSpinner;
import com.mivevo.network.FacebookProfile;
import com.mivevo.network.NoticeInfo;
import com.mivevo.network.NoticeManager;
import com.mivevo.network.OpCode;
import com.mivevo.network.UserInfo;
import com.mivevo.network.UserManager;
import com.mivevo.network.VersionManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Title implements IGameScreen, IQtButton, IFacebookHandler {
	Cappuccino 			m_cappuccino;
	QtButton			m_playBtn;
	QtButton			m_newgameBtn;
	QtButton			m_dataAdminBtn;				// 로긴화면의 데이터 관리돟움 버튼
	QtButton			m_restoreBtn;
	CSprite				m_sprMiveVoLogo;
	/**
	 * Holds STATUS_TITLE or STATUS_ACCOUNT. The title and account buttons reuse the same click
	 * ids, so this value decides which handler a click goes to.
	 */
	int					m_nStatus;
	int					m_nFrame;
	/**
	 * True when no saved account could be loaded. The title then shows the new-game and restore
	 * buttons instead of the welcome-back panel with the play button.
	 */
	boolean				m_bFirst;
	/**
	 * Stays false for the first drawTitle call after InitTitle, so the alert fetch starts only
	 * after one full title frame has been drawn.
	 */
	boolean				m_bTitle;
	/**
	 * Makes sure the alert fetch starts at most once after Init. InitTitle does not reset this
	 * flag, so going back to the title does not fetch again.
	 */
	boolean				m_bNotice;
	/**
	 * While this is true and a popup exists, UpdateGame and handleTouchEvent send everything to
	 * m_webviewPopup instead of the title or the account panel.
	 */
	boolean				m_bWebViewPopup;
	NumberManager		m_numberManager;

	/**
	 * 계정관리 로긴버튼
	 */
	CSprite				m_sprAccount;
	QtButton			m_AccountCloseBtn;						// 닫기 버튼
	QtButton			m_AccountFacebookBtn;					// 페이스북 버튼
	QtButton			m_AccountLogoutBtn;						// 로그아웃 버튼
	QtButton			m_AccountDeleteBtn;						// 삭제 버튼
	WebViewPopup		m_webviewPopup;							// 웹뷰 팝업

	int					m_heightAlign;
	int					m_widthAlign;

	/**
	 * The two values m_nStatus can take. They are used as switch labels, which is why they are
	 * final constants.
	 */
	final int STATUS_TITLE		= 3;
	final int STATUS_ACCOUNT	= 4;

	/**
	 * The spinner is fetched once here and shared by every background step that shows or dismisses
	 * it.
	 */
	public Title(Cappuccino cappuccino) {
		m_cappuccino = cappuccino;
		m_spinner = MiveVoSpinner.getInstance(m_cappuccino);
	}

	/**
	 * Runs each time the screen is entered. A new UserManager is created so the account state is
	 * read again, and m_bNotice is cleared so the startup chain runs again.
	 */
	public boolean Init() {
		m_bNotice = false;
		m_bWebViewPopup = false;
		m_nFrame = 0;
		m_nStatus = STATUS_TITLE;
		m_cappuccino.m_sound.addSound(R.raw.main_sub, R.raw.main_sub);
		m_cappuccino.m_userMgr = new UserManager(m_cappuccino);
        m_nEventStatus = STATUS_EVENT_DONE;
		InitTitle();
        m_cappuccino.m_nGameState = Cappuccino.GAME_STATUS.TITLE;
		return true;
	}

    /**
     * Chooses the background track by local hour. Hours 7 to 17 play the day track and every other
     * hour plays the night track. For example, 18:30 gives hour 18, which fails hour < 18, so the
     * night track plays.
     */
    void playSound() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if (hour > 6 && hour < 18) {
	        m_cappuccino.m_sound.stop();
	        m_cappuccino.m_sound.PlayBackground(R.raw.main_day, true);
        } else {
	        m_cappuccino.m_sound.stop();
	        m_cappuccino.m_sound.PlayBackground(R.raw.main_night, true);
        }
    }

	/**
	 * Frees both sprites and drops the button references. drawTitle and drawAccount build buttons
	 * lazily when the field is null, so a later visit creates them again.
	 */
	public void Exit() {
		m_cappuccino.m_sprite.DeleteSprite(m_cappuccino.m_resource, m_sprMiveVoLogo);
		m_sprMiveVoLogo = null;
		m_cappuccino.m_sprite.DeleteSprite(m_cappuccino.m_resource, m_sprAccount);
		m_sprAccount = null;
		m_playBtn = null;
		m_dataAdminBtn = null;
		m_AccountCloseBtn = null;
		m_AccountFacebookBtn = null;
		m_AccountLogoutBtn = null;
		m_AccountDeleteBtn = null;
		m_webviewPopup = null;
	}

	public boolean ProcessGame() {
		return false;
	}

    final int STATUS_EVENT_DOING = 0;
    final int STATUS_EVENT_DONE = 1;
    int m_nEventStatus;
	SAXParser 	m_sp;
	XMLReader 	m_reader;
    /**
     * Text buffer for the XML element being parsed. A handler's startElement clears it, characters
     * appends to it, and endElement reads it.
     */
    String m_tmpval;
	/**
	 * m_nEventStatus is set to DOING before the thread starts. Each path through the thread sets
	 * it back to DONE, including parse and IO failures.
	 */
	void getEvent() {
		m_nEventStatus = STATUS_EVENT_DOING;
		new Thread() {
			public void run() {
				URL 	url 		= null;
				try { if(m_cappuccino.m_lang.equals("ko")) url = new URL(Constants.ALERT_URL[0]); else url = new URL(Constants.ALERT_URL[1]); } catch (MalformedURLException e) {}
				try {
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						SAXParserFactory spf = SAXParserFactory.newInstance();
						try {
							// 외부 엔티티 로딩 차단
							spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
							spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (Exception e) {}
						try {
							m_sp = spf.newSAXParser();
							m_reader = m_sp.getXMLReader();
							m_sp.parse(is, m_event_handler);
							m_nEventStatus = STATUS_EVENT_DONE;
						} catch (Exception e) {
							m_nEventStatus = STATUS_EVENT_DONE;
						}
					} else {
						m_nEventStatus = STATUS_EVENT_DONE;
					}
					is.close();
				} catch (IOException e1) {
					m_nEventStatus = STATUS_EVENT_DONE;
				}
			}
		}.start();
	}

	void drawTitle() {
        m_cappuccino.m_graphicsUtil.drawTitle();
		// Centres the 800x480 layout on the screen. A screen 1280 wide gives sx = (1280 - 800) / 2
		// = 240.
		int sx = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int sy = (Cappuccino.SCREEN_HEIGHT - 480) / 2;

		// Buttons are created on the first frame that needs them and then reused. Their click ids
		// 0 to 3 match the BTN_ constants handled in onButtonTitleClicked.
		if(m_bFirst) {
			if(m_newgameBtn == null) m_newgameBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(sx + 256, sy + 204 + 131), "00COM_COM_LOGIN_NEWGAME", 1, this);
			if(m_dataAdminBtn == null) m_dataAdminBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(Cappuccino.SCREEN_WIDTH-100, Cappuccino.SCREEN_HEIGHT-100), "00COM_COM_LOGIN_ADMIN", 2, this);
			if(m_restoreBtn == null) m_restoreBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(sx + 256, sy + 204 + 40), "00COM_COM_LOGIN_RESTORE", 3, this);
			m_restoreBtn.draw();
			m_cappuccino.m_graphics.drawBorderedString(m_restoreBtn.getRect().left + m_restoreBtn.getWidth() / 2, m_restoreBtn.getRect().top + m_restoreBtn.getHeight() / 2 + 13, m_cappuccino.m_res.getString(R.string.title_07), m_cappuccino.m_canvas, Color.rgb(255, 255, 255), Color.rgb(35, 134, 0), 28, Paint.Align.CENTER);
			m_newgameBtn.draw();
			m_dataAdminBtn.draw();
		} else {
			m_cappuccino.m_sprite.DrawImage(m_cappuccino.m_resource, "00COM_COM_LOGIN_WELBACK", sx + 259, sy + 66 + 131);
			if(m_playBtn == null) m_playBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(sx + 256, sy + 204 + 131), "00COM_COM_LOGIN_PLAY", 0, this);
			if(m_dataAdminBtn == null) m_dataAdminBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(Cappuccino.SCREEN_WIDTH-100, Cappuccino.SCREEN_HEIGHT-100), "00COM_COM_LOGIN_ADMIN", 2, this);
			UserInfo userInfo = m_cappuccino.m_userMgr.m_userInfo;
			// The shop name and nickname are drawn only when a nickname has been loaded. The
			// shared paint is set up first because other draw code changes it.
			if(userInfo.m_nickName != null) {
				m_cappuccino.m_paint.setTextSize(20);
				m_cappuccino.m_paint.setColor(Color.rgb(117, 117, 117));
				m_cappuccino.m_paint.setTextAlign(Paint.Align.LEFT);
				m_cappuccino.m_graphics.drawText(userInfo.m_shopName, sx + 328, sy + 127 + 131, m_cappuccino.m_paint);
				m_cappuccino.m_graphics.drawText(userInfo.m_nickName, sx + 328, sy + 173 + 131, m_cappuccino.m_paint);
			}
			m_playBtn.draw();
			m_dataAdminBtn.draw();
		}

		// The first call only sets m_bTitle. The second call shows the spinner and starts
		// getAlertNotice, and m_bNotice keeps later frames from starting it again.
		if(m_bTitle) {
			if(!m_bNotice) {
				m_bNotice = true;
				m_spinner.showSpinner(m_cappuccino.m_res.getString(R.string.title_08));
				getAlertNotice();
			}
		} else {
			m_bTitle = true;
		}
	}

	/**
	 * Draws the account panel over a dimmed title; UpdateGame draws the title first. The logout
	 * and delete images depend on the account level, and they are chosen only when the button is
	 * null. InitTitle nulls them so they match the current level.
	 */
	void drawAccount() {
		int dx = (Cappuccino.SCREEN_WIDTH - 800) / 2;
		int dy = (Cappuccino.SCREEN_HEIGHT - 480) / 2;
		m_cappuccino.m_graphics.fillScreen(0xFF000000, 70);
		if(m_sprAccount == null) m_sprAccount = m_cappuccino.m_sprite.GetSprite(m_cappuccino.m_resource, "00COM_00COM_LOGIN_02ACCOUNT", 0, 0);
		m_cappuccino.m_sprite.drawCharHireBack02();
		m_cappuccino.m_sprite.DrawLayer(m_cappuccino.m_resource, m_sprAccount, 1, dx, dy, 0);

		if(m_AccountCloseBtn == null) m_AccountCloseBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(713 + dx, 17 + dy), "01MD_MD_00X", 1, this);
		if(m_AccountFacebookBtn == null) m_AccountFacebookBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(70 + dx, 162 + dy), "00COM_COM_LOGIN_FACEB", 2, this);
		if(m_AccountLogoutBtn == null) {
			if(m_cappuccino.m_userMgr.m_nAccountLevel == UserManager.ACCOUNT_LEVEL_FACEBOOK) m_AccountLogoutBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(412 + dx, 162 + dy), "00COM_COM_ACCOUNT_LOGOUT", 3, this);
			else m_AccountLogoutBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(412 + dx, 162 + dy), "00COM_COM_ACCOUNT_LOGOUT_N", 3, this);
		}
		if(m_AccountDeleteBtn == null) {
			if(m_cappuccino.m_userMgr.m_nAccountLevel != UserManager.ACCOUNT_LEVEL_NONE) m_AccountDeleteBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(70 + dx, 299 + dy), "00COM_COM_ACCOUNT_DATADEL", 5, this);
			else m_AccountDeleteBtn = new QtButton(m_cappuccino, m_cappuccino.m_resource, new Point(70 + dx, 299 + dy), "00COM_COM_ACCOUNT_DATADEL_N", 5, this);
		}

		m_cappuccino.m_graphics.drawBorderedString(dx + 55, dy + 120, m_cappuccino.m_res.getString(R.string.title_09));
		m_AccountCloseBtn.draw();
		m_AccountFacebookBtn.draw();
		m_AccountLogoutBtn.draw();
		m_AccountDeleteBtn.draw();
		// m_paint is shared, so every text property is set again before the label texts are drawn.
		m_cappuccino.m_paint.setFakeBoldText(false);
		m_cappuccino.m_paint.setTextSize(19);
		m_cappuccino.m_paint.setColor(Color.rgb(0, 0, 0));
		m_cappuccino.m_paint.setTextAlign(Paint.Align.LEFT);
		m_cappuccino.m_graphics.drawText(m_cappuccino.m_res.getString(R.string.title_10), dx + 189, dy + 210, m_cappuccino.m_paint);
		m_cappuccino.m_graphics.drawText(m_cappuccino.m_res.getString(R.string.title_11), dx + 189, dy + 240, m_cappuccino.m_paint);
		m_cappuccino.m_graphics.drawText(m_cappuccino.m_res.getString(R.string.title_12), dx + 531, dy + 210, m_cappuccino.m_paint);
		m_cappuccino.m_graphics.drawText(m_cappuccino.m_res.getString(R.string.title_13), dx + 531, dy + 242, m_cappuccino.m_paint);
		m_cappuccino.m_graphics.drawText(m_cappuccino.m_res.getString(R.string.title_18), dx + 189, dy + 362, m_cappuccino.m_paint);
	}

	/**
	 * Called each frame. It returns the popup's result while a web view popup is active and true
	 * otherwise.
	 */
	public boolean UpdateGame() {
		boolean bRet = true;
		// The title is still drawn and dimmed under the popup so the screen behind it stays
		// visible.
		if(m_bWebViewPopup && m_webviewPopup != null) {
			drawTitle();
			m_cappuccino.m_graphics.fillScreen(0xFF000000, 70);
			bRet = m_webviewPopup.UpdateGame();
		}
		else {
			switch(m_nStatus) {
			case STATUS_TITLE:
				drawTitle();
				break;
			case STATUS_ACCOUNT:
				drawTitle();
				drawAccount();
				break;
			}
		}
		return bRet;
	}

	/**
	 * Hides every input and web view control that may have been left visible by another screen.
	 * Each lookup is checked for null because this layout may not contain all of them.
	 */
	void invisiEdittext() {
		if(m_cappuccino.findViewById(R.id.editSearch) != null) m_cappuccino.findViewById(R.id.editSearch).setVisibility(View.INVISIBLE);
		if(m_cappuccino.findViewById(R.id.editFacebookName) != null) m_cappuccino.findViewById(R.id.editFacebookName).setVisibility(View.INVISIBLE);
		if(m_cappuccino.findViewById(R.id.editName) != null) m_cappuccino.findViewById(R.id.editName).setVisibility(View.INVISIBLE);
		if(m_cappuccino.findViewById(R.id.editNickname) != null) m_cappuccino.findViewById(R.id.editNickname).setVisibility(View.INVISIBLE);
		if(m_cappuccino.findViewById(R.id.editPost) != null) m_cappuccino.findViewById(R.id.editPost).setVisibility(View.INVISIBLE);
		if(m_cappuccino.findViewById(R.id.editShopname) != null) m_cappuccino.findViewById(R.id.editShopname).setVisibility(View.INVISIBLE);
		if(m_cappuccino.findViewById(R.id.webview) != null) m_cappuccino.findViewById(R.id.webview).setVisibility(View.INVISIBLE);
		if(m_cappuccino.findViewById(R.id.editGreeting) != null) m_cappuccino.findViewById(R.id.editGreeting).setVisibility(View.INVISIBLE);
	}

	/**
	 * Loads the saved account and resets the screen to the title. With no registered account,
	 * m_bFirst stays true and the new-game and restore buttons are offered.
	 */
	public void InitTitle() {
		invisiEdittext();
		m_bFirst = true;
		m_bTitle = false;

		// Cleared so drawAccount rebuilds these two buttons with the images for the account level
		// loaded below.
		m_AccountLogoutBtn = null;
		m_AccountDeleteBtn = null;

        m_cappuccino.m_myShop = null;
    	m_cappuccino.m_friendShop = null;
    	m_cappuccino.m_friendMap = null;
    	m_cappuccino.m_userMgr.InitAccountLevel();
		if(m_cappuccino.m_userMgr.isRegistered()) {
			// Facebook data without a token or id is treated as broken. It is deleted and the
			// level drops to default, so the check below then tries the default saved data.
			if(m_cappuccino.m_userMgr.m_nAccountLevel == UserManager.ACCOUNT_LEVEL_FACEBOOK) {
				boolean bSuccess = m_cappuccino.m_userMgr.decode();
				if(!bSuccess || m_cappuccino.m_userMgr.m_userInfo.m_accessToken == null || m_cappuccino.m_userMgr.m_userInfo.m_facebookId == null) {
					m_cappuccino.m_userMgr.deleteXml(m_cappuccino.m_util.getFacebookDirectoryPath());
					m_cappuccino.m_userMgr.m_nAccountLevel = UserManager.ACCOUNT_LEVEL_DEFAULT;
				} else {
					m_bFirst = false;
				}
			}
			if(m_bFirst) {
				boolean bSuccess = m_cappuccino.m_userMgr.decode();
				if(!bSuccess) {
					m_cappuccino.showAlert(PopupManager.TYPE_CONFIRM, OpCode.MSG_INTEGRITY_ERROR, new IQtButton() {
						public boolean onButtonClicked(int nBtnId) {
							m_nStatus = STATUS_TITLE;
							return false;
						}
					});
					// When decoding fails, the method returns before the music, the status and the
					// game state are set. Only the integrity alert's button sets the status back.
					return;
				}
				m_bFirst = false;
			}
		}
			
		playSound();
		m_nStatus = STATUS_TITLE;
        m_cappuccino.m_nGameState = Cappuccino.GAME_STATUS.TITLE;
	}

	/**
	 * First step of the startup chain. A parsed alert may show a popup, and its buttons either end
	 * the process or continue to noticeList. Any other result, including a failure, calls
	 * noticeList directly, so the chain keeps going.
	 */
	void getAlertNotice() {
		new Thread() {
			public void run() {
				URL 	url 		= null;
				try { if(m_cappuccino.m_lang.equals("ko")) url = new URL(Constants.ALERT_URL[0]); else url = new URL(Constants.ALERT_URL[1]); } catch (MalformedURLException e) {}
				try {
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						SAXParserFactory spf = SAXParserFactory.newInstance();
						try {
							// 외부 엔티티 로딩 차단
							spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
							spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						} catch (Exception e) {}
						try {
							m_sp = spf.newSAXParser();
							m_reader = m_sp.getXMLReader();
							// The handler writes its results into the shared m_alertInfo and may
							// also replace server URLs in QtGame and Constants.
							m_sp.parse(is, m_alert_handler);
							// The version check compares the dotted parts numerically, so "1.10"
							// sorts after "1.9". If the server version is not above the installed
							// one, the alert is skipped and the notice list is fetched instead.
							if(m_alertInfo.m_version != null && compareVersion(m_alertInfo.m_version, Cappuccino.Version) <= 0) {
								noticeList();
								return;
							}
							// With exit set to 1 a single-button alert is shown. With a URL a
							// yes/no alert is shown. Otherwise a plain alert is shown whose button
							// goes on to the notice list.
							if(m_alertInfo.m_content != null) {
								m_spinner.dismiss();
								if(m_alertInfo.m_exit == 1) m_cappuccino.showAlert(m_alertInfo.m_content, m_iAlertBtn);
								else {
									if(m_alertInfo.m_url != null) m_cappuccino.showAlert(PopupManager.TYPE_YESNO, m_alertInfo.m_content, m_iAlertBtn);
									else m_cappuccino.showAlert(m_alertInfo.m_content, m_iAlertBtn2);
								}
							} else noticeList();
						} catch (Exception e) {
							// Parse errors also continue to the notice list. This includes a
							// non-numeric exit value, which makes Integer.parseInt throw inside
							// the handler.
							noticeList();
						}
					} else {
						noticeList();
					}
					is.close();
				} catch (IOException e1) {
					noticeList();
				}
			}
		}.start();
	}

	/**
	 * Compares dotted versions part by part and returns a negative, zero or positive value. A
	 * missing part counts as "0", so "1.2" equals "1.2.0". Parts that are not numbers fall back to
	 * string order, so "1.a" comes before "1.b".
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i].trim() : "0";
			String sb = i < pb.length ? pb[i].trim() : "0";
			int c;
			try {
				c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0) return c;
		}
		return 0;
	}

	/**
	 * Shown when the installed version is too old. Button id 0 opens the version manager's URL and
	 * then ends the process; any other id only closes the popup.
	 */
	IQtButton m_iUpdateBtn = new IQtButton() {
		public boolean onButtonClicked(int nBtnId) {
			m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
			switch (nBtnId) {
			case 0:
				VersionManager mgr = VersionManager.getInstance(m_cappuccino);
				Uri uri = Uri.parse(mgr.m_url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				m_cappuccino.startActivity(intent);
				m_cappuccino.requestKillProcess(m_cappuccino);
				break;
			}
			return false;
		}
	};

	/**
	 * Last step of the startup chain. doInBackground stores the manager in m_versionMgr so that
	 * onPostExecute on the UI thread can read its error code and URL.
	 */
	private class versionCheckTask extends AsyncTask<Void, Void, Boolean> {
		protected Boolean doInBackground(Void... params) {
			m_versionMgr = VersionManager.getInstance(m_cappuccino);
			boolean bRet = m_versionMgr.versionCheck();
			return Boolean.valueOf(bRet);
		}

		protected void onProgressUpdate(Void... params) {
		}

		protected void onPostExecute(Boolean result) {
			// 7017: 설치된 버전이 오래됨
			if(m_versionMgr.m_errorCode == 7017) {
				m_alertInfo.m_url = m_versionMgr.m_url;
				m_cappuccino.showAlert(PopupManager.TYPE_YESNO, m_cappuccino.m_res.getString(R.string.title_27), m_iUpdateBtn);
			} else m_cappuccino.showError(m_versionMgr.m_errorCode, m_versionMgr.m_errorMsg);
		}
	}

	MiveVoSpinner m_spinner;
	/**
	 * AsyncTask is started from the UI thread. Nothing starts while another popup is open.
	 */
	void versionCheck() {
		m_cappuccino.runOnUiThread(new Runnable() {
			public void run() {
				if(!m_cappuccino.m_bPopup) {
					versionCheckTask task = new versionCheckTask();
					task.execute((Void) null);
				}
			}
		});
	}

	/**
	 * Can be called from the alert thread or from popup callbacks, so the task is always started
	 * on the UI thread. It is skipped while a popup is open.
	 */
	void noticeList() {
		m_cappuccino.runOnUiThread(new Runnable() {
			public void run() {
				if(!m_cappuccino.m_bPopup) {
					noticeListTask task = new noticeListTask();
					task.execute((Void) null);
				}
			}
		});
	}

	/**
	 * Buttons are checked in order and the checks stop at the first one that takes the touch. On
	 * the title, the admin button is checked only when the main buttons did not take it.
	 */
	public boolean handleTouchEvent(MotionEvent ev) {
		boolean bRet = true;
		if(m_bWebViewPopup && m_webviewPopup != null) {
			bRet = m_webviewPopup.handleTouchEvent(ev);
		}
		else {
			switch(m_nStatus) {
			case STATUS_TITLE:
				boolean bTouched;
				if(m_bFirst) {
					bTouched = (m_newgameBtn != null && m_newgameBtn.checkTouchEvent(ev)) || (m_restoreBtn != null && m_restoreBtn.checkTouchEvent(ev));
				} else {
					bTouched = m_playBtn != null && m_playBtn.checkTouchEvent(ev);
				}
				if(!bTouched && m_dataAdminBtn != null) m_dataAdminBtn.checkTouchEvent(ev);
				break;
			case STATUS_ACCOUNT:
				// The account buttons are used without null checks. drawAccount creates all four
				// in the frame after the status changes.
				if(!m_AccountCloseBtn.checkTouchEvent(ev) && !m_AccountFacebookBtn.checkTouchEvent(ev) && !m_AccountLogoutBtn.checkTouchEvent(ev)) m_AccountDeleteBtn.checkTouchEvent(ev);
				break;
			}
		}
		return bRet;
	}

	final int BTN_PLAY = 0;
	final int BTN_NEWGAME = 1;
	final int BTN_DATA_ADMIN = 2;
	final int BTN_RESTORE = 3;
	final int BTN_RECOMMEND = 4;
	/**
	 * Returns false for ids it does not handle, which lets the caller tell the click was not used.
	 */
	boolean onButtonTitleClicked(int nBtnId) {
        boolean bRet = true;
        switch (nBtnId) {
        case BTN_PLAY:
            Exit();
            m_cappuccino.ChangeState(Cappuccino.GAME_STATUS.LOGIN);
        	break;
        // Restore has no break. It marks the Login screen for restore and then falls through to
        // the new-game steps, which set the account level to NONE and switch to login.
        case BTN_RESTORE:
        	if(m_cappuccino.m_login == null) m_cappuccino.m_login = new Login(m_cappuccino);
        	m_cappuccino.m_login.m_bRestore = true;
        case BTN_NEWGAME:
            Exit();
            m_cappuccino.m_userMgr.m_nAccountLevel = UserManager.ACCOUNT_LEVEL_NONE;
            m_cappuccino.ChangeState(Cappuccino.GAME_STATUS.LOGIN);
        	break;
        case BTN_DATA_ADMIN:
            m_nStatus = STATUS_ACCOUNT;
            break;
        case BTN_RECOMMEND:
        	recommendEvent();
        	break;
        default:
        	bRet = false;
        	break;
        }
        return bRet;
	}

	/**
	 * Needs a loaded account. The nickname is URL-encoded as UTF-8, and any failure while building
	 * or opening the URL is only printed.
	 */
	void recommendEvent() {
		m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
		if(m_bFirst) m_cappuccino.showAlert("매니저 생성 후 참여하실 수 있습니다!");
		else {
        	try {
            	String url;
            	if(m_cappuccino.m_lang.equals("ko")) url = Constants.RECOMMEND_EVENT_URL[0];
            	else url = Constants.RECOMMEND_EVENT_URL[1];
                url += "?userId=" + m_cappuccino.m_userMgr.m_userInfo.m_userId + "&nickname=" + URLEncoder.encode(m_cappuccino.m_userMgr.m_userInfo.m_nickName, "UTF-8") + "&telephone=" + m_cappuccino.m_util.getTelephone();
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                m_cappuccino.startActivity(intent);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the spinner and runs the server-side delete off the UI thread. deleteTask dismisses
	 * the spinner.
	 */
	void deleteAccount() {
		m_spinner.showSpinner(m_cappuccino.m_res.getString(R.string.title_22));
		deleteTask task = new deleteTask();
		task.execute((Void) null);
	}

	private class deleteTask extends AsyncTask<Void, Void, Boolean> {
		protected Boolean doInBackground(Void... params) {
			boolean bRet = m_cappuccino.m_userMgr.deleteAccount();
			return Boolean.valueOf(bRet);
		}

		protected void onProgressUpdate(Void... params) {
		}

		protected void onPostExecute(Boolean result) {
			m_spinner.dismiss();
			// Success is judged by the manager's error code, not by the task's Boolean result.
			if(m_cappuccino.m_userMgr.m_errorCode == 0) {
				boolean bFacebook = false;
				if(m_cappuccino.m_userMgr.m_nAccountLevel == UserManager.ACCOUNT_LEVEL_FACEBOOK) {
					bFacebook = true;
					m_cappuccino.m_userMgr.deleteXml(m_cappuccino.m_util.getFacebookDirectoryPath());
					m_cappuccino.m_facebookMgr.closeSession();
				} else {
					m_cappuccino.m_userMgr.deleteXml(m_cappuccino.m_util.getDefaultDirectoryPath());
				}
				m_cappuccino.m_userMgr.m_userInfo = null;
				m_cappuccino.m_userMgr.m_userInfo = new UserInfo(m_cappuccino);
				// A Facebook account is cleared and the screen stays on the title. A default
				// account leaves this screen and goes to login, with the account level loaded
				// again.
				if(bFacebook) InitTitle();
				else {
			    	Exit();
			    	m_cappuccino.m_userMgr.InitAccountLevel();
			        m_cappuccino.ChangeState(Cappuccino.GAME_STATUS.LOGIN);
				}
			} else m_cappuccino.showAlert(m_cappuccino.m_userMgr.m_errorMsg);
		}
	}

	final int BTN_ACCOUNT_INFO = 0;
	final int BTN_ACCOUNT_CLOSE = 1;
	final int BTN_ACCOUNT_FACEBOOK = 2;
	final int BTN_ACCOUNT_LOGOUT = 3;
	final int BTN_ACCOUNT_NEWGAME = 4;
	final int BTN_ACCOUNT_DELETE = 5;

	/**
	 * Ids here are the account panel's buttons: 1 close, 2 Facebook, 3 logout and 5 delete.
	 * Unknown ids return false.
	 */
	boolean onButtonAccountClicked(int nBtnId) {
        boolean bRet = true;
        switch (nBtnId) {
        // Opens the help page in the web view popup. Both close and back only clear the flag, so
        // the account panel shows again.
        case BTN_ACCOUNT_INFO:
        	m_bWebViewPopup = true;
        	if(m_webviewPopup == null) m_webviewPopup = WebViewPopup.getInstance(m_cappuccino);
        	m_webviewPopup.setType(0);
        	String url;
        	if(m_cappuccino.m_lang.equals("ko")) url = Constants.DATA_HELP_URL[0];
        	else url = Constants.DATA_HELP_URL[1];
        	m_webviewPopup.Init(m_cappuccino.m_res.getString(R.string.title_23), url, false, new IWebViewPopup() {
				public boolean onWebViewPopupClose() {
					m_bWebViewPopup = false;
					return true;
				}

				public boolean onWebViewPopupBack() {
					m_bWebViewPopup = false;
					return true;
				}
			});
        	break;
        case BTN_ACCOUNT_CLOSE:
        	InitTitle();
        	break;
        // This screen is set as the handler before the session is reopened. The result comes back
        // through onCompleteOpenSession.
        case BTN_ACCOUNT_FACEBOOK:
    		m_cappuccino.m_facebookMgr.setHandler(this);
    		m_cappuccino.m_facebookMgr.closeSession();
    		m_cappuccino.m_facebookMgr.openSession();
        	break;
        // Has an effect only for a Facebook account. The saved Facebook data is deleted, and then
        // InitTitle loads whatever account remains.
        case BTN_ACCOUNT_LOGOUT:
        	if(m_cappuccino.m_userMgr.m_nAccountLevel == UserManager.ACCOUNT_LEVEL_FACEBOOK) {
        		boolean bSuccess = m_cappuccino.m_userMgr.deleteXml(m_cappuccino.m_util.getFacebookDirectoryPath());
        		if(bSuccess) {
            		m_cappuccino.m_facebookMgr.closeSession();
        			InitTitle();
        		} else {
        			m_cappuccino.showAlert(m_cappuccino.m_res.getString(R.string.title_24));
        		}
        	}
        	break;
        case BTN_ACCOUNT_NEWGAME:
        	bRet = NewGame();
        	break;
        // Asks for confirmation only when an account exists. The yes/no answer goes to
        // m_iPopupBtn.
        case BTN_ACCOUNT_DELETE:
        	if(m_cappuccino.m_userMgr.m_nAccountLevel != UserManager.ACCOUNT_LEVEL_NONE) m_cappuccino.showAlert(PopupManager.TYPE_YESNO, m_cappuccino.m_res.getString(R.string.title_25), m_iPopupBtn);
        	break;
        default:
        	bRet = false;
        	break;
        }
        return bRet;
	}

	/**
	 * Drops a Facebook link first, then reloads the default saved data into a fresh UserInfo.
	 * Returns false only when deleting the Facebook data fails.
	 */
	boolean NewGame() {
    	if(m_cappuccino.m_userMgr.m_nAccountLevel == UserManager.ACCOUNT_LEVEL_FACEBOOK) {
    		boolean bSuccess = m_cappuccino.m_userMgr.deleteXml(m_cappuccino.m_util.getFacebookDirectoryPath());
    		if(bSuccess) {
        		m_cappuccino.m_facebookMgr.closeSession();
        		m_cappuccino.m_userMgr.m_nAccountLevel = UserManager.ACCOUNT_LEVEL_DEFAULT;
    		} else {
    			m_cappuccino.showAlert(m_cappuccino.m_res.getString(R.string.title_24));
    			return false;
    		}
    	}
    	m_cappuccino.m_userMgr.m_userInfo = null;
    	m_cappuccino.m_userMgr.m_userInfo = new UserInfo(m_cappuccino);
		m_cappuccino.m_userMgr.decode();
        // A userId of 0 after decoding means there is no default account to remove, so the screen
        // just goes back to the title. Otherwise the user is asked whether to delete it.
        if (m_cappuccino.m_userMgr.m_userInfo.m_userId == 0)
        	InitTitle();
        else m_cappuccino.showAlert(PopupManager.TYPE_YESNO, m_cappuccino.m_res.getString(R.string.title_26), m_iPopupBtn);
        return true;
	}

	/**
	 * Confirmation handler for deletes. Button id 0 starts deleteAccount and id 1 only closes the
	 * popup.
	 */
	IQtButton m_iPopupBtn = new IQtButton() {
			public boolean onButtonClicked(int nBtnId) {
				m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
				switch (nBtnId) {
				case 0:
					deleteAccount();
					break;
				case 1:
					break;
				}
				return false;
			}
		};

	/**
	 * Plays the click sound and then sends the click by screen state, because the same ids mean
	 * different buttons on the title and on the account panel.
	 */
	public boolean onButtonClicked(int nBtnId) {
        boolean bRet = false;
        m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
		switch (m_nStatus) {
		case STATUS_TITLE:
			bRet = onButtonTitleClicked(nBtnId);
			break;
		case STATUS_ACCOUNT:
			bRet = onButtonAccountClicked(nBtnId);
			break;
		}
		return bRet;
	}

	/**
	 * Second step of the startup chain. It shows the newest notice in the web view, or goes
	 * straight to the version check. An error shows its message and ends the chain.
	 */
	private class noticeListTask extends AsyncTask<Void, Void, Boolean> {
		protected Boolean doInBackground(Void... params) {
			NoticeManager mgr = NoticeManager.getInstance(m_cappuccino);
			boolean bRet = mgr.noticeList();
			return Boolean.valueOf(bRet);
		}

		protected void onProgressUpdate(Void... params) {
		}

		protected void onPostExecute(Boolean result) {
			m_spinner.dismiss();
			NoticeManager mgr = NoticeManager.getInstance(m_cappuccino);
			if(mgr.m_errorCode == 0) {
				// An empty or null notice list goes straight to the version check.
				if(mgr.m_noticeList != null && 0 < mgr.m_noticeList.size()) {
					NoticeInfo info = mgr.m_noticeList.get(0);
					Log.i(Cappuccino.TAG, "continuous, noticeId, noticeId2 is " + info.m_continuous + ", " + info.m_noticeId + ", " + m_cappuccino.m_userMgr.m_userInfo.m_noticeId);
					// The first notice is shown when it is marked continuous or when its id is
					// newer than the last one seen. For example, stored 5 and notice 7 shows it;
					// on the next launch 7 < 7 is false, so it is skipped.
					if(info.m_continuous == 1 || m_cappuccino.m_userMgr.m_userInfo.m_noticeId < info.m_noticeId) {
						m_bWebViewPopup = true;
			        	if(m_webviewPopup == null) m_webviewPopup = WebViewPopup.getInstance(m_cappuccino);
			        	m_webviewPopup.setType(0);
			        	m_webviewPopup.Init(m_cappuccino.m_res.getString(R.string.title_21), info.m_url, info.m_content, false, new IWebViewPopup() {
							public boolean onWebViewPopupClose() {
								m_bWebViewPopup = false;
								m_webviewPopup.clearWebview();
								versionCheck();
								return true;
							}

							// Back returns true without clearing the flag, so the notice can only
							// be left through close. Close moves on to the version check.
							public boolean onWebViewPopupBack() {
								return true;
							}
						});
						// The seen id is saved at once, so a notice that is not continuous shows
						// only one time.
						m_cappuccino.m_userMgr.m_userInfo.m_noticeId = info.m_noticeId;
						Log.i(Cappuccino.TAG, "m_cappuccino.m_userMgr.m_userInfo.m_noticeId is " + m_cappuccino.m_userMgr.m_userInfo.m_noticeId);
						m_cappuccino.m_userMgr.encode(true);
					} else versionCheck();
				} else versionCheck();
			} else m_cappuccino.showAlert(mgr.m_errorMsg);
		}
	}

	/**
	 * Button for the plain alert that has no URL. Any press goes on to the notice list.
	 */
	IQtButton m_iAlertBtn2 = new IQtButton() {
		public boolean onButtonClicked(int nBtnId) {
			m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
			noticeList();
			return false;
		}
	};

	/**
	 * Button id 0 opens the alert's URL when there is one and then ends the process. Any other id
	 * goes on to the notice list.
	 */
	IQtButton m_iAlertBtn = new IQtButton() {
		public boolean onButtonClicked(int nBtnId) {
			m_cappuccino.m_sound.PlayEffect(R.raw.main_sub, false);
			switch (nBtnId) {
			case 0:
				if(m_alertInfo.m_url != null) {
					Uri uri = Uri.parse(m_alertInfo.m_url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					m_cappuccino.startActivity(intent);
				}
				m_cappuccino.requestKillProcess(m_cappuccino);
				break;
			default:
				noticeList();
				break;
			}
			return false;
		}
	};

	/**
	 * Shared between the parse thread, which fills it, and the UI callbacks, which read it.
	 * versionCheckTask also writes the update URL into it.
	 */
	AlertInfo m_alertInfo = new AlertInfo();

	DefaultHandler m_alert_handler = new DefaultHandler() {
        public void startElement(String uri, String localName,String qName, Attributes attributes) { 
        	// Each element start clears the buffer. characters may be called several times for one
        	// text node, so it appends.
        	m_tmpval = "";
        }

        public void characters(char[] ch, int start, int length)  {
            m_tmpval += new String(ch, start, length);
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
			// Both the local name and the qualified name are checked, because a SAX parser that is
			// not namespace-aware gives an empty local name. The exit value goes through
			// Integer.parseInt.
			if(localName.equalsIgnoreCase("version") || qName.equalsIgnoreCase("version")) m_alertInfo.m_version = m_tmpval; 
			else if(localName.equalsIgnoreCase("content") || qName.equalsIgnoreCase("content")) m_alertInfo.m_content = m_tmpval; 
			else if(localName.equalsIgnoreCase("url") || qName.equalsIgnoreCase("url")) m_alertInfo.m_url = m_tmpval;
			else if(localName.equalsIgnoreCase("exit") || qName.equalsIgnoreCase("exit")) m_alertInfo.m_exit = Integer.parseInt(m_tmpval);
			else if(localName.equalsIgnoreCase("server_url") || qName.equalsIgnoreCase("server_url")) {
				if(m_cappuccino.m_lang.equals("ko")) QtGame.SF_SERVER_URL[0] = m_tmpval;
				else QtGame.SF_SERVER_URL[1] = m_tmpval;
			}
			else if(localName.equalsIgnoreCase("imgserver_url") || qName.equalsIgnoreCase("imgserver_url")) {
				// The server value is joined directly to the relative JSP paths, so it must end
				// with its own separator. Only the entry for the current language is replaced.
				if(m_cappuccino.m_lang.equals("ko")) {
					Constants.UPLOAD_PHOTO_URL[0] = m_tmpval + "jsp/photo_upload.jsp";
					Constants.DOWNLOAD_PHOTO_URL[0] = m_tmpval + "jsp/photo_download.jsp?userid=";
				} else {
					Constants.UPLOAD_PHOTO_URL[1] = m_tmpval + "jsp/photo_upload.jsp";
					Constants.DOWNLOAD_PHOTO_URL[1] = m_tmpval + "jsp/photo_download.jsp?userid=";
				}
			}
        }
    };

    DefaultHandler m_event_handler = new DefaultHandler() {
        public void startElement(String uri, String localName,String qName, Attributes attributes) { 
        	m_tmpval = "";
        }

        public void characters(char[] ch, int start, int length)  {
            m_tmpval += new String(ch, start, length);
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
        }
    };

    public VersionManager m_versionMgr;
	/**
	 * When the session opens, the profile is requested with this screen still set as handler. When
	 * it fails, the handler is cleared and the session is closed before the message is shown.
	 */
	@Override
	public void onCompleteOpenSession(boolean bSuccess, String errmsg) {
		if(bSuccess) {
			m_cappuccino.m_facebookMgr.getProfile(false);
		} else {
			m_spinner.dismiss();
    		m_cappuccino.m_facebookMgr.setHandler(null);
    		m_cappuccino.m_facebookMgr.closeSession();
			m_cappuccino.showAlert(errmsg);
		}
	}

	/**
	 * The handler is cleared whatever the outcome, so later Facebook callbacks do not reach this
	 * screen.
	 */
	@Override
	public void onCompleteGetProfile(boolean bSuccess, final FacebookProfile profile, String errmsg) {
		MiveVoSpinner.getInstance(m_cappuccino).dismiss();
		m_cappuccino.m_facebookMgr.setHandler(null);
		if(bSuccess) {
			// facebookIdLogin makes a blocking server call, so it runs on its own thread.
			new Thread() {
				public void run() {
					facebookIdLogin(profile);
				}
			}.start();
		} else {
			m_cappuccino.showAlert(errmsg);
		}
	}

	@Override
	public void onCompleteFriens(boolean bSuccess, List<FacebookProfile> friendsProfileList, String errmsg) {
	}

	public void onCompleteFriens(List<FacebookProfile> friendsProfileList) {
		m_cappuccino.m_facebookMgr.setHandler(null);
	}

	/**
	 * Copies the profile id, the name and the session token into the current UserInfo, then logs
	 * in to the server on the calling thread.
	 */
	public void facebookIdLogin(FacebookProfile facebookInfo) {
		m_cappuccino.m_userMgr.m_userInfo.m_facebookId = facebookInfo.m_facebookId;
		m_cappuccino.m_userMgr.m_userInfo.m_name = facebookInfo.m_name;
		m_cappuccino.m_userMgr.m_userInfo.m_accessToken = m_cappuccino.m_facebookMgr.currentSession.getAccessToken(); 
		boolean bRet = m_cappuccino.m_userMgr.facebookIdLogin();
		m_spinner.dismiss();
		if(bRet) {
			// The Facebook data is saved only after the server login succeeds, so InitTitle then
			// finds a level-2 account. InitTitle hides views, so it runs on the UI thread.
			m_cappuccino.m_userMgr.encode(m_cappuccino.m_util.getFacebookDirectoryPath());
			m_cappuccino.runOnUiThread(new Runnable() {
				public void run() {
					InitTitle();
				}
			});
		} else {
			// When the server login fails, the session is closed and nothing is saved, so the
			// stored account stays as it was.
			m_cappuccino.m_facebookMgr.closeSession();
			m_cappuccino.showAlert(m_cappuccino.m_userMgr.m_errorMsg);
		}
	}
}
