/*
 * One-method callback that delivers an integer result code together with a string value.
 */
package com.nd.union.util;

/**
 * 结果码加字符串的回调
 */
public interface IUnionCallback {
    void onResult(int resultCode, String value);
}
