package com.briretia.weichat.bean.circle;

/**
 * A message of the home page list (HomePagerListAdapter); the list keeps no field of it.
 */
public class PublicMessage {
}
