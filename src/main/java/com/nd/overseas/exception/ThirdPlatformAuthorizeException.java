package com.nd.overseas.exception;

public class ThirdPlatformAuthorizeException extends Exception {
}
