/*
 * Looks for modifier tools among installed non-system apps and reports the first one found as a
 * "name"/"Enabled" fragment. A deeper scan opens each APK as a zip file. It checks for a marker
 * line in META-INF/MANIFEST.MF, a service declaration in the decoded binary AndroidManifest.xml,
 * and the contents of META-INF/CERT.SF. A hit is reported as "package:md5-of-first-signature".
 * When that scan finds nothing, a plain substring match against a list from FeatureHelper for the
 * given mode takes over.
 */
package com.nd.tqlib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CheckModifierTool {


    //***************************
    // 判断是否是已知修改器
    // 输入：pkgName - 包名
    // 返回：true - 已知修改器 ； false - 未知
    //***************************
    private boolean isKnownModifier(String pkgName, String mode) {

        // The list comes from FeatureHelper for the given mode. Each entry is matched as a
        // substring, so a short entry can match many package names.
        List<String> knownTool = FeatureHelper.getModifyTool(mode);

        for (String tool : knownTool) {
            if (pkgName.contains(tool)) {
                return true;
            }
        }
        return false;
    }

    //***************************
    // 判断是否存在修改器
    // 输入：Context - 上下文
    // 返回："UNKNOW" - 不存在，其它字符串 - 存在
    //***************************
    private String IsInstallModifierTool(Context context, String mode) {

        try {
            PackageManager packageManager = context.getPackageManager();
            List<ApplicationInfo> li = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            for (int i = 0; i < li.size(); ++i) {
                if ((li.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    String packageName = li.get(i).packageName;

                    if (isKnownModifier(packageName, mode)) {
                        return packageName;
                    }
                }
            }
        } catch (Exception e) {
        }

        return "UNKNOW";
    }

    /**
     * Returns true only when the file exists, is a readable zip, has META-INF/MANIFEST.MF, and one
     * of its lines ends with the fixed resource path tested below. Early returns inside try still
     * run the finally block, so the zip is closed on every path.
     */
    private boolean GetMANIFESTFileData(String path) {

        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        ZipFile zFile = null;
        try {
            zFile = new ZipFile(path);

            ZipEntry entry = zFile.getEntry("META-INF/MANIFEST.MF");
            if (entry == null) {
                return false;
            }

            InputStream inputStream = zFile.getInputStream(entry);
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            String temp = "";
            while ((temp = br.readLine()) != null) {
                if (temp.equals("")) {
                    continue;
                }
                // Matching on the line suffix accepts the resource under any directory prefix in
                // its manifest "Name:" entry.
                if (temp.endsWith("/ic_gg_48dp.png")) {
                    br.close();
                    zFile.close();
                    return true;
                }
            }
        } catch (Exception ex) {
            try {
                zFile.close();
            } catch (Exception ex1) {

            }

        } finally {
            try {
                zFile.close();
            } catch (Exception ex) {

            }
        }
        return false;
    }

    /**
     * Reads at most the first 50 KiB of the binary AndroidManifest.xml, decodes it with
     * XmlParser.decompressXML, and searches the text for a declaration of a service named
     * AnalyticsService. An empty path gives false. A failure to open or parse the file is caught
     * and also gives false.
     */
    private boolean getAndroidXmlData(String path) throws IOException {

        if (path.isEmpty()) {
            return false;
        }

        ZipFile zFile = null;
        try {
            zFile = new ZipFile(path);

            ZipEntry Entry = zFile.getEntry("AndroidManifest.xml");

            if (Entry == null) {
                return false;
            }

            // The size is capped at 51200 bytes, so a 120000-byte entry gives len 51200 and
            // anything past that cap is never searched. An unknown size (-1) or an empty entry
            // makes len <= 0 and returns false.
            int len = (int) (Entry.getSize() <= 50 * 1024 ? Entry.getSize() : 50 * 1024);
            if (len <= 0) {
                return false;
            }

            byte[] data = new byte[len];
            InputStream manifest = zFile.getInputStream(Entry);
            int off = 0, n;
            // read may return fewer bytes than requested, so the loop keeps filling from off until
            // len bytes are in or the stream ends. Any unread tail of the array stays zero.
            while (off < len && (n = manifest.read(data, off, len - off)) > 0) {
                off += n;
            }
            String strData = XmlParser.decompressXML(data);

            int nIndex = strData.indexOf("service name=\"AnalyticsService\"");

            // The test is > 0 rather than >= 0, so a match at the very first character of the
            // decoded text would not count.
            if (nIndex > 0) {
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (zFile != null) {
                zFile.close();
            }
        }

        return false;
    }

    /**
     * Produces the lowercase hex MD5 of the bytes, always two digits per byte, giving 32
     * characters. For example, byte 0x0A gives "a", which is padded to "0a", and byte -1 masks to
     * 0xFF and gives "ff". A digest failure returns the empty string.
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

    /**
     * Returns true at the first line of META-INF/CERT.SF that is non-empty and is not exactly
     * "Created-By: 1.0 (Android)". For example, a first line "Signature-Version: 1.0" already
     * returns true. A missing file, a missing entry, or a file holding only blank lines and that
     * exact line gives false.
     */
    private boolean getCERTFileCreateData(String path) {
        File file = new File(path);
        if (!file.exists()) return false;
        try {
            ZipFile zipFile = new ZipFile(path);
            ZipEntry entry = zipFile.getEntry("META-INF/CERT.SF");
            if (entry != null) {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)));
                    for (; ; ) {
                        String line = reader.readLine();
                        if (line == null) break;
                        if ((line.equals("") != true) && (line.equals("Created-By: 1.0 (Android)") != true)) {
                            reader.close();
                            zipFile.close();
                            return true;
                        }
                    }
                    reader.close();
                } catch (Throwable e) {
                } finally {
                    zipFile.close();
                }
                return false;
            }
            zipFile.close();
        } catch (Exception e) {
        }
        return false;
    }

    //***************************
    // 判断是否已安装修改器
    // 输入：Context - 上下文件
    // 返回："UNKNOW" - 不存在；其它 - 存在
    //***************************
    private String isInstallGGModifierTool(Context context) {

        if (context == null) {
            return "UNKNOW";
        }

        try {
            List<PackageInfo> packageInfoList = context.getPackageManager().getInstalledPackages(0);

            if (packageInfoList.size() > 0) {
                for (PackageInfo installedPackageInfo : packageInfoList) {
                    if ((installedPackageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

                        ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(installedPackageInfo.packageName, 0);
                        boolean has_MANIFEST = GetMANIFESTFileData(applicationInfo.sourceDir);
                        boolean has_AndroidXml = getAndroidXmlData(applicationInfo.sourceDir);
                        if ((true == has_MANIFEST) && (true == has_AndroidXml)) {

                            PackageManager manager = context.getPackageManager();
                            PackageInfo pkgInfo = manager.getPackageInfo(installedPackageInfo.packageName, PackageManager.GET_SIGNATURES);
                            // Only the first signature is hashed, so the reported hash identifies
                            // the first signer of the matched package.
                            String md5Test = encryptionMD5(pkgInfo.signatures[0].toByteArray());
                            String pkgName = installedPackageInfo.packageName + ":" + md5Test;

                            return pkgName;
                        }
                        // 判断是否有 CERT.SF
                        boolean has_CERTSF = getCERTFileCreateData(applicationInfo.sourceDir);
                        if ((true == has_AndroidXml) && (true == has_CERTSF)) {
                            PackageManager manager = context.getPackageManager();
                            PackageInfo pkgInfo = manager.getPackageInfo(installedPackageInfo.packageName, PackageManager.GET_SIGNATURES);
                            String md5Test = encryptionMD5(pkgInfo.signatures[0].toByteArray());
                            String pkgName = installedPackageInfo.packageName + ":" + md5Test;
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
     * The result fragment always carries Enabled false. Only the name tells whether a tool was
     * found, either as "package:md5" from the APK scan or as a plain package name from the list
     * match.
     */
    public String CheckModifier(Context context, String mode) {

        String name = isInstallGGModifierTool(context);

        // Both helpers return the same "UNKNOW" string literal, which Java interns, so this
        // reference comparison holds on the not-found path.
        if (name == "UNKNOW") {
            name = IsInstallModifierTool(context, mode);
        }

        Boolean Enabled = false;

        String json = "\"name\":" + "\"" + name + "\"" + "," + "\"Enabled\":" + Enabled;

        return json;

    }

}
