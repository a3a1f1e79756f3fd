/*
 * Pairs a friend's info record with its sprite.
 */
package com.mivevo.cappuccino.vo;

import com.mivevo.graphics.CSprite;
import com.mivevo.network.FriendInfo;

public class FriendListCell
{
	public CSprite m_sprite;
	public FriendInfo m_friendInfo;
}
