package com.nd.tool.share;

public final class R {

    private R() {
    }

    public static final class raw {
        private raw() {
        }

        public static int share_platforms = 0x7f0d0002;
    }
}
