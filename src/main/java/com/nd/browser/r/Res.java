/*
 * Holds resource ids for this library's dimensions, drawables, views, layouts, strings and style
 * as mutable static ints rather than constants, so they resolve at runtime against whichever app
 * package hosts the code. init builds a ResourceManager and passes it each nested holder class.
 * Each field still at zero is then looked up by its own name, under the resource type named by its
 * holder class. A static flag makes every later init call return at once. Until the first init
 * call, every field reads zero.
 */
package com.nd.browser.r;

import android.content.Context;

public final class Res {

    private static boolean initialized = false;
    public static void init(Context context){
        if(initialized) {
            return;
        }
        // The flag is set before any lookup runs, so nothing inside this call can trigger a second
        // pass.
        initialized = true;

        // A holder's simple name doubles as the resource type, so id.nd_bw_dialog_main is resolved
        // as name nd_bw_dialog_main, type id, in the context's package.
        new ResourceManager(context)
                .initResource(anim.class)
                .initResource(color.class)
                .initResource(dimen.class)
                .initResource(drawable.class)
                .initResource(id.class)
                .initResource(integer.class)
                .initResource(layout.class)
                .initResource(raw.class)
                .initResource(string.class)
                .initResource(style.class);
    }

    /**
     * Empty holders such as anim have no declared fields, so initResource skips them without any
     * lookup.
     */
    public static final class anim {
    }

    public static final class color {
    }

    public static final class dimen {
        public static int nd_bw_dialog_content_width;
        public static int nd_bw_dialog_padding;
    }

    public static final class drawable {
        public static int nd_bw_progress_large;
    }

    public static final class id {
        public static int nd_bw_dialog_container;
        public static int nd_bw_dialog_main;
        public static int nd_bw_iv_dialog_close;
        public static int nd_bw_iv_webview_bottom;
        public static int nd_bw_pb_layout;
        public static int nd_bw_tv_dialog_title;
        public static int nd_bw_video_fullView;
        public static int nd_bw_webview_back;
        public static int nd_bw_webview_container;
        public static int nd_bw_webview_go;
        public static int nd_bw_webview_refresh;
    }

    public static final class integer {
    }

    public static final class layout {
        public static int nd_bw_dialog_web_large;
        public static int nd_bw_dialog_webview;
        public static int nd_bw_video_loading_progress;
    }

    public static final class raw {
    }

    public static final class string {
        public static int nd_bw_alert_default_cancel_tip;
        public static int nd_bw_alert_default_confirm_tip;
    }

    public static final class style {
        public static int nd_bw_dialog_full;
    }
}
