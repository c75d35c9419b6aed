package com.nd.paysdk.web;

/**
 * 注入 WebView 的 javascript 对象的标记接口
 */
public interface IJavaScript {
}
