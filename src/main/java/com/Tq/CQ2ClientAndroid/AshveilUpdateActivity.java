package com.Tq.CQ2ClientAndroid;

import android.app.Activity;

/**
 * The screen AshveilDirectUpdater shows its update dialogs on. Back goes to the updater, which
 * leaves a required update by exiting and an optional one by cancelling it.
 */
public final class AshveilUpdateActivity extends Activity {
    @Override
    public void onBackPressed() {
        AshveilDirectUpdater.backPressed(this);
    }
}
