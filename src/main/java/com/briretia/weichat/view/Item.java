package com.briretia.weichat.view;

/**
 * An entry of a dialog's list.
 */
public class Item {
}
