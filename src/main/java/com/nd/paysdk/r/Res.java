/*
 * Fills the public static int fields of the nested classes with Android resource ids looked up by
 * name at runtime, so code can refer to resources without a generated R class. Only the first call
 * to init does any work. It passes each nested class to ResourceManager, which reads every
 * declared field through reflection and asks Resources.getIdentifier for the id whose type is the
 * class name and whose name is the field name. A field stays 0 until init has run, and stays 0
 * afterwards when no matching resource exists, so callers can test it before use.
 */
package com.nd.paysdk.r;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

public class Res {
    private static boolean initialized;

    public static void init(Context context) {
        if (initialized) {
            return;
        }
        // The flag is set before loading, so a later call returns at once even if this pass threw
        // partway through.
        initialized = true;
        // attr is not passed, so it is never resolved, and anim and color are passed but skipped
        // because they declare no fields. The final reset drops the cached ResourceManager, with
        // the Resources and package name it holds, once every class has been loaded.
        ResourceManager.getInstance(context).loadResourceIds(layout.class)
                .loadResourceIds(raw.class)
                .loadResourceIds(string.class)
                .loadResourceIds(style.class)
                .loadResourceIds(anim.class)
                .loadResourceIds(color.class)
                .loadResourceIds(dimen.class)
                .loadResourceIds(drawable.class)
                .loadResourceIds(id.class)
                .reset();
    }

    public static final class anim {

    }

    public static final class color {
    }

    public static final class layout {
        public static int nd_pay_web_dialog;
        public static int nd_pay_web_dialog_large;
    }

    public static final class dimen {
        public static int nd_union_dialog_padding;
        public static int nd_union_dialog_content_width;
    }

    public static final class drawable {
        public static int nd_pay_progress_large;
    }

    public static final class raw {
        public static int pay_channels;
        public static int pay_channel_config;
    }

    public static final class attr {

    }

    public static final class id {
        public static int nd_union_webview_back;
        public static int nd_union_webview_refresh;
        public static int nd_union_webview_go;
        public static int nd_union_dialog_main;
        public static int nd_union_webview_container;
        public static int nd_pay_dialog_close; //关闭
        public static int nd_pay_dialog_loading; // loading;
        public static int nd_pay_dialog_title;
        public static int nd_pay_btn_webview_reload; //重新加载
        public static int nd_pay_layout_webview_error; //错误布局
        public static int nd_pay_tv_webview_error;
        public static int nd_pay_webview_more;
        public static int nd_pay_webview;
        public static int nd_pay_webview_container;
        public static int nd_union_iv_dialog_close;
        public static int nd_union_pb_layout;
        public static int nd_union_tv_dialog_title;
    }

    public static final class style {
        public static int nd_pay_dialog_default;
        public static int nd_union_dialog_full;
    }

    public static class string {
        public static int nd_pay_cancel_pay_tips;
        public static int nd_dialog_tip;
        public static int nd_pay_charge_data_invalid;
        public static int nd_pay_ok;
        public static int nd_pay_cancel;
        public static int nd_pay_error_code;
        public static int nd_pay_result_cancel;
        public static int nd_pay_result_confirm;
        public static int nd_pay_result_paying;
        public static int nd_pay_result_operate;
        public static int nd_pay_result_failed;
        public static int nd_pay_result_failed_result_invalid;
        public static int nd_pay_result_failed_sign_invalid;
        public static int nd_pay_result_failed_with_code;
        public static int nd_pay_result_success;
        public static int nd_pay_wxpay_comm_error;
        public static int nd_pay_wxpay_unsupport;
        public static int nd_pay_wxpay_auth_denied;
        public static int nd_pay_unknown_error_msg;
        public static int nd_pay_wxpay_sent_failed;
        public static int nd_union_pay_plugin_tips;
        public static int nd_apply_permission;
        public static int nd_permission_storage_qrimage;
        public static int nd_sava_qrcode_success_tips;
        public static int nd_pay_network_disabled;
        public static int nd_pay_not_install_wx;
        public static int nd_pay_not_support_payment;
        public static int nd_error_channel_invalid;
        public static int nd_error_pay_params_invalid;
        public static int nd_error_sdk_init_failed;

        public static int nd_error_operation_complete; //操作完成
        public static int nd_error_network_error;//网络错误
        public static int nd_pay_log_server;

    }

    /**
     * Lazily created singleton that captures Resources and the package name from the first Context
     * given to getInstance. Later contexts are ignored until reset clears it.
     */
    private static class ResourceManager {
        private static ResourceManager instance;
        private Resources resources;
        private String packageName;

        private ResourceManager(Context ctx) {
            this.resources = ctx.getResources();
            this.packageName = ctx.getPackageName();
        }

        static ResourceManager getInstance(Context ctx) {
            if (instance == null) {
                synchronized (ResourceManager.class) {
                    if (instance == null) {
                        instance = new ResourceManager(ctx);
                    }
                }
            }
            return instance;
        }

        int getResourceId(String resClsName, String resName) {
            // getIdentifier returns 0 when no resource of that type and name exists in
            // packageName, which leaves the field at 0.
            return resources.getIdentifier(resName, resClsName, packageName);
        }

        ResourceManager loadResourceIds(Class resClazz) {
            Field[] fields = resClazz.getDeclaredFields();
            if (fields.length > 0) {
                // getSimpleName of a nested class has no "$" (for Res.string it is "string"), so
                // indexOf returns -1 and substring(0) keeps the whole name. A name containing "$"
                // would keep only the part after the first one.
                String resClsName = resClazz.getSimpleName();
                resClsName = resClsName.substring(resClsName.indexOf("$") + 1);
                // using reflection to load id value
                for (Field field : fields) {
                    try {
                        // The fields are static, so the receiver is null. Only fields still at 0
                        // are looked up, so a value that is already set is kept.
                        int value = field.getInt(null);
                        if (value == 0) {
                            // For example, field nd_pay_ok in class string becomes
                            // getIdentifier("nd_pay_ok", "string", packageName).
                            field.set(null, getResourceId(resClsName, field.getName()));
                        }
                    } catch (IllegalAccessException e) {
                        // An access failure skips just that field, and the loop continues with the
                        // next one.
                        e.printStackTrace();
                    }
                }
            }
            return this;
        }

        void reset() {
            // Only clears the static reference; ids already written stay in their fields.
            instance = null;
        }
    }

}
