package com.mivevo.cappuccino.status;

import com.mivevo.common.QtButton;
import com.mivevo.network.FriendInfo;

/**
 * One friend shop on the friend map, with its delete and visit buttons.
 */
public class FriendInfoCell {
	/**
	 * A plain holder with no behaviour; every field is public and starts null.
	 */
	public FriendInfo m_friendInfo;
	public QtButton m_deleteBtn;
	public QtButton m_visitBtn;
}
