/*
 * Drives on-demand asset packs through the Play Core asset pack manager and unpacks each delivered
 * pack into the game's resource folder, reporting progress to the engine through
 * Cocos2dxHelper.SetDemandPack. initAssetPackManager must run first, because it creates the
 * manager and registers the state listener. initOnDemand then either queries the pack state,
 * leading to a fetch, with a cellular-data dialog for packs of 150 MB or more, or, once the pack
 * is on disk, compares version files and extracts the pack's zip on a background thread. The
 * listener closes the loop by re-entering initOnDemand when a download completes.
 */
package com.Tq.CQ2ClientAndroid;

import com.Tq.C3Engine.Cocos2dxHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.assetpacks.model.AssetPackStatus;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FilenameUtils;

public class PlayAssetDelivery {
    private AssetPackManager assetPackManager;
    /**
     * Written by the getPackStates callback; the listener below reads its own parameter of the
     * same name, not this field.
     */
    private AssetPackState assetPackState;
    /**
     * Stripped from pack names to build version file names, e.g. pack on_demand_maps reads
     * version_maps.dat.
     */
    private final String onDemandPrefix = "on_demand_";

    /**
     * Set from the latest getPackStates result and used for the cellular size check.
     */
    private long totalSizeToDownloadInBytes = 0;

    /**
     * Creates the manager only once and registers the listener with it; repeated calls do nothing,
     * so the listener is registered once per instance.
     */
    public void initAssetPackManager() {
        if (assetPackManager == null) {
            assetPackManager = AssetPackManagerFactory.getInstance(CQ2ClientActivity.Instance().getApplicationContext());
            assetPackManager.registerListener(assetPackStateUpdateListener);
        }
    }

    /**
     * Entry point for a pack, also re-entered from registerListener and from the listener on
     * COMPLETED. A null path means the pack is not on the device yet, so the download path starts;
     * otherwise the pack's zip is checked and copied if needed. Requires initAssetPackManager to
     * have run.
     */
    public void initOnDemand(final String assetPackName) {
        BaseCode.LogMsg("initOnDemand assetPackName="+assetPackName);
        String assetsPath = getAbsoluteAssetPath(assetPackName, "");
        if(assetsPath == null)
        {
            BaseCode.LogMsg("initOnDemand getPackStates assetPackName="+assetPackName);
            getPackStates(assetPackName);
        }
        else
        {
            BaseCode.LogMsg("initOnDemand suc assetsPath="+assetsPath);
            if(isNeedCopyRes(assetsPath,assetPackName))
            {
                Cocos2dxHelper.SetDemandPack(assetPackName, 100, 100, 9);//协议中，9为开始解压
                (new Thread()
                {
                    public void run()
                    {
                        if(CopyResFromApkToDst(assetsPath,assetPackName))
                        {
                            CQ2ClientActivity.Instance().sendMessage(25,assetPackName);
                        }
                    }
                }).start();
            }
            else   ///不用拷贝的直接下载完成标志放在这
            {
                Cocos2dxHelper.SetDemandPack(assetPackName, 100, 100, 10);//协议中，10为下载完成
            }
        }
    }

    /**
     * Cancels any running transfer and removes the installed pack, then starts over through
     * initOnDemand, which queries state again when the pack has no location.
     */
    public void restartDownloadDemand(String assetPackName)
    {
        List<String> lstAssetPackName = new ArrayList<>();
        lstAssetPackName.add(assetPackName);
        assetPackManager.cancel(lstAssetPackName);
        assetPackManager.removePack(assetPackName);
        initOnDemand(assetPackName);
    }

    /**
     * True when the manager reports a location for the pack; also false before
     * initAssetPackManager has run.
     */
    public boolean isHadAssetsPack(String assetPackName)
    {
        String assetsPath = getAbsoluteAssetPath(assetPackName, "");
        if(assetsPath == null)
        {
            return false;
        }
        {
            return true;
        }
    }

    /**
     * Returns the last line of the first non-directory entry whose name contains readFile, or an
     * empty string when no entry matches. Entries are walked with a ZipInputStream while the
     * matching entry's text is read through a ZipFile on the same path, and both are closed in the
     * finally block. Example: an entry holding the lines "1.0" and "1.2.3" returns "1.2.3".
     */
    private String readZipFile(String file,String readFile) throws Exception {
        ZipFile zf = new ZipFile(file);
        ZipInputStream zin = null;
        try {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        zin = new ZipInputStream(in);
        ZipEntry ze;

        String strVersion = "";
        while ((ze = zin.getNextEntry()) != null) {
            if (ze.isDirectory()) {

            } else {
                if(!ze.getName().contains(readFile))
                {
                    continue;
                }
                BufferedReader br = new BufferedReader(new InputStreamReader(
                        zf.getInputStream(ze)));
                String l = "";
                while((l = br.readLine())!= null){
                    strVersion = l;
                }
                br.close();
                break;
            }
        }
        zin.closeEntry();
        return strVersion;
        } finally {
            try {
                if (zin != null) {
                    zin.close();
                }
            } finally {
                zf.close();
            }
        }
    }

