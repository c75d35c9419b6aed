package com.nd.overseas.internal;

public class LoginListener {
}
