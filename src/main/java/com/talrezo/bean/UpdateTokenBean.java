/*
 * Empty class with no fields or methods.
 */
package com.talrezo.bean;

public class UpdateTokenBean {
}
