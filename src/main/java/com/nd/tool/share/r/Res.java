/*
 * Fills the public static int fields of the nested resource-type classes with resource IDs looked
 * up by name in the running app's package. This lets code refer to resources without compile-time
 * constants. init runs the lookup once per process and passes each nested class to
 * ResourceManager. ResourceManager takes the resource type from the class's simple name, so string
 * gives "string". Every field that still reads 0 is resolved through Resources.getIdentifier.
 * After the last class, destroy drops the cached manager.
 */
package com.nd.tool.share.r;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

public class Res {
    /**
     * The flag is set before any lookup runs, so a second call, even one made during the first,
     * returns at once.
     */
    private static boolean initialized = false;
    public static void init(Context context){
        if (initialized){
            return;
        }
        initialized = true;
        // Each initResource returns the same manager so the calls chain. destroy then clears the
        // singleton, so any later getInstance builds a fresh one from the context it is given.
        ResourceManager.getInstance(context)
                .initResource(anim.class)
                .initResource(color.class)
                .initResource(dimen.class)
                .initResource(drawable.class)
                .initResource(id.class)
                .initResource(layout.class)
                .initResource(raw.class)
                .initResource(string.class)
                .initResource(style.class)
                .destroy();
    }

    /**
     * The fields are not final so reflection can write them, and they read 0 until init has run. A
     * name with no matching string resource in the app also stays 0.
     */
    public static final class string {
        /**
         * 参数错误
         */
        public static int nd_cp_share_error_arg_incorrect;
        /**
         * 缺少本地存储权限
         */
        public static int nd_cp_share_error_lack_of_storage_permissions;
        /**
         * 平台不支持连接分享
         */
        public static int nd_cp_share_error_no_share_link;
        /**
         * 分享失败
         */
        public static int nd_cp_share_error_share_failed;
        /**
         * 平台当前版本暂不支持视频分享
         */
        public static int nd_cp_share_error_not_support_video;
        /**
         * 平台当前版本暂不支持图片分享
         */
        public static int nd_cp_share_error_not_support_image;

        /**
         * 视频文件格式不正确或者路径无法访问
         */
        public static int nd_cp_share_error_video_file_format_error;
        /**
         * 请先安装微信客户端
         */
        public static int nd_cp_share_error_not_installed_wx;

        /**
         * 请先安装WhatsApp客户端
         */
        public static int nd_cp_share_error_not_installed_whatsapp;


        /**
         * 请先安装TikTok客户端
         */
        public static int nd_cp_share_error_not_installed_tiktok;

        /**
         * 请先安装VK客户端
         */
        public static int nd_cp_share_error_not_installed_vk;

        /**
         * 请先安装Instagram客户端
         */
        public static int nd_cp_share_error_not_installed_instagram;

        /**
         * 参数错误
         */
        public static int nd_cp_share_error_params_text;
        /**
         * These undocumented entries are resolved the same way as the rest, by field name under
         * type "string".
         */
        public static int nd_cp_share_error_params_image;
        public static int nd_cp_share_error_params_weibo_thumb;
        public static int nd_cp_share_error_qq_share_text;
        public static int nd_cp_share_error_params_qzone_thumb;
        public static int nd_cp_share_error_params_title;
        public static int nd_cp_share_error_params_url;
        /**
         * 请先安装Facebook客户端
         */
        public static int nd_cp_share_error_not_installed_facebook;
        /**
         * 请先安装Line客户端
         */
        public static int nd_cp_share_error_not_installed_line;

        /**
         * 请先安装Discord客户端
         */
        public static int nd_cp_share_error_not_installed_discord;
        /**
         * 请先安装SnapChat客户端
         */
        public static int nd_cp_share_error_not_installed_snapchat;
        /**
         * 请先安装Telegram客户端
         */
        public static int nd_cp_share_error_not_installed_telegram;

        /**
         * 分享内容为空
         */
        public static int nd_cp_share_no_share_text;
        /**
         * 请先安装QQ客户端
         */
        public static int nd_cp_share_error_not_installed_qq;
        /**
         * 请先安装微博客户端
         */
        public static int nd_cp_share_error_not_installed_weibo;
        /**
         * 当前系统版本暂不支持此应用
         */
        public static int nd_cp_share_error_platform_no_support;
        /**
         * 请先安装的应用
         */
        public static int nd_cp_share_error_not_installed_app;

    }

    /**
     * Empty classes have no fields, so initResource does no lookups for them. Declaring a static
     * int field here is enough for it to be resolved by name.
     */
    public static final class style {
    }

    public static final class raw {
    }

    public static final class layout {
    }

    public static final class id {
    }

    public static final class drawable {
    }

    public static final class dimen {
    }

    public static final class color {
    }

    public static final class anim {
    }

    /**
     * Holds the Resources and package name of the first context it was built from until destroy
     * clears it.
     */
    private static class ResourceManager {
        private static ResourceManager instance;
        private Resources resources;
        private String packageName;

        static ResourceManager getInstance(Context context) {
            if (instance == null) {
                synchronized (ResourceManager.class) {
                    if (instance == null) {
                        instance = new ResourceManager(context);
                    }
                }
            }
            return instance;
        }

        private ResourceManager(Context context) {
            resources = context.getResources();
            packageName = context.getPackageName();
        }

        int getIdentifier(String type, String name) {
            // Android's argument order is name, type, package. The call returns 0 when nothing
            // matches, which leaves the field at 0.
            return resources.getIdentifier(name, type, packageName);
        }

        ResourceManager initResource(Class cls) {
            // Each field is read and written with a null receiver, so the nested classes are
            // expected to hold static int fields.
            Field[] fields = cls.getDeclaredFields();
            if (fields.length > 0) {
                String type = cls.getSimpleName();
                int index = type.indexOf("$");
                // For a name like "Res$string" the text after the first "$" is kept. A nested
                // class's simple name is normally just "string", which already matches the
                // resource type.
                if (index >= 0 && type.length() - index >= 1) {
                    type = type.substring(index + 1);
                }
                for (Field field : fields) {
                    try {
                        // Only fields still at 0 are looked up, so a field that already holds a
                        // nonzero value is left as it is.
                        int value = (int) field.get(null);
                        if (value == 0) {
                            String resName = field.getName();
                            field.set(null, getIdentifier(type, resName));
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            return this;
        }

        void destroy() {
            // Only the cached reference is cleared; IDs already written into the fields remain.
            instance = null;
        }
    }
}
