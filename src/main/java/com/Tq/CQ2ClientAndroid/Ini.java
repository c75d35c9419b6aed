package com.Tq.CQ2ClientAndroid;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an ini file such as version.dat ("[Version]" then "version=1.0.0"). Keys are looked up
 * across all sections; the first occurrence wins. Lines starting with ';' or '#' are comments.
 */
public class Ini {
	private final Map<String, String> mValues = new HashMap<String, String>();

	public Ini(String strPath) throws IOException {
		try (InputStream in = new FileInputStream(strPath)) {
			load(in);
		}
	}

	public Ini(InputStream in) throws IOException {
		try {
			load(in);
		} finally {
			in.close();
		}
	}

	private void load(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith(";") || line.startsWith("#") || line.startsWith("[")) {
				continue;
			}
			int eq = line.indexOf('=');
			if (eq > 0) {
				String key = line.substring(0, eq).trim();
				if (!mValues.containsKey(key)) {
					mValues.put(key, line.substring(eq + 1).trim());
				}
			}
		}
	}

	/** The key's value, or null when no section holds it. */
	public String getValue(String strKey) {
		return mValues.get(strKey);
	}
}
