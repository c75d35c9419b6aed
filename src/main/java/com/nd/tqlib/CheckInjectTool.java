/*
 * Scans the current process's memory map for mapped libraries and archives whose paths contain
 * fixed markers, and turns the first hit into a fixed label. That label, or "UNKNOW", is then
 * wrapped in a "name"/"Enabled" fragment.
 */
package com.nd.tqlib;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

public class CheckInjectTool {

    public String checkRunInjectTool() {
        // 读取/proc/pid/maps
        int pid = android.os.Process.myPid();
        String mapsFilename = "/proc/" + pid + "/maps";

        try (BufferedReader reader = new BufferedReader(new FileReader(mapsFilename))) {
            String line;

            while ((line = reader.readLine()) != null) {
                // Only map lines that end in .so or .jar are examined; anonymous mappings and
                // other files are ignored. The path is taken as the text after the last space, so
                // a line ending "... r-xp 00000000 fd:00 123 /data/app/x/lib/a.so" yields
                // "/data/app/x/lib/a.so".
                if (line.endsWith(".so") || line.endsWith(".jar")) {
                    int n = line.lastIndexOf(" ");
                    String fileName = line.substring(n + 1);

                    // The tests run in this order for each line, and lines are read top to bottom,
                    // so the earliest matching mapping decides the label.
                    if (fileName.contains("com.saurik.substrate")) {
                        return "com.saurik.substrate";
                    }

                    if (fileName.contains("XposedBridge.jar")) {
                        return "de.robv.android.xposed.installer";
                    }

                    if (fileName.contains("frida-agent-32")) {
                        return "frida-server";
                    }

                    if (fileName.contains("ZposedBridge.jar") || fileName.contains("libzposed_art.so")) {
                        return "zpp.wjy.zposed.installer";
                    }

                }
            }

        } catch (Exception e) {
        }

        // This is also reached when the maps file cannot be opened or read, because the empty
        // catch swallows the error.
        return "UNKNOW";
    }

    public String checkInjectTool(Context context) {

        String name = checkRunInjectTool();

        // Enabled is true exactly when the scan returned something other than "UNKNOW". The
        // context argument is not used.
        if (!name.equals("UNKNOW")) {
            return  "\"name\":" + "\"" + name + "\"" + "," + "\"Enabled\":true";
        }

        return  "\"name\":" + "\"" + name + "\"" + "," + "\"Enabled\":false";
    }

}
