/*
 * Empty lifecycle and activity-result hooks; subclasses override only the callbacks they need, and
 * the rest do nothing.
 */
package com.nd.tool.share;

import android.app.Activity;
import android.content.Intent;

public abstract class BaseCycle {

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
