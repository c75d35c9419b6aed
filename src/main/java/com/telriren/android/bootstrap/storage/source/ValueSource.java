package com.telriren.android.bootstrap.storage.source;

/**
 * Where one collected value comes from; getValue may throw, which the response records as a
 * failed result.
 */
public interface ValueSource {

    Object getValue();
}
