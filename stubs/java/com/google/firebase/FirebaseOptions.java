package com.google.firebase;

/**
 * Stand-in for Firebase's FirebaseOptions (Google's library is not served here): the settings of
 * the app's Firebase project; as in Firebase, building them without an application id fails.
 */
public final class FirebaseOptions {
    /**
     * These package-private fields have no getters here, unlike Firebase, whose FirebaseOptions
     * exposes them through getApiKey(), getProjectId() and similar.
     */
    final String apiKey;
    final String applicationId;
    final String databaseUrl;
    final String gaTrackingId;
    final String gcmSenderId;
    final String storageBucket;
    final String projectId;

    private FirebaseOptions(Builder b) {
        if (b.applicationId == null || b.applicationId.trim().isEmpty()) {
            throw new IllegalStateException("ApplicationId must be set.");
        }
        apiKey = b.apiKey;
        applicationId = b.applicationId;
        databaseUrl = b.databaseUrl;
        gaTrackingId = b.gaTrackingId;
        gcmSenderId = b.gcmSenderId;
        storageBucket = b.storageBucket;
        projectId = b.projectId;
    }

    public static final class Builder {
        private String apiKey;
        private String applicationId;
        private String databaseUrl;
        private String gaTrackingId;
        private String gcmSenderId;
        private String storageBucket;
        private String projectId;

        public Builder setApiKey(String v) {
            apiKey = v;
            return this;
        }

        public Builder setApplicationId(String v) {
            applicationId = v;
            return this;
        }

        public Builder setDatabaseUrl(String v) {
            databaseUrl = v;
            return this;
        }

        public Builder setGaTrackingId(String v) {
            gaTrackingId = v;
            return this;
        }

        public Builder setGcmSenderId(String v) {
            gcmSenderId = v;
            return this;
        }

        public Builder setStorageBucket(String v) {
            storageBucket = v;
            return this;
        }

        public Builder setProjectId(String v) {
            projectId = v;
            return this;
        }

        public FirebaseOptions build() {
            return new FirebaseOptions(this);
        }
    }
}
