/*
 * Runs the system ping command against a host for a given number of echo requests. It reads the
 * whole standard output and appends to the caller's StringBuilder either that text or an error
 * line. It returns the process exit status, or -1 when the command could not be launched or waited
 * on.
 */
package com.nd.netecho.nativelib.ping;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Ping {
    public static int launchPing(String url, int pingPax, StringBuilder res) {
        int ret = -1;
        Process p = null;
        BufferedReader br = null;
        InputStreamReader isr = null;
        try {
            // A target starting with a dash would be read by ping as an option, so it is refused
            // before any process starts; a null target is refused too.
            if (url == null || url.trim().startsWith("-")) {
                throw new IllegalArgumentException("invalid ping target: " + url);
            }
            // The command is passed as an array, so the host stays one argument and no shell
            // splits or interprets it.
            String[] cmd = {"ping", "-c", String.valueOf(pingPax), url.trim()};
            p = Runtime.getRuntime().exec(cmd);// 执行ping指令
            isr = new InputStreamReader(p.getInputStream());
            br = new BufferedReader(isr);
            StringBuilder out = new StringBuilder();
            String line;
            // Output is drained to the end before waitFor, so the child process does not stall
            // writing into a full pipe.
            while ((line = br.readLine()) != null) {
                out.append(line).append("\n");
            }
            int status = p.waitFor();
            if (status == 0) {
                res.append(out);
            } else {
                res.append("ping error, exec status: ").append(status).append("\n");
            }
            ret = status;
        } catch (Exception e) {
            e.printStackTrace();
            res.append(e.getLocalizedMessage()).append("\n");
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (p != null) {
                    p.destroy();
                }
            } catch (Exception e2) {
            }
        }
        return ret;
    }

}
