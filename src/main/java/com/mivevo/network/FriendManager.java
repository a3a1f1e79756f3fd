package com.mivevo.network;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.ShopInfoManager;
import com.mivevo.cappuccino.vo.PremiumShop;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Friend, neighbour and friend-shop requests. Each call blocks (it runs off the UI thread) and
 * returns true when the server answered result 0; the replies are parsed with one shared SAX
 * handler, so calls must not overlap.
 */
public class FriendManager extends HttpClient {

	Cappuccino m_seafood;

	public int m_errorCode;
	public String m_errorMsg;

	public List< FriendInfo > m_friendList = new ArrayList< FriendInfo >();
	public List< FriendInfo > m_requestFriendList = new ArrayList< FriendInfo >();	// invitations to me
	public List< String > m_friendIds = new ArrayList< String >();

	// the visited friend's shop (friendInfo)
	public FriendInfo m_friendInfo;
	public int m_floor;
	public String m_decoInfo;	// base64 layout XML
	public String m_cookingInfo;	// base64 cooking XML
	public String m_foodInfo;	// base64 food-table XML
	public String m_storageInfo;	// base64 storage XML
	public ShopInfoManager m_shopMgr;

	SAXParser m_sp;
	String m_tmpval;
	FriendInfo m_info;			// the friend element being read, or the last one read
	List< FriendInfo > m_list;	// where the friend elements of the reply go

	// XML callback handler
	DefaultHandler m_friend_handler = new DefaultHandler() {

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			// Both names are tried: without namespace support the parser gives an empty localName
			// and puts the name in qName.
			if (localName.equalsIgnoreCase("friend") || qName.equalsIgnoreCase("friend")) {
				m_info = new FriendInfo(m_seafood);
			} else if (localName.equalsIgnoreCase("premiumShop") || qName.equalsIgnoreCase("premiumShop")) {
				// the friend's floors, in floor order
				PremiumShop premiumShop = new PremiumShop();
				// A missing or non-numeric attribute throws. That ends the parse, and the request
				// returns false with the parse message.
				premiumShop.m_floor = Integer.parseInt(attributes.getValue("floor"));
				premiumShop.m_specialPoint = Integer.parseInt(attributes.getValue("specialPoint"));
				// premiumShop must sit inside a friend element, since m_info is null until the
				// first friend opens.
				m_info.m_premiumShopList.add(premiumShop);
			} else if (localName.equalsIgnoreCase("socialFood") || qName.equalsIgnoreCase("socialFood")) {
				// a social dish of the friend's shop: the chef's cid and the help it had
				int[] foodData = { Integer.parseInt(attributes.getValue("cid")), Integer.parseInt(attributes.getValue("cnt")) };
				m_info.m_socialFoodDataList.add(foodData);
			}
			// Text is gathered per element. endElement sees only what came after the most recent
			// start tag.
			m_tmpval = "";
		}

		public void characters(char[] ch, int start, int length) {
			// One element's text may arrive in several pieces, so the pieces are appended.
			m_tmpval += new String(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// Without namespace support localName is empty, so qName names the tag then.
			String tag = localName.length() > 0 ? localName : qName;
			// These tags are checked before friendField, so they never set friend fields, even
			// inside a friend.
			if (tag.equalsIgnoreCase("result")) {
				m_errorCode = Integer.parseInt(m_tmpval);
			} else if (tag.equalsIgnoreCase("errMsg")) {
				m_errorMsg = m_tmpval;
			} else if (tag.equalsIgnoreCase("friendId")) {
				// Every friendId tag in any reply lands here. Only getFriendIdList clears the
				// list.
				m_friendIds.add(m_tmpval);
			} else if (tag.equalsIgnoreCase("floor")) {
				m_floor = Integer.parseInt(m_tmpval);
			} else if (tag.equalsIgnoreCase("decoInfo")) {
				m_decoInfo = m_tmpval;
			} else if (tag.equalsIgnoreCase("cookingInfo")) {
				m_cookingInfo = m_tmpval;
			} else if (tag.equalsIgnoreCase("foodInfo")) {
				m_foodInfo = m_tmpval;
			} else if (tag.equalsIgnoreCase("storageInfo")) {
				m_storageInfo = m_tmpval;
			} else if (tag.equalsIgnoreCase("friend")) {
				// Set at the close, once socialExp is read, whatever order the children came in.
				m_info.setSocialLevel(getSocialLevel(m_info.getSocialExp()));
				m_list.add(m_info);
			} else if (m_info != null) {
				// Tags before the first friend are skipped. After it, unknown tags go to the
				// friend read last.
				friendField(tag, m_tmpval);
			}
		}
	};

	public FriendManager(Cappuccino seafood) {
		m_seafood = seafood;
	}

