/*
 * Keeps the player's account state and moves it between the device, the game server and the UI.
 * Gariby, gold, level, experience and social values live in a UserInfo guarded by a CRC32: the
 * add, minus and reset methods check it before a change and refresh it after. register, login,
 * update and the smaller request methods build XML, send it through the inherited SendRequest and
 * parse the reply with one of the SAX handlers at the end of the class. Those handlers write
 * straight into shared fields such as m_errorCode, m_errorMsg, m_userInfo and the shop section
 * strings. The local account is a base64 XML file paired with an encrypted CRC file, in a
 * directory chosen by account level. login must run before update, because it loads the session
 * id, floor and shop sections that update sends back.
 */
package com.mivevo.network;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.Constants;
import com.mivevo.cappuccino.R;
import com.mivevo.cappuccino.ShopInfoManager;
import com.mivevo.cappuccino.status.Login;
import com.mivevo.cappuccino.status.Mission;
import com.mivevo.cappuccino.vo.FloorInfo;
import com.mivevo.cappuccino.vo.HackingAppInfo;
import com.mivevo.cappuccino.vo.PremiumShop;
import com.mivevo.cappuccino.vo.shop.CharInfo;
import com.mivevo.cappuccino.vo.shop.ChefInfo;
import com.mivevo.cappuccino.vo.shop.FoodInfo;
import com.mivevo.cappuccino.vo.shop.FoodTableInfo;
import com.mivevo.cappuccino.vo.shop.ItemInfo;
import com.facebook.Session;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Inherits getRequestHeader, the writeEle* XML builders and SendRequest from HttpClient. Code here
 * reaches this manager back through m_seafood.m_userMgr, so the Cappuccino passed to the
 * constructor and this object refer to each other.
 */
public class UserManager extends HttpClient {
	/**
	 * Account levels set by InitAccountLevel from which userinfo file exists. FACEBOOK selects the
	 * Facebook directory in getDirectoryPath and the other two select the default one; NONE makes
	 * isRegistered return false.
	 */
	public static final int ACCOUNT_LEVEL_NONE = 0;
	public static final int ACCOUNT_LEVEL_DEFAULT = 1;
	public static final int ACCOUNT_LEVEL_FACEBOOK = 2;

	public static final int READY = 0;
	public static final int SET = 1;
	public static final int GO = 2;

	public static final boolean m_isStorageChanged = true;
	public static final boolean m_isDecoChanged = true;
	public static final boolean m_isCookingChanged = true;
	public static final boolean m_isFoodChanged = true;
	public static final boolean m_isSkillChanged = true;
	// 송수신 결과를 저장할 필드
	public int m_errorCode;
	public String m_errorMsg;
	/**
	 * Still-encoded user data from the userInfo element of the login reply. parseUserInfo computes
	 * the CRC over these bytes before base64 decoding them, so the text must not be altered in
	 * between.
	 */
	String m_userData;
	public String m_url;
	public UserInfo m_userInfo;
	public HackingAppInfo m_hackingApp;
	public ShopInfoManager m_shopMgr;
	/**
	 * Shop sections received at login as text and sent back by update after base64 encoding. login
	 * nulls all five before parsing the reply, so a section the reply omits does not carry over
	 * from an earlier session.
	 */
	public String m_decoInfo;
	public String m_cookingInfo;
	public String m_foodInfo;
	public String m_cookbookInfo;
	public String m_storageInfo;
	public int m_defaultFloor;
	public int m_floor;
	/**
	 * Base64 text of the encrypted CRC from the last parsed reply that carried an encCrc element.
	 * parseRegisterInfo and parseUserInfo decode and decrypt it, then compare it with the CRC they
	 * compute themselves.
	 */
	String m_encCrc;
	String m_registerInfo;
	public int m_premiumActivate;
	public DailyEvent m_event;

	public int[] m_missionList;
	public int m_nUnsaved;
	/**
	 * Pending-send flags cycle through three values: 1 means waiting to be sent, update moves 1 to
	 * 2 while its request is in flight, success moves 2 to 0, and a null response moves 2 back to
	 * 1 so the data goes out with the next update.
	 */
	public int m_nGreeting;
	public int m_nLevelUp;
	public int m_nMissionComplete;
	public int m_nMissionComplete2;
	public int m_completeMission;
	public int m_completeMission2;
	/**
	 * Follows the same 1, 2, 0 cycle as the flags above; setPurchase sets it to 1. A null response
	 * while it is 2 selects the purchase-specific network error code in update.
	 */
	public int m_nPurchase;
	String m_itemCode;
	int m_gariby;
	int m_price;
	int m_discount;
	/**
	 * Exactly one of these two is 1 after setPurchase. getUserInfo checks start first, then end,
	 * to choose which transaction elements to send.
	 */
	int m_transaction_start;
	int m_transaction_end;
	public int m_transaction_id;
	public String m_json;
	public String m_signature;
	int m_shopNumber;
	String m_carrier;
	int m_nFound;

	/**
	 * Parser and reader of the latest parse. m_reader must be the reader of the parser in use,
	 * because the login and quiz handlers swap its content handler in the middle of a document.
	 */
	SAXParser m_sp;
	XMLReader m_reader;
	/**
	 * Text buffer shared by all four handlers. startElement clears it and characters appends to
	 * it, so endElement sees only the text read since the most recently opened element.
	 */
	String m_tmpval;
	Cappuccino m_seafood;

	/**
	 * Selects the screen in the shop-name flow: 0 is the login screen and 1 the profile screen. It
	 * picks the callback in OnCompleteGetShopname and getShopAddress, and the default handler
	 * applies a shopName element only when it is 0. register also sets it to 0.
	 */
	int m_status;
	/**
	 * Id read from the local account file at login, kept so parseUserInfo can compare it after
	 * parsing. buyPremiumShop, setPushNoti and changeDefaultFloor send this value.
	 */
	int m_userId;
	/**
	 * Sequence number sent with each update. A successful login sets it to 1, and update
	 * increments it before sending, so a failed send still consumes a number.
	 */
	public int m_updateCnt;
	String m_address;
	TimerTask m_timerTask;
	LocationManager m_locationManager;
	LocationListener m_locationListener;
	public int m_nAccountLevel;
	public boolean m_bLogin;
	/**
	 * Localized message loaded in the constructor. It is shown when a CRC check, a food quantity
	 * check or the level-zero check fails.
	 */
	String MSG_ERROR_USER_DATA;
	String USERINFO_FILENAME = "userinfo.enc";
	String CRC_FILENAME = "crc.enc";

	/**
	 * Number of unsaved changes a delayed update waits for before sending. A saveCount element in
	 * the login reply replaces the default of 900.
	 */
	int SAVE_COUNT = 900;
	/**
	 * Experience per social level step. initSocialLevel sums the entries cumulatively, which gives
	 * the thresholds 0, 500, 1500, 3000, 6000, 10000, 20000, 50000, 100000 and 200000 for levels 1
	 * to 10.
	 */
	public int[] m_socialExp;
	/**
	 * Experience needed to leave each level, indexed by the current level: 200 at level 1, 2000000
	 * at level 59. addExpAndCheckLevelUp subtracts the entry on each level gained, so exp holds
	 * progress within the current level.
	 */
	int[] m_exp = { 0, 200, 300, 400, 500, 600, 700, 800, 900, 1100, 1500,
			2000, 2500, 3000, 3500, 4000, 4500, 5000, 5500, 6000, 7000, 8000,
			9000, 10000, 11000, 12000, 13000, 14000, 15000, 16000, 20000,
			25000, 30000, 35000, 40000, 50000, 60000, 70000, 80000, 90000,
			100000, 150000, 200000, 250000, 300000, 350000, 400000, 450000,
			500000, 550000, 600000, 700000, 800000, 900000, 1000000, 1100000,
			1200000, 1300000, 1500000, 2000000 };

	/**
	 * Needs a fully built Cappuccino, because it reads m_res right away for the error string. The
	 * UserInfo created here is replaced at each login.
	 */
	public UserManager(Cappuccino seafood) {
		m_socialExp = new int[] { 0, 500, 1000, 1500, 3000, 4000, 10000, 30000,
				50000, 100000 };
		m_seafood = seafood;
		m_userInfo = new UserInfo(m_seafood);
		m_bLogin = false;
		MSG_ERROR_USER_DATA = m_seafood.m_res.getString(R.string.userManager_01);
	}

	/**
	 * While this list is non-null, getUserInfo sends each id as a deleteMissionId inside a
	 * cookbookUpgrade element on every update. Nothing in this class sets it back to null.
	 */
	public void setCookbookUpgrade(int[] list) {
		m_missionList = list;
	}

	public int getSocialLevel() {
		return m_userInfo.getSocialLevel();
	}

	public int getSocialExp() {
		return m_userInfo.getSocialExp();
	}

	/**
	 * Tip amount per level, read by getTip with the level clamped to 1..59. For example, levels 1
	 * to 9 give 50 and level 10 gives 100.
	 */
	int[] m_tip = { 0, 50, 50, 50, 50, 50, 50, 50, 50, 50, 100, 100,
			100, 100, 100, 150, 150, 150, 150, 150, 200, 200, 200, 200, 200,
			250, 250, 250, 250, 250, 300, 300, 300, 300, 300, 400, 400, 400,
			400, 400, 500, 500, 500, 500, 500, 700, 700, 700, 700, 700, 900,
			900, 900, 900, 900, 1200, 1200, 1200, 1200, 1200, 1500, 1500, 1500,
			1500, 1500 };

	/**
	 * Popularity cap per level used by getMaxPopularity: level 1 gives 30, level 5 gives 35, level
	 * 10 gives 40 and level 60 gives 120.
	 */
	int[] m_popularity = { 0, 30, 30, 30, 30, 35, 35, 35, 35, 35, 40,
			40, 40, 40, 40, 50, 50, 50, 50, 50, 60, 60, 60, 60, 60, 70, 70, 70,
			70, 70, 80, 80, 80, 80, 80, 90, 90, 90, 90, 90, 100, 100, 100, 100,
			100, 105, 105, 105, 105, 105, 110, 110, 110, 110, 110, 115, 115,
			115, 115, 115, 120, 120, 120, 120, 120 };
	public final int MAX_LEVEL = 60;
	public final int MAX_SOCIAL_LEVEL = 10;
	public final int MIN_POPULARITY = 10;

	/**
	 * Percentage of the cap, using integer division. Popularity 20 at level 10 (cap 40) gives
	 * 20*100/40 = 50. A value above the cap can give more than 100.
	 */
	public int getPopularityRatio() {
		int ratio = (m_userInfo.m_popularity * 100) / getMaxPopularity();
		return ratio;
	}

	/**
	 * Levels below 1 count as 1 and levels of 60 or more count as 60, which keeps the index inside
	 * m_popularity.
	 */
	public int getMaxPopularity() {
		int nLevel = m_userInfo.getLevel();
		if (nLevel <= 0) {
			nLevel = 1;
		} else if (nLevel >= MAX_LEVEL) {
			nLevel = MAX_LEVEL;
		}
		return m_popularity[nLevel];
	}

	/**
	 * Adds one point while below the cap. At or above the cap it sets the value to the cap, which
	 * also pulls down a value loaded above it. The shop's popularityUp marker is set only on a
	 * real increase, and only while the shop screen is the current game state.
	 */
	public void increasePopularity() {
		if (m_userInfo.m_popularity < getMaxPopularity()) {
			m_userInfo.m_popularity++;
			if (m_seafood.m_myShop != null
					&& m_seafood.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP) {
				m_seafood.m_myShop.m_popularityUp = 2;
			}
		} else {
			m_userInfo.m_popularity = getMaxPopularity();
		}
	}

	/**
	 * Takes two points but not below MIN_POPULARITY: 11 drops to 9 and is clamped to 10 without
	 * setting the marker, while 15 drops to 13 and does set it. At 10 or below nothing changes.
	 */
	public void decreasePopularity() {
		if (m_userInfo.m_popularity > MIN_POPULARITY) {
			m_userInfo.m_popularity -= 2;
			if (m_userInfo.m_popularity < MIN_POPULARITY) {
				m_userInfo.m_popularity = MIN_POPULARITY;
			} else {
				if (m_seafood.m_myShop != null
						&& m_seafood.m_nGameState == Cappuccino.GAME_STATUS.MYSHOP) {
					m_seafood.m_myShop.m_popularityUp = 2;
				}
			}
		}
	}

	/**
	 * 가리비, 골드, 레벨, 경험치, 소셜 정보의 hash를 구해 저장한다.
	 */
	public void setCrc() {
		// Appends each value in decimal after a fixed prefix, so the hashed bytes depend on field
		// order. getCrc must build exactly the same string, or every later checkCrc fails. Call
		// this after any direct change to these seven values, as login does after parsing.
		String str = "mivevo";
		str = str + m_userInfo.getGariby();
		str = str + m_userInfo.getGold();
		str = str + m_userInfo.getLevel();
		str = str + m_userInfo.getExp();
		str = str + m_userInfo.getSocialExp();
		str = str + m_userInfo.getSocialLevel();
		str = str + m_userInfo.getSocialPoint();
		byte[] data = str.getBytes();
		Checksum crc = new CRC32();
		crc.update(data, 0, data.length);
		m_userInfo.m_crc = crc.getValue();
	}

	/**
	 * mivevo 문자열 + 가리비수 + 골드수 + 레벨 + 경험치 + 소셜경험치 + 소셜레벨 + 소셜포인트의 hash 값을 구한다.
	 */
	public long getCrc() {
		// Mirrors setCrc but returns the value instead of storing it. Any change to one of the two
		// string builds must be made to the other as well.
		String str = "mivevo";
		str = str + m_userInfo.getGariby();
		str = str + m_userInfo.getGold();
		str = str + m_userInfo.getLevel();
		str = str + m_userInfo.getExp();
		str = str + m_userInfo.getSocialExp();
		str = str + m_userInfo.getSocialLevel();
		str = str + m_userInfo.getSocialPoint();

		byte[] data = str.getBytes();
		Checksum crc = new CRC32();
		crc.update(data, 0, data.length);
		return crc.getValue();
	}

	/**
	 * 데이터의 일치성을 체크한다.
	 */
	public boolean checkCrc(Handler handler) {
		// A mismatch means one of the seven hashed values changed without setCrc. showError then
		// posts false to the handler, or shows the error through m_seafood when the handler is
		// null.
		long crc = getCrc();
		boolean result;
		if (crc == m_userInfo.m_crc) {
			result = true;
		} else {
			result = false;
			showError(handler, -1, MSG_ERROR_USER_DATA);
		}
		return result;
	}

	public boolean checkCrc() {
		return checkCrc(null);
	}

	/**
	 * An amount of zero or less is ignored, as is any call while the CRC mismatches; in both cases
	 * the unchanged balance is returned. The subtraction does not stop at zero.
	 */
	public int minusGariby(int gariby) {
		if (gariby > 0 && checkCrc()) {
			m_userInfo.setGariby(m_userInfo.getGariby() - gariby);
			setCrc();
		}
		return m_userInfo.getGariby();
	}

	/**
	 * No sign check, so a negative amount subtracts. The CRC is refreshed right after the change
	 * so the next check passes.
	 */
	public int addGariby(int gariby) {
		if (checkCrc()) {
			m_userInfo.setGariby(m_userInfo.getGariby() + gariby);
			setCrc();
		}
		return m_userInfo.getGariby();
	}

	/**
	 * Same rules as minusGariby, applied to the long gold balance.
	 */
	public long minusGold(long gold) {
		if (gold > 0 && checkCrc()) {
			m_userInfo.setGold(m_userInfo.getGold() - gold);
			setCrc();
		}
		return m_userInfo.getGold();
	}

	/**
	 * Same rules as addGariby, applied to the long gold balance.
	 */
	public long addGold(long gold) {
		if (checkCrc()) {
			m_userInfo.setGold(m_userInfo.getGold() + gold);
			setCrc();
		}
		return m_userInfo.getGold();
	}

