/*
 * Holds groups of public static int fields, named like Android resource entries and grouped by
 * resource type, plus a one-time init that hands each group's class to a LoginListener built from
 * the given context and style.
 */
package com.nd.overseas.r;

import android.content.Context;

public class ThemeRes {

    /**
     * Guards init so that the load chain runs at most once while this class stays loaded, because
     * nothing ever resets the flag.
     */
    private static boolean initialized = false;

    /**
     * Only the first call has any effect: later calls return at once, even when they pass a
     * different context or style.
     */
    public static void init(Context context, String style) {
        if (initialized) {
            return;
        }
        // The flag is set before loading starts, so if loading throws, later calls still return
        // without loading again.
        initialized = true;

        // Each load call returns an object that accepts the next load, so all ten nested classes
        // go through one chain in the order written, including the empty ones.
        new LoginListener(context, style)
                .load(anim.class)
                .load(color.class)
                .load(dimen.class)
                .load(drawable.class)
                .load(id.class)
                .load(integer.class)
                .load(layout.class)
                .load(raw.class)
                .load(string.class)
                .load(style.class);
    }

    public static final class anim {

    }

    public static final class color {
        /**
         * These fields start at 0, and no statement in this class assigns them directly.
         */
        public static int nd_input_code_color;
        public static int nd_input_lock_color;
        public static int nd_input_time_color;
        public static int nd_login_item_normal;
        public static int nd_login_item_selected;
        public static int nd_payment_country_norm_color;
        public static int nd_payment_country_pick_color;
        public static int nd_payment_spinner_new_select_text;
        public static int nd_payment_spinner_new_text;
        public static int nd_register_btn_color;

    }
    public static final class dimen {
        public static int nd_account_login_history_item_height;

    }
    public static final class drawable {
        public static int cop_nd_payment_spinner_arrow;
        public static int cop_nd_payment_spinner_arrow_up;
        public static int cop_nd_payment_spinner_list_item_bg;
        public static int nd_icon_eye;
        public static int nd_icon_eye_on;
        public static int nd_icon_pwd;
        public static int nd_input_base_line;
        public static int nd_input_base_line_error;
        public static int nd_payment_spinner_head_sel;
        public static int nd_payment_spinner_last_sel;
        public static int nd_payment_spinner_norm_sel;

    }
    public static final class id {

    }
    public static final class integer {
        public static int nd_account_login_history_count;

    }
    public static final class layout {
        public static int nd_dialog_account_login;
        public static int nd_dialog_account_third_login_lite;
        public static int nd_dialog_account_user_center_for_cop;
        public static int nd_dialog_account_user_center_lite;
        public static int nd_dialog_agreement;
        public static int nd_dialog_alert;
        public static int nd_dialog_bind_confirm;
        public static int nd_dialog_confirm;
        public static int nd_dialog_guest_with_account_lite;
        public static int nd_dialog_payment_land;
        public static int nd_dialog_payment_new;
        public static int nd_dialog_payment_vert;
        public static int nd_dialog_register;
        public static int nd_dialog_screenshot_user_info;
        public static int nd_dialog_web_agreement;
        public static int nd_login_history_list_item;
        public static int nd_payment_list;
        public static int nd_payment_spinner_item_new;
        public static int nd_payment_spinner_new;

    }
    public static final class raw {

    }
    public static final class string {

    }
    public static final class style {
        
    }

}
