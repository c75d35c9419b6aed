package com.nd.overseas.internal;

public class OrderQueryRetry {
}
