/*
 * Holds the error message texts as static strings that the network managers copy into their
 * m_errorMsg. The constructor loads each one from the string resources through the activity's
 * m_res, so the texts follow the device language. Until an OpCode is built they are null, and
 * building another one reloads all of them.
 */
package com.mivevo.network;

import com.mivevo.cappuccino.Cappuccino;
import com.mivevo.cappuccino.R;

/**
 * Message texts shown beside the error codes. Filled from the string resources when the activity
 * builds this object, so they follow the device language.
 */
public class OpCode {

	public static String MSG_INTERNAL_FAILURE;	// 7005, default before each request
	public static String MSG_CONNECT_ERROR;		// no reply (8001)
	/**
	 * Set by the managers when the reply cannot be parsed; the result code read so far is left as
	 * it was.
	 */
	public static String MSG_PARSE_ERROR;
	public static String MSG_INTEGRITY_ERROR;
	public static String MSG_SAVE_ERROR;		// 8003
	public static String MSG_DELETED_USER;		// 7009
	public static String MSG_VERSION_ERROR;		// 7014
	public static String MSG_REGISTERED_NICKNAME_ERROR;	// 7006
	public static String MSG_TOO_MANY_REGISTERED;	// 7010
	public static String MSG_RESTORE_NOT_FOUND;	// 7015
	public static String MSG_FACEBOOK_ID_NOT_FOUND_ERROR;	// 7008
	public static String MSG_REGISTERED_FACEBOOK_ERROR;	// 7007
	public static String MSG_CONNECT_ERROR_PURCHASED;	// 8002
	public static String MSG_HACKING_APP_FOUND;	// 8004
	public static String MSG_VERSION_UPDATE;	// 7017
	public static String MSG_SCREEN_SIZE_ERROR;	// 8005

	/**
	 * Must run before any request, because each request copies MSG_INTERNAL_FAILURE as its default
	 * message.
	 */
	public OpCode(Cappuccino activity) {
		// The resources opCode_01 to opCode_16 fill the fields in the order they are declared.
		MSG_INTERNAL_FAILURE = activity.m_res.getString(R.string.opCode_01);
		MSG_CONNECT_ERROR = activity.m_res.getString(R.string.opCode_02);
		MSG_PARSE_ERROR = activity.m_res.getString(R.string.opCode_03);
		MSG_INTEGRITY_ERROR = activity.m_res.getString(R.string.opCode_04);
		MSG_SAVE_ERROR = activity.m_res.getString(R.string.opCode_05);
		MSG_DELETED_USER = activity.m_res.getString(R.string.opCode_06);
		MSG_VERSION_ERROR = activity.m_res.getString(R.string.opCode_07);
		MSG_REGISTERED_NICKNAME_ERROR = activity.m_res.getString(R.string.opCode_08);
		MSG_TOO_MANY_REGISTERED = activity.m_res.getString(R.string.opCode_09);
		MSG_RESTORE_NOT_FOUND = activity.m_res.getString(R.string.opCode_10);
		MSG_FACEBOOK_ID_NOT_FOUND_ERROR = activity.m_res.getString(R.string.opCode_11);
		MSG_REGISTERED_FACEBOOK_ERROR = activity.m_res.getString(R.string.opCode_12);
		MSG_CONNECT_ERROR_PURCHASED = activity.m_res.getString(R.string.opCode_13);
		MSG_HACKING_APP_FOUND = activity.m_res.getString(R.string.opCode_14);
		MSG_VERSION_UPDATE = activity.m_res.getString(R.string.opCode_15);
		MSG_SCREEN_SIZE_ERROR = activity.m_res.getString(R.string.opCode_16);
	}
}
