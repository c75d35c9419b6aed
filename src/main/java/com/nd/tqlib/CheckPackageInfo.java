/*
 * Reports the running app's own package name, versionCode and the MD5 of its first signing
 * certificate as a quoted key/value fragment without braces.
 */
package com.nd.tqlib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;

public class CheckPackageInfo {

    /**
     * Lowercase hex MD5, two digits per byte, for a 32-character result. For example, byte 0x05
     * gives "05". A digest failure gives the empty string.
     */
    private String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest = null;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(byteStr);
            byte[] byteArray = messageDigest.digest();

            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                else
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        } catch (Exception e) {
        }

        return md5StrBuff.toString();
    }

    //***************************
    // 获取包名信息
    // 输入：Context 应用上下文
    // 返回："UNKNOW" - 获取失败;其它 - 正常
    //***************************
    private String GetPackageInfo(Context context) {
        try {
            String CurrentPkgName = context.getPackageName();

            // 获取上下文的的包管理器
            PackageManager manager = context.getPackageManager();
            // 通过包名，从包管理器取出包的信息
            PackageInfo info = manager.getPackageInfo(CurrentPkgName, PackageManager.GET_SIGNATURES);

            // 获取软件签名并做md5
            String md5Test = encryptionMD5(info.signatures[0].toByteArray());

            String name = info.packageName;
            String version = String.valueOf(info.versionCode);

            String json = "\"name\":" + "\"" + name + "\"" + "," + "\"version\":" + "\"" + version + "\"" + "," + "\"md5\":" + "\"" + md5Test + "\"";

            return json;

        } catch (Exception ex) {

        }
        // Any failure gives the same fragment shape with the name "UNKNOW".
        return "\"name\":\"UNKNOW\"";
    }

    /**
     * Public entry point that simply returns GetPackageInfo's fragment.
     */
    public String CheckPackageManagerInfo(Context context) {
        return GetPackageInfo(context);
    }

}
