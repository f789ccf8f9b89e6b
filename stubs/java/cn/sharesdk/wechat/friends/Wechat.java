/*
 * Stand-in for ShareSDK's WeChat friends platform (cn.sharesdk), which no registry serves: its name.
 */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
