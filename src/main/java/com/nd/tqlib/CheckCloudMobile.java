/*
 * Matches the package names of installed non-system apps against a fixed substring list and
 * reports the result as a bare key/value fragment, "name" then "Enabled", with no surrounding
 * braces. The public entry point currently builds that fragment from fixed values.
 */
package com.nd.tqlib;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

public class CheckCloudMobile {


    private String[] CloudFilePath = {
            "/cpu/power",
            "/power_supply/battery",
            "/proc/1/map_files/",
            "/dev/mqueue",
            "/dev/shm", "/sys_devices_system_cpu/power", "/var/lib",
            "/dev/dri"
    };


    /**
     * Uses substring matching rather than equality, so any package name that contains a list entry
     * anywhere counts as a match. For example, a name that merely ends with an entry also matches.
     * A null pkgName would throw.
     */
    private boolean isKnownCloudTool(String pkgName) {

        List<String> knownTool = Arrays.asList(
                "com.haimawan.cloudappstore",
                "com.picoo.launcher",
                "com.svox.pico",
                "com.baidu.mtc.ysera",
                "com.baidu.mtc.new_monkey.test",
                "com.baidu.crowdtest.mobileinfo",
                "com.redfinger.app"
        );

        for (String tool : knownTool) {
            if (pkgName.contains(tool)) {
                return true;
            }
        }
        return false;

    }

    /**
     * Walks the installed-application list in the order the package manager returns it and skips
     * system apps by testing FLAG_SYSTEM. It returns the first package name that matches, or the
     * literal "UNKNOW" when none does.
     */
    private String isInstallCloudTool(Context context) {

        PackageManager packageManager = context.getPackageManager();
        List<ApplicationInfo> li = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        for (int i = 0; i < li.size(); ++i) {
            if ((li.get(i).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                String packageName = li.get(i).packageName;

                if (isKnownCloudTool(packageName)) {

                    return packageName;
                }

            }
        }

        return "UNKNOW";
    }


    /**
     * Returns the constant fragment "name":"UNKNOW","Enabled":false and calls neither helper
     * above.
     */
    public String checkCloudMobile() {

        String json = "";
        String name = "UNKNOW";
        Boolean Enabled=false;

        json += "\"name\":" + "\"" + name + "\"" + "," + "\"Enabled\":" + Enabled;

        return json;
    }

}
