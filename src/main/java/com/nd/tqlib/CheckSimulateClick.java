/*
 * Looks for click-automation tools among installed non-system apps. First it checks each APK's
 * META-INF/CERT.RSA subject name against a fixed prefix. A match is reported as "package:md5" with
 * Enabled set by whether that package's uid owns a running service. Otherwise it falls back to
 * fixed package-name substrings, reported with Enabled false. The service result passes between
 * the two steps through the g_flag field.
 */
package com.nd.tqlib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.FileNotFoundException;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

// 检测已安装的模拟点击工具

public class CheckSimulateClick {

    /**
     * Written only when the certificate scan matches, and read right after by CheckSimulateClick.
     * It is never reset, so it keeps its last value across calls on the same instance.
     */
    boolean g_flag = false;

    /**
     * Returns the first non-system package, in install-list order, whose name contains any of the
     * fixed substrings. Any exception gives "UNKNOW".
     */
    private String IsInstallSimulateClick(Context context) {

        try {
            List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
            if (packageInfoList.size() > 0) {
                for (PackageInfo installedPackageInfo : packageInfoList) {
                    if ((installedPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        String pkgName = installedPackageInfo.packageName;
                        if (pkgName.indexOf(".cyjh.mobileanjian") != -1 ||
                                pkgName.indexOf(".touchsprite.android") != -1 ||
                                pkgName.indexOf(".freespace.aplug") != -1 ||
                                pkgName.indexOf(".yijianwan.") != -1 ||
                                pkgName.indexOf(".angel.nrzs") != -1 ||
                                pkgName.indexOf(".zdnewproject") != -1 ||
                                pkgName.indexOf(".surcumference.xscript") != -1 ||
                                pkgName.indexOf(".dummy.sprite") != -1 ||
                                pkgName.indexOf(".spritelf") != -1 ||
                                pkgName.indexOf(".aisence.Touchelper") != -1 ||
                                pkgName.indexOf(".autoclicker") != -1 ||
                                pkgName.indexOf(".autotouch") != -1 ||
                                pkgName.indexOf(".zidongdianji") != -1 ||
                                pkgName.indexOf(".shudaxia") != -1 ||
                                pkgName.indexOf(".cyjh.gundam") != -1 ||
                                pkgName.indexOf(".autoclicker") != -1)

                        {
                            return pkgName;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return "UNKNOW";
    }

    /**
     * Lowercase hex MD5, zero-padded to two digits per byte, for 32 characters. A digest failure
     * gives the empty string.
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

    //把证书转成X.509标准
    private static X509Certificate convertToX509Certificate(Certificate cert) throws Exception {
        if (cert instanceof X509Certificate) {
            return (X509Certificate) cert;
        } else {
            throw new IllegalArgumentException("The certificate is not an X509 certificate");
        }
    }

    //判断签名名字
    private boolean get_RSA_CeriData(String path) {

        try {
            ZipFile zipFile = new ZipFile(path);
            ZipEntry entry = zipFile.getEntry("META-INF/CERT.RSA");
            if (entry != null) {
                // 获取签名
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X509");
                Certificate certificate = certificateFactory.generateCertificate(zipFile.getInputStream(entry));
                //解析签名主题名
                if (convertToX509Certificate(certificate).getSubjectDN().getName().startsWith("CN=上海戴思软件")) {
                    zipFile.close();
                    return true;
                } else {
                    zipFile.close();
                    return false;
                }
            } else {
                zipFile.close();
                return false;
            }
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    //判断是否有安卓的服务存在
    private boolean getAppUidInfo(Context context, String pkgName) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(pkgName, 0);
            if (applicationInfo == null) {
                return false;
            }
            int n = applicationInfo.uid;
            List services = ((ActivityManager) context.getSystemService("activity")).getRunningServices(100);
            if (services == null || services.size() <= 0) {
                return false;
            }
            Iterator iterator = services.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningServiceInfo serviceInfo =
                        (ActivityManager.RunningServiceInfo) iterator.next();
                if (n == serviceInfo.uid) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    //***************************
    // 判断是否已安装模拟点击工具
    // 输入：Context - 上下文件
    // 返回："UNKNOW" - 不存在；其它 - 存在
    //***************************
    private String IsInstallxjlclickTool(Context context) {

        try {
            List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);
            if (packageInfoList.size() > 0) {
                for (PackageInfo installedPackageInfo : packageInfoList) {
                    if ((installedPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(installedPackageInfo.packageName, 0);

                        // 判断 CERT.RSA 签名的主题名
                        if (true == get_RSA_CeriData(applicationInfo.sourceDir)) {
                            PackageManager manager = context.getPackageManager();
                            PackageInfo pkgInfo = manager.getPackageInfo(installedPackageInfo.packageName, PackageManager.GET_SIGNATURES);
                            String md5Test = encryptionMD5(pkgInfo.signatures[0].toByteArray());
                            String pkgName = installedPackageInfo.packageName + ":" + md5Test;
                            //判断是否有安卓的服务在运行
                            g_flag = getAppUidInfo(context, installedPackageInfo.packageName);
                            return pkgName;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
        return "UNKNOW";
    }

    /**
     * When the certificate scan matches, Enabled is g_flag as just set. Otherwise the name comes
     * from the substring scan and Enabled stays false.
     */
    public String CheckSimulateClick(Context context) {

        try {
            String name = IsInstallxjlclickTool(context);

            Boolean Enabled = false;

            // Both scans return the interned "UNKNOW" literal on no match, so this reference test
            // works on that path.
            if (name != "UNKNOW") {

                String json = "\"name\":" + "\"" + name + "\"" + "," + "\"Enabled\":" + g_flag;

                return json;
            } else {
                name = IsInstallSimulateClick(context);
            }

            String json = "\"name\":" + "\"" + name + "\"" + "," + "\"Enabled\":" + Enabled;

            return json;
        } catch (Exception e) {

        }

        // Reached only if building the fragment throws, and gives the same not-found fragment.
        return "\"name\":" + "\"UNKNOW" + "\"" + "," + "\"Enabled\":" + false;


    }

}