    /**
     * Builds <packPath>/<pack>.zip and the version file name, reads the packaged version from
     * inside the zip and the local one from the resource folder, and asks for a copy only when the
     * packaged version compares greater. If reading the zip throws, the packaged version stays
     * empty and no copy is requested.
     */
    private boolean isNeedCopyRes(String assetsPath,String assetPackName)
    {
        String strZipFilePath = assetsPath;
        if (!assetsPath.endsWith(File.separator)) {
            strZipFilePath += File.separator;
        }
        strZipFilePath += assetPackName + ".zip";

        String strApkVersion = "";

        // replace removes every occurrence of the prefix in the name, not only a leading one.
        String strVersionFileName = String.format("version_%s.dat", assetPackName.replace(onDemandPrefix, ""));
        try{
            strApkVersion = readZipFile(strZipFilePath,strVersionFileName);
        }catch(Exception e){
            BaseCode.LogMsg("strApkVersion :" + e);
            e.printStackTrace();
        }

        String strLocalPath = CQ2ClientActivity.Instance().getResPath();
        if (!strLocalPath.endsWith(File.separator)) {
            strLocalPath += File.separator;
        }

        String strVersionFile =strLocalPath+strVersionFileName;
        String strLocalVersion = readFile(strVersionFile);

        BaseCode.LogMsg(String.format("assetPackName=%s, strApkVersion=%s, strLocalVersion=%s", assetPackName, strApkVersion, strLocalVersion));
        // Versions are compared as numbers, part by part. A missing local file reads as "", so any
        // non-empty packaged version forces a copy. An empty packaged version never does.
        if(CQ2ClientActivity.compareVersion(strApkVersion, strLocalVersion)>0)
        {
            BaseCode.LogMsg("isNeedCopyRes need copy!");
            return true;
        }
        {
            return false;
        }
    }
    /**
     * Returns the whole file as text, or an empty string when the file does not exist or reading
     * throws. The buffer is sized from the file's byte length and filled by a single read call.
     */
    public String readFile(String fileName)
    {
        BaseCode.LogMsg("readFile:"+fileName);
        String res = "";
        File file = new File(fileName);
        if(!file.exists())
        {
            return res;
        }
        try{

            FileReader fin = new FileReader(file);
            char []cbuf = new char[(int)file.length()];
            fin.read(cbuf);
            res = new String(cbuf);

            fin.close();
        }
        catch(IOException e){
            e.printStackTrace();
            BaseCode.LogMsg("readFile IOException:"+e);
        }
        return res;
    }

