package com.nd.overseas.util;

public class ClickGuard {
}
