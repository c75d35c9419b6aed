/*
 * Collects log files from a directory tree and packs them into one zip capped at a chosen size.
 * listFilesToCompress walks the tree breadth-first, keeps files whose extension is in the allowed
 * list and that are not executables, and sorts them newest first. compressLogs then, on a new
 * thread, adds whole files while their separately zipped sizes still fit, and for the first file
 * that does not fit adds only a leading slice sized by estimateSplitSize. Results reach the caller
 * only through the OnCompress callback, on that worker thread.
 */
package com.nd.components.oss.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.components.oss.OnCompress;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    private static final String[] compressSuffixes = new String[]{"txt", "log", "dat"};

    /**
     * 将指定的文件压缩到临时zip中，返回压缩后的大小
     */
    private static long measureZippedSize(Context context, File file) {
        // Zips the one file alone into a timestamped temp file in the external cache dir and
        // returns that file's length, zip headers included; any error returns 0, so compressLogs
        // counts such a file as taking no space.
        File tempFile = null;
        ZipOutputStream zos = null;
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            tempFile = new File(context.getExternalCacheDir(), "oss_temp"
                    + System.currentTimeMillis() + ".zip");
            tempFile.deleteOnExit();
            fos = new FileOutputStream(tempFile);
            zos = new ZipOutputStream(fos);
            fis = new FileInputStream(file);
            ZipEntry zipEntry = new ZipEntry(file.getName());
            zos.putNextEntry(zipEntry);
            int len = 0;
            byte[] buff = new byte[2048];
            while ((len = fis.read(buff)) > 0) {
                zos.write(buff, 0, len);
            }
            zos.closeEntry();
            // Closing before reading the length flushes the central directory; the finally block
            // closes again harmlessly and deletes the temp file.
            zos.close();
            return tempFile.length();
        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        } finally {
            closeQuietly(fis);
            closeQuietly(zos);
            closeQuietly(fos);
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
        }
    }

    public static File getLogZipFile(Context context) {
        File cacheDir = context.getExternalFilesDir("sdk_temp");
        return new File(cacheDir, "logs.zip");
    }

    /**
     * Returns at once and does all work on a new thread, so onSuccess and onFail are called from
     * that thread.
     */
    public static void compressLogs(final Context context,
                                    final String dirPath,
                                    final File[] files,
                                    final int maxZipSize,
                                    final OnCompress callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                ZipOutputStream zos = null;
                FileOutputStream fos = null;
                File file = new File(dirPath);
                // This directory is also the root stripped from entry names, so every file in
                // files has to lie under it.
                if (!file.exists() || !file.isDirectory()) {
                    callback.onFail("\u65e5\u5fd7\u76ee\u5f55\u627e\u4e0d\u5230");
                    return;
                }
                // 设置单个zip大小限制,单位MB
                final long MAX_ZIP_SIZE;
                // Accepts 1 to 19 MB, anything else falls back to 5 MB: 3 gives 3,145,728 bytes,
                // 25 gives 5,242,880.
                if (maxZipSize > 0 && maxZipSize < 20) {
                    MAX_ZIP_SIZE = maxZipSize * 1024 * 1024;
                } else {
                    MAX_ZIP_SIZE = 5 * 1024 * 1024;
                }
                File zipFile = getLogZipFile(context);
                if (zipFile != null && zipFile.exists()) {
                    zipFile.delete();
                }
                try {
                    long totalSize = 0;
                    fos = new FileOutputStream(zipFile);
                    zos = new ZipOutputStream(fos);
                    for (File logFile : files) {
                        long size = measureZippedSize(context, logFile);
                        Log.d("OSSUpload", "getFileSizeInZip:" + logFile.getAbsolutePath() + "#size:" + size + ":totalSize:" + totalSize + ":max_zip_size" + MAX_ZIP_SIZE);
                        // Sizes are of each file zipped alone, so the sum only approximates the
                        // shared archive. With a 5 MB cap, files of 2 MB and 2.5 MB zipped fit
                        // (4.5 MB); a third of 1 MB exceeds, so only enough raw data for about 0.5
                        // MB compressed is taken from it and the loop stops, leaving any older
                        // files out.
                        if (totalSize + size <= MAX_ZIP_SIZE) {
                            addFileToZip(logFile, zos, file.getAbsolutePath());
                            totalSize += size;
                        } else {
                            Log.d("OSSUpload", "getFileSizeInZip:" + logFile.getAbsolutePath() + "#size:" + size + ":totalSize:" + totalSize + ":max_zip_size" + MAX_ZIP_SIZE);
                            long estimateSplitSize = estimateSplitSize(logFile, MAX_ZIP_SIZE - totalSize);
                            addFilePartToZip(logFile, zos, estimateSplitSize, file.getAbsolutePath());
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail("\u65e5\u5fd7\u6587\u4ef6\u538b\u7f29\u5931\u8d25");
                    return;
                } finally {
                    closeQuietly(zos);
                    closeQuietly(fos);
                }
                // Success is reported whenever the zip exists, even when no entry was written.
                if (zipFile != null && zipFile.exists()) {
                    callback.onSuccess(zipFile);
                } else {
                    callback.onFail("\u538b\u7f29\u5931\u8d25");
                }
            }
        }).start();
    }

    /**
     * 向zip中添加文件
     *
     * @param rootPath 将根路径下的文件夹名抹去
     */
    private static void addFileToZip(File file, ZipOutputStream zos, String rootPath) {
        FileInputStream fis = null;
        try {
            // The entry name is the path relative to rootPath, keeping subfolders. Errors are
            // printed and swallowed, so an unreadable file can leave a partial entry while
            // compression goes on.
            String zipEntryName = file.getAbsolutePath().substring(rootPath.length() + 1);//+1是为了去掉前面的/
            ZipEntry zipEntry = new ZipEntry(zipEntryName);
            zos.putNextEntry(zipEntry);
            fis = new FileInputStream(file);
            int len = 0;
            byte[] buff = new byte[2048];
            while ((len = fis.read(buff)) > 0) {
                zos.write(buff, 0, len);
            }
            zos.closeEntry();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
        }
    }

    /**
     * Like addFileToZip but copies only the first targetSize raw bytes, capping each read so the
     * total never passes targetSize; targetSize of 0 or less gives an empty entry.
     */
    private static void addFilePartToZip(File file, ZipOutputStream zos, long targetSize, String rootPath) {
        FileInputStream fis = null;
        try {
            String zipEntryName = file.getAbsolutePath().substring(rootPath.length() + 1);//+1是为了去掉前面的/
            ZipEntry zipEntry = new ZipEntry(zipEntryName);
            zos.putNextEntry(zipEntry);
            fis = new FileInputStream(file);
            int count;
            byte[] buff = new byte[2048];
            while (targetSize > 0 && (count = fis.read(buff, 0, (int) Math.min(buff.length, targetSize))) > 0) {
                zos.write(buff, 0, count);
                targetSize -= count;
            }
            zos.closeEntry();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
        }
    }

    /**
     * 去指定文件夹下找需要压缩的文件
     */
    public static File[] listFilesToCompress(File path, String suffixes) {
        List<String> suffixList = null;
        // Comma-separated suffixes replace the defaults; entries are compared untrimmed with the
        // lower-cased extension, so " log" or "LOG" do not match a .log file.
        if (TextUtils.isEmpty(suffixes)) {
            suffixList = Arrays.asList(compressSuffixes);
        } else {
            String[] _suffixes = suffixes.split(",");
            if (_suffixes == null || _suffixes.length == 0) {
                suffixList = Arrays.asList(compressSuffixes);
            } else {
                suffixList = Arrays.asList(_suffixes);
            }
        }
        List<File> files = new ArrayList<>();
        Queue<File> fileQueue = new LinkedList<>();
        fileQueue.add(path);
        // Breadth-first walk; listFiles returns null when a path is not a readable directory, and
        // such paths are skipped.
        while (!fileQueue.isEmpty()) {
            File file = fileQueue.poll();
            File[] temp = file.listFiles();
            if (temp != null) {
                for (File f : temp) {
                    if (f.isDirectory()) {
                        fileQueue.add(f);
                    } else {//不压缩可执行程序
                        // 检测文件后缀
                        String name = f.getName();
                        if (TextUtils.isEmpty(name)) {
                            continue;
                        }
                        int dotIndex = name.lastIndexOf('.');
                        // Skips names starting with a dot, names without a dot, and extensions
                        // shorter than two characters: "a.c" and "a." are skipped, "a.log" is
                        // kept.
                        if (dotIndex <= 0 || dotIndex + 1 >= (name.length() - 1)) {
                            continue;
                        }
                        String extension = name.substring(dotIndex + 1);
                        if (TextUtils.isEmpty(extension)) {
                            Log.w("OSSUpload", name + " no extension no compress!!!");
                            continue;
                        }
                        // Executables are excluded both by content and by an exe extension, even
                        // if the suffix list allows them.
                        if (isWindowsExecutable(f)) {
                            Log.w("OSSUpload", name + " is exe no compress!!!");
                        } else if ("exe".equals(extension.toLowerCase())) {
                            Log.w("OSSUpload", name + " is exe file no compress!!!");
                        } else if (suffixList.contains(extension.toLowerCase())) {
                            files.add(f);
                        } else {
                            Log.w("OSSUpload", name + " is not in contains suffixList no compress!!!");
                        }
                    }
                }
            }
        }
        File[] results = new File[files.size()];
        files.toArray(results);
        // 按修改时间从新到旧排序
        Arrays.sort(results, new Comparator<File>() {
            @Override
            public int compare(File o1, File o2) {
                long l1 = o1.lastModified();
                long l2 = o2.lastModified();
                // Returns 1 when o1 is older so it moves after o2.
                return l1 < l2 ? 1 : (l1 == l2 ? 0 : -1);
            }
        });
        return results;
    }

    // 按文件前100KB的压缩率估算要读取多少原始字节才能得到 targetSize 的压缩数据
    private static long estimateSplitSize(File file, long targetSize) {
        ZipOutputStream zos = null;
        ByteArrayOutputStream bos = null;
        FileInputStream fis = null;
        try {
            // Samples at most the first 100 KB. Example: a 1,000,000-byte file whose sample
            // compresses at rate 0.1 is estimated at 100,000 compressed bytes; with targetSize
            // 20,000 it returns 1,000,000 × 20,000 / 100,000 = 200,000 raw bytes. An error returns
            // 0, which makes addFilePartToZip write an empty entry.
            int length = (int) Math.min(100 * 1024L, file.length());
            byte[] bytes = new byte[length];
            fis = new FileInputStream(file);
            fis.read(bytes);
            bos = new ByteArrayOutputStream();
            zos = new ZipOutputStream(bos);
            ZipEntry zipEntry = new ZipEntry("sample");
            zos.putNextEntry(zipEntry);
            zos.write(bytes);
            zos.closeEntry();
            double rate = bos.size() / (double) length;
            long estimateCompressedSize = (long) (file.length() * rate);
            return file.length() * targetSize / estimateCompressedSize;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(zos);
            closeQuietly(bos);
            closeQuietly(fis);
        }
        return 0L;
    }

    /**
     * 关闭输入输出流
     *
     * @param closeable 需要关闭的流对象
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Close errors are printed, not thrown, so cleanup in finally blocks cannot
                // replace the method's result.
                closeable.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断Windows可执行二进制文件
     */
    public static boolean isWindowsExecutable(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] buf = new byte[2];
            // True only when the first two bytes are 0x4D then 0x5A; shorter or unreadable files
            // count as not executable.
            if (fis.read(buf) != 2) {
                return false;
            }
            if (buf[0] == 0x4D && buf[1] == 0x5A) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fis);
        }
        return false;
    }
}
