/*
 * An immutable event carrying one int code, set once by the constructor and read back unchanged.
 */
package com.talrezo.bean;

/**
 * Files of "my files" were deleted: the folder counts are read again.
 */
public class SytaliaDeleteFileEvent {
    private final int code;

    public SytaliaDeleteFileEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
