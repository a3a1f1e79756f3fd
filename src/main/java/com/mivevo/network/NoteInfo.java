/*
 * Holds one note entry parsed by NoteManager, adding the wall id, message, type, tip, m_exp and
 * m_gold values to the inherited user fields.
 */
package com.mivevo.network;

import com.mivevo.cappuccino.Cappuccino;

public class NoteInfo extends UserInfo {
	
	static final int TYPE_USER_CONTENT 		= 0;
	static final int TYPE_USER_TIP			= 1;	
	static final int TYPE_SYSTEM_CONTENT 	= 2;
	static final int TYPE_FOOD_REQUEST		= 3;
	
	public int m_minute;		//작성된 시간
	public int m_wallId;
	public String m_message;
	public int m_type;
	public int m_tip;	
	
	public int m_exp;
	public int m_gold;
	public NoteInfo(Cappuccino seafood) 
	{
		super(seafood);
	}
}
