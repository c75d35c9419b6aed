// Stand-in for Play in-app review (not served as a jar here; no Play Store): requesting a review
// flow fails (review not available), as the callers handle.
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {
    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forException(new IllegalStateException("Play Store in-app review not available"));
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        return Tasks.forException(new IllegalStateException("Play Store in-app review not available"));
    }
}
