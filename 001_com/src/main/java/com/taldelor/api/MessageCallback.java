/*
 * Callbacks for message events: a received message with a result code, a sent message, and a list
 * of messages fetched for a peer.
 */
package com.taldelor.api;

import com.taldelor.api.message.Message2;

import java.util.List;

public interface MessageCallback
{
	public void onMessage( String id, String username, Message2 message, int result );

	public void onMessageSent( String id, String target, Message2 message );

	public void onMessageList( String id, String peer, List list, int type );
}
