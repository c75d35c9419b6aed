/*
 * Decides whether the app runs on an emulator and reports it as a JSON fragment with no outer
 * braces, of the form "name":"<label>-<release>-<adb>","Enabled":<bool>, for a caller to wrap.
 * checkEmulator is the only public entry. It reads the Android release and the ADB setting, then
 * treats the device as an emulator if either of two signals holds: an input device is named like a
 * power or sleep button, or nothing resolves a dial intent. On that path it names the environment
 * from installed package prefixes first, and from marker paths on storage second. Otherwise it
 * reports Build.MODEL. The helpers share only the simulatorFilePath array and change no state.
 */
package com.nd.tqlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.InputDevice;

import java.io.File;
import java.util.List;

public class CheckSimulator {
    /**
     * Marker paths that getSimulatorName checks in array order. The label comes from a substring
     * test on the path, so a new entry also needs a matching contains check there; without one, an
     * existing path is skipped and the loop moves on. The last path shares the first path's
     * package substring, so it yields the same label.
     */
    private String []simulatorFilePath={
                    "//storage//sdcard0//Android//data//com.bignox.app.store.hd",
                    "//storage//emulated//0//Android//data//com.bignox.app.store.hd",
                    "/storage/emulated/0/tencent/TMAssistantSDK",
                    "//storage//emulated//0//Android//data//com.android.flysilkworm",
                    "/data/misc/profiles/cur/0/com.bignox.app.store.hd"
    };

