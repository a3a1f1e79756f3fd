/*
 * Callback that receives a protocol's id, error number and message.
 */
package com.mivevo.network;

public interface IProtocolHandler {

	public void onResponseReceived(int p_nProtocolId, int p_nErrorNo, String p_message);
    
}
