/*
 * Part of the stand-in for the streaming library's GPU filters: the skin-smoothing filter.
 */
package me.lake.librestreaming.ws.filter.hardfilter;

public class GPUImageBeautyFilter {
}
