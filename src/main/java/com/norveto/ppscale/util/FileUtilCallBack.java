/*
 * Receives the absolute path of the file createFileAndWrite has just written.
 */
package com.norveto.ppscale.util;

public interface FileUtilCallBack {
    void callBack(String filePath);
}
