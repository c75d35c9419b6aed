package com.google.firebase;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Firebase's FirebaseApp (Google's library is not served here): keeps the default
 * app and its options for the process; as in Firebase, a second default app is refused.
 */
public final class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        if (defaultApp != null) {
            throw new IllegalStateException("FirebaseApp name [DEFAULT] already exists!");
        }
        defaultApp = new FirebaseApp(options);
        Log.i("FirebaseApp", "Default FirebaseApp initialized: project " + options.projectId + ", app " + options.applicationId);
        return defaultApp;
    }
}
