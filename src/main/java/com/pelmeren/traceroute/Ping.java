/*
 * Runs the device's ping binary against a host for a given number of echo requests and returns its
 * standard output through the caller's StringBuilder. The output is read in full before the exit
 * status is checked. It is appended only when ping exits with 0, so after a failure or any
 * exception the builder is left as it was.
 */
package com.pelmeren.traceroute;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Ping {
    public static void launchPing(final String hostString, final int pingCount, StringBuilder result) {
        final String pingShell = "/system/bin/ping -c %d %s";

        Process process = null;
        BufferedReader stdInput = null;
        InputStreamReader inputStreamReader = null;
        try {
            String pingString = String.format(pingShell, pingCount, hostString);
            // Runtime.exec(String) splits the command on whitespace, so a host string containing
            // spaces becomes extra ping arguments.
            process = Runtime.getRuntime().exec(pingString);
            inputStreamReader = new InputStreamReader(process.getInputStream());
            stdInput = new BufferedReader(inputStreamReader);
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = stdInput.readLine()) != null) {
                out.append(line).append("\n");
            }

            int state = process.waitFor();
            if (state == 0) {
                result.append(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stdInput != null) {
                    stdInput.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
            }
        }
    }
}