	/**
	 * Recomputes the social level from the new total before refreshing the CRC, because the social
	 * level is one of the hashed values too.
	 */
	public int addSocialExp(int exp) {
		if (checkCrc()) {
			m_userInfo.setSocialExp(m_userInfo.getSocialExp() + exp);
			initSocialLevel();
			setCrc();
		}
		return m_userInfo.getSocialExp();
	}

	/**
	 * Replaces the total instead of adding to it. The default handler calls this when an update
	 * reply carries socialPoint.
	 */
	public int initSocialExp(int exp) {
		if (checkCrc()) {
			m_userInfo.setSocialExp(exp);
			initSocialLevel();
			setCrc();
		}
		return m_userInfo.getSocialExp();
	}

	/**
	 * Points gathered here are sent by getUserInfo only when positive. A successful update calls
	 * resetSocialPoint to set them back to 0.
	 */
	public int addSocialPoint(int pt) {
		if (checkCrc()) {
			m_userInfo.setSocialPoint(m_userInfo.getSocialPoint() + pt);
			setCrc();
		}
		return m_userInfo.getSocialPoint();
	}

	public int resetSocialPoint() {
		if (checkCrc()) {
			m_userInfo.setSocialPoint(0);
			setCrc();
		}
		return m_userInfo.getSocialPoint();
	}

	/**
	 * Counts how many cumulative thresholds the current social exp reaches. For example, 1600
	 * passes 0, 500 and 1500 but not 3000, giving level 3; 0 still gives level 1 because the first
	 * step costs 0; 200000 or more gives 10. This method neither checks nor refreshes the CRC.
	 */
	public int initSocialLevel() {
		int lv = 0;
		int accrueExp = 0;
		for (int i = 0; i < m_socialExp.length; i++) {
			accrueExp += m_socialExp[i];
			if (m_userInfo.getSocialExp() - accrueExp >= 0) {
				lv = lv + 1;
			} else {
				break;
			}
		}
		m_userInfo.setSocialLevel(lv);
		// Lets the mission system recheck a guide step after the social level is set. The call is
		// skipped until a Mission object exists.
		if (m_seafood.m_mission != null) {
			m_seafood.m_mission
					.checkCafeGuideComplete(16);
		}
		return m_userInfo.getSocialLevel();
	}

	/**
	 * Returns the number of levels gained, which is 0 at MAX_LEVEL or on a CRC mismatch. Example:
	 * level 1, exp 150, add 400 gives 550, which passes 200 (level 2, 350 left) and then 300
	 * (level 3, 50 left); 50 is below 400, so 2 levels are gained.
	 */
	public int addExpAndCheckLevelUp(int add) {
		int nLevelUp = 0;

		if (m_userInfo.getLevel() == MAX_LEVEL) {
			return nLevelUp;
		}
		if (checkCrc()) {
			// 경험치 추가
			m_userInfo.setExp(m_userInfo.getExp() + add);

			// Requires m_seafood.m_myShop to be set; this sets the shop's experience marker
			// without checking it.
			m_seafood.m_myShop.m_xpUp = 2;
			// 레벨업하였는지 체크
			while (m_userInfo.getExp() >= m_exp[m_userInfo.getLevel()]) {
				// Reaching level 60 clears exp and stops, since m_exp has no cost for leaving the
				// top level.
				if (m_userInfo.getLevel() == MAX_LEVEL - 1) {
					m_userInfo.setExp(0);
					m_userInfo.setLevel(MAX_LEVEL);
					nLevelUp++;
					break;
				}
				m_userInfo.setExp(m_userInfo.getExp()
						- m_exp[m_userInfo.getLevel()]);
				m_userInfo.setLevel(m_userInfo.getLevel() + 1);
				nLevelUp++;
			}
			// Each level gained adds one gariby. The level-up flag makes the next update report
			// the new level, and the CRC is refreshed after all of these changes.
			if (nLevelUp > 0) {
				m_userInfo.setGariby(m_userInfo.getGariby() + nLevelUp);
				setLevelUp();
				m_seafood.m_sound.PlayEffect(R.raw.level_up);
			}
			setCrc();
		}
		return nLevelUp;
	}

	// 현재 소셜레벨 구간에서 모은 경험치의 비율을 max 기준의 너비로 구한다.
	public int getSocialExpWidth(int nLevel, int exp, int max) {
		// Gives the bar width for progress inside the current social level. Example: nLevel 3, exp
		// 1600, max 100 leaves 1600-0-500-1000 = 100, and 100*100/1500 = 6.
		int nLexp = exp;
		// Clamped to 1..9 so that m_socialExp[nLevel] exists and is non-zero; only index 0 costs
		// 0.
		if (nLevel <= 0) {
			nLevel = 1;
		} else if (nLevel >= MAX_SOCIAL_LEVEL) {
			nLevel = MAX_SOCIAL_LEVEL - 1;
		}
		for (int i = 0; i < nLevel; i++) {
			nLexp = nLexp - m_socialExp[i];
		}

		return (nLexp * max) / m_socialExp[nLevel];
	}

	/**
	 * exp is already progress within the level, so nothing is subtracted. Example: level 5 with
	 * 300 exp at width 200 gives 300*200/600 = 100. A level-60 player is measured against level
	 * 59's cost.
	 */
	public int getExpWidth(int nLevel, int exp, int max) {
		if (nLevel <= 0) {
			nLevel = 1;
		} else if (nLevel >= MAX_LEVEL) {
			nLevel = MAX_LEVEL - 1;
		}
		return (exp * max) / m_exp[nLevel];
	}

	/**
	 * Clamps the level to 1..59 before indexing m_tip, so a level-0 player gets the level-1 tip.
	 */
	public int getTip() {
		int nLevel = m_userInfo.getLevel();
		if (nLevel <= 0) {
			nLevel = 1;
		} else if (nLevel >= MAX_LEVEL) {
			nLevel = MAX_LEVEL - 1;
		}

		return m_tip[nLevel];
	}

	/**
	 * Sums the special points of each decor list on the current shop and of each pet already
	 * owned, stores the total in m_userInfo and returns it. With no shop the stored total becomes
	 * 0. getUserInfo calls this, so each update recomputes and sends the value.
	 */
	public int getSpecialPoint() {
		int sp = 0;
		if (m_seafood.m_myShop != null) {
			if (m_seafood.m_myShop.m_shopInfo.interiorListInfo != null) {
				sp = sp
						+ m_seafood.m_myShop.m_shopInfo.interiorListInfo
								.getSpecialPoint();
			}
			if (m_seafood.m_myShop.m_shopInfo.itemListInfo != null) {
				sp = sp
						+ m_seafood.m_myShop.m_shopInfo.itemListInfo
								.getSpecialPoint();
			}
			if (m_seafood.m_myShop.m_shopInfo.chairListInfo != null) {
				sp = sp
						+ m_seafood.m_myShop.m_shopInfo.chairListInfo
								.getSpecialPoint();
			}
			if (m_seafood.m_myShop.m_shopInfo.foodTableListInfo != null) {
				sp = sp
						+ m_seafood.m_myShop.m_shopInfo.foodTableListInfo
								.getSpecialPoint();
			}
			if (m_seafood.m_myShop.m_shopInfo.doorListInfo != null) {
				sp = sp
						+ m_seafood.m_myShop.m_shopInfo.doorListInfo
								.getSpecialPoint();
			}
			if (m_seafood.m_myShop.m_shopInfo.chefListInfo != null) {
				sp = sp
						+ m_seafood.m_myShop.m_shopInfo.chefListInfo
								.getSpecialPoint();
			}
			if (m_seafood.m_myShop.m_shopInfo.serverListInfo != null) {
				sp = sp
						+ m_seafood.m_myShop.m_shopInfo.serverListInfo
								.getSpecialPoint();
			}

			// Requires m_shopMgr, which login creates. Only pets marked as owned add their points.
			for (int i = 0; i < m_shopMgr.m_petInfoList.size(); i++) {
				if (m_shopMgr.m_petInfoList.get(i).isGot) {
					sp = sp + m_shopMgr.m_petInfoList.get(i).sp;
				}
			}
		}
		m_userInfo.m_specialPoint = sp;

		// 1층이면 카페 가이드 완료 여부를 확인한다.
		if (m_seafood.m_userMgr.m_floor == 1) {
			// Creates the Mission object on demand, so the guide check can run before the mission
			// screen has been built.
			if (m_seafood.m_mission == null) {
				m_seafood.m_mission = new Mission(m_seafood);
			}
			m_seafood.m_mission.checkCafeGuideComplete(17);
		}
		return m_userInfo.m_specialPoint;
	}

	/**
	 * Queues one in-app purchase for the next update. The carrier label comes from the build
	 * constant CARRIER, values 1 to 4; any other value keeps the previous label. bComplete chooses
	 * the block getUserInfo sends: true sends transaction_end with the transaction id, json and
	 * signature, false sends transaction_start.
	 */
	public void setPurchase(String itemCode, int gariby, int price,
			int discount, boolean bComplete) {
		String SKT = "SKT";
		String KT = "KT";
		String LGT = "LGT";
		String GOOGLE = "GOOGLE";
		if (Cappuccino.CARRIER == 1) {
			m_carrier = SKT;
		} else if (Cappuccino.CARRIER == 2) {
			m_carrier = KT;
		} else if (Cappuccino.CARRIER == 3) {
			m_carrier = LGT;
		} else if (Cappuccino.CARRIER == 4) {
			m_carrier = GOOGLE;
		}
		m_nPurchase = 1;
		m_itemCode = itemCode;
		m_gariby = gariby;
		m_price = price;
		m_discount = discount;

		if (bComplete) {
			m_transaction_start = 0;
			m_transaction_end = 1;
		} else {
			m_transaction_start = 1;
			m_transaction_end = 0;
		}
	}

	public void setLevelUp() {
		m_nLevelUp = 1;
	}

	/**
	 * Category 0 fills the first mission slot and any other category fills the second. The next
	 * update sends both slots, and a slot is cleared only after that update succeeds.
	 */
	public void setMissionComplete(int category, int missionId) {
		if (category == 0) {
			m_completeMission = missionId;
			m_nMissionComplete = 1;
		} else {
			m_completeMission2 = missionId;
			m_nMissionComplete2 = 1;
		}
	}

	/**
	 * The Facebook directory is used only at ACCOUNT_LEVEL_FACEBOOK; both other levels use the
	 * default directory.
	 */
	public String getDirectoryPath() {
		String directory;
		if (m_nAccountLevel == ACCOUNT_LEVEL_FACEBOOK) {
			directory = m_seafood.m_util.getFacebookDirectoryPath();
		} else {
			directory = m_seafood.m_util.getDefaultDirectoryPath();
		}
		return directory;
	}

	/**
	 * Checks the Facebook file first, so when both files exist the Facebook account wins. With
	 * neither file the account is unregistered.
	 */
	public void InitAccountLevel() {
		File facebookUserInfoFile = new File(
				m_seafood.m_util.getFacebookDirectoryPath() + USERINFO_FILENAME);
		if (facebookUserInfoFile.exists()) {
			m_nAccountLevel = ACCOUNT_LEVEL_FACEBOOK;
		} else {
			File defaultUserInfoFile = new File(
					m_seafood.m_util.getDefaultDirectoryPath()
							+ USERINFO_FILENAME);
			if (defaultUserInfoFile.exists()) {
				m_nAccountLevel = ACCOUNT_LEVEL_DEFAULT;
			} else {
				m_nAccountLevel = ACCOUNT_LEVEL_NONE;
			}
		}
	}

