package com.mivevo.network;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.ShopInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Friend, neighbour and friend-shop requests. Each call blocks and returns true when the server
 * answered result 0. Not written yet: every request answers with the internal-failure error,
 * which the social screens show as an alert.
 */
public class FriendManager {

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

	public FriendManager(Cappuccino seafood) {
	}

	boolean notAvailable() {
		m_errorCode = 7005;
		m_errorMsg = OpCode.MSG_INTERNAL_FAILURE;
		return false;
	}

	public boolean requestFriend(List<String> userIds, boolean bFacebook) {
		return notAvailable();
	}

	/**
	 * Accepts or declines invitations; declining also removes a friend.
	 */
	public boolean acceptFriend(List<String> userIds, boolean bAccept) {
		return notAvailable();
	}

	public boolean requestFriendList() {
		return notAvailable();
	}

	public boolean getFriendIdList(int opCode) {
		return notAvailable();
	}

	public boolean friendList(int page, int count) {
		return notAvailable();
	}

	public boolean friendInfo(String userId, String floor) {
		return notAvailable();
	}

	public boolean neighborList(int orderBy) {
		return notAvailable();
	}

	public boolean searchFriend(String nickname) {
		return notAvailable();
	}

	public boolean findFacebookFriend(List<String> facebookIds) {
		return notAvailable();
	}
}
