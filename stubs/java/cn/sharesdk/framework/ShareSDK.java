/*
 * Stand-in for ShareSDK (cn.sharesdk), which no registry serves: share and sign-in through other
 * apps. It answers as when the WeChat app is absent: every share ends in onError.
 */
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
