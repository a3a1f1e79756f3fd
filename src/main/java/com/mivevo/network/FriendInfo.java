package com.mivevo.network;

import com.mivevo.cappuccino.Cappuccino;

/**
 * Friend entry; m_confirm is expected to hold INVITED, FRIEND or NOT_INVITED.
 */
public class FriendInfo extends UserInfo {

	public static final int INVITED = 0; //나에게 보낸 초대
	public static final int FRIEND = 1; //친구된 상태
	public static final int NOT_INVITED = 2; //내가 보낸 초대
	
	
	public int m_facebookFriend;	
	public int m_clean;
	public int m_socialCook;
	public int m_tip;
	public int m_like;

	
	
	public int m_confirm; //invite request confirm

	
	public FriendInfo(Cappuccino seafood) 
	{
		super(seafood);
	}
}
