/*
 * Checks whether the app runs inside a multi-instance or virtual environment. It parses shell
 * output of /proc/self/cgroup and ps to compare the process owner with the expected app user, and
 * counts the processes sharing that user. Separately, it looks for configured package names in
 * /proc/self/maps and in the app's files directory path. updateVirtualPkgs must be called first
 * for the name lookups to find anything, and the shell checks decide Enabled independently of the
 * name.
 */
package com.nd.tqlib;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CheckMultiApk {


    /**
     * The name checks return "UNKNOW" while this list is empty, which holds until
     * updateVirtualPkgs supplies data.
     */
    private List<String> virtualPkgs = new ArrayList<>();

    /**
     * 更新虚拟应用包名列表
     *
     * @param data 更新的数据
     */
    public void updateVirtualPkgs(String data) {
        // FeatureHelper may return null, and the next line replaces that with an empty list so
        // later loops never see null.
        virtualPkgs = FeatureHelper.getMulity(data);
        if (virtualPkgs == null) virtualPkgs = new ArrayList<>();
    }


    //***************************
    // 检测多开应用的包名
    // 返回：未检测到为 "UNKNOW"
    //***************************
    private String CheckMultiApkPackageName() {

        if (virtualPkgs == null || virtualPkgs.isEmpty()) {
            return "UNKNOW";
        }

        BufferedReader bufferedReader = null;

        try {
            bufferedReader = new BufferedReader(new FileReader(new File("/proc/self/maps")));
            String s;
            while ((s = bufferedReader.readLine()) != null) {
                for (String item : this.virtualPkgs) {
                    if (s.contains(item)) {
                        // 检测到
                        return item;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (bufferedReader != null) bufferedReader.close();
            } catch (Exception ex) {
            }
        }
        return "UNKNOW";
    }

    //***************************
    // 检测私有文件路径
    // 输入：Context - 上下文件
    // 返回：未检测到==>"UNKNOW"   检测到则返回私有文件路径中包含的虚拟应用包名
    //***************************
    private String checkPrivateFilePath(Context context) {
        if (virtualPkgs == null || virtualPkgs.isEmpty()) {
            return "UNKNOW";
        }

        try {
            String filePath = context.getFilesDir().getPath();

            for (String item : this.virtualPkgs) {
                if (filePath.contains(item)) {
                    return item;
                }
            }
        } catch (Exception e) {

        }
        return "UNKNOW";
    }

    /**
     * Reads 512-byte chunks until the end of the stream. Bytes are
     * decoded with the platform charset. A null stream or an error gives "".
     */
    private String GetStrDataInputStream(BufferedInputStream bis) {
        if (bis != null) {
            byte[] bb = new byte[512];
            String userName = "";
            StringBuilder sb = new StringBuilder();
            try {

                int size;
                do {
                    size = bis.read(bb);

                    // A read returns -1 at end of stream, so the loop stops there. It also stops
                    // on a 0-byte read.
                    if (size > 0) {
                        sb.append(new String(bb, 0, size));
                    }
                    // UNSAFE: check bb for stop character
                } while (size > 0);

                userName = sb.toString();

            } catch (Exception ex) {
                userName = "";
            }

            return userName;

        } else {
            return "";
        }
    }

    private String exec(String command) {
        Process process = null;
        try {
            // The command goes through the shell's stdin, so pipes such as "ps |grep" work. Output
            // is read until the shell closes it. Failure gives "UNKNOW".
            process = Runtime.getRuntime().exec("sh");

            BufferedOutputStream bos = new BufferedOutputStream(process.getOutputStream());
            BufferedInputStream bis = new BufferedInputStream(process.getInputStream());

            bos.write(command.getBytes());
            bos.write('\n');
            bos.flush();
            bos.close();
            String result = GetStrDataInputStream(bis);
            process.waitFor();
            return result;
        } catch (Exception e) {
            return "UNKNOW";
        } finally {
            // The shell is destroyed on every path, including after a successful wait.
            if (process != null) process.destroy();
        }
    }

    /**
     * A null or empty string gives false; otherwise every character must satisfy
     * Character.isDigit.
     */
    private boolean isNumeriToUid(String uid) {
        if (uid == null || uid.length() == 0) {
            return false;
        }

        for (int i = 0; i < uid.length(); i++) {
            if (!Character.isDigit(uid.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @SuppressLint("DefaultLocale")
    private String GetAppUidData() {

        String uidInfo = exec("cat /proc/self/cgroup");

        if (uidInfo == null || uidInfo.length() == 0) {
            return null;
        }

        int StartIndex = uidInfo.lastIndexOf("uid");
        int EndIndex = uidInfo.lastIndexOf("/pid");

        if (StartIndex < 0) {
            return null;
        }
        if (EndIndex <= 0) {
            EndIndex = uidInfo.length();
        }

        String strUid = uidInfo.substring(StartIndex + 4, EndIndex);
        try {
            strUid = strUid.replaceAll("\n", "");
            if (isNumeriToUid(strUid)) {
                Integer nUid = Integer.valueOf(strUid);
                nUid = nUid - 10000;
                String appName = String.format("u0_a%d", nUid);
                return appName;
            }
        } catch (Exception e) {

        }

        return null;
    }

    /**
     * Counts the ps rows whose first column equals the derived user name. For each, it counts how
     * many of their last-column process names have an existing /data/data directory, and how many
     * do not contain this app's package name. For example, two rows for that user naming two
     * different installed packages make nCountUidMatch 2 and return true. A missing user name or
     * empty ps output returns false.
     */
    private boolean checkAppMultiUid(Context context) {

        String MyAppPkgName = context.getPackageName();
        // 一、通过获取 UID 来判断
        String appName = GetAppUidData();
        if (appName == null) {
            return false;
        }

        // 根据 ps 返回的程序名获取所有的程序 uid

        // USER PID PPID VSIZE RSS WCHAN PC NAME
        // u0_a167 5438 121 766568 47340 ffffffff 519b2ddc S com.vphone
        // u0_a167 5577 121 729556 38052 ffffffff 51a6eddc S com.vphonegps

        int nCountUidMatch = 0;
        int nOtherApp = 0;

        String StrPSInfo = exec("ps");
        if (StrPSInfo == null || StrPSInfo.length() == 0) {
            return false;
        }

        String[] strPSData = StrPSInfo.split("\n");

        if (strPSData == null || strPSData.length <= 0) {
            return false;
        }

        for (int i = 0; i < strPSData.length; i++) {
            if (strPSData[i].trim().split("\\s+")[0].equals(appName)) {

                // 取 ps 输出行末的进程名
                int a = strPSData[i].lastIndexOf(" ");
                // When the row has no space after its first character, a is <= 0 and the whole row
                // is used as the name.
                String strPkgName = strPSData[i].substring(a <= 0 ? 0 : a + 1, strPSData[i].length());

                File file = new File(String.format("/data/data/%s", strPkgName, Locale.CHINA));
                if (file.exists()) {
                    nCountUidMatch++;
                }

                if (!strPkgName.contains(MyAppPkgName)) {
                    nOtherApp = nOtherApp + 1;
                }
            }
        }
        // 如果大于 1 表示 超过一个
        if (nCountUidMatch > 1 || nOtherApp > 2) {
            return true;
        }

        return false;

    }

    /**
     * Finds this process's ps row by matching the second column against its pid, then splits the
     * first column on "_". An owner such as "root" gives ["root"], and "u10_a24" gives "u10", so
     * both return true. Only an owner starting with "u0" returns false. No matching row, or empty
     * output, returns false.
     */
    private boolean checkAppUserName() {
        int nMyPid = android.os.Process.myPid();
        if (nMyPid <= 0) {
            return false;
        }

        String strPsFormat = String.format("ps |grep %d", nMyPid);
        String StrPSInfo = exec(strPsFormat);

        if (StrPSInfo == null || StrPSInfo.length() == 0) {
            return false;
        }

        String strLine = null;
        for (String line : StrPSInfo.split("\n")) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length > 1 && fields[1].equals(String.valueOf(nMyPid))) {
                strLine = line;
                break;
            }
        }
        if (strLine == null) {
            return false;
        }

        // u0_a24
        // root
        String[] strData = strLine.split(" ");
        // The row is split on single spaces, so a row starting with a space would leave an empty
        // user column.
        String[] strUserName = strData[0].split("_");
        if (!strUserName[0].equals("u0")) {
            return true;
        }
        return false;
    }

    /**
     * checkAppMultiUid runs only when checkAppUserName returns false, because || short-circuits.
     * The name comes from the maps scan first and then from the files path, and does not affect
     * Enabled.
     */
    public String CheckMultiApk(Context context) {

        Boolean Enabled = false;
        String name;
        if (checkAppUserName() || checkAppMultiUid(context)) {
            Enabled = true;
        }

        name = CheckMultiApkPackageName();

        if (name == "UNKNOW") {
            name = checkPrivateFilePath(context);
        }

        String json = "\"name\":" + "\"" + name + "\"" + "," + "\"Enabled\":" + Enabled;

        return json;
    }


}
