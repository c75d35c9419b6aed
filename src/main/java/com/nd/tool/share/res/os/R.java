package com.nd.tool.share.res.os;

public final class R {
    private R() {}

    public static final class string {
        /**
         * 参数错误
         */
        public static int nd_cp_share_error_arg_incorrect = 2131624002;
        /**
         * 缺少本地存储权限
         */
        public static int nd_cp_share_error_lack_of_storage_permissions = 2131624003;
        /**
         * 平台不支持连接分享
         */
        public static int nd_cp_share_error_no_share_link = 2131624004;
        /**
         * 请先安装Facebook客户端
         */
        public static int nd_cp_share_error_not_installed_facebook = 2131624005;
        /**
         * 请先安装Instagram客户端
         */
        public static int nd_cp_share_error_not_installed_instagram = 2131624006;
        /**
         * 请先安装Line客户端
         */
        public static int nd_cp_share_error_not_installed_line = 2131624007;
        /**
         * 请先安装TikTok客户端
         */
        public static int nd_cp_share_error_not_installed_tiktok = 2131624008;
        /**
         * 请先安装VK客户端
         */
        public static int nd_cp_share_error_not_installed_vk = 2131624009;
        /**
         * 请先安装Whatsapp客户端
         */
        public static int nd_cp_share_error_not_installed_whatsapp = 2131624010;
        /**
         * 请先安装微信客户端
         */
        public static int nd_cp_share_error_not_installed_wx = 2131624011;
        /**
         * 平台当前版本暂不支持图文分享
         */
        public static int nd_cp_share_error_not_support_image = 2131624012;
        /**
         * 平台当前版本暂不支持视频分享
         */
        public static int nd_cp_share_error_not_support_video = 2131624013;
        /**
         * 当前系统版本暂不支持此应用分享
         */
        public static int nd_cp_share_error_platform_no_support = 2131624014;
        /**
         * 分享失败
         */
        public static int nd_cp_share_error_share_failed = 2131624015;
        /**
         * 视频文件格式不正确或者路径无法访问
         */
        public static int nd_cp_share_error_video_file_format_error = 2131624016;
        /**
         * 分享内容为空
         */
        public static int nd_cp_share_no_share_text = 2131624017;

        private string() {}
    }
}
