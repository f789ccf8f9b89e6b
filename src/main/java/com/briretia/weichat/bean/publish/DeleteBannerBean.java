package com.briretia.weichat.bean.publish;

/**
 * The reply of deleting a topic.
 */
public class DeleteBannerBean {
}
