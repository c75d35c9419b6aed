/*
 * Starts the Google Play in-app review flow in response to a component message. sendMessage routes
 * the "launchReview" action to launchReview. launchReview first checks that Play Services is
 * available, then asynchronously requests a ReviewInfo and, on success, launches the review flow
 * with it. Every path reports through the callback: 0 when the flow completes, and -2 with a
 * message set for any failure.
 */
package com.nd.union.component.googleappreview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.Tq.CQ2ClientAndroid.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.nd.union.UnionCallback;
import com.nd.union.component.IComponent;

public class GoogleAppReviewComponent implements IComponent {
    public GoogleAppReviewComponent() {
    }

    @Override
    public <T> boolean sendMessage(Context context, String action, Bundle bundle, UnionCallback<T> callback) {
        // Unknown actions fall through and do nothing, so their callback is never invoked.
        switch (action) {
            case "launchReview":
                launchReview(context, bundle, callback);
                break;
        }
        // Returns false for every action, including handled ones; results arrive only through the
        // callback.
        return false;
    }

    private <T> void launchReview(Context context, Bundle bundle, UnionCallback<T> callback) {
        Log.d("GoogleAppReviewComp", "launchReview");
        // Devices without usable Play Services report -2 immediately, before any review task is
        // started.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
            Log.e("GoogleAppReviewComp", "launchReview->Google服务连接不上，请检查网络");
            callback.setMessage(context.getString(R.string.nduin_googleappreview_not_available));
            callback.callback(-2, null);
            return;
        }
        ReviewManager manager = ReviewManagerFactory.create(context);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Log.d("GoogleAppReviewComp", "requestReviewFlow->success,reviewInfo=" + (reviewInfo != null ? reviewInfo.toString() : "null"));
                    // The context must be an Activity here; any other Context makes this cast
                    // throw after the request has already succeeded.
                    Task<Void> flow = manager.launchReviewFlow((Activity) context, reviewInfo);
                    flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task2) {
                            if (task2.isSuccessful()) {
                                Log.d("GoogleAppReviewComp", "launchReviewFlow->success");
                                // Success code 0, with no result data passed.
                                callback.callback(0, null);
                            } else {
                                Log.e("GoogleAppReviewComp", "launchReviewFlow->failed:" + task2.getException());
                                // Falls back to a fixed text when the failed task carries no
                                // exception.
                                callback.setMessage(task2.getException() != null ? task2.getException().getMessage() : "launchReviewFlow Failed");
                                callback.callback(-2, null);
                            }
                        }
                    });
                } else {
                    Log.e("GoogleAppReviewComp", "requestReviewFlow->failed:" + task.getException());
                    // A failed request reuses the localized unavailable message from the Play
                    // Services check instead of the task's exception text.
                    callback.setMessage(context.getString(R.string.nduin_googleappreview_not_available));
                    callback.callback(-2, null);
                }
            }
        });
    }
}
