/*
 * Part of the stand-in for the streaming library's push client (me.lake.librestreaming), which
 * can't be had here: what is told about the push connection (0 = done).
 */
package me.lake.librestreaming.core.listener;

public interface RESConnectionListener {
    void onOpenConnectionResult(int result);

    void onWriteError(int errno);

    void onCloseConnectionResult(int result);
}
