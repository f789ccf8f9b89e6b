package com.sytalia;

/**
 * A camera-screen event that carries nothing.
 */
public class SytaliaEvent {
}
