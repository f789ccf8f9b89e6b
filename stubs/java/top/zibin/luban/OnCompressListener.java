/*
 * Stand-in for Luban's (top.zibin.luban, an image compression library no registry serves here)
 * compression listener.
 */
package top.zibin.luban;

import java.io.File;

public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
