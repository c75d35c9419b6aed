/*
 * Receives the compression outcome: an error message or the produced file.
 */
package com.nd.components.oss;

import java.io.File;

public interface OnCompress {

    void onFail(String fileName);

    void onSuccess(File file);

}
