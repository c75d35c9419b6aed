/*
 * Defines integer error codes passed to ShareCallback.onError by ShareManager and the adapters,
 * and turns a code into a localized message. Codes from -10000 to -10014 cover argument checks and
 * the QQ, WX and WEIBO platforms; codes from -20001 to -20018 cover the other platforms, storage
 * permission and file type problems. getErrorDesc maps each code to a string resource through
 * Res.string, with one generic failure text shared by several codes and by anything unrecognized.
 */
package com.nd.tool.share.model;

import android.content.Context;

import com.nd.tool.share.r.Res;

public class ShareError {
    /**
     * Each code is distinct, which the switch in getErrorDesc depends on, since duplicate case
     * labels do not compile.
     */
    public static final int SHARE_ERROR_PARAMS = -10000;
    /**
     * ShareManager sends this when no registered adapter matches the requested Share or the
     * adapter cannot be created by reflection.
     */
    public static final int PLATFORM_NO_SUPPORT = -10001;
    public static final int NOT_INSTALLED_QQ = -10002;         //未安装QQ客户端
    public static final int NOT_INSTALLED_WX = -10003;         //未安装微信客户端
    public static final int NOT_INSTALLED_WEIBO = -10004;     //未安装新浪微博客户端

    public static final int QQ_SHARE_FAILED = -10005;         //QQ分享失败
    /**
     * QQ_NO_SHARE_TEXT and NO_SHARE_TEXT are separate codes with separate messages, so a caller
     * checking for missing text has to test both.
     */
    public static final int QQ_NO_SHARE_TEXT = -10006;       //QQ分享文本为空
    public static final int WX_SHARE_FAILED = -10007;         //微信分享失败

    /**
     * ShareManager also sends this when copying an image Uri to a local file for VK or Facebook
     * returns nothing.
     */
    public static final int SHARE_IMAGE_ERROR = -10008;         //分享图片参数错误
    public static final int SHARE_TEXT_ERROR = -10009;         //分享参数没有TEXT
    public static final int SHARE_TITLE_ERROR = -10010;         //分享参数没有TITLE
    public static final int SHARE_URL_ERROR = -10011;         //分享参数没有URL
    public static final int SHARE_URL_THUMB_WEIBO_ERROR = -10012;         //微博分享，url分享没有缩略图
    public static final int SHARE_URL_THUMB_QQ_ERROR = -10013;         //qq分享，url分享没有缩略图
    public static final int WEIBO_SHARE_FAILED = -10014;         //微博分享失败


    /**
     * Each install-check code in this group maps in getErrorDesc to its own message resource
     * rather than to a shared one.
     */
    public static final int NOT_INSTALLED_FB = -20001;         //未安装FB客户端
    public static final int NO_SHARE_TEXT = -20003;           //分享没有文字
    public static final int NOT_INSTALL_INSTAGRAM = -20004;         //未安装INSTAGRAM客户端
    public static final int NOT_INSTALL_WHATSAPP = -20005;         //未安装WhatsApp客户端
    public static final int NOT_INSTALLED_LINE = -20006;         //未安装Line客户端
    /**
     * Has no case of its own in getErrorDesc and falls to the default generic failure message.
     */
    public static final int SHARE_FAILED = -20007;

    public static final int INSTAGRAM_NO_SHARE_LINK = -20008;         //instagram 不支持分享链接
    public static final int NOT_INSTALLED_VK = -20009;         //未安装VK客户端

    public static final int NOT_INSTALLED_TIKTOK = -20010;//未安装TIKTOK客户端
    public static  final  int NOT_WRITE_EXTERNAL_STORAGE = -20011;//没有sdcard读写权限

