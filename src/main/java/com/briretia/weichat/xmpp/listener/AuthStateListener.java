/*
 * Single callback through which the chat connection reports each new state as an int.
 */
package com.briretia.weichat.xmpp.listener;

/**
 * Told when the chat connection's state changes (XmppConnectionManager.mXMPPCurrentState).
 */
public interface AuthStateListener {
    void onAuthStateChange(int authState);
}
