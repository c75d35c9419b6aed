package com.nd.overseas.util;

public class WebViewUtils {
}
