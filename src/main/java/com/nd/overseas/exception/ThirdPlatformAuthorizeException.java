package com.nd.overseas.exception;

/**
 * A third-party authorization that failed, reported to analytics with its message.
 */
public class ThirdPlatformAuthorizeException extends Exception {
    public ThirdPlatformAuthorizeException(String message) {
        super(message);
    }
}
