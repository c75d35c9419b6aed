// Stand-in for Play in-app review (not served as a jar here; no Play Store): never made.
package com.google.android.play.core.review;

public abstract class ReviewInfo {
}