	/**
	 * Sets one m_info field from a child tag, ignoring unknown tags. Non-numeric text in a number
	 * tag throws, and the request fails as a parse error.
	 */
	void friendField(String tag, String val) {
		if (tag.equalsIgnoreCase("userId")) {
			m_info.m_userId = Integer.parseInt(val);
		} else if (tag.equalsIgnoreCase("nickName")) {
			m_info.m_nickName = val;
		} else if (tag.equalsIgnoreCase("shopName")) {
			m_info.m_shopName = val;
		} else if (tag.equalsIgnoreCase("name")) {
			m_info.m_name = val;
		} else if (tag.equalsIgnoreCase("facebookId")) {
			m_info.m_facebookId = val;
		} else if (tag.equalsIgnoreCase("gender")) {
			m_info.m_gender = val;
		} else if (tag.equalsIgnoreCase("level")) {
			m_info.setLevel(Integer.parseInt(val));
		} else if (tag.equalsIgnoreCase("exp")) {
			m_info.setExp(Integer.parseInt(val));
		} else if (tag.equalsIgnoreCase("socialExp")) {
			m_info.setSocialExp(Integer.parseInt(val));
		} else if (tag.equalsIgnoreCase("pictureId")) {
			m_info.m_pictureId = Integer.parseInt(val);
		} else if (tag.equalsIgnoreCase("photo")) {
			m_info.m_nPhoto = Integer.parseInt(val);
		} else if (tag.equalsIgnoreCase("defaultFloor")) {
			m_info.m_defaultFloor = Integer.parseInt(val);
		} else if (tag.equalsIgnoreCase("specialPoint")) {
			m_info.m_specialPoint = Integer.parseInt(val);
		} else if (tag.equalsIgnoreCase("likeCnt")) {
			m_info.m_likeCnt = Integer.parseInt(val);
		} else if (tag.equalsIgnoreCase("confirm")) {
			m_info.m_confirm = Integer.parseInt(val);
		} else if (tag.equalsIgnoreCase("facebookFriend")) {
			m_info.m_facebookFriend = Integer.parseInt(val);
		} else if (tag.equalsIgnoreCase("tip")) {
			m_info.m_tip = Integer.parseInt(val);
		} else if (tag.equalsIgnoreCase("clean")) {
			m_info.m_clean = Integer.parseInt(val);
		} else if (tag.equalsIgnoreCase("socialCook")) {
			m_info.m_socialCook = Integer.parseInt(val);
		} else if (tag.equalsIgnoreCase("like")) {
			m_info.m_like = Integer.parseInt(val);
		} else if (tag.equalsIgnoreCase("greeting")) {
			m_info.m_greeting = val;
		}
	}

	/**
	 * The social level of a social exp, by UserManager's table, as UserManager.initSocialLevel
	 * counts the player's own.
	 */
	int getSocialLevel(int exp) {
		int lv = 0;
		int accrueExp = 0;
		int[] table = m_seafood.m_userMgr.m_socialExp;
		// Counts the table entries whose running sum is covered by exp. With table {10, 20, 30},
		// exp 25 gives 1, exp 30 gives 2, exp 60 or more gives 3, and exp under 10 gives 0.
		for (int i = 0; i < table.length; i++) {
			accrueExp += table[i];
			if (exp - accrueExp >= 0) {
				lv = lv + 1;
			} else {
				break;
			}
		}
		return lv;
	}

	/**
	 * The request header and the body's first fields (userId, and the session id when asked).
	 */
	StringBuffer startRequest(int opCode, boolean bSession) {
		// 1000 is only the starting capacity. The buffer grows as needed.
		StringBuffer reqData = new StringBuffer(1000);
		reqData.append(getRequestHeader(opCode, m_seafood.m_lang));
		// The body opened here is closed in sendRequest, so every request built with this must go
		// through it.
		reqData.append(writeEleName("body", 1, 2));
		reqData.append(writeEleComplete("userId", m_seafood.m_userMgr.m_userInfo.m_userId, 2));
		// Neighbour, search and Facebook requests pass false and send no sessionId.
		if (bSession)
			reqData.append(writeEleComplete("sessionId", m_seafood.m_userMgr.m_userInfo.m_sessionId, 2));
		return reqData;
	}

	void appendIds(StringBuffer reqData, String listName, String name, List<String> ids) {
		reqData.append(writeEleName(listName, 2, 2));
		// An empty ids list still sends the list element, with no children.
		for (int i = 0; i < ids.size(); i++) {
			reqData.append(writeEleComplete(name, ids.get(i), 3));
		}
		reqData.append(writeEleName(listName, 2, 3));
	}