    //判断硬件兼容  **************************************************************************************
    //判断是否不支持电话功能
    private boolean isSupportTelephony(Context context) {
        boolean ret = false;
        try {
            Intent intent = new Intent();
            intent.setData(Uri.parse("tel:12345678910"));
            intent.setAction(Intent.ACTION_DIAL);
            // resolveActivity returns null when no installed activity handles ACTION_DIAL for a
            // tel: URI.
            ret = intent.resolveActivity(context.getPackageManager()) != null;
        } catch (Exception e) {
            return false;
        }
        // The result is inverted: true means no dial handler was found, and checkEmulator counts
        // that as an emulator signal. The catch returns false, so a failed lookup counts as no
        // signal.
        return !ret;
    }
    //获取手机型号
    private String getSystemModel(){
        // "UNKNOW" is the sentinel string used throughout this class and compared in
        // checkEmulator.
        String model="UNKNOW";
        try{
            model=Build.MODEL;
        }catch (Exception e){
            model="UNKNOW";
        }
        return model;
    }
    //获取模拟器名称
    private String getSimulatorName(){
        try {
            for (int i = 0; i < simulatorFilePath.length; i++) {
                File file = new File(simulatorFilePath[i]);
                boolean exists = file.exists();
                boolean isDirectory = file.isDirectory();
                // A path counts once it exists as either a file or a folder.
                if (exists || isDirectory) {
                    if(simulatorFilePath[i].contains("com.bignox.app.store.hd")) return "bignox";
                    if(simulatorFilePath[i].contains("tencent/TMAssistantSDK")) return "TxGameAssistant";
                    if(simulatorFilePath[i].contains("com.android.flysilkworm")) return "flysikworm";
                }
            }
        }catch (Exception e){}
        // Reached when no marker path exists, when an existing path matches none of the
        // substrings, or when a file check throws.
        return "UNKNOW";
    }
    //获取操作系统版本号
    private String getAndroidVersion(){
        String version="UNKNOW";
        try {
            version= Build.VERSION.RELEASE;
        }catch (Exception e){
            version="UNKNOW";
        }
        return version;
    }
    //获取USB调试状态
    private boolean getUsbStatus(Context context) {
        // Any positive ADB_ENABLED value counts as on, and a missing setting defaults to 0,
        // meaning off. The boolean later appears as "true" or "false" in the name string.
        boolean adbOpen = Settings.Secure.getInt(
                context.getContentResolver(),
                Settings.Secure.ADB_ENABLED, 0) > 0;
        return adbOpen;
    }
    //判断输入兼容  **************************************************************************************
    private boolean isEmulate(Context context) {
        // Returns true at the first input device whose name exactly equals one of three strings.
        // getInputDevice can return null for an id whose device is gone, hence the null check.
        InputManager mInputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        int[] devices_id = mInputManager.getInputDeviceIds();
        for (int device_id : devices_id) {
            InputDevice inputDevice = mInputManager.getInputDevice(device_id);
            if (inputDevice != null) {
                String name = inputDevice.getName();
                if ("Sleep Button".equals(name) || "Power Button".equals(name) || "Android Power Button".equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Uses two passes over the package list. A launcher-activity scan runs first, then a scan of
     * all installed applications. The result is a label string, or "UNKNOW" when nothing matches.
     */
    private String checkInstallPackageName(Context context){
        boolean detect = false;
        String simu = "";
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent("android.intent.action.MAIN", null);
        mainIntent.addCategory("android.intent.category.LAUNCHER");
        // The first pass looks only at launcher activities and returns at the first package with
        // this prefix.
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(mainIntent, 0);
        for (int i = 0; i < resolveInfoList.size(); i++) {
            ResolveInfo resolveInfo = resolveInfoList.get(i);
            String activityName = resolveInfo.activityInfo.packageName;
            if (activityName.startsWith("com.bluestacks.")) {
                return "blustacks";
            }
        }

        List<ApplicationInfo> installedApplications = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : installedApplications) {
            String pkn = applicationInfo.packageName;
            if (pkn.startsWith("com.nox.mopen.app")) {
                detect = true;
                simu = "bignox";
                break;
            }
            if (pkn.startsWith("me.haima.") || pkn.startsWith("com.haimawan.")) {
                detect = true;
                simu = "haimawan";
                break;
            }
            if (pkn.startsWith("com.bluestacks.")) {
                detect = true;
                simu = "blustacks";
                break;
            }
            // This is the only test that also needs a build property: the package prefix alone is
            // not enough.
            if (pkn.startsWith("cn.itools.") && (Build.PRODUCT.startsWith("iToolsAVM"))) {
                detect = true;
                simu = "itools";
                break;
            }
            if (pkn.startsWith("com.kop.")) {
                detect = true;
                simu = "kop";
                break;
            }
            if (pkn.startsWith("com.microvirt.")) {
                detect = true;
                simu = "microvirt";
                break;
            }
            if (pkn.startsWith("com.mumu.")) {
                detect = true;
                simu = "mumu";
                break;
            }
            if (pkn.startsWith("com.ami.")) {
                detect = true;
                simu = "ami";
                break;
            }
            if (pkn.startsWith("com.genymotion.")) {
                detect = true;
                simu = "genymotion";
                break;
            }
            if (pkn.startsWith("com.uc.")) {
                detect = true;
                simu = "uc";
                break;
            }
            if (pkn.startsWith("com.blue.")) {
                detect = true;
                simu = "blue";
                break;
            }
            if (pkn.startsWith("com.windroy.")) {
                detect = true;
                simu = "windroy";
                break;
            }
            if (pkn.startsWith("com.duoyi.")) {
                detect = true;
                simu = "duoyi";
                break;
            }
            if (pkn.startsWith("com.android.flysilkworm")) {
                detect = true;
                simu = "flysilkworm";
                break;
            }
            if (pkn.startsWith("com.ddmnq.")) {
                detect = true;
                simu = "ddmnq";
                break;
            }
            if (pkn.startsWith("com.vmos.")) {
                detect = true;
                simu = "vmos";
                break;
            }
            // Exact match, not a prefix. The earlier "com.genymotion." test does not cover this
            // name, because it starts with "com.google.".
            if (pkn.equals("com.google.android.launcher.layouts.genymotion")) {
                detect = true;
                simu = "google.genymotion";
                break;
            }
        }
        // detect and simu are always set together before each break, so "UNKNOW" is returned only
        // when the loop ends with no match.
        if (detect) {
            return simu;
        }else{
            return "UNKNOW";
        }
    }
    //外部调用 GET JSON数据**************************************************************************
    public String checkEmulator(Context context){
        String andVersion=getAndroidVersion();
        boolean usbopen=getUsbStatus(context);

        // Short-circuit evaluation: the dial-intent check runs only when no button-named input
        // device was found.
        if(isEmulate(context)||isSupportTelephony(context)){
            String detectText=checkInstallPackageName(context);
            // With no package match, the label falls back to the marker-path scan, which may
            // itself yield "UNKNOW".
            if(detectText=="UNKNOW"){
                return "\"name\":\""+getSimulatorName()+"-"+andVersion+"-"+usbopen+"\",\"Enabled\":true";
            }else{
                return "\"name\":\""+detectText+"-"+andVersion+"-"+usbopen+"\",\"Enabled\":true";
            }
        }
        // Non-emulator case. For model M, release 9 and ADB on, this returns
        // "name":"M-9-true","Enabled":false.
        return "\"name\":\""+getSystemModel()+"-"+andVersion+"-"+usbopen+"\",\"Enabled\":false";
    }
}
