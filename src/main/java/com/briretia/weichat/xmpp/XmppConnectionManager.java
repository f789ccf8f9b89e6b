package com.briretia.weichat.xmpp;

/**
 * The chat connection's state as the screens read it: 0 or 1 connecting, 2 online, else offline.
 */
public class XmppConnectionManager {
    public static int mXMPPCurrentState;
}
