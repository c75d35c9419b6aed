package com.nd.overseas.request.sdk;

public class ToastHelper {
}
