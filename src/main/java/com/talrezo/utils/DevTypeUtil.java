/*
 * Tests whether a uid ends with a fixed five-letter suffix; case-sensitive, and a null uid throws.
 */
package com.talrezo.utils;

public class DevTypeUtil {
  public static boolean isBatteryMachine(String uid) {
    return uid.endsWith("ZMYXX");
  }
}
