/*
 * Part of the stand-in for the streaming library's GPU filters (a renderer, which can't be had
 * here): a filter of the pushed picture; the stand-ins draw nothing.
 */
package me.lake.librestreaming.filter.hardvideofilter;

public class BaseHardVideoFilter {
}