    public static final int VIDEO_FILE_FORMAT_ERROR = -20012;//视频文件格式错误
    public static final int NO_SUPPORT_VIDEO = -20013;//文件不是视频
    public static final int NO_SUPPORT_IMAGE = -20014;//文件不是图片
    public static final int NOT_INSTALL_DISCORD = -20015;//未安装DISCORD
    public static final int NOT_INSTALL_TELEGRAM = -20016;//未安装TELEGRAM
    public static final int NOT_INSTALL_SNAPCHAT = -20017;//未安装SNAPCHAT
    /**
     * A new code needs a matching case in getErrorDesc, otherwise it quietly gets the generic
     * failure text.
     */
    public static final int NOT_INSTALL_APP = -20018;//分享未安装的APP
    /**
     * Resolves the text with context.getString, so context must be non-null and the message
     * follows the app's current locale; the method never returns null.
     */
    public static String getErrorDesc(Context context, int error) {
        String message;
        switch (error) {
            case SHARE_ERROR_PARAMS:
                message = context.getString(Res.string.nd_cp_share_error_arg_incorrect);
                break;
            case PLATFORM_NO_SUPPORT:
                message = context.getString(Res.string.nd_cp_share_error_platform_no_support);
                break;
            case NOT_INSTALLED_QQ:
                message = context.getString(Res.string.nd_cp_share_error_not_installed_qq);
                break;
            case NOT_INSTALLED_WX:
                message = context.getString(Res.string.nd_cp_share_error_not_installed_wx);
                break;
            case NOT_INSTALLED_WEIBO:
                message = context.getString(Res.string.nd_cp_share_error_not_installed_weibo);
                break;
            // These three platform-specific failures share one message, the same one the default
            // branch returns.
            case QQ_SHARE_FAILED:
            case WX_SHARE_FAILED:
            case WEIBO_SHARE_FAILED:
                message = context.getString(Res.string.nd_cp_share_error_share_failed);
                break;
            case QQ_NO_SHARE_TEXT:
                message = context.getString(Res.string.nd_cp_share_error_qq_share_text);
                break;
            case SHARE_IMAGE_ERROR:
                message = context.getString(Res.string.nd_cp_share_error_params_image);
                break;
            case SHARE_TEXT_ERROR:
                message = context.getString(Res.string.nd_cp_share_error_params_text);
                break;
            case SHARE_TITLE_ERROR:
                message = context.getString(Res.string.nd_cp_share_error_params_title);
                break;
            case SHARE_URL_ERROR:
                message = context.getString(Res.string.nd_cp_share_error_params_url);
                break;
            case SHARE_URL_THUMB_WEIBO_ERROR:
                message = context.getString(Res.string.nd_cp_share_error_params_weibo_thumb);
                break;
            case SHARE_URL_THUMB_QQ_ERROR:
                message = context.getString(Res.string.nd_cp_share_error_params_qzone_thumb);
                break;

            case NOT_INSTALLED_FB:
                message = context.getString(Res.string.nd_cp_share_error_not_installed_facebook);
                break;
            case NO_SHARE_TEXT:
                message = context.getString(Res.string.nd_cp_share_no_share_text);
                break;
            case NOT_INSTALL_INSTAGRAM:
                message = context.getString(Res.string.nd_cp_share_error_not_installed_instagram);
                break;
            case NOT_INSTALL_WHATSAPP:
                message = context.getString(Res.string.nd_cp_share_error_not_installed_whatsapp);
                break;
            case NOT_INSTALLED_LINE:
                message = context.getString(Res.string.nd_cp_share_error_not_installed_line);
                break;
            case INSTAGRAM_NO_SHARE_LINK:
                message = context.getString(Res.string.nd_cp_share_error_no_share_link);
                break;
            case NOT_INSTALLED_VK:
                message = context.getString(Res.string.nd_cp_share_error_not_installed_vk);
                break;
            case NOT_INSTALLED_TIKTOK:
                message = context.getString(Res.string.nd_cp_share_error_not_installed_tiktok);
                break;
            case NOT_WRITE_EXTERNAL_STORAGE:
                message = context.getString(Res.string.nd_cp_share_error_lack_of_storage_permissions);
                break;
            case VIDEO_FILE_FORMAT_ERROR:
                message = context.getString(Res.string.nd_cp_share_error_video_file_format_error);
                break;
            case NO_SUPPORT_VIDEO:
                 message = context.getString(Res.string.nd_cp_share_error_not_support_video);
                 break;
            case NO_SUPPORT_IMAGE:
                message = context.getString(Res.string.nd_cp_share_error_not_support_image);
                break;
            case NOT_INSTALL_DISCORD:
                message = context.getString(Res.string.nd_cp_share_error_not_installed_discord);
                break;
            case NOT_INSTALL_TELEGRAM:
                message = context.getString(Res.string.nd_cp_share_error_not_installed_telegram);
                break;
            case NOT_INSTALL_SNAPCHAT:
                message = context.getString(Res.string.nd_cp_share_error_not_installed_snapchat);
                break;
            case NOT_INSTALL_APP:
                message = context.getString(Res.string.nd_cp_share_error_not_installed_app);
                break;
            // Reached by SHARE_FAILED and by any code not defined here, including positive values,
            // so unknown codes still get the generic failure text.
            default:
                message = context.getString(Res.string.nd_cp_share_error_share_failed);
                break;
        }
        return message;
    }
}
