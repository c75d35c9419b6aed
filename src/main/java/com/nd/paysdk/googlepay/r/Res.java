/*
 * Fills the static int fields of the nested string class with resource ids looked up by name at
 * run time in the host app's package. init does the lookup once per process; reading a field
 * before init gives 0.
 */
package com.nd.paysdk.googlepay.r;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Google Play 支付用到的字符串资源 id，init 时按字段名查找填入；找不到的保持 0
 */
public class Res {
    /**
     * The flag is set before the loop, so a second init returns at once even if the first one
     * threw partway through.
     */
    private static boolean initialized;

    public static void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        for (Field field : string.class.getDeclaredFields()) {
            try {
                // getIdentifier returns 0 when the package has no string of that name. setInt
                // takes null as its instance because these fields are static.
                field.setInt(null, context.getResources().getIdentifier(field.getName(), "string", context.getPackageName()));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each field name must equal a string resource name; adding a field here is enough for init to
     * fill in its id.
     */
    public static final class string {
        public static int nd_pay_order_paying;
        public static int nd_pay_play_feature_not_supported;
        public static int nd_pay_play_service_disconnected;
        public static int nd_pay_play_canceled;
        public static int nd_pay_play_service_unavailable;
        public static int nd_pay_play_item_unavailable;
        public static int nd_pay_play_service_error;
        public static int nd_pay_play_item_already_owned;
        public static int nd_pay_play_item_not_owned;
        public static int nd_pay_play_service_time_out;
    }
}
