package com.ys7.bean;

/**
 * The data of the EZ open API's set calls (none is read).
 */
public class YStokenBean {
}
