/*
 * Part of the stand-in for the streaming library's push client: the push address and picture size.
 */
package me.lake.librestreaming.ws;

public class StreamAVOption {
    public String streamUrl;
    public int videoWidth = 1280;
    public int videoHeight = 720;
}
