/*
 * Holds the app's custom permission names as string constants in a nested permission class, so
 * code can use a field instead of retyping each name.
 */
package com.briretia.weichat;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.briretia.weichat.permission.C2D_MESSAGE";

    public static final String JPUSH_MESSAGE = "com.briretia.weichat.permission.JPUSH_MESSAGE";

    /**
     * Unlike its siblings, this name has an extra push segment before permission, so it cannot be
     * built from the shared prefix.
     */
    public static final String MESSAGE = "com.briretia.weichat.push.permission.MESSAGE";

    public static final String MIPUSH_RECEIVE = "com.briretia.weichat.permission.MIPUSH_RECEIVE";

    public static final String PROCESS_PUSH_MSG = "com.briretia.weichat.permission.PROCESS_PUSH_MSG";

    public static final String PUSH_PROVIDER = "com.briretia.weichat.permission.PUSH_PROVIDER";

    public static final String PUSH_WRITE_PROVIDER = "com.briretia.weichat.permission.PUSH_WRITE_PROVIDER";
  }
}
