package com.google.android.play.core.review;

/**
 * Stand-in for Play Core's in-app review handle (no Play Store here, so none is ever handed out).
 */
public final class ReviewInfo {
    ReviewInfo() {
    }
}