    /**
     * Extracts every entry of <zipDir>/<pack>.zip under getResPath(), creating folders for
     * directory entries and for each file's parent, and overwriting files already there. Returns
     * true once the whole archive is written; any IOException reports status 11 to the engine and
     * returns false, leaving entries written so far in place.
     */
    private boolean CopyResFromApkToDst(String zipDir,String assetPackName)
    {
        String strZipFilePath = zipDir;
        if (!zipDir.endsWith(File.separator)) {
            strZipFilePath += File.separator;
        }
        strZipFilePath += assetPackName + ".zip";

        //得到当前 res 软路径
        String strLocalPath = CQ2ClientActivity.Instance().getResPath();
        ZipFile zfile = null;
        try {
            zfile = new ZipFile(strZipFilePath);
            zfile.entries();

            ZipEntry ze = null;
            byte[] buf = new byte[1024];
            Enumeration e = zfile.entries();
            while (e.hasMoreElements()) {
                ze = (ZipEntry) e.nextElement();

                // skip entries without a name
                String strKey = ze.getName();
                if (strKey == null || strKey.trim().equalsIgnoreCase("")) {
                    continue;
                }

                if (strKey.contains("../")) {
                    // Zip file maybe had malicious code
                    continue;
                }

                if (ze.isDirectory()) {
                    String dirstr = strLocalPath + File.separator + strKey;
                    File f = new File(dirstr);
                    if (!f.exists()) {
                        f.mkdirs();
                    }

                    continue;
                } else {
                    // The output path always has a separator right after the resource path, so
                    // lastIndexOf finds a parent folder. Example: resource path res and entry
                    // ui/a.png give folder res/ui and file name a.png.
                    String outPath = strLocalPath + File.separator + strKey;

                    String saveDir = outPath.substring(0, outPath.lastIndexOf(File.separator));
                    File dir = new File(saveDir);
                    // forder not exist, create
                    if (!dir.exists()) {
                        if (!dir.mkdirs()) {
                            BaseCode.LogMsg("Can NOT create target file directory!");
                        }
                    }

                    String subStrFilePath = outPath.substring(outPath.lastIndexOf(File.separator)+File.separator.length());
                    File newFile = new File(dir,subStrFilePath);
                    InputStream in = zfile.getInputStream(ze);
                    try {
                        OutputStream output = new FileOutputStream(newFile);
                        try {
                            int len = 0;
                            while (true) {
                                // Copies in 1024-byte chunks until read signals end of stream with
                                // -1.
                                len = in.read(buf, 0, 1024);
                                if (len == -1) {
                                    break;
                                }

                                output.write(buf, 0, len);
                            }
                            output.flush();
                        } finally {
                            output.close();
                        }
                    } finally {
                        in.close();
                    }

                }
            }

            // Closed here on success; the finally block also closes it on every path, including
            // after an IOException.
            zfile.close();

            return true;
        }catch(IOException e) {
            BaseCode.LogMsg("CopyResFromApkToDst IOException:"+e);
            Cocos2dxHelper.SetDemandPack(assetPackName, 100, 100, 11);//11为下载完成,解压失败
            return false;
        } finally {
            if (zfile != null) {
                try {
                    zfile.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
    /**
     * Asks the user to allow the download over cellular data. Accepting continues through
     * registerListener; cancelling only shows a toast, so nothing is fetched from this dialog.
     */
    private void showWifiConfirmationDialog(final String assetPackName) {
        assetPackManager.showCellularDataConfirmation(CQ2ClientActivity.Instance())
                .addOnSuccessListener(new OnSuccessListener<Integer>() {
                    @Override
                    public void onSuccess(Integer resultCode) {
                        if (resultCode == CQ2ClientActivity.Instance().RESULT_OK) {
                            BaseCode.LogMsg("Confirmation dialog has been accepted.");
                            registerListener(assetPackName);
                        } else if (resultCode == CQ2ClientActivity.Instance().RESULT_CANCELED) {
                            BaseCode.LogMsg("Confirmation dialog has been denied by the user.");
                            String tip = "Please Connect to Wifi to begin app files to download";
                            Utils.showToast(CQ2ClientActivity.Instance(), tip);
                        }
                    }
                });
    }

    /**
     * Fetches the pack when it still has no location; if it has appeared meanwhile, goes straight
     * back to initOnDemand to check and unpack it. Fetch progress then arrives through the
     * registered listener.
     */
    private void registerListener(final String assetPackName) {
        BaseCode.LogMsg("registerListener assetPackName="+assetPackName);
        String onDemandAssetPackPath = getAbsoluteAssetPath(assetPackName, "");
        if (onDemandAssetPackPath == null) {
            BaseCode.LogMsg("registerListener fetch="+assetPackName);
            List<String> assetPackNames = new ArrayList<>();
            assetPackNames.add(assetPackName);
            assetPackManager.fetch(assetPackNames);
        } else {
            BaseCode.LogMsg("registerListener onDemandAssetPackPath="+onDemandAssetPackPath);
            initOnDemand(assetPackName);
        }

    }

    /**
     * Queries one pack's state, reports it to the engine, then continues to registerListener
     * unless the pack is waiting for Wi-Fi. Any exception, including getResult throwing for a
     * failed task, reports status 12 with 0 of 100 bytes.
     */
    private void getPackStates(final String assetPackName) {
        assetPackManager.getPackStates(Collections.singletonList(assetPackName))
                .addOnCompleteListener(new OnCompleteListener<AssetPackStates>() {
                    @Override
                    public void onComplete(Task<AssetPackStates> task) {
                        try {
                            AssetPackStates assetPackStates = task.getResult();
                            assetPackState = assetPackStates.packStates().get(assetPackName);
                            if (assetPackState != null) {
                                totalSizeToDownloadInBytes = assetPackState.totalBytesToDownload();
                                Cocos2dxHelper.SetDemandPack(assetPackState.name(), totalSizeToDownloadInBytes,
                                        assetPackState.bytesDownloaded(), assetPackState.status());
                                if (assetPackState.status() == AssetPackStatus.WAITING_FOR_WIFI) {
                                    // Sizes become whole megabytes by integer division: 209715200
                                    // bytes is 200 MB and needs the dialog, while 157286399 bytes
                                    // is 149 MB and is fetched directly. A size of 0 does neither,
                                    // leaving only the report sent above.
                                    if (totalSizeToDownloadInBytes > 0) {
                                        long totalSizeToDownloadInMB = totalSizeToDownloadInBytes / (1024 * 1024);
                                        long limitToAutoConfirmationInMB = 150;
                                        boolean userConfirmationRequired =
                                                totalSizeToDownloadInMB >= limitToAutoConfirmationInMB;
                                        if (userConfirmationRequired) {
                                            showWifiConfirmationDialog(assetPackName);
                                        } else {
                                            registerListener(assetPackName);
                                        }
                                    }
                                } else
                                    registerListener(assetPackName);

                                BaseCode.LogMsg(("status: " + assetPackState.status()
                                        + ", name: " + assetPackState.name()
                                        + ", errorCode: " + assetPackState.errorCode()
                                        + ", bytesDownloaded: " + assetPackState.bytesDownloaded()
                                        + ", totalBytesToDownload: " + assetPackState.totalBytesToDownload()
                                        + ", transferProgressPercentage: " + assetPackState.transferProgressPercentage()));
                            }
                        } catch (Exception e) {
                            BaseCode.LogMsg(e.getMessage());
                            Cocos2dxHelper.SetDemandPack(assetPackName,100,0,12);
                        }
                    }
                });
    }

    /**
     * Returns the pack's assets folder joined with a sub path, or null when there is no manager or
     * the pack has no location on the device; every caller here passes an empty sub path.
     */
    private String getAbsoluteAssetPath(String assetPackName, String assetPackSubPath) {
        if (assetPackManager == null) {
            return null;
        }

        AssetPackLocation assetPackPath = assetPackManager.getPackLocation(assetPackName);
        if (assetPackPath == null) {
            return null;
        }

        return FilenameUtils.concat(assetPackPath.assetsPath(), assetPackSubPath);
    }

    /**
     * Receives each state change of each pack from the manager once registered. Every status is
     * logged, COMPLETED re-enters initOnDemand to check and unpack, WAITING_FOR_WIFI opens the
     * cellular confirmation dialog, and every update, whatever its status, is then forwarded to
     * the engine.
     */
    AssetPackStateUpdateListener assetPackStateUpdateListener = new AssetPackStateUpdateListener() {
        @Override
        public void onStateUpdate(AssetPackState assetPackState) {

            switch (assetPackState.status()) {
                case AssetPackStatus.PENDING: // Downloading has been planned, but not yet started
                    BaseCode.LogMsg( "onStateUpdate Pending");
                    break;

                case AssetPackStatus.DOWNLOADING:// Download in progress
                    // Example: 50 of 200 bytes logs 25.00. A total of 0 yields a non-finite double
                    // here rather than an exception.
                    double downloadProgress = (assetPackState.bytesDownloaded() * 100.0) / assetPackState.totalBytesToDownload();
                    String percentageTxt = String.format("%.2f", downloadProgress);
                    BaseCode.LogMsg( "onStateUpdate PercentDone=" + percentageTxt);

                    break;

                case AssetPackStatus.TRANSFERRING:// Download complete; file transfer in progress
                    BaseCode.LogMsg( "onStateUpdate TRANSFERRING= downloaded="+String.format("%d", assetPackState.bytesDownloaded()));
                    break;

                case AssetPackStatus.COMPLETED:// Downloading complete if there was one
                    BaseCode.LogMsg( "onStateUpdate COMPLETED= downloaded="+String.format("%d", assetPackState.bytesDownloaded()));
                    initOnDemand(assetPackState.name());
                    break;

                case AssetPackStatus.FAILED: // Downloading failed
                    BaseCode.LogMsg( "onStateUpdate FAILED="+assetPackState.errorCode());
                    break;

                case AssetPackStatus.CANCELED: // Downloading was canceled
                    BaseCode.LogMsg( "onStateUpdate CANCELED="+assetPackState.errorCode());
                    break;

                case AssetPackStatus.UNKNOWN:
                    BaseCode.LogMsg( "onStateUpdate UNKNOWN");
                    break;


                case AssetPackStatus.WAITING_FOR_WIFI: // Waiting for users approval to download large file using cellular network
                    BaseCode.LogMsg( "onStateUpdate WAITING_FOR_WIFI");
                    showWifiConfirmationDialog(assetPackState.name());

                    break;

                case AssetPackStatus.NOT_INSTALLED:
                    BaseCode.LogMsg( "onStateUpdate NOT_INSTALLED");
                    break;

            }

            Cocos2dxHelper.SetDemandPack(
            assetPackState.name(),
            assetPackState.totalBytesToDownload(),
            assetPackState.bytesDownloaded(),
            assetPackState.status());


        }
    };
}
