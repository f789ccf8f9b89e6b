/*
 * Immutable: the code is set once in the constructor and afterwards only read.
 */
package com.briretia.weichat.ui.station;

/**
 * EventBus event: the user chose another area or hometown, whose code it carries.
 */
public class EnvenCode {
    private final String code;

    public EnvenCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