	/**
	 * Removes the account file and its CRC file. A missing file counts as success, but a failed
	 * delete returns false at once, which can leave the CRC file behind.
	 */
	public boolean deleteXml(String directoryPath) {
		boolean result;

		File file = new File(directoryPath + USERINFO_FILENAME);
		if (file.exists()) {
			result = file.delete();
			if (!result) {
				return false;
			}
		}
		file = new File(directoryPath + CRC_FILENAME);
		if (file.exists()) {
			result = file.delete();
			if (!result) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves the whole default directory to the Facebook path. An existing Facebook directory first
	 * loses its two account files and is then removed. File.delete removes only empty directories,
	 * so any other file left there makes the upgrade fail. If renameTo fails, the account level
	 * stays unchanged.
	 */
	public boolean upgradeAccountLevel() {
		boolean result = false;

		File defaultDirectory = new File(
				m_seafood.m_util.getDefaultDirectoryPath());
		File facebookDirectory = new File(
				m_seafood.m_util.getFacebookDirectoryPath());
		// 페이스북으로 업그레이드 할때 기존의 파일을 삭제한다.
		if (facebookDirectory.exists()) {
			result = deleteXml(m_seafood.m_util.getFacebookDirectoryPath());
			if (!result) {
				return result;
			}
			result = facebookDirectory.delete();
			if (!result) {
				return result;
			}
		}
		result = defaultDirectory.renameTo(facebookDirectory);
		if (result) {
			m_nAccountLevel = ACCOUNT_LEVEL_FACEBOOK;
			// 사용자가 default이미지를 사용하고 있었다면, 1번 이미지로 만들어준다.
			if (m_userInfo.m_pictureId == 0) {
				m_userInfo.m_pictureId = 1;
			}
		}
		return result;
	}

	public boolean isRegistered() {
		boolean result;
		if (m_nAccountLevel == ACCOUNT_LEVEL_NONE) {
			result = false;
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Resolves against the directory of the current account level, so InitAccountLevel or an
	 * upgrade must have set that level first.
	 */
	String getUserInfoFilename() {
		String userinfo_filename = getDirectoryPath() + USERINFO_FILENAME;
		return userinfo_filename;
	}

	/**
	 * With bBackground the write runs in an AsyncTask and true is returned at once, before the
	 * outcome is known. Otherwise the result of the write is returned.
	 */
	public boolean encode(boolean bBackground) {
		boolean result = true;
		if (bBackground) {
			encodeTask task = new encodeTask();
			task.execute(new Void[] { null });
		} else {
			result = encode();
		}
		return result;
	}

	public boolean encode() {
		return encode(getDirectoryPath());
	}

	/**
	 * Writes nothing for user id 0 and returns false. Only identity and Facebook fields go into
	 * the file; progress values are not stored. The CRC is taken over the base64 text actually
	 * written, so checkIntegrity can verify the file bytes before decoding them.
	 */
	public boolean encode(String directoryPath) {
		boolean result = false;
		Log.i(Cappuccino.TAG, "encode:" + directoryPath
				+ ", m_userInfo.m_userId is " + m_userInfo.m_userId);
		if (m_userInfo.m_userId != 0) {
			// 사용자의 정보를 저장하기 위해 문자열을 만든다.
			StringBuffer xml = new StringBuffer(1000);
			xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

			xml.append(writeEleName("seafood", 0, 2));
			xml.append(writeEleComplete("userId", m_userInfo.m_userId, 1));
			xml.append(writeEleCdata("shopName", m_userInfo.m_shopName, 1));
			xml.append(writeEleCdata("nickName", m_userInfo.m_nickName, 1));
			xml.append(writeEleComplete("noticeId", m_userInfo.m_noticeId, 1));
			xml.append(writeEleComplete("facebookId", m_userInfo.m_facebookId,
					1));
			xml.append(writeEleComplete("accessToken",
					m_userInfo.m_accessToken, 1));
			xml.append(writeEleComplete("accessExpires",
					m_userInfo.m_accessExpires, 1));
			xml.append(writeEleName("seafood", 0, 3));

			try {
				// base64로 인코딩
				byte[] xmlData = m_seafood.m_util
						.base64encoder(xml.toString().getBytes());
				// 인코딩된 xml의 CRC값을 구한다.
				String crc = m_seafood.m_util.getCRC32Value(xmlData);
				// crc값을 암호화 한다.
				byte[] enc_crc = m_seafood.m_util
						.encrypt(crc.getBytes());
	
				// The account file is written before the CRC file. If the second save fails, the
				// CRC file no longer matches the new account file, and decode will reject it.
				boolean ret = m_seafood.m_util.save(directoryPath, USERINFO_FILENAME,
						new String(xmlData));
				if (ret == false) {
					// 파일저장 시 실패
					m_errorCode = 8003;
					m_errorMsg = OpCode.MSG_SAVE_ERROR;
				} else {
					// crc파일을 갱신한다.
					ret = m_seafood.m_util.save(directoryPath, CRC_FILENAME,
							enc_crc);
					if (ret == false) {
						// 파일저장 시 실패
						m_errorCode = 8003;
						m_errorMsg = OpCode.MSG_SAVE_ERROR;
					} else
						result = true;
				}
			} catch (Exception e) {
				Log.i("seafood", "encode():" + e.getMessage());
				// Any exception, for example from encryption, leaves the result false and keeps
				// the current error code.
				m_errorMsg = OpCode.MSG_INTEGRITY_ERROR;
			}
		}
		return result;
	}

	public int getUserId() {
		return m_userInfo.m_userId;
	}

	/**
	 * Reads the encrypted CRC file and decrypts it with the utility's default key. It then
	 * compares the result as a string with the CRC of the given bytes. A missing or unreadable
	 * file, or a decryption error, yields false.
	 */
	public boolean checkIntegrity(String directoryPath, byte[] xmlData) {
		boolean result = false;

		try {
			// 저장된 crc정보를 가져온다.

			File file = new File(directoryPath + CRC_FILENAME);
			FileInputStream is = new FileInputStream(file);
			byte[] enc_crc = new byte[is.available()];
			is.read(enc_crc);
			byte[] crc_saved = m_seafood.m_util.decrypt(enc_crc).getBytes();

			// 현재 stream으로 부터 얻은 정보와 비교해본다.
			String crc = m_seafood.m_util.getCRC32Value(xmlData);

			if (crc.compareTo(new String(crc_saved)) == 0) {
				result = true;
			}

		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Loads the account file from the current level's directory, verifies it against its CRC file,
	 * then parses it with m_userinfo_handler into m_userInfo. A read failure returns false before
	 * any check. On a failed integrity check m_userInfo keeps its fresh, empty state, which login
	 * detects through a user id of 0.
	 */
	public boolean decode() {

		boolean result = false;
		byte[] xmlData = null;

		try {
			File file = new File(getUserInfoFilename());
			FileInputStream is = new FileInputStream(file);
			// Uses available() as the file length and reads the whole file in one call.
			xmlData = new byte[is.available()];
			is.read(xmlData);

			is.close();
		} catch (Exception e) {
			return result;
		}

		if (true == checkIntegrity(getDirectoryPath(), xmlData)) {
			// base64로 인코딩된 xml을 디코딩한다.
			byte[] xml = m_seafood.m_util.base64decoder(xmlData);

			InputStream is = new ByteArrayInputStream(xml);
			SAXParserFactory spf;

			// 디코딩된 xml을 파싱한다.
			try {
				// 파서를 생성한다.
				spf = SAXParserFactory.newInstance();
				m_sp = spf.newSAXParser();
				m_reader = m_sp.getXMLReader();

				m_sp.parse(is, m_userinfo_handler);

				result = true;
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Build.VERSION.SDK is the platform API level as a string, sent in registration and purchase
	 * blocks.
	 */
	String getSdk() {
		String strMsg = Build.VERSION.SDK;
		return strMsg;
	}

	/**
	 * Sends request 1002 with the encrypted registration block, and register 0 instead of 1 when
	 * restoring. On result 0 the reply's registerInfo is CRC-checked and loaded by
	 * parseRegisterInfo, then written to the default directory; success requires that write as
	 * well. Known error codes get fixed messages, and any other error is shown at once.
	 */
	public boolean register(boolean bRestore) {
		boolean bresult = false;
		m_errorCode = 7005;
		m_errorMsg = OpCode.MSG_INTERNAL_FAILURE;
		bresult = false;
		m_userInfo.m_sdk = getSdk();
		m_userInfo.m_model = Build.MODEL;

		// 회원등록에 필요한 쿼리스트링을 만든다.
		StringBuffer requestXml = new StringBuffer(1000);
		String cmd = getRequestHeader(1002, m_seafood.m_lang);

		requestXml.append(cmd);
		requestXml.append(writeEleName("body", 1, 2));
		requestXml.append(writeEleComplete("appVersion",
				Cappuccino.VersionCode, 2));
		if (Cappuccino.CARRIER == 1) {
			requestXml.append(writeEleComplete("carrier", "SKT", 2));
		} else if (Cappuccino.CARRIER == 3) {
			requestXml.append(writeEleComplete("carrier", "LGT", 2));
		} else if (Cappuccino.CARRIER == 2) {
			requestXml.append(writeEleComplete("carrier", "KT", 2));
		} else if (Cappuccino.CARRIER == 4) {
			requestXml.append(writeEleComplete("carrier", "GOOGLE", 2));
		}
		requestXml.append(getRegisterInfo());
		if (bRestore) {
			requestXml.append(writeEleComplete("register", 0, 3));
		} else {
			requestXml.append(writeEleComplete("register", 1, 3));
		}
		if (m_seafood.m_deviceToken != null
				&& m_seafood.m_deviceToken.length() > 0) {
			requestXml.append(writeEleComplete("deviceToken",
					m_seafood.m_deviceToken, 2));
		}
		requestXml.append(writeEleName("shopInfo", 2, 2));
		requestXml.append(writeEleComplete("floor", 1, 3));
		requestXml.append(writeEleName("shopInfo", 2, 3));

		requestXml.append(writeEleName("body", 1, 3));

		requestXml.append(writeEleName("seafood", 0, 3));

		// 요청한다.
		String str = requestXml.toString();
		String responseXml = SendRequest(m_seafood, str);

		if (responseXml == null) {
			// 네트워크 에러
			m_errorMsg = OpCode.MSG_CONNECT_ERROR;
		} else {
			// Lets a shopName element in the reply, or in the decoded registerInfo, replace the
			// local shop name through the default handler.
			m_status = 0;
			InputStream is = new ByteArrayInputStream(responseXml.getBytes());
			SAXParserFactory spf;

			try {
				// 파서를 생성한다.
				spf = SAXParserFactory.newInstance();
				m_sp = spf.newSAXParser();
				m_reader = m_sp.getXMLReader();

				m_sp.parse(is, m_default_handler);

				if (m_errorCode == 0) {
					if (false == parseRegisterInfo()) {
						m_errorCode = -1;
						m_errorMsg = OpCode.MSG_INTEGRITY_ERROR;
						Log.i("seafood", "parseRegisterInfo error.");
						return false;
					} else {
						// 사용자 정보를 기본 경로에 저장한다.
						if (true == encode(m_seafood.m_util
								.getDefaultDirectoryPath()))
							bresult = true;
					}
				} else if (m_errorCode == 7006) {
					m_errorMsg = OpCode.MSG_REGISTERED_NICKNAME_ERROR;
				} else if (m_errorCode == 7010) {
					m_errorMsg = OpCode.MSG_TOO_MANY_REGISTERED;
				} else if (m_errorCode == 7015){
					m_errorMsg = OpCode.MSG_RESTORE_NOT_FOUND;
				} else {
					m_seafood.showError(m_errorCode, m_errorMsg);
				}

			} catch (Exception e) {
				m_errorMsg = OpCode.MSG_PARSE_ERROR;
			}
		}
		return bresult;
	}

	/**
	 * 회원등록 응답의 등록정보를 파싱하고 CRC를 검증한다.
	 */
	boolean parseRegisterInfo() {
		// 데이터의 무결성을 검사하기 위해 디코딩 이전의 데이터를 이용하여 CRC값을 구한다.
		String crc = m_seafood.m_util.getCRC32Value(m_registerInfo.getBytes());

		// XML로 부터 데이터를 추출한다.
		boolean result = true;
		SAXParserFactory spf;
		// The decoded block is parsed with the same default handler, so its userId and shopName
		// elements write straight into m_userInfo before the CRC is checked.
		byte[] xml = m_seafood.m_util.base64decoder(m_registerInfo.getBytes());

		InputStream is = new ByteArrayInputStream(xml);

		try {
			// 파서를 생성한다.
			spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			m_reader = sp.getXMLReader();

			sp.parse(is, m_default_handler);
		} catch (Exception e) {
			return false;
		}

		// CRC복호화
		String crc2;
		// m_encCrc was set while register parsed the outer reply. Its base64 text is decoded here
		// before decryption.
		byte[] encCrc = m_seafood.m_util.base64decoder(m_encCrc.getBytes());
		try {
			// Chooses the key by language, the same choice getRegisterInfo makes when encrypting
			// the outgoing CRC.
			if (m_seafood.m_lang.equals("ko"))
				crc2 = m_seafood.m_util.decrypt(Constants.SECRET_STRING[0],
						encCrc);
			else
				crc2 = m_seafood.m_util.decrypt(Constants.SECRET_STRING[1],
						encCrc);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// 서버로 부터 받은 CRC값과 실제 자료로 구한 CRC값을 비교한다.
		if (crc.compareTo(new String(crc2)) == 0)
			result = true;
		else
			result = false;

		return result;
	}

	/**
	 * 로그인 응답의 유저데이터를 파싱하고 CRC를 검증한다.
	 */
	boolean parseUserInfo() {
		// 데이터의 무결성을 검사하기 위해 디코딩 이전의 데이터를 이용하여 CRC값을 구한다.
		String crc = m_seafood.m_util.getCRC32Value(m_userData.getBytes());

		// XML로 부터 데이터를 추출한다.
		boolean result = true;
		SAXParserFactory spf;

		byte[] xml = m_seafood.m_util.base64decoder(m_userData.getBytes());

		InputStream is = new ByteArrayInputStream(xml);

		try {
			// 파서를 생성한다.
			spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			m_reader = sp.getXMLReader();

			sp.parse(is, m_login_handler);
		} catch (Exception e) {
			Log.i("seafood", e.getMessage());
			return false;
		}

		// userId검사
		if (m_userId != m_userInfo.m_userId) {
			result = false;
			Log.i("seafood", "m_userId:" + m_userId + ", m_userInfo.m_userId:"
					+ m_userInfo.m_userId);
		} else {
			// The CRC key is the session id taken from the reply, so a reply without sessionId
			// fails the check.
			if (m_userInfo.m_sessionId != null) {
				// CRC복호화
				String crc2;
				String strKey = m_userInfo.m_sessionId;
				byte[] encCrc = m_seafood.m_util.base64decoder(m_encCrc
						.getBytes());
				try {
					crc2 = m_seafood.m_util.decrypt(strKey, encCrc);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}

				if (crc.compareTo(new String(crc2)) == 0)
					result = true;
				else {
					result = false;
					Log.i("seafood", "crcs don't match. crc:" + crc + ",crc2:"
							+ crc2);
				}
			} else {
				result = false;
				Log.i("seafood", "session id is null.");
			}

		}

		return result;
	}

	// 로그인 시 호출되는 메시지
	public boolean login() {
		boolean bresult = false;
		m_errorCode = 7005;
		m_errorMsg = OpCode.MSG_INTERNAL_FAILURE;
		bresult = false;

		// 사용자 정보 초기화
		m_userInfo = new UserInfo(m_seafood);
		// 서버로부터 조회된 해킹찾기툴 목록
		m_seafood.m_hackingAppList = new ArrayList<HackingAppInfo>();
		// 로그인 정보를 서버로 전송하기전에 받아오기 위해 먼저 디코딩한다.
		decode();
		// decode정상수행여부 여부 결정. 리스토어 시에는 실행되서는 안됨.
		if (m_userInfo.m_userId == 0 && m_seafood.m_login != null
				&& m_seafood.m_login.m_bRestore == false) {
			m_errorCode = -1;
			m_errorMsg = OpCode.MSG_INTEGRITY_ERROR;
			Log.i("seafood", "decode() error");
			return false;
		}
		m_userId = m_userInfo.m_userId;
		// A fresh ShopInfoManager per login drops shop state from any earlier session.
		m_shopMgr = null;
		m_shopMgr = new ShopInfoManager(m_seafood);

		String telephone = m_seafood.m_util.getTelephone();
		// 로그인에 필요한 쿼리스트링을 만든다.
		StringBuffer requestXml = new StringBuffer(1000);
		String cmd = getRequestHeader(1003, m_seafood.m_lang);
		requestXml.append(cmd);
		requestXml.append(writeEleName("body", 1, 2));
		if (Cappuccino.CARRIER == 1) {
			requestXml.append(writeEleComplete("carrier", "SKT", 2));
		} else if (Cappuccino.CARRIER == 3) {
			requestXml.append(writeEleComplete("carrier", "LGT", 2));
		} else if (Cappuccino.CARRIER == 2) {
			requestXml.append(writeEleComplete("carrier", "KT", 2));
		} else if (Cappuccino.CARRIER == 4) {
			requestXml.append(writeEleComplete("carrier", "GOOGLE", 2));
		}
		// 유저데이터를 encoding
		StringBuffer userInfo = new StringBuffer(100);
		userInfo.append(writeEleName("xmlData", 1, 2));
		userInfo.append(writeEleComplete("userId", m_userInfo.m_userId, 2));
		userInfo.append(writeEleComplete("telephone", telephone, 2));
		if (m_seafood.m_deviceToken != null) {
			if (m_seafood.m_deviceToken.length() > 0) {
				userInfo.append(writeEleComplete("deviceToken",
						m_seafood.m_deviceToken, 2));
			}
		}

		// While moving between floors, the target floor is sent instead of the current one.
		if (m_seafood.m_nGameState == Cappuccino.GAME_STATUS.SHOP_MOVE)
			m_floor = m_seafood.m_nextFloor;
		userInfo.append(writeEleComplete("floor", m_floor, 2));

		userInfo.append(writeEleName("xmlData", 1, 3));
		// xml데이터를 encoding..
		byte[] xmlData = m_seafood.m_util.base64encoder(userInfo.toString()
				.getBytes());
		requestXml.append(writeEleComplete("userInfo", new String(xmlData),
				2));
		// 로컬 시간을 추가
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The timestamp is formatted in UTC+9 for the ko language and in UTC for every other
		// language.
		if (m_seafood.m_lang.equals("ko"))
			format.setTimeZone(TimeZone.getTimeZone("GMT+9"));
		else
			format.setTimeZone(TimeZone.getTimeZone("GMT+0"));

		String currentDate = format.format(new Date(System.currentTimeMillis()));
		requestXml.append(writeEleComplete("currentDate", currentDate, 2));
		requestXml.append(writeEleComplete("appVersion",
				Cappuccino.VersionCode, 2));

		requestXml.append(writeEleName("body", 1, 3));
		requestXml.append(writeEleName("seafood", 0, 3));

		m_cookbookInfo = null;

		// 요청한다.
		String str = requestXml.toString();
		String responseXml = SendRequest(m_seafood, str);

		if (responseXml == null) {
			// 네트워크 에러
			m_errorMsg = OpCode.MSG_CONNECT_ERROR;
			bresult = false;
		} else {
			InputStream is = new ByteArrayInputStream(responseXml.getBytes());
			SAXParserFactory spf;

			m_decoInfo = null;
			m_cookingInfo = null;
			m_foodInfo = null;
			m_cookbookInfo = null;
			m_storageInfo = null;

			try {
				// 파서를 생성한다.
				spf = SAXParserFactory.newInstance();
				m_sp = spf.newSAXParser();
				m_reader = m_sp.getXMLReader();

				m_sp.parse(is, m_login_handler);

				if (m_errorCode == 0) {
					if (false == parseUserInfo()) {
						m_errorCode = -1;
						m_errorMsg = OpCode.MSG_INTEGRITY_ERROR;
						Log.i("seafood", "login() parse error.");
						return false;
					}
					setCrc();
					m_bLogin = true;
					bresult = true;
				} else if (m_errorCode == 7009) {
					m_errorMsg = OpCode.MSG_DELETED_USER;
				} else {
					m_seafood.showError(m_errorCode, m_errorMsg);
				}
				// 로그인에 성공한 경우는 업데이트 카운터를 1로 초기화한다.
				if (m_errorCode == 0)
					m_updateCnt = 1;
			} catch (Exception e) {
				// Unlike the other request methods, a parse failure here also sets a distinct
				// error code.
				m_errorCode = 7013;
				m_errorMsg = OpCode.MSG_PARSE_ERROR;
			}
		}

		return bresult;
	}

	/**
	 * Looks up an account by the Facebook id already in m_userInfo (request 1008).
	 * m_userinfo_handler fills m_userInfo from the reply. Result 0 is success, and two other codes
	 * get fixed messages.
	 */
	public boolean facebookIdLogin() {
		boolean bresult = false;
		m_errorCode = 7005;
		m_errorMsg = OpCode.MSG_INTERNAL_FAILURE;
		bresult = false;
		// 요청에 필요한 쿼리스트링을 만든다.
		StringBuffer requestXml = new StringBuffer(1000);
		String cmd = getRequestHeader(1008,
				m_seafood.m_lang);
		requestXml.append(cmd);
		requestXml.append(writeEleName("body", 1, 2));
		requestXml
				.append(writeEleComplete("facebookId", m_userInfo.m_facebookId,
						2));

		requestXml.append(writeEleName("body", 1, 3));
		requestXml.append(writeEleName("seafood", 0, 3));

		// 요청한다.
		String str = requestXml.toString();
		String responseXml = SendRequest(m_seafood, str);

		if (responseXml == null) {
			// 네트워크 에러
			m_errorMsg = OpCode.MSG_CONNECT_ERROR;
		} else {
			InputStream is = new ByteArrayInputStream(responseXml.getBytes());
			SAXParserFactory spf;

			try {
				// 파서를 생성한다.
				spf = SAXParserFactory.newInstance();
				m_sp = spf.newSAXParser();
				m_reader = m_sp.getXMLReader();

				m_sp.parse(is, m_userinfo_handler);

				if (m_errorCode == 0) {
					bresult = true;
				} else if (m_errorCode == 7008) {
					m_errorMsg = OpCode.MSG_FACEBOOK_ID_NOT_FOUND_ERROR;
				} else if (m_errorCode == 7009) {
					m_errorMsg = OpCode.MSG_DELETED_USER;
				} else {
					m_seafood.showError(m_errorCode, m_errorMsg);
				}

			} catch (Exception e) {
				m_errorMsg = OpCode.MSG_PARSE_ERROR;
			}
		}

		return bresult;
	}

	/**
	 * Sends the user id and floor as request 1010 and reads back the result code. If the reply
	 * carries specialPoint, the default handler updates the second floor and appends a premium
	 * shop entry, which requires the shop to be loaded.
	 */
	public boolean buyPremiumShop(int floor) {
		boolean bresult = false;
		m_errorCode = 7005;
		m_errorMsg = OpCode.MSG_INTERNAL_FAILURE;
		bresult = false;
		// 요청에 필요한 쿼리스트링을 만든다.
		StringBuffer requestXml = new StringBuffer(1000);
		String cmd = getRequestHeader(1010,
				m_seafood.m_lang);
		requestXml.append(cmd);
		requestXml.append(writeEleComplete("userId", m_userId, 2));
		requestXml.append(writeEleComplete("floor", floor, 2));
		requestXml.append(writeEleName("seafood", 0, 3));

		// 요청한다.
		String str = requestXml.toString();
		String responseXml = SendRequest(m_seafood, str);

		if (responseXml == null) {
			// 네트워크 에러
			m_errorMsg = OpCode.MSG_CONNECT_ERROR;
		} else {
			InputStream is = new ByteArrayInputStream(responseXml.getBytes());
			SAXParserFactory spf;

			try {
				// 파서를 생성한다.
				spf = SAXParserFactory.newInstance();
				m_sp = spf.newSAXParser();
				m_reader = m_sp.getXMLReader();

				m_sp.parse(is, m_default_handler);

				if (m_errorCode == 0) {
					bresult = true;
				}

			} catch (Exception e) {
				m_errorMsg = OpCode.MSG_PARSE_ERROR;
			}
		}

		return bresult;
	}

	/**
	 * Sends the three notification options as stored in m_option. login reads them back from the
	 * pushNoti elements of its reply.
	 */
	public boolean setPushNoti() {
		boolean bresult = false;
		m_errorCode = 7005;
		m_errorMsg = OpCode.MSG_INTERNAL_FAILURE;
		bresult = false;

		// 요청에 필요한 쿼리스트링을 만든다.
		StringBuffer requestXml = new StringBuffer(1000);
		String cmd = getRequestHeader(3009,
				m_seafood.m_lang);
		requestXml.append(cmd);
		requestXml.append(writeEleComplete("userId", m_userId, 2));
		requestXml.append(writeEleComplete("pushNoti",
				m_seafood.m_option.m_notiFood, 2));
		requestXml.append(writeEleComplete("pushNoti2",
				m_seafood.m_option.m_notiFriend, 2));
		requestXml.append(writeEleComplete("pushNoti3",
				m_seafood.m_option.m_notiNote, 2));
		requestXml.append(writeEleName("seafood", 0, 3));

		// 요청한다.
		String str = requestXml.toString();
		String responseXml = SendRequest(m_seafood, str);

		if (responseXml == null) {
			// 네트워크 에러
			m_errorMsg = OpCode.MSG_CONNECT_ERROR;
		} else {
			InputStream is = new ByteArrayInputStream(responseXml.getBytes());
			SAXParserFactory spf;

			try {
				// 파서를 생성한다.
				spf = SAXParserFactory.newInstance();
				m_sp = spf.newSAXParser();
				m_reader = m_sp.getXMLReader();

				m_sp.parse(is, m_default_handler);

				if (m_errorCode == 0) {
					bresult = true;
				}

			} catch (Exception e) {
				m_errorMsg = OpCode.MSG_PARSE_ERROR;
			}
		}

		return bresult;
	}

	/**
	 * m_defaultFloor changes only after the server accepts the new floor.
	 */
	public boolean changeDefaultFloor(int floor) {
		boolean bresult = false;
		m_errorCode = 7005;
		m_errorMsg = OpCode.MSG_INTERNAL_FAILURE;
		bresult = false;

		// 요청에 필요한 쿼리스트링을 만든다.
		StringBuffer requestXml = new StringBuffer(1000);
		String cmd = getRequestHeader(
				1011, m_seafood.m_lang);
		requestXml.append(cmd);
		requestXml.append(writeEleComplete("userId", m_userId, 2));
		requestXml.append(writeEleComplete("floor", floor, 2));
		requestXml.append(writeEleName("seafood", 0, 3));

		// 요청한다.
		String str = requestXml.toString();
		String responseXml = SendRequest(m_seafood, str);

		if (responseXml == null) {
			// 네트워크 에러
			m_errorMsg = OpCode.MSG_CONNECT_ERROR;
		} else {
			InputStream is = new ByteArrayInputStream(responseXml.getBytes());
			SAXParserFactory spf;

			try {
				// 파서를 생성한다.
				spf = SAXParserFactory.newInstance();
				m_sp = spf.newSAXParser();
				m_reader = m_sp.getXMLReader();

				m_sp.parse(is, m_default_handler);

				if (m_errorCode == 0) {
					m_defaultFloor = floor;
					bresult = true;
				}

			} catch (Exception e) {
				m_errorMsg = OpCode.MSG_PARSE_ERROR;
			}
		}

		return bresult;
	}

	/**
	 * Resets the unsaved counter and then sends, whatever bDelay says.
	 */
	public boolean update(boolean bBackground, boolean bDelay, Handler handler) {
		m_nUnsaved = 0;
		return update(bBackground, handler);
	}

	/**
	 * With bDelay a request goes out only once m_nUnsaved reaches SAVE_COUNT; below that, false is
	 * returned and nothing is sent. Without bDelay it sends at once.
	 */
	public boolean update(boolean bBackground, boolean bDelay) {
		if (bDelay) {
			if (m_nUnsaved >= SAVE_COUNT)
				return update(bBackground, bDelay, null);
			else
				return false;
		} else
			return update(bBackground, bDelay, null);
	}

	/**
	 * In the background the task's result does not reach the caller, so true is returned
	 * immediately. Pass a handler to receive the outcome as a Message whose obj is a Boolean.
	 */
	public boolean update(boolean bBackground, Handler handler) {
		boolean result = true;
		if (bBackground) {
			updateTask task = new updateTask();
			if (handler != null)
				task.handler = handler;
			task.execute(new Void[] { null });
		} else {
			result = update();
		}
		return result;
	}

	public boolean update() {
		return update(null);
	}

	/**
	 * Wraps the user id in the same envelope as getRegisterInfo: base64 XML plus the base64 of the
	 * encrypted CRC of that base64 text, with the key chosen by language. On an exception the
	 * unencoded XML is returned instead.
	 */
	String getDeleteUserId() {
		// 유저정보를 encoding
		StringBuffer userInfo = new StringBuffer(1000);
		userInfo.append(writeEleName("userInfo", 2, 2));
		userInfo.append(writeEleComplete("userId", m_userInfo.m_userId,
				3));
		userInfo.append(writeEleName("userInfo", 2, 3));

		String result = userInfo.toString();

		try {
			// xml데이터를 encoding..
			byte[] xmlData = m_seafood.m_util.base64encoder(result.getBytes());

			// 인코딩된 xml의 CRC값을 구한다.
			String crc = m_seafood.m_util.getCRC32Value(xmlData);

			// crc값을 암호화 한다.
			byte[] enc_crc = null;
			if (m_seafood.m_lang.equals("ko")) {
				enc_crc = m_seafood.m_util.encrypt(Constants.SECRET_STRING[0],
						crc.getBytes());
			} else {
				enc_crc = m_seafood.m_util.encrypt(Constants.SECRET_STRING[1],
						crc.getBytes());
			}

			// xmlBuffer를 만든다.
			StringBuffer strBuffer = new StringBuffer(1000);
			strBuffer.append(writeEleCdata("userInfo", new String(xmlData),
					2));

			// crc암호를 base64로 인코딩한다
			byte[] crcData = m_seafood.m_util.base64encoder(enc_crc);
			strBuffer.append(writeEleCdata("encCrc", new String(crcData),
					2));

			result = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Builds the same envelope as getDeleteUserId around nickname, shop name, telephone, sdk and
	 * model. On an exception the unencoded XML is returned.
	 */
	String getRegisterInfo() {
		// 유저정보를 encoding
		StringBuffer registerInfo = new StringBuffer(1000);
		registerInfo.append(writeEleName("registerInfo", 2, 2));
		registerInfo.append(writeEleCdata("nickName", m_userInfo.m_nickName,
				3));
		registerInfo.append(writeEleCdata("shopName", m_userInfo.m_shopName,
				3));
		registerInfo.append(writeEleComplete("telephone",
				m_seafood.m_util.getTelephone(), 3));
		registerInfo.append(writeEleComplete("sdk", m_userInfo.m_sdk, 3));
		registerInfo.append(writeEleComplete("model", m_userInfo.m_model, 3));
		registerInfo.append(writeEleName("registerInfo", 2, 3));

		String result = registerInfo.toString();

		try {
			// xml데이터를 encoding..
			byte[] xmlData = m_seafood.m_util.base64encoder(result.getBytes());

			// 인코딩된 xml의 CRC값을 구한다.
			String crc = m_seafood.m_util.getCRC32Value(xmlData);
			
			// crc값을 암호화 한다.
			byte[] enc_crc = null;
			if (m_seafood.m_lang.equals("ko")) {
				enc_crc = m_seafood.m_util.encrypt(Constants.SECRET_STRING[0],
						crc.getBytes());			
			} else {
				enc_crc = m_seafood.m_util.encrypt(Constants.SECRET_STRING[1],
						crc.getBytes());
			}

			// xmlBuffer를 만든다.
			StringBuffer strBuffer = new StringBuffer(1000);
			strBuffer.append(writeEleCdata("registerInfo",
					new String(xmlData), 2));

			// crc암호를 base64로 인코딩한다
			byte[] crcData = m_seafood.m_util.base64encoder(enc_crc);
			strBuffer.append(writeEleCdata("encCrc", new String(crcData),
					2));

			result = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Builds the progress snapshot that update sends. Greeting, level-up, purchase and mission
	 * blocks are included only while their flag is 1, social points only when positive, and the
	 * cookbook block while m_missionList is set. The CRC is encrypted with the session id, so
	 * login must have run. getSpecialPoint also recomputes and stores the total.
	 */
	String getUserInfo() {
		// 유저정보를 encoding
		StringBuffer userInfo = new StringBuffer(1000);
		userInfo.append(writeEleName("userInfo", 2, 2));
		userInfo.append(writeEleComplete("userId", m_userInfo.m_userId,
				3));
		userInfo.append(writeEleComplete("sessionId",
				m_userInfo.m_sessionId, 3));
		userInfo.append(writeEleComplete("pictureId", m_userInfo.m_pictureId,
				3));
		if (m_nGreeting == 1) {
			userInfo.append(writeEleCdata("greeting", m_userInfo.m_greeting,
					3));
		}
		userInfo.append(writeEleCdata("nickName", m_userInfo.m_nickName,
				3));
		userInfo.append(writeEleCdata("shopName", m_userInfo.m_shopName,
				3));

		userInfo.append(writeEleComplete("gariby", m_userInfo.getGariby(),
				3));
		userInfo.append(writeEleComplete("gold", m_userInfo.getGold(), 3));
		userInfo.append(writeEleComplete("level", m_userInfo.getLevel(), 3));
		userInfo.append(writeEleComplete("exp", m_userInfo.getExp(), 3));
		userInfo.append(writeEleComplete("specialPoint", getSpecialPoint(),
				3));
		userInfo.append(writeEleComplete("popularity",
				m_userInfo.m_popularity, 3));
		userInfo.append(writeEleComplete("tutorial", m_userInfo.m_tutorial,
				3));
		userInfo.append(writeEleComplete("tutorialStatus",
				m_userInfo.m_tutorialStatus, 3));

		userInfo.append(writeEleComplete("currentMission",
				m_userInfo.m_currentMission[0], 3));
		userInfo.append(writeEleComplete("missionStatus",
				m_userInfo.m_missionStatus[0], 3));
		userInfo.append(writeEleComplete("currentMission2",
				m_userInfo.m_currentMission[1], 3));
		userInfo.append(writeEleComplete("missionStatus2",
				m_userInfo.m_missionStatus[1], 3));
		userInfo.append(writeEleComplete("missionOpening",
				m_userInfo.m_missionOpening, 3));
		userInfo.append(writeEleComplete("pushNoti",
				m_seafood.m_option.m_notiFood, 3));
		userInfo.append(writeEleComplete("pushNoti2",
				m_seafood.m_option.m_notiFriend, 3));
		userInfo.append(writeEleComplete("pushNoti3",
				m_seafood.m_option.m_notiNote, 3));
		userInfo.append(writeEleComplete("dessertBook",
				m_userInfo.m_cocktailBook, 3));
		userInfo.append(writeEleComplete("recentWallID",
				m_userInfo.m_recentWallID, 3));
		userInfo.append(writeEleComplete("recentNewsID",
				m_userInfo.m_recentNewsID, 3));
		if (m_userInfo.getSocialPoint() > 0)
			userInfo.append(writeEleComplete("socialPoint",
					m_userInfo.getSocialPoint(), 3));

		// A quiz not marked VIP is reported once by id and then dropped so it is not sent again.
		// The login handler marks quizzes from the server as VIP.
		if (m_userInfo.m_bQuizVIP == false && m_userInfo.m_quiz != null) {
			userInfo.append(writeEleComplete("vipQuizID",
					m_userInfo.m_quiz.m_quizId, 3));
			m_userInfo.m_quiz = null;
		}

		// 레벨업정보
		if (m_nLevelUp == 1) {
			userInfo.append(writeEleComplete("levelup", m_userInfo.getLevel(),
					3));
		}
		// 인앱결제정보
		if (m_nPurchase == 1) {
			userInfo.append(writeEleName("purchase", 3, 2));
			userInfo.append(writeEleComplete("carrier", m_carrier, 4));
			userInfo.append(writeEleComplete("telephone",
					m_seafood.m_util.getTelephone(), 4));
			userInfo.append(writeEleComplete("sdk", getSdk(), 4));
			userInfo.append(writeEleComplete("model", Build.MODEL, 4));
			userInfo.append(writeEleComplete("purchaseGariby", m_gariby,
					4));
			userInfo.append(writeEleComplete("price", m_price, 4));
			userInfo.append(writeEleComplete("discount", m_discount, 4));
			userInfo.append(writeEleComplete("itemCode", m_itemCode, 4));
			// The start flag is checked first. With neither flag set, the purchase block carries
			// only the item details.
			if (m_transaction_start == 1) {
				userInfo.append(writeEleComplete("transaction_start", 1, 4));
			} else if (m_transaction_end == 1) {
				userInfo.append(writeEleComplete("transaction_end", 1, 4));
				userInfo.append(writeEleComplete("transaction_id",
						m_transaction_id, 4));
				userInfo.append(writeEleComplete("json", m_json, 4));
				userInfo.append(writeEleComplete("signature", m_signature, 4));
			}
			userInfo.append(writeEleName("purchase", 3, 3));
		}
		// 미션완료정보
		if (m_nMissionComplete == 1) {
			userInfo.append(writeEleComplete("completeMission", m_completeMission,
					3));
		}
		if (m_nMissionComplete2 == 1) {
			userInfo.append(writeEleComplete("completeMission2", m_completeMission2,
					3));
		}
		// 요리책 레벨업 정보
		if (m_missionList != null) {
			// The level attribute carries the current cookbook upgrade level, and each listed
			// mission id follows as a child element.
			String[] attribute = new String[] { "level" };
			String[] value = new String[] { Integer.toString(m_userInfo.m_upgrade) };
			userInfo.append(writeEleNameWithAttributes("cookbookUpgrade", 3,
					attribute, value));
			for (int i : m_missionList) {
				userInfo.append(writeEleComplete("deleteMissionId", i, 4));
			}
			userInfo.append(writeEleName("cookbookUpgrade", 3,
					3));
		}

		// 소셜요리
		userInfo.append(getSocialCooking());

		userInfo.append(writeEleComplete("elevenItem", m_userInfo.m_elevenItem,
				3));
		userInfo.append(writeEleComplete("elevenItemCnt",
				m_userInfo.m_elevenItemCnt, 3));

		userInfo.append(writeEleName("userInfo", 2, 3));

		String result = userInfo.toString();

		try {
			// xml데이터를 encoding..
			byte[] xmlData = m_seafood.m_util.base64encoder(result.getBytes());

			// 인코딩된 xml의 CRC값을 구한다.
			String crc = m_seafood.m_util.getCRC32Value(xmlData);

			// crc값을 암호화 한다.
			byte[] enc_crc = m_seafood.m_util.encrypt(m_userInfo.m_sessionId,
					crc.getBytes());

			// xmlBuffer를 만든다.
			StringBuffer strBuffer = new StringBuffer(1000);
			strBuffer.append(writeEleCdata("userInfo", new String(xmlData),
					2));

			// crc암호를 base64로 인코딩한다
			byte[] crcData = m_seafood.m_util.base64encoder(enc_crc);
			strBuffer.append(writeEleCdata("encCrc", new String(crcData),
					2));

			result = strBuffer.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * With a handler, the failure is only posted as obj false and display is left to the receiver.
	 * Without one, the current code and message are shown through m_seafood.
	 */
	void showError(Handler handler) {
		if (handler != null) {
			Message mresult = Message.obtain();
			mresult.obj = false;
			handler.sendMessage(mresult);
		} else
			m_seafood.showError(m_errorCode, m_errorMsg);
	}

	void showError(Handler handler, int errorCode, String errorMsg) {
		m_errorCode = errorCode;
		m_errorMsg = errorMsg;
		showError(handler);
	}

	/**
	 * Runs the checks in order and stops at the first failure: blocked apps, the food quantity on
	 * each food table and chef, level 0, then the CRC. Request 1005 carries the update counter,
	 * the encrypted user info and, with a shop loaded, the floor and each shop section as base64
	 * with a combined CRC string.
	 */
	public boolean update(Handler handler) {
		Log.i(Cappuccino.TAG, "update() starts.");

		// When the app check fails, only the screen is refreshed; no handler message is posted.
		if (m_seafood.checkHackingApp() == false) {
			m_seafood.screenRefresh();
			return false;
		}

		// The loop condition rechecks m_myShop on each pass, so a null shop skips both loops.
		for (int i = 0; m_seafood.m_myShop != null
				&& i < m_seafood.m_myShop.m_shopInfo.foodTableListInfo.list
						.size(); i++) {
			FoodInfo foodInfo = ((FoodTableInfo) m_seafood.m_myShop.m_shopInfo.foodTableListInfo.list
					.get(i)).foodInfo;
			if (foodInfo != null) {
				if (foodInfo.checkQuantity() == false) {
					showError(handler, -1, MSG_ERROR_USER_DATA);
					return false;
				}
			}
		}
		for (int i = 0; m_seafood.m_myShop != null
				&& i < m_seafood.m_myShop.m_shopInfo.chefListInfo.list.size(); i++) {
			FoodInfo foodInfo = ((ChefInfo) m_seafood.m_myShop.m_shopInfo.chefListInfo.list
					.get(i)).myFood;
			if (foodInfo != null) {
				if (foodInfo.checkQuantity() == false) {
					showError(handler, -1, MSG_ERROR_USER_DATA);
					return false;
				}
			}
		}

		m_nUnsaved = 0;
		m_errorCode = 7005;
		m_errorMsg = OpCode.MSG_INTERNAL_FAILURE;

		if (m_userInfo.getLevel() == 0) {
			showError(handler, -1, MSG_ERROR_USER_DATA);
			return false;
		}

		if (!checkCrc(handler)) {
			return false;
		}

		boolean bresult = false;
		// 업데이트에 필요한 쿼리스트링을 만든다.
		StringBuffer requestXml = new StringBuffer(1000);
		String cmd = getRequestHeader(1005, m_seafood.m_lang);

		requestXml.append(cmd);
		requestXml.append(writeEleName("body", 1, 2));
		requestXml.append(writeEleComplete("updateCount", m_updateCnt, 2));
		requestXml.append(getUserInfo());

		if (m_seafood.m_myShop != null) {
			if (m_seafood.m_myShop.m_shopInfo != null) {
				requestXml.append(writeEleName("shopInfo", 2, 2));

				// Concatenates the CRC strings of the sections present, in the fixed order deco,
				// cooking, food, cookbook and storage; absent sections add nothing.
				String shopCRC = "";

				requestXml.append(writeEleComplete("floor", m_floor, 3));

				// Each ...ToXml result is only tested for null. The text sent is then read from
				// the matching m_*Info field, which must hold a string by that point.
				if (m_shopMgr.decoInfoToXml() != null) {
					// A deco string equal to ERROR aborts the update with its own message.
					if (m_decoInfo.equals("ERROR")) {
						showError(handler, -1,
								m_seafood.m_res.getString(R.string.userManager_02));
						return false;
					}
					byte[] decoInfo_b = m_seafood.m_util.base64encoder(m_decoInfo
							.getBytes());
					requestXml.append(writeEleCdata("decoInfo", new String(
							decoInfo_b), 3));
					shopCRC = shopCRC
							+ m_seafood.m_util.getCRC32Value(decoInfo_b);
				}

				if (m_shopMgr.cookingInfoToXml() != null) {
					byte[] cookingInfo_b = m_seafood.m_util
							.base64encoder(m_cookingInfo.getBytes());
					requestXml.append(writeEleCdata("cookingInfo", new String(
							cookingInfo_b), 3));
					shopCRC = shopCRC
							+ m_seafood.m_util.getCRC32Value(cookingInfo_b);
				}

				if (m_shopMgr.foodInfoToXml() != null) {
					byte[] foodInfo_b = m_seafood.m_util.base64encoder(m_foodInfo
							.getBytes());
					requestXml.append(writeEleCdata("foodInfo", new String(
							foodInfo_b), 3));
					shopCRC = shopCRC
							+ m_seafood.m_util.getCRC32Value(foodInfo_b);
				}

				if (m_shopMgr.cookbookInfoToXml() != null) {
					byte[] cookbookInfo_b = m_seafood.m_util
							.base64encoder(m_cookbookInfo.getBytes());
					requestXml.append(writeEleCdata("cookbookInfo", new String(
							cookbookInfo_b), 3));
					shopCRC = shopCRC
							+ m_seafood.m_util.getCRC32Value(cookbookInfo_b);
				}

				if (m_shopMgr.storageInfoToXml() != null) {
					byte[] storageInfo_b = m_seafood.m_util
							.base64encoder(m_storageInfo.getBytes());
					requestXml.append(writeEleCdata("storageInfo", new String(
							storageInfo_b), 3));
					shopCRC = shopCRC
							+ m_seafood.m_util.getCRC32Value(storageInfo_b);
				}
				requestXml.append(writeEleName("shopInfo", 2, 3));
				requestXml.append(writeEleCdata("shopInfoCRC", shopCRC, 2));
			}
		}
		requestXml.append(writeEleName("body", 1, 3));
		requestXml.append(writeEleName("seafood", 0, 3));

		// Marks queued data as in flight before sending, so the outcome below can either clear it
		// or queue it again.
		if (m_nLevelUp == 1)
			m_nLevelUp = 2;
		if (m_nMissionComplete == 1)
			m_nMissionComplete = 2;
		if (m_nMissionComplete2 == 1)
			m_nMissionComplete2 = 2;
		if (m_nPurchase == 1)
			m_nPurchase = 2;
		if (m_nGreeting == 1)
			m_nGreeting = 2;

		m_updateCnt = m_updateCnt + 1;

		// 요청한다.
		String str = requestXml.toString();
		String responseXml = SendRequest(m_seafood, str);

		if (responseXml == null) {
			// 인앱결제 실패는 별도의 에러코드를 표시한다.
			if (m_nPurchase == 2) {
				m_errorCode = 8002;
				m_errorMsg = OpCode.MSG_CONNECT_ERROR_PURCHASED;
			} else {
				m_errorCode = 8001;
				m_errorMsg = OpCode.MSG_CONNECT_ERROR;
			}
			// 네트워크 에러
			showError(handler, m_errorCode, m_errorMsg);

			// 저장 실패한 레벨업, 미션완료, 인앱결제, 인사말정보를 다시 보내도록 되돌린다.
			if (m_nLevelUp == 2)
				m_nLevelUp = 1;
			if (m_nMissionComplete == 2)
				m_nMissionComplete = 1;
			if (m_nMissionComplete2 == 2)
				m_nMissionComplete2 = 1;
			if (m_nPurchase == 2)
				m_nPurchase = 1;
			if (m_nGreeting == 2)
				m_nGreeting = 1;

			Log.i(Cappuccino.TAG, "responseXml is null. return false.");
			return false;
		} else {
			InputStream is = new ByteArrayInputStream(responseXml.getBytes());
			SAXParserFactory factory = SAXParserFactory.newInstance();

			try {
				m_sp = factory.newSAXParser();
				m_reader = m_sp.getXMLReader();

				m_sp.parse(is, m_default_handler);

				if (m_errorCode == 0) {
					if (m_nLevelUp == 2)
						m_nLevelUp = 0;
					if (m_nMissionComplete == 2)
						m_nMissionComplete = 0;
					if (m_nMissionComplete2 == 2)
						m_nMissionComplete2 = 0;
					if (m_nPurchase == 2)
						m_nPurchase = 0;
					if (m_nGreeting == 2)
						m_nGreeting = 0;

					// The points were just reported, so they are reset; resetSocialPoint also
					// refreshes the CRC.
					resetSocialPoint();
					bresult = true;
					if (handler != null) {
						Message mresult = Message.obtain();
						mresult.obj = bresult;
						handler.sendMessage(mresult);
					}
				} else {
					showError(handler, m_errorCode, m_errorMsg);
				}
			} catch (Exception e) {
				// A parse failure keeps the current error code but replaces the message.
				showError(handler, m_errorCode, OpCode.MSG_PARSE_ERROR);
			}
		}

		Log.i(Cappuccino.TAG, "update() finished.");
		return bresult;
	}

	/**
	 * Collects the category-9 foods held by the shop's chefs, keyed by chef cid; a later chef with
	 * the same cid replaces an earlier one. Writes one socialFood element per entry with the cid,
	 * food id, completion count and touch count, in the map's key order. Returns an empty string
	 * when there are none, so getUserInfo appends nothing.
	 */
	public String getSocialCooking() {
		String requestXml = "";
		HashMap<Integer, FoodInfo> foodList = new HashMap<Integer, FoodInfo>();
		FoodInfo foodInfo;
		for (int i = 0; m_seafood.m_myShop != null
				&& i < m_seafood.m_myShop.m_chefList.size(); i++) {
			if (m_seafood.m_myShop.m_chefList.get(i).myFood != null) {
				if (m_seafood.m_myShop.m_chefList.get(i).myFood.category == 9) {
					foodList.put(m_seafood.m_myShop.m_chefList.get(i).cid,
							m_seafood.m_myShop.m_chefList.get(i).myFood);
				}
			}
		}

		if (foodList.size() > 0) {
			String[] attribute = { "cid", "id", "completeCnt", "touchCnt" };
			String[] value = { "", "", "", "" };
			requestXml = requestXml
					+ writeEleName("socialCooking", 3, 2);
			Set<Integer> set = foodList.keySet();
			for (Integer i : set) {
				foodInfo = foodList.get(i);
				value[0] = String.valueOf(i);
				value[1] = String.valueOf(foodInfo.id);
				value[2] = String.valueOf(foodInfo.completeTouch);
				value[3] = String.valueOf(foodInfo.touch);
				requestXml = requestXml
						+ writeEleCompleteWithAttributes("socialFood", 4,
								attribute, value);
			}
			requestXml = requestXml
					+ writeEleName("socialCooking", 3, 3);
			return requestXml;
		}
		return requestXml;
	}

	// 페이스북계정으로 업그레이드한다.
	public boolean upgradeAccount(FacebookProfile profile) {
		boolean bresult = false;
		m_errorCode = 7005;
		m_errorMsg = OpCode.MSG_INTERNAL_FAILURE;
		bresult = false;

		m_userInfo.m_facebookId = profile.m_facebookId;
		m_userInfo.m_name = profile.m_name;
		// Requires an open session in m_facebookMgr; its access token is stored before anything is
		// sent.
		Session session = m_seafood.m_facebookMgr.currentSession;
		m_userInfo.m_accessToken = session.getAccessToken();
		// 임시로 페이스북으로 업그레이드하고 성공하면 갱신하고, 실패하면 디폴트 경로에 원래대로 돌아가도록 한다.
		if (true == encode(m_seafood.m_util.getDefaultDirectoryPath())) {

			// 요청에 필요한 쿼리스트링을 만든다.
			StringBuffer requestXml = new StringBuffer(1000);
			String cmd = getRequestHeader(1007,
					m_seafood.m_lang);
			requestXml.append(cmd);
			requestXml.append(writeEleName("body", 1, 2));
			requestXml.append(writeEleComplete("userId", m_userInfo.m_userId,
					2));
			requestXml.append(writeEleComplete("sessionId",
					m_userInfo.m_sessionId, 2));
			requestXml.append(writeEleCdata("facebookId", m_userInfo.m_facebookId,
					2));
			requestXml.append(writeEleCdata("name", m_userInfo.m_name, 2));
			requestXml.append(writeEleCdata("gender", m_userInfo.m_gender, 2));
			requestXml.append(writeEleName("body", 1, 3));
			requestXml.append(writeEleName("seafood", 0, 3));

			// 요청한다.
			String str = requestXml.toString();
			String responseXml = SendRequest(m_seafood, str);

			if (responseXml == null) {
				// 네트워크 에러
				m_errorMsg = OpCode.MSG_CONNECT_ERROR;
				deleteFacebookSession();
			} else {
				InputStream is = new ByteArrayInputStream(responseXml.getBytes());
				SAXParserFactory spf;
				try {
					// 파서를 생성한다.
					spf = SAXParserFactory.newInstance();
					m_sp = spf.newSAXParser();
					m_reader = m_sp.getXMLReader();

					m_sp.parse(is, m_default_handler);

					if (m_errorCode == 0) {
						if (upgradeAccountLevel()) {
							bresult = true;
						}
					} else if (m_errorCode == 7007) {
						m_errorMsg = OpCode.MSG_REGISTERED_FACEBOOK_ERROR;
					} else {
						m_seafood.showError(m_errorCode, m_errorMsg);
					}
				} catch (Exception e) {
					m_errorMsg = OpCode.MSG_PARSE_ERROR;
				}
				if (bresult == false) {
					deleteFacebookSession();
				}
			}
		}

		return bresult;
	}

	/**
	 * Clears the Facebook id and token and rewrites the account file in the default directory, so
	 * the local file drops the Facebook fields again.
	 */
	public void deleteFacebookSession() {
		m_userInfo.m_facebookId = null;
		m_userInfo.m_accessToken = null;
		encode(m_seafood.m_util.getDefaultDirectoryPath());
	}

	/**
	 * Starts an asynchronous address lookup for a suggested shop name. A 5-second timer races a
	 * network-location listener; whichever fires first cancels or removes the other and calls
	 * OnCompleteGetShopname with m_address. That stays null unless a geocoded address was found.
	 * The ko language uses the first address line in the Korean locale, other languages use the
	 * country name.
	 */
	public void getShopname(int status) {

		m_status = status;
		try {
			m_locationManager = (LocationManager) m_seafood
					.getSystemService(Context.LOCATION_SERVICE);

			// 타이머에 걸릴경우가 네트워크 통신 자체가 되지않는 경우와 주소를 얻어오는 시간이 길어지는 경우가 있기 때문에
			// 타이머 콜을 보내주어야 한다.
			m_timerTask = new TimerTask() {
				@Override
				public void run() {
					Log.i(Cappuccino.TAG, "time out...");
					m_locationManager.removeUpdates(m_locationListener);
					OnCompleteGetShopname(m_address);
				}
			};
			m_locationListener = new LocationListener() {
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
					Log.i(Cappuccino.TAG, "onProviderDisabled called...");
					m_timerTask.cancel();
					m_locationManager.removeUpdates(m_locationListener);
					OnCompleteGetShopname(m_address);
				}

				public void onLocationChanged(Location location) {
					Geocoder geo;
					Log.i(Cappuccino.TAG, "onLocationChanged called...");

					m_timerTask.cancel();
					m_locationManager.removeUpdates(m_locationListener);

					if(m_seafood.m_lang.equals("ko")){
						geo = new Geocoder(m_seafood,Locale.KOREA);
					}else{
						geo = new Geocoder(m_seafood,Locale.US);
					}
					try {
						List<Address> address = geo.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
						if (address != null && !address.isEmpty()) {
                            Address addr = address.get(0);
                            if (addr != null) {
                            	if(m_seafood.m_lang.equals("ko")){
                            		m_address = addr.getAddressLine(0);
                                }else{
                                	m_address = addr.getCountryName();
                                }
                            }
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

					Log.i(Cappuccino.TAG, "m_address is " + m_address);
					OnCompleteGetShopname(m_address);
				}
			};
			Timer t = new Timer();
			// Falls back after 5000 ms. That callback runs on the Timer's own thread.
			t.schedule(m_timerTask, 5000);

			// 네트워크 위치로 주소를 얻어온다.
			m_locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 500, m_locationListener);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(Cappuccino.TAG, "error...");

			// Any setup failure goes through the same completion path, so the caller still gets a
			// name.
			m_timerTask.cancel();
			m_locationManager.removeUpdates(m_locationListener);
			OnCompleteGetShopname(m_address);
		}
	}

	/**
	 * Returns Login.DEFAULT_SHOPNAME for a null address. Otherwise each listed word is removed,
	 * the result trimmed and cut before its second space: "A B C D" becomes "A B", while a one- or
	 * two-word name is kept whole. m_status chooses the screen that receives the result.
	 */
	public void OnCompleteGetShopname(String address) {
		Log.i(Cappuccino.TAG, "OnCompleteGetShopname. address is " + address);
		String shopname;

		if (address == null) {
			shopname = Login.DEFAULT_SHOPNAME;
		} else {
			// 국가명, 특별시, 광역시, 자치 등 불필요한 단어를 지운다.
			String[] dur = { "조선민주주의인민공화국 ", "대한민국 ", "특별시", "광역시", "특별", "자치" };

			shopname = address;
			for (String str : dur) {
				shopname = shopname.replace(str, "");
			}
			shopname = shopname.trim();

			// 두 번째 공백 앞까지만 남긴다.
			int idx = shopname.indexOf(' ');
			if (idx > 0) {
				idx = shopname.indexOf(' ', idx + 1);
				if (idx > 0) {
					shopname = shopname.substring(0, idx);
				}
			}
		}

		if (m_status == 0) {
			m_seafood.m_login.onCompleteGetShopname(shopname);
		} else {
			m_seafood.m_myShop.m_profile.onCompleteGetShopname(shopname);
		}
	}

	/**
	 * Asks the server (request 1001) about the given shop name. With m_status 0, success appends a
	 * localized suffix built from the returned shop number to the shop name, then the login screen
	 * is notified. With 1, the number goes to the profile screen. The callbacks run even after a
	 * network or parse failure.
	 */
	public void getShopAddress(String address) {
		m_errorCode = 7005;
		m_errorMsg = OpCode.MSG_INTERNAL_FAILURE;

		StringBuffer requestXml = new StringBuffer(1000);
		String cmd = getRequestHeader(1001,
				m_seafood.m_lang);
		requestXml.append(cmd);
		requestXml.append(writeEleName("body", 1, 2));
		requestXml.append(writeEleCdata("shopName", address, 2));
		requestXml.append(writeEleName("body", 1, 3));
		requestXml.append(writeEleName("seafood", 0, 3));

		// 요청한다.
		String str = requestXml.toString();
		String responseXml = SendRequest(m_seafood, str);

		if (responseXml == null) {
			// 네트워크 에러
			m_errorMsg = OpCode.MSG_CONNECT_ERROR;
		} else {
			InputStream is = new ByteArrayInputStream(responseXml.getBytes());
			SAXParserFactory spf = SAXParserFactory.newInstance();

			try {
				m_sp = spf.newSAXParser();
				m_reader = m_sp.getXMLReader();

				m_sp.parse(is, m_default_handler);

				if (m_errorCode == 0) {
					if (m_status == 0) {
						m_userInfo.m_shopName = m_userInfo.m_shopName
								+ " "
								+ m_seafood.m_res.getString(
										R.string.userManager_03, m_shopNumber);
					}
				} else {
					m_seafood.showError(m_errorCode, m_errorMsg);
				}
			} catch (Exception e) {
				m_errorMsg = OpCode.MSG_PARSE_ERROR;
			}
		}

		if (m_status == 0) {
			m_seafood.m_login.onCompleteGetShopAddress();
		} else if (m_status == 1) {
			m_seafood.m_myShop.m_profile.onCompleteGetShopAddress(m_shopNumber);
		}

	}

	/**
	 * Sends the enveloped user id from getDeleteUserId as request 1009. Only the result code
	 * decides success, and local files are left in place.
	 */
	public boolean deleteAccount() {
		m_errorCode = 7005;
		m_errorMsg = OpCode.MSG_INTERNAL_FAILURE;
		boolean bresult = false;
		StringBuffer requestXml = new StringBuffer(1000);
		String cmd = getRequestHeader(1009,
				m_seafood.m_lang);
		requestXml.append(cmd);
		requestXml.append(writeEleName("body", 1, 2));
		requestXml.append(getDeleteUserId());
		requestXml.append(writeEleName("body", 1, 3));
		requestXml.append(writeEleName("seafood", 0, 3));

		// 요청한다.
		String str = requestXml.toString();
		String responseXml = SendRequest(m_seafood, str);

		if (responseXml == null) {
			// 네트워크 에러
			m_errorMsg = OpCode.MSG_CONNECT_ERROR;
		} else {
			InputStream is = new ByteArrayInputStream(responseXml.getBytes());
			SAXParserFactory spf = SAXParserFactory.newInstance();

			try {
				m_sp = spf.newSAXParser();
				m_reader = m_sp.getXMLReader();

				m_sp.parse(is, m_default_handler);

				if (m_errorCode == 0) {
					bresult = true;
				} else {
					m_seafood.showError(m_errorCode, m_errorMsg);
				}

			} catch (Exception e) {
				m_errorMsg = OpCode.MSG_PARSE_ERROR;
			}
		}

		return bresult;

	}

	/**
	 * Returns the starting shop layout as XML, in the same section structure that update sends: an
	 * 8 by 6 grid, wall, floor and wall decorations, tables and pots, two food tables, one chef
	 * with a cooking table on floor m_floor, one server, three chairs and a door.
	 */
	public String getDefaultDeco() {
		StringBuffer xmlStr = new StringBuffer();
		xmlStr.append(writeEleName("decoInfo", 0, 2));

		xmlStr.append(writeEleComplete("sizeH", 8, 0));
		xmlStr.append(writeEleComplete("sizeV", 6, 0));

		xmlStr.append(writeEleName("interiorList", 0, 2));
		ItemInfo wall = new ItemInfo(0, "DECO_05_DECO_05_00", "SITW", "", 0, 0,
				1, 1, 0);
		insertItemInfo(wall, "interiorInfo", 1, xmlStr);

		ItemInfo floor = new ItemInfo(0, "DECO_06_DECO_06_00", "SITF", "", 0,
				0, 1, 1, 0);
		insertItemInfo(floor, "interiorInfo", 1, xmlStr);

		ItemInfo frame = new ItemInfo(1, "DECO_03_DECO_03_01", "SIWA", "", 2,
				0, 1, 1, 0);
		insertItemInfo(frame, "interiorInfo", 1, xmlStr);

		ItemInfo frame1 = new ItemInfo(44, "DECO_03_DECO_03_44", "SIWA", "", 4,
				0, 1, 1, 0);
		insertItemInfo(frame1, "interiorInfo", 1, xmlStr);

		ItemInfo frame2 = new ItemInfo(44, "DECO_03_DECO_03_44", "SIWA", "", 6,
				0, 1, 1, 0);
		insertItemInfo(frame2, "interiorInfo", 1, xmlStr);

		ItemInfo frame3 = new ItemInfo(44, "DECO_03_DECO_03_44", "SIWA", "", 11,
				0, 1, 1, 0);
		insertItemInfo(frame3, "interiorInfo", 1, xmlStr);
		xmlStr.append(writeEleName("interiorList", 0, 3));

		xmlStr.append(writeEleName("itemList", 0, 2));
		ItemInfo table = new ItemInfo(2, "DECO_02_DECO_02_02", "SITT", "", 4,
				3, 1, 1, 0);
		insertItemInfo(table, "ItemInfo", 1, xmlStr);

		ItemInfo table1 = new ItemInfo(2, "DECO_02_DECO_02_02", "SITT", "", 5,
				4, 1, 1, 0);
		insertItemInfo(table1, "ItemInfo", 1, xmlStr);

		ItemInfo table2 = new ItemInfo(2, "DECO_02_DECO_02_02", "SITT", "", 6,
				4, 1, 1, 0);
		insertItemInfo(table2, "ItemInfo", 1, xmlStr);

		ItemInfo flowerPot = new ItemInfo(8, "DECO_04_DECO_04_08", "SIFA", "",
				5, 0, 1, 1, 2);
		insertItemInfo(flowerPot, "ItemInfo", 1, xmlStr);

		ItemInfo flowerPot1 = new ItemInfo(8, "DECO_04_DECO_04_08", "SIFA", "",
				6, 0, 1, 1, 2);
		insertItemInfo(flowerPot1, "ItemInfo", 1, xmlStr);

		ItemInfo flowerPot2 = new ItemInfo(10, "DECO_04_DECO_04_10", "SIFA", "",
				7, 0, 1, 1, 2);
		insertItemInfo(flowerPot2, "ItemInfo", 1, xmlStr);

		ItemInfo flowerPot3 = new ItemInfo(39, "DECO_04_DECO_04_39", "SIFA", "",
				3, 1, 1, 1, 1);
		insertItemInfo(flowerPot3, "ItemInfo", 1, xmlStr);

		xmlStr.append(writeEleName("itemList", 0, 3));

		xmlStr.append(writeEleName("foodTableList", 0, 2));
		ItemInfo foodTableInfo = new ItemInfo(0, "DECO_07_DECO_07_00", "SIFT",
				"", 1, 3, 1, 1, 3);
		insertItemInfo(foodTableInfo, "foodTableInfo", 1, xmlStr);
		ItemInfo foodTableInfo1 = new ItemInfo(0, "DECO_07_DECO_07_00", "SIFT",
				"", 2, 3, 1, 1, 3);
		insertItemInfo(foodTableInfo1, "foodTableInfo", 1, xmlStr);
		xmlStr.append(writeEleName("foodTableList", 0, 3));

		xmlStr.append(writeEleName("cookList", 0, 2));
		int[] costume = new int[7];
		ChefInfo chefInfo = new ChefInfo(0, "01chef_m",
				m_seafood.getString(R.string.charHire_08), 1, 0, 3, costume,
				m_floor);
		xmlStr.append(writeEleName("cookInfo", 1, 2));
		xmlStr.append(writeEleComplete("id", chefInfo.id, 2));
		xmlStr.append(writeEleCdata("name", chefInfo.name, 2));
		xmlStr.append(writeEleComplete("posH", chefInfo.posH, 2));
		xmlStr.append(writeEleComplete("posV", chefInfo.posV, 2));
		xmlStr.append(writeEleComplete("direction", chefInfo.direction, 2));
		// costume
		String costumeStr = "";
		for (int j = 0; j < chefInfo.costumeInfo.length; j++) {
			costumeStr = costumeStr + chefInfo.costumeInfo[j] + ",";
		}
		xmlStr.append(writeEleComplete("costumeInfo", costumeStr, 2));
		// 요리대 정보
		insertItemInfo(chefInfo.cookingTable, "cookingTableInfo", 2, xmlStr);
		xmlStr.append(writeEleComplete("status", chefInfo.status, 2));
		xmlStr.append(writeEleName("cookInfo", 1, 3));

		xmlStr.append(writeEleName("cookList", 0, 3));

		xmlStr.append(writeEleName("serverList", 0, 2));

		CharInfo serverInfo = new CharInfo("02server_w",
				m_seafood.getString(R.string.charHire_09), costume);
		xmlStr.append(writeEleName("serverInfo", 1, 2));
		xmlStr.append(writeEleComplete("id", serverInfo.id, 3));
		xmlStr.append(writeEleCdata("name", serverInfo.name, 3));
		// costume
		costumeStr = "";
		for (int j = 0; j < serverInfo.costumeInfo.length; j++) {
			costumeStr = costumeStr + serverInfo.costumeInfo[j] + ",";
		}
		xmlStr.append(writeEleComplete("costumeInfo", costumeStr, 2));

		xmlStr.append(writeEleName("serverInfo", 1, 3));

		xmlStr.append(writeEleName("serverList", 0, 3));

		xmlStr.append(writeEleName("chairList", 0, 2));
		ItemInfo chair = new ItemInfo(20, "DECO_01_DECO_01_20_00", "SITC", "",
				4, 2, 1, 1, 3);
		insertItemInfo(chair, "chairInfo", 2, xmlStr);

		ItemInfo chair1 = new ItemInfo(7, "DECO_01_DECO_01_07_00", "SITC", "",
				4, 4, 1, 1, 2);
		insertItemInfo(chair1, "chairInfo", 2, xmlStr);

		ItemInfo chair2 = new ItemInfo(6, "DECO_01_DECO_01_06_00", "SITC", "",
				6, 3, 1, 1, 3);
		insertItemInfo(chair2, "chairInfo", 2, xmlStr);

		xmlStr.append(writeEleName("chairList", 0, 3));

		xmlStr.append(writeEleName("doorList", 0, 2));
		ItemInfo door = new ItemInfo(0, "DECO_09_DECO_09_00", "SITD", "", 9, 0,
				1, 1, 0);
		insertItemInfo(door, "doorInfo", 1, xmlStr);
		xmlStr.append(writeEleName("doorList", 0, 3));

		xmlStr.append(writeEleName("decoInfo", 0, 3));

		return xmlStr.toString();
	}

	/**
	 * m_timeDiff comes from the login reply in seconds. A difference of 30 adds 30000 ms to the
	 * device clock.
	 */
	public long getServerTimeMillis() {
		return System.currentTimeMillis() + m_userInfo.m_timeDiff * 1000;
	}

	/**
	 * Adds just enough experience to sit one point below the next level. Example: level 3 with 50
	 * exp adds 400-50-1 = 349, leaving 399. This goes through addExpAndCheckLevelUp, so the CRC
	 * rules apply.
	 */
	public void setMaxExp() {
		int nLevel = m_userInfo.getLevel();
		if (nLevel != MAX_LEVEL) {
			int xp = m_exp[nLevel] - m_userInfo.getExp() - 1;
			addExpAndCheckLevelUp(xp);
		}
	}

	/**
	 * Sends the last seen wall and news ids as request 3010. m_note_cnt_handler stores the note,
	 * news and request counts from the reply in m_userInfo.
	 */
	public boolean getRecentCnt(){
		boolean bresult = false;
		m_errorCode = 7005;
		m_errorMsg = OpCode.MSG_INTERNAL_FAILURE;
		bresult = false;

		// 최근 담벼락/소식 수를 가져오기 위해 쿼리스트링을 만든다.
		StringBuffer requestXml = new StringBuffer(1000);
		String cmd = getRequestHeader(3010,
				m_seafood.m_lang);
		requestXml.append(cmd);
		requestXml.append(writeEleName("body", 1, 2));
		requestXml.append(writeEleComplete("userId",
				m_seafood.m_userMgr.m_userInfo.m_userId, 2));
		requestXml.append(writeEleComplete("recentWallID",
				m_seafood.m_userMgr.m_userInfo.m_recentWallID, 2));
		requestXml.append(writeEleComplete("recentNewsID",
				m_seafood.m_userMgr.m_userInfo.m_recentNewsID, 2));
		
		requestXml.append(writeEleName("body", 1, 3));
		requestXml.append(writeEleName("seafood", 0, 3));

		// 요청한다.
		String str = requestXml.toString();
		String responseXml = SendRequest(m_seafood, str);

		if (responseXml == null) {
			// 네트워크 에러
			m_errorMsg = OpCode.MSG_CONNECT_ERROR;
		} else {
			InputStream is = new ByteArrayInputStream(responseXml.getBytes());
			SAXParserFactory spf;

			try {
				// 파서를 생성한다.
				spf = SAXParserFactory.newInstance();
				m_sp = spf.newSAXParser();
				m_reader = m_sp.getXMLReader();

				m_sp.parse(is, m_note_cnt_handler);

				if (m_errorCode == 0) {
					bresult = true;
				} else {
					m_seafood.showError(m_errorCode, m_errorMsg);
				}

			} catch (Exception e) {
				m_errorMsg = OpCode.MSG_PARSE_ERROR;
			}
		}
		return bresult;
	}

	/**
	 * Runs update on a background thread: without a handler it calls update(), with one
	 * update(handler). onPostExecute only logs the result.
	 */
	private class updateTask extends AsyncTask<Void, Void, Boolean> {
		Handler handler;

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result;
			if (handler == null)
				result = update();
			else
				result = update(handler);
			return result;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
			Log.i("seafood", "onPostExecute: result is " + result);
			if (result) {
			}
		}
	}

	/**
	 * Writes the account file off the main thread for encode(true); the result is discarded.
	 */
	private class encodeTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result;
			result = encode();
			return result;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
		}

		@Override
		protected void onPostExecute(Boolean result) {
		}
	}

	/**
	 * Fills the three counters from text elements. Integer.parseInt throws on empty or non-numeric
	 * text, which ends the whole parse; getRecentCnt turns that into a parse error.
	 */
	DefaultHandler m_note_cnt_handler = new DefaultHandler() {
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {

			m_tmpval = "";
			
		}

		public void characters(char[] ch, int start, int length) {
			m_tmpval += new String(ch, start, length);
		}

		public void endElement(String uri, String localName, String qName) {

			if (localName.equalsIgnoreCase("noteCnt")
					|| qName.equalsIgnoreCase("noteCnt")) {
				m_userInfo.m_nNoteCnt = Integer.parseInt(m_tmpval);
			}else if (localName.equalsIgnoreCase("newsCnt")
					|| qName.equalsIgnoreCase("newsCnt")) {
				m_userInfo.m_nNewsCnt = Integer.parseInt(m_tmpval);
			}else if (localName.equalsIgnoreCase("reqCnt")
					|| qName.equalsIgnoreCase("reqCnt")) {
				m_userInfo.m_nReqCnt = Integer.parseInt(m_tmpval);
			}
		}
	};

	/**
	 * Used for the local account file in decode and for the facebookIdLogin reply. Fills identity,
	 * currency, level and event fields of m_userInfo. setGariby, setGold, setLevel and setExp
	 * change hashed values without setCrc; login calls setCrc afterwards.
	 */
	DefaultHandler m_userinfo_handler = new DefaultHandler() {
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {
			m_tmpval = "";
		}

		public void characters(char[] ch, int start, int length) {
			m_tmpval += new String(ch, start, length);
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (localName.equalsIgnoreCase("result")
					|| qName.equalsIgnoreCase("result")) {
				m_errorCode = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("errMsg")
					|| qName.equalsIgnoreCase("errMsg")) {
				m_errorMsg = m_tmpval;
			} else if (localName.equalsIgnoreCase("userId")
					|| qName.equalsIgnoreCase("userId")) {
				m_userInfo.m_userId = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("facebookId")
					|| qName.equalsIgnoreCase("facebookId")) {
				m_userInfo.m_facebookId = m_tmpval;
			} else if (localName.equalsIgnoreCase("name")
					|| qName.equalsIgnoreCase("name")) {
				m_userInfo.m_name = m_tmpval;
			} else if (localName.equalsIgnoreCase("gender")
					|| qName.equalsIgnoreCase("gender")) {
				m_userInfo.m_gender = m_tmpval;
			} else if (localName.equalsIgnoreCase("pictureId")
					|| qName.equalsIgnoreCase("pictureId")) {
				m_userInfo.m_pictureId = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("accessToken")
					|| qName.equalsIgnoreCase("accessToken")) {
				m_userInfo.m_accessToken = m_tmpval;
			} else if (localName.equalsIgnoreCase("accessExpires")
					|| qName.equalsIgnoreCase("accessExpires")) {
				m_userInfo.m_accessExpires = Long.parseLong(m_tmpval);
			} else if (localName.equalsIgnoreCase("nickName")
					|| qName.equalsIgnoreCase("nickName")) {
				m_userInfo.m_nickName = m_tmpval;
			} else if (localName.equalsIgnoreCase("shopName")
					|| qName.equalsIgnoreCase("shopName")) {
				m_userInfo.m_shopName = m_tmpval;
			} else if (localName.equalsIgnoreCase("gariby")
					|| qName.equalsIgnoreCase("gariby")) {
				m_userInfo.setGariby(Integer.parseInt(m_tmpval));
			} else if (localName.equalsIgnoreCase("gold")
					|| qName.equalsIgnoreCase("gold")) {
				m_userInfo.setGold(Long.parseLong(m_tmpval));
			} else if (localName.equalsIgnoreCase("addGold")
					|| qName.equalsIgnoreCase("addGold")) {
				m_userInfo.m_addGold = Long.parseLong(m_tmpval);
			} else if (localName.equalsIgnoreCase("addExp")
					|| qName.equalsIgnoreCase("addExp")) {
				m_userInfo.m_addExp = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("level")
					|| qName.equalsIgnoreCase("level")) {
				m_userInfo.setLevel(Integer.parseInt(m_tmpval));
			} else if (localName.equalsIgnoreCase("exp")
					|| qName.equalsIgnoreCase("exp")) {
				m_userInfo.setExp(Integer.parseInt(m_tmpval));
			}else if (localName.equalsIgnoreCase("noticeId")
					|| qName.equalsIgnoreCase("noticeId")) {
				m_userInfo.m_noticeId = Integer.parseInt(m_tmpval);
				Log.i(Cappuccino.TAG,"noticeId is "+m_userInfo.m_noticeId);
			}
			else if (localName.equalsIgnoreCase("dessertBook")
					|| qName.equalsIgnoreCase("dessertBook")) {
				m_userInfo.m_cocktailBook = Integer.parseInt(m_tmpval);
			}else if (localName.equalsIgnoreCase("recentWallID")
					|| qName.equalsIgnoreCase("recentWallID")) {
				m_userInfo.m_recentWallID = Integer.parseInt(m_tmpval);
			}else if (localName.equalsIgnoreCase("recentNewsID")
					|| qName.equalsIgnoreCase("recentNewsID")) {
				m_userInfo.m_recentNewsID = Integer.parseInt(m_tmpval);
			}else if (localName.equalsIgnoreCase("discount")
					|| qName.equalsIgnoreCase("discount")) {
				m_userInfo.m_discount = Integer.parseInt(m_tmpval);
			}else if (localName.equalsIgnoreCase("discountStart")
					|| qName.equalsIgnoreCase("discountStart")) {
				m_userInfo.m_discountStart = m_tmpval;
			}else if (localName.equalsIgnoreCase("discountEnd")
					|| qName.equalsIgnoreCase("discountEnd")) {
				m_userInfo.m_discountEnd = m_tmpval;
			}else if (localName.equalsIgnoreCase("likeCnt") ||
					qName.equalsIgnoreCase("likeCnt")){
				m_userInfo.m_likeCnt = Integer.parseInt(m_tmpval);
			}else if (localName.equalsIgnoreCase("likePress") ||
					qName.equalsIgnoreCase("likePress")){
				m_userInfo.m_likePress = Integer.parseInt(m_tmpval);
			}else if (localName.equalsIgnoreCase("maxLikePress") ||
					qName.equalsIgnoreCase("maxLikePress")){
				m_userInfo.m_maxLikePress = Integer.parseInt(m_tmpval);
			}else if (localName.equalsIgnoreCase("eventTitle") ||
					qName.equalsIgnoreCase("eventTitle")){
				m_event.m_title = m_tmpval;
			}else if (localName.equalsIgnoreCase("eventImgUrl") ||
					qName.equalsIgnoreCase("eventImgUrl")){
				m_event.m_imgUrl = m_tmpval;
			}else if (localName.equalsIgnoreCase("eventUrl") ||
					qName.equalsIgnoreCase("eventUrl")){
				m_event.m_eventUrl = m_tmpval;
			}else if (localName.equalsIgnoreCase("event") ||
					qName.equalsIgnoreCase("event")){
				m_userInfo.m_events.add(m_event);
			}
		}
	};

	/**
	 * Active only between quiz tags. The login handler installs it on the quiz start tag, and it
	 * fills the new QuizInfo until the quiz end tag, where it hands the reader back.
	 */
	DefaultHandler m_vip_quiz_handler = new DefaultHandler() {
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			m_tmpval = "";
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			m_tmpval += new String(ch, start, length);
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (localName.equalsIgnoreCase("quizId")
					|| qName.equalsIgnoreCase("quizId")) {
				m_userInfo.m_quiz.m_quizId = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("question")
					|| qName.equalsIgnoreCase("question")) {
				m_userInfo.m_quiz.m_question = m_tmpval;
			} else if (localName.equalsIgnoreCase("example1")
					|| qName.equalsIgnoreCase("example1")) {
				m_userInfo.m_quiz.m_example1 = m_tmpval;
			} else if (localName.equalsIgnoreCase("example2")
					|| qName.equalsIgnoreCase("example2")) {
				m_userInfo.m_quiz.m_example2 = m_tmpval;
			} else if (localName.equalsIgnoreCase("example3")
					|| qName.equalsIgnoreCase("example3")) {
				m_userInfo.m_quiz.m_example3 = m_tmpval;
			} else if (localName.equalsIgnoreCase("answer")
					|| qName.equalsIgnoreCase("answer")) {
				m_userInfo.m_quiz.m_answer = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("quiz_gold")
					|| qName.equalsIgnoreCase("quiz_gold")) {
				m_userInfo.m_quiz.m_gold = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("quiz_exp")
					|| qName.equalsIgnoreCase("quiz_exp")) {
				m_userInfo.m_quiz.m_exp = Integer.parseInt(m_tmpval);
			}
			// 끝나면 원래 핸들러로 돌아간다.
			else if (localName.equalsIgnoreCase("quiz")
					|| qName.equalsIgnoreCase("quiz")) {
				// Hands the reader back so elements after the quiz reach m_login_handler again.
				m_reader.setContentHandler(m_login_handler);
			}
			return;
		}
	};

	/**
	 * Parses the outer login reply and, through parseUserInfo, the decoded user data. startElement
	 * handles elements whose data sits in attributes or that open a record; endElement copies
	 * element text into m_userInfo, the options and the shop strings. An event or hackingApp
	 * record is added to its list on its end tag.
	 */
	DefaultHandler m_login_handler = new DefaultHandler() {
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {

			m_tmpval = "";

			// The VIP guest's quiz: its handler reads it up to its end tag.
			if (localName.equalsIgnoreCase("quiz")
					|| qName.equalsIgnoreCase("quiz")) {
				m_userInfo.m_quiz = new QuizInfo();
				m_userInfo.m_bQuizVIP = true;
				m_reader.setContentHandler(m_vip_quiz_handler);
				return;
			}
			// 프리미엄상점 정보
			else if (localName.equalsIgnoreCase("premiumShop")
					|| qName.equalsIgnoreCase("premiumShop")) {
				PremiumShop premiumShop = new PremiumShop();
				// Integer.valueOf throws if either attribute is missing, which ends the parse.
				premiumShop.m_floor = Integer.valueOf(attributes
						.getValue("floor"));
				premiumShop.m_specialPoint = Integer.valueOf(attributes
						.getValue("specialPoint"));
				m_userInfo.m_premiumShopList.add(premiumShop);

				return;
			} else if (localName.equalsIgnoreCase("socialFood")
					|| qName.equalsIgnoreCase("socialFood")) {
				int[] foodData = { Integer.valueOf(attributes.getValue("cid")),
						Integer.valueOf(attributes.getValue("cnt")) };
				m_userInfo.m_socialFoodDataList.add(foodData);

				return;
			}
			// 이벤트 정보
			else if (localName.equalsIgnoreCase("event")
					|| qName.equalsIgnoreCase("event")) {
				m_event = new DailyEvent();
				return;
			}
			// 해킹툴 정보
			else if (localName.equalsIgnoreCase("hackingApp")
					|| qName.equalsIgnoreCase("hackingApp")) {
				m_hackingApp = new HackingAppInfo();
				return;
			}
		}

		public void characters(char[] ch, int start, int length) {
			m_tmpval += new String(ch, start, length);
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			
			if (localName.equalsIgnoreCase("result")
					|| qName.equalsIgnoreCase("result")) {
				m_errorCode = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("errMsg")
					|| qName.equalsIgnoreCase("errMsg")) {
				m_errorMsg = m_tmpval;
			} else if (localName.equalsIgnoreCase("download_url")
					|| qName.equalsIgnoreCase("download_url")) {
				m_url = m_tmpval;
			} else if (localName.equalsIgnoreCase("userInfo")
					|| qName.equalsIgnoreCase("userInfo")) {
				m_userData = m_tmpval;
			} else if (localName.equalsIgnoreCase("sessionId")
					|| qName.equalsIgnoreCase("sessionId")) {
				m_userInfo.m_sessionId = m_tmpval;
			} else if (localName.equalsIgnoreCase("facebookId")
					|| qName.equalsIgnoreCase("facebookId")) {
				m_userInfo.m_facebookId = m_tmpval;
			} else if (localName.equalsIgnoreCase("name")
					|| qName.equalsIgnoreCase("name")) {
				m_userInfo.m_name = m_tmpval;
			} else if (localName.equalsIgnoreCase("gender")
					|| qName.equalsIgnoreCase("gender")) {
				m_userInfo.m_gender = m_tmpval;
			} else if (localName.equalsIgnoreCase("pictureId")
					|| qName.equalsIgnoreCase("pictureId")) {
				m_userInfo.m_pictureId = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("photo")
					|| qName.equalsIgnoreCase("photo")) {
				int tmp = Integer.parseInt(m_tmpval);
				if (tmp == 1)
					m_userInfo.m_bPhoto = true;
			} else if (localName.equalsIgnoreCase("greeting")
					|| qName.equalsIgnoreCase("greeting")) {
				if (!m_tmpval.equals(""))
					m_userInfo.m_greeting = m_tmpval;
			} else if (localName.equalsIgnoreCase("gariby")
					|| qName.equalsIgnoreCase("gariby")) {
				m_userInfo.setGariby(Integer.parseInt(m_tmpval));
			} else if (localName.equalsIgnoreCase("gold")
					|| qName.equalsIgnoreCase("gold")) {
				m_userInfo.setGold(Long.parseLong(m_tmpval));
			} else if (localName.equalsIgnoreCase("addGariby")
					|| qName.equalsIgnoreCase("addGariby")) {
				m_userInfo.m_addGariby = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("addGold")
					|| qName.equalsIgnoreCase("addGold")) {
				m_userInfo.m_addGold = Long.parseLong(m_tmpval);
			} else if (localName.equalsIgnoreCase("addExp")
					|| qName.equalsIgnoreCase("addExp")) {
				m_userInfo.m_addExp = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("level")
					|| qName.equalsIgnoreCase("level")) {
				m_userInfo.setLevel(Integer.parseInt(m_tmpval));
			} else if (localName.equalsIgnoreCase("exp")
					|| qName.equalsIgnoreCase("exp")) {
				m_userInfo.setExp(Integer.parseInt(m_tmpval));
			}
			// 프리미엄상점 특별한정점수
			else if (localName.equalsIgnoreCase("specialPoint")
					|| qName.equalsIgnoreCase("specialPoint")) {
				m_userInfo.m_specialPoint = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("saveCount")
					|| qName.equalsIgnoreCase("saveCount")) {
				// Changes the delayed-save threshold used by update(boolean, boolean) for the rest
				// of the session.
				SAVE_COUNT = Integer.parseInt(m_tmpval);

			} else if (localName.equalsIgnoreCase("popularity")
					|| qName.equalsIgnoreCase("popularity")) {
				m_userInfo.m_popularity = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("tutorial")
					|| qName.equalsIgnoreCase("tutorial")) {
				m_userInfo.m_tutorial = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("tutorialStatus")
					|| qName.equalsIgnoreCase("tutorialStatus")) {
				m_userInfo.m_tutorialStatus = Integer.parseInt(m_tmpval);

			} else if (localName.equalsIgnoreCase("currentMission")
					|| qName.equalsIgnoreCase("currentMission")) {
				m_userInfo.m_currentMission[0] = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("missionStatus")
					|| qName.equalsIgnoreCase("missionStatus")) {
				m_userInfo.m_missionStatus[0] = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("currentMission2")
					|| qName.equalsIgnoreCase("currentMission2")) {
				m_userInfo.m_currentMission[1] = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("missionStatus2")
					|| qName.equalsIgnoreCase("missionStatus2")) {
				m_userInfo.m_missionStatus[1] = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("missionOpening")
					|| qName.equalsIgnoreCase("missionOpening")) {
				m_userInfo.m_missionOpening = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("pushNoti")
					|| qName.equalsIgnoreCase("pushNoti")) {
				m_seafood.m_option.m_notiFood = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("pushNoti2")
					|| qName.equalsIgnoreCase("pushNoti2")) {
				m_seafood.m_option.m_notiFriend = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("pushNoti3")
					|| qName.equalsIgnoreCase("pushNoti3")) {
				m_seafood.m_option.m_notiNote = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("timeDiff")
					|| qName.equalsIgnoreCase("timeDiff")) {
				m_userInfo.m_timeDiff = Long.parseLong(m_tmpval);
			} else if (localName.equalsIgnoreCase("duration")
					|| qName.equalsIgnoreCase("duration")) {
				m_userInfo.m_duration = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("loginCnt")
					|| qName.equalsIgnoreCase("loginCnt")) {
				m_userInfo.m_loginCnt = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("tip")
					|| qName.equalsIgnoreCase("tip")) {
				m_userInfo.m_tip = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("completeMission")
					|| qName.equalsIgnoreCase("completeMission")) {
				m_userInfo.m_completeMissionList.add(m_tmpval);
			} else if (localName.equalsIgnoreCase("completeMission2")
					|| qName.equalsIgnoreCase("completeMission2")) {
				m_userInfo.m_completeMissionList2.add(m_tmpval);
			} else if (localName.equalsIgnoreCase("encCrc")
					|| qName.equalsIgnoreCase("encCrc")) {
				m_encCrc = m_tmpval;
			} else if (localName.equalsIgnoreCase("defaultFloor")
					|| qName.equalsIgnoreCase("defaultFloor")) {
				m_defaultFloor = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("floor")
					|| qName.equalsIgnoreCase("floor")) {
				// Sets the floor that update reports and that getDefaultDeco assigns to the
				// default chef.
				m_floor = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("decoInfo")
					|| qName.equalsIgnoreCase("decoInfo")) {
				m_decoInfo = m_tmpval;
			} else if (localName.equalsIgnoreCase("cookingInfo")
					|| qName.equalsIgnoreCase("cookingInfo")) {
				m_cookingInfo = m_tmpval;
			} else if (localName.equalsIgnoreCase("foodInfo")
					|| qName.equalsIgnoreCase("foodInfo")) {
				m_foodInfo = m_tmpval;
			} else if (localName.equalsIgnoreCase("cookbookInfo")
					|| qName.equalsIgnoreCase("cookbookInfo")) {
				m_cookbookInfo = m_tmpval;
			} else if (localName.equalsIgnoreCase("storageInfo")
					|| qName.equalsIgnoreCase("storageInfo")) {
				m_storageInfo = m_tmpval;
			} else if (localName.equalsIgnoreCase("dessertBook")
					|| qName.equalsIgnoreCase("dessertBook")) {
				m_userInfo.m_cocktailBook = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("autumnBook")
					|| qName.equalsIgnoreCase("autumnBook")) {
				m_userInfo.m_autumnBook = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("winterBook")
					|| qName.equalsIgnoreCase("winterBook")) {
				m_userInfo.m_winterBook = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("recentWallID")
					|| qName.equalsIgnoreCase("recentWallID")) {
				m_userInfo.m_recentWallID = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("recentNewsID")
					|| qName.equalsIgnoreCase("recentNewsID")) {
				m_userInfo.m_recentNewsID = Integer.parseInt(m_tmpval);
			}
			// 요리책 전용 업그레이드 정보 수신
			else if (localName.equalsIgnoreCase("cookbookUpgrade")
					|| qName.equalsIgnoreCase("cookbookUpgrade")) {
				m_userInfo.m_upgrade = Integer.parseInt(m_tmpval);
			}
			// 소셜요리 포인트
			else if (localName.equalsIgnoreCase("socialPoint")
					|| qName.equalsIgnoreCase("socialPoint")) {
				// Here socialPoint carries the total social exp. The level is recomputed from it
				// without a CRC refresh, and login calls setCrc once parsing ends.
				m_userInfo.setSocialExp(Integer.parseInt(m_tmpval));
				initSocialLevel();

			}
			// 발렌타인북
			else if (localName.equalsIgnoreCase("valentineBook")
					|| qName.equalsIgnoreCase("valentineBook")) {
				m_userInfo.m_valentineBook = Integer.parseInt(m_tmpval);

			}
			// 화이트북
			else if (localName.equalsIgnoreCase("whiteBook")
					|| qName.equalsIgnoreCase("whiteBook")) {
				m_userInfo.m_whiteBook = Integer.parseInt(m_tmpval);

			}
			else if (localName.equalsIgnoreCase("osBook")
					|| qName.equalsIgnoreCase("osBook")) {
				m_userInfo.m_osBook = Integer.parseInt(m_tmpval);

			}
			// 아이스디저트북
			else if (localName.equalsIgnoreCase("iceDessertBook")
					|| qName.equalsIgnoreCase("iceDessertBook")) {
				m_userInfo.m_iceDessertBook = Integer.parseInt(m_tmpval);

			}
			else if (localName.equalsIgnoreCase("discount")
					|| qName.equalsIgnoreCase("discount")) {
				m_userInfo.m_discount = Integer.parseInt(m_tmpval);
			}else if (localName.equalsIgnoreCase("discountStart")
					|| qName.equalsIgnoreCase("discountStart")) {
				m_userInfo.m_discountStart = m_tmpval;
			}else if (localName.equalsIgnoreCase("discountEnd")
					|| qName.equalsIgnoreCase("discountEnd")) {
				m_userInfo.m_discountEnd = m_tmpval;
			}else if (localName.equalsIgnoreCase("likeCnt") ||
					qName.equalsIgnoreCase("likeCnt")){
				m_userInfo.m_likeCnt = Integer.parseInt(m_tmpval);
			}else if (localName.equalsIgnoreCase("likePress") ||
					qName.equalsIgnoreCase("likePress")){
				m_userInfo.m_likePress = Integer.parseInt(m_tmpval);
			}
			else if (localName.equalsIgnoreCase("maxLikePress") ||
					qName.equalsIgnoreCase("maxLikePress")){
				m_userInfo.m_maxLikePress = Integer.parseInt(m_tmpval);
			}
			else if (localName.equalsIgnoreCase("levelUpDiscount") ||
					qName.equalsIgnoreCase("levelUpDiscount")){
				m_userInfo.m_levelUpDiscount = Integer.parseInt(m_tmpval);
			}
			// partner (11st) event
			else if (localName.equalsIgnoreCase("elevenStatus") ||
					qName.equalsIgnoreCase("elevenStatus")){
				m_userInfo.m_11stStatus = Integer.parseInt(m_tmpval);
			}
			else if (localName.equalsIgnoreCase("elevenTo") ||
					qName.equalsIgnoreCase("elevenTo")){
				m_userInfo.m_11stTo = m_tmpval;
			}
			else if (localName.equalsIgnoreCase("elevenPresent") ||
					qName.equalsIgnoreCase("elevenPresent")){
				m_userInfo.m_elevenPresent = Integer.parseInt(m_tmpval);
			}
			//EVENT
			else if (localName.equalsIgnoreCase("eventTitle") ||
					qName.equalsIgnoreCase("eventTitle")){
				m_event.m_title = m_tmpval;
			}else if (localName.equalsIgnoreCase("eventImgUrl") ||
					qName.equalsIgnoreCase("eventImgUrl")){
				m_event.m_imgUrl = m_tmpval;
			}else if (localName.equalsIgnoreCase("eventUrl") ||
					qName.equalsIgnoreCase("eventUrl")){
				m_event.m_eventUrl = m_tmpval;
			}else if (localName.equalsIgnoreCase("event") ||
					qName.equalsIgnoreCase("event")){
				m_userInfo.m_events.add(m_event);
			}
			//해킹찾기 정보
			else if (localName.equalsIgnoreCase("hackingAppPackageName") ||
					qName.equalsIgnoreCase("hackingAppPackageName")){
				m_hackingApp.m_packageName = m_tmpval;
			}else if (localName.equalsIgnoreCase("hackingAppName") ||
					qName.equalsIgnoreCase("hackingAppName")){
				m_hackingApp.m_name = m_tmpval;
			}else if (localName.equalsIgnoreCase("hackingAppType") ||
					qName.equalsIgnoreCase("hackingAppType")){
				m_hackingApp.m_type = Integer.parseInt(m_tmpval);
			}
			else if (localName.equalsIgnoreCase("hackingApp")
					|| qName.equalsIgnoreCase("hackingApp")) {
				m_seafood.m_hackingAppList.add(m_hackingApp);
			}
		}
	};

	/**
	 * Shared by register, parseRegisterInfo, the small request methods and update. Element text
	 * updates result, message, CRC, register data, ids, shop number and social exp. socialFood
	 * elements update the touch count of the matching chef's food only when the count is positive.
	 */
	DefaultHandler m_default_handler = new DefaultHandler() {
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) {

			m_tmpval = "";

			// 소셜푸드 사용자 정보
			if (localName.equalsIgnoreCase("socialFood")
					|| qName.equalsIgnoreCase("socialFood")) {
				int cid = Integer.valueOf(attributes.getValue("cid"));
				int touchCnt = Integer.valueOf(attributes.getValue("cnt"));
				int idx = 0;
				for (ChefInfo chefInfo : m_seafood.m_myShop.m_chefList) {
					if (chefInfo.cid == cid)
						break;
					idx = idx + 1;
				}
				FoodInfo myFood = m_seafood.m_myShop.m_chefList.get(idx).myFood;
				if (touchCnt > 0 && myFood != null) {
					myFood.touch = touchCnt;
				}
				return;
			}
		}

		public void characters(char[] ch, int start, int length) {
			m_tmpval += new String(ch, start, length);
		}

		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (localName.equalsIgnoreCase("result")
					|| qName.equalsIgnoreCase("result")) {
				m_errorCode = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("errMsg")
					|| qName.equalsIgnoreCase("errMsg")) {
				m_errorMsg = m_tmpval;

			} else if (localName.equalsIgnoreCase("encCrc")
					|| qName.equalsIgnoreCase("encCrc")) {
				m_encCrc = m_tmpval;
			} else if (localName.equalsIgnoreCase("registerInfo")
					|| qName.equalsIgnoreCase("registerInfo")) {
				m_registerInfo = m_tmpval;
			} else if (localName.equalsIgnoreCase("userId")
					|| qName.equalsIgnoreCase("userId")) {
				m_userInfo.m_userId = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("transaction_id")
					|| qName.equalsIgnoreCase("transaction_id")) {
				m_transaction_id = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("shopName")
					|| qName.equalsIgnoreCase("shopName")) {
				if (m_status == 0) {
					m_userInfo.m_shopName = m_tmpval;
				}
			} else if (localName.equalsIgnoreCase("shopNumber")
					|| qName.equalsIgnoreCase("shopNumber")) {
				m_shopNumber = Integer.parseInt(m_tmpval);
			} else if (localName.equalsIgnoreCase("socialPoint")
					|| qName.equalsIgnoreCase("socialPoint")) {
				// Replaces the social exp through initSocialExp, which checks and refreshes the
				// CRC.
				initSocialExp(Integer.parseInt(m_tmpval));
			} else if (localName.equalsIgnoreCase("specialPoint")
					|| qName.equalsIgnoreCase("specialPoint")) {
				// 2번째 층의 특별점수를 갱신하고 프리미엄상점 정보를 하나 추가해준다.
				FloorInfo floorInfo = m_seafood.m_myShop.m_floor.m_floorList
						.get(1);
				// Requires a loaded shop with at least two floors. Index 1 is the second floor,
				// and the premium shop entry added below records floor 2 with the same points.
				floorInfo.m_specialPoint = Integer.parseInt(m_tmpval);

				PremiumShop ps = new PremiumShop();
				ps.m_floor = 2;
				ps.m_specialPoint = floorInfo.m_specialPoint;
				m_userInfo.m_premiumShopList.add(ps);
			}
			return;
		}
	};

}
