/*
 * Callback hooks for a plain signal, an id-tagged message and an invite.
 */
package com.obnorel.chere;

public interface Callback {
	void receive();

	void receiveMsg(int mId, String msg);

	void receiveInvite(String MSG, long id);
}
