/*
 * Wraps a single java.io.File in a public, mutable field.
 */
package com.briretia.weichat.adapter;

import java.io.File;

public class MessageLocalVideoFile {
    public File file;
    public MessageLocalVideoFile(File file) {
        this.file = file;
    }
}