	/**
	 * Closes the body, sends the request and parses the reply; the friend elements go to list.
	 */
	boolean sendRequest(StringBuffer reqData, List< FriendInfo > list) {
		boolean bresult = false;
		// Defaults stay if the reply lacks a result tag, so a missing result counts as failure.
		m_errorCode = 7005;
		m_errorMsg = OpCode.MSG_INTERNAL_FAILURE;
		// The handler adds friends to m_list. Callers pass a throwaway list, or a field list they
		// cleared first.
		m_list = list;
		// Reset so tags before the first friend are not written into a friend from an earlier
		// reply.
		m_info = null;

		// Closes the body, then the seafood root element.
		reqData.append(writeEleName("body", 1, 3));
		reqData.append(writeEleName("seafood", 0, 3));

		// Blocking network call; must not be made on the UI thread.
		String resData = SendRequest(m_seafood, reqData.toString());

		if (resData == null) {
			//connect error
			m_errorMsg = OpCode.MSG_CONNECT_ERROR;
		} else {
			InputStream is = new ByteArrayInputStream(resData.getBytes());
			SAXParserFactory spf = SAXParserFactory.newInstance();

			try {
				// A new parser for each reply. The handler and its fields are shared, which is why
				// calls must not overlap.
				m_sp = spf.newSAXParser();
				m_sp.parse(is, m_friend_handler);

				if (m_errorCode == 0) {
					bresult = true;
				} else {
					// Only server results are shown here. Connect and parse failures just set
					// m_errorMsg.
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
	 * Invites the users (bFacebook: friends found among the Facebook friends).
	 */
	public boolean requestFriend(List<String> userIds, boolean bFacebook) {
		StringBuffer reqData = startRequest(2003, true);
		appendIds(reqData, "friendList", "friendId", userIds);
		reqData.append(writeEleComplete("facebook", bFacebook ? 1 : 0, 2));
		// Friends in the reply go to a list nobody reads.
		return sendRequest(reqData, new ArrayList< FriendInfo >());
	}

	/**
	 * Accepts or declines invitations; declining also removes a friend.
	 */
	public boolean acceptFriend(List<String> userIds, boolean bAccept) {
		StringBuffer reqData = startRequest(2004, true);
		reqData.append(writeEleComplete("accept", bAccept ? 1 : 0, 2));
		appendIds(reqData, "friendList", "friendId", userIds);
		return sendRequest(reqData, new ArrayList< FriendInfo >());
	}

	/**
	 * The invitations sent to the player, in m_requestFriendList.
	 */
	public boolean requestFriendList() {
		// Cleared first, so a failed call leaves it empty or holding what was parsed before the
		// error.
		m_requestFriendList.clear();
		return sendRequest(startRequest(2005, true), m_requestFriendList);
	}

	/**
	 * The ids of all the player's friends, in m_friendIds.
	 */
	public boolean getFriendIdList(int opCode) {
		// Filled by the handler from every friendId tag in the reply. opCode is sent as given.
		m_friendIds.clear();
		return sendRequest(startRequest(opCode, true), new ArrayList< FriendInfo >());
	}

	/**
	 * One page of count friends, in m_friendList.
	 */
	public boolean friendList(int page, int count) {
		StringBuffer reqData = startRequest(2001, true);
		reqData.append(writeEleComplete("page", page, 2));
		reqData.append(writeEleComplete("count", count, 2));
		m_friendList.clear();
		return sendRequest(reqData, m_friendList);
	}

	/**
	 * The friend's shop on a floor: m_friendInfo with its floors and social dishes, m_floor, the
	 * shop's blobs as the server stored them, and a fresh ShopInfoManager for the visit.
	 */
	public boolean friendInfo(String userId, String floor) {
		StringBuffer reqData = startRequest(2002, true);
		reqData.append(writeEleComplete("friendId", userId, 2));
		reqData.append(writeEleComplete("floor", floor, 2));
		// Cleared first, so a reply without a blob leaves it null rather than the previous
		// friend's.
		m_decoInfo = null;
		m_cookingInfo = null;
		m_foodInfo = null;
		m_storageInfo = null;
		List< FriendInfo > list = new ArrayList< FriendInfo >();
		boolean bresult = sendRequest(reqData, list);
		if (bresult) {
			// A successful reply must carry a friend element. An empty list throws
			// IndexOutOfBoundsException here.
			m_friendInfo = list.get(0);
			m_shopMgr = new ShopInfoManager(m_seafood);
			// The visit is not the player's own shop, and its floor comes from the reply, not from
			// the floor asked for.
			m_shopMgr.m_bMyShop = false;
			m_shopMgr.m_floor = m_floor;
		}
		return bresult;
	}

	/**
	 * Neighbours: players to meet, by orderBy (0 near the player's level, 1 social level, 2 shop
	 * level, 3 likes), in m_friendList.
	 */
	public boolean neighborList(int orderBy) {
		StringBuffer reqData = startRequest(2008, false);
		reqData.append(writeEleComplete("orderBy", orderBy, 2));
		// Cleared before the send. A failure leaves it empty or partly filled.
		m_friendList.clear();
		return sendRequest(reqData, m_friendList);
	}

	/**
	 * The player with that nickname, in m_friendList (empty when there is none).
	 */
	public boolean searchFriend(String nickname) {
		StringBuffer reqData = startRequest(2006, false);
		// CDATA keeps markup characters in the nickname from breaking the request XML.
		reqData.append(writeEleCdata("nickName", nickname, 2));
		m_friendList.clear();
		return sendRequest(reqData, m_friendList);
	}

	/**
	 * The players among the Facebook friends, in m_friendList.
	 */
	public boolean findFacebookFriend(List<String> facebookIds) {
		StringBuffer reqData = startRequest(2007, false);
		appendIds(reqData, "facebookList", "facebookId", facebookIds);
		m_friendList.clear();
		return sendRequest(reqData, m_friendList);
	}
}
