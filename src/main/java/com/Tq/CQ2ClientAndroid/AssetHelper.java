package com.Tq.CQ2ClientAndroid;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a folder of the bundled assets into a folder on the device, counting the bytes so the
 * load view can show progress (GetMaxCopySize / GetCurCopySize).
 */
public class AssetHelper {
	private static volatile long sMaxCopySize = 0;
	private static volatile long sCurCopySize = 0;

	public static long GetMaxCopySize() {
		return sMaxCopySize;
	}

	public static long GetCurCopySize() {
		return sCurCopySize;
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void deleteFileOrDir(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFileOrDir(child);
			}
		}
		file.delete();
	}

	/**
	 * Copies the asset folder strAssetPath into strDstPath with the load view shown. An existing
	 * file is replaced only when bOverwrite is set. Returns false when any file fails.
	 */
	public static boolean copyAssetFiles(Context context, String strAssetPath, String strDstPath, boolean bOverwrite) {
		CQ2ClientActivity activity = context instanceof CQ2ClientActivity ? (CQ2ClientActivity) context : null;
		if (activity != null) {
			activity.showLoadView();
		}
		AssetManager am = context.getAssets();
		boolean bSuccess;
		try {
			sCurCopySize = 0;
			sMaxCopySize = 0;
			sMaxCopySize = sizeOf(am, strAssetPath);
			copy(am, strAssetPath, new File(strDstPath), bOverwrite);
			bSuccess = true;
		} catch (IOException e) {
			BaseCode.LogMsg("copyAssetFiles failed: " + e);
			bSuccess = false;
		}
		if (activity != null) {
			activity.hideLoadView();
		}
		return bSuccess;
	}

	private static long sizeOf(AssetManager am, String path) throws IOException {
		String[] children = am.list(path);
		if (children == null || children.length == 0) {
			try (InputStream in = am.open(path)) {
				return in.available(); // an asset stream reports the bytes it has left
			}
		}
		long total = 0;
		for (String child : children) {
			total += sizeOf(am, path + "/" + child);
		}
		return total;
	}

	private static void copy(AssetManager am, String path, File dst, boolean bOverwrite) throws IOException {
		String[] children = am.list(path);
		if (children == null || children.length == 0) {
			if (dst.exists() && !bOverwrite) {
				sCurCopySize += sizeOf(am, path);
				return;
			}
			File parent = dst.getParentFile();
			if (parent != null && !parent.exists() && !parent.mkdirs()) {
				throw new IOException("Can NOT create " + parent);
			}
			try (InputStream in = am.open(path); OutputStream out = new FileOutputStream(dst)) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					sCurCopySize += len;
				}
			}
			return;
		}
		for (String child : children) {
			copy(am, path + "/" + child, new File(dst, child), bOverwrite);
		}
	}
}
