/*
 * Part of the stand-in for the native stream client (com.Engine.nsEngine): what a pulled stream's
 * data is handed to (type 0x21 audio, 0x01 video; channel as given to TcpStream.StreamPlay).
 */
package com.Engine.nsEngine;

public interface CallBackStream {
    int callback(byte[] data, int length, int type, int channel, int status);
}
