/*
 * Copies the game's native library and its resource files out of the installed APK into app
 * storage, and keeps marker files that decide when that copy must be redone. CheckVersion looks
 * for version.dat in the destination and hands off to CopyResourceFromApkToDst. That method clears
 * the destination, deletes the old library, totals the entry sizes, extracts the library and every
 * assets/ConquerRes/ entry, then writes VersionCode.dat. The marker files Install.dat,
 * version.dat, res.dat and VersionCode.dat in the destination are compared against the APK
 * manifest time and the package versionCode. All state is static, and most methods require
 * CQ2ClientActivity.Instance() to be ready.
 */
package com.Tq.CQ2ClientAndroid;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class C3LocationUtils {
	

	/**
	 * Zip entry prefix marking resource files; the part of an entry name after it becomes the path
	 * under the destination directory.
	 */
	static final String STR_ASSETS_PREFIX = "assets/ConquerRes/";

	/**
	 * Closes a stream or zip file and ignores any IOException; null is allowed, so finally blocks
	 * can call it whether or not the resource was opened.
	 */
	private static void closeQuietly(Closeable c)
	{
		if (c != null)
		{
			try
			{
				c.close();
			}
			catch (IOException e)
			{
			}
		}
	}
	
	/**
	 * Uses the modification time of the APK's META-INF/MANIFEST.MF entry as the install/update
	 * stamp. Any failure returns 0, including a missing entry, where getEntry gives null and
	 * getTime then throws; the finally block still closes the zip on that early return.
	 */
	public static long getApkUpdateTime() {
        String strSign = "META-INF/MANIFEST.MF";
        ApplicationInfo appInfo;
        ZipFile zf = null;
        long dexTime = 0L;
        try {
            appInfo = CQ2ClientActivity.Instance().getPackageManager()
                    .getApplicationInfo(CQ2ClientActivity.Instance()
                            .getPackageName(), 0);
            zf = new ZipFile(appInfo.sourceDir);
            dexTime = zf.getEntry(strSign).getTime();
        } catch (Exception e) {
            return 0L;
        }finally {
        	if (zf != null) {
				try {
					zf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
        }

        return dexTime;
    }	
	/**
	 * Returns false only for a null path. Otherwise it always copies resources, passing false when
	 * version.dat is absent or unreadable in the destination and true when a version can be read.
	 */
	public static boolean CheckVersion(String strSrc, String dstPath,String buildBoardType) throws PackageManager.NameNotFoundException
	{
		if (dstPath == null)
		{
			return false;
		}
		
		if (GetDstVersion(dstPath) == null)
		{//第一次安装，或者data目录的数据被删除
			CopyResourceFromApkToDst(strSrc, dstPath, false);
		}else {
			CopyResourceFromApkToDst(strSrc, dstPath, true);
		}
		return true;
	}
	/**
	 * Ensures the parent directories exist, then creates an empty file. The result of
	 * createNewFile is not checked, so an already existing file still gives true; only an
	 * exception gives false.
	 */
	public static boolean CreateFile(String filePath)
	{
		if (filePath == null)
        {
            return false;
        }
        try
        {
            File file = new File(filePath);
            File parentFile = file.getParentFile();
            if (parentFile != null)
            {
                if (!parentFile.exists())
                {
                    parentFile.mkdirs();
                }
            }
            else
            {
                if (!file.exists())
                {
                    file.mkdirs();
                }
            }

            file.createNewFile();
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
	}
	/**
	 * Extracts the single library entry for this device's ABI to getMyJNILibsPath()/soName, then
	 * records the package versionCode in dstPath. On IOException it shows a dialog and returns
	 * false, and no version file is written.
	 */
	public static boolean CopySOFromApkToDst(String strSrc, String dstPath) throws PackageManager.NameNotFoundException
	{
		ZipFile zf = null;
		InputStream in = null;
		OutputStream out = null;
		try
        {	        
	        zf = new ZipFile(strSrc);
	        Enumeration<? extends ZipEntry> zipEntries = zf.entries();
	        String soName = CQ2ClientActivity.Instance().getSoName();
	        byte[] buffer = new byte[1024];
            // The arm64-v8a library takes priority over armeabi-v7a whenever the activity reports
            // ARMv8a support.
            String prefixA = "lib/armeabi-v7a/" + soName;
            if(CQ2ClientActivity.Instance().isARMv8aSupported())
            {
            	prefixA =  "lib/arm64-v8a/" + soName;
            }            
            while (zipEntries.hasMoreElements())
            {
            	ZipEntry entry = zipEntries.nextElement();
            	String strEntryName = entry.getName();
    		    // Entries with blank names or containing "../" are skipped, so no entry can write
    		    // outside the target paths.
    		    if(strEntryName != null && !strEntryName.trim().equalsIgnoreCase("") && !strEntryName.contains("../"))
            	{            		
            		if(strEntryName.startsWith(prefixA))
            		{
            			BaseCode.LogMsg(String.format("---strEntryName=%s", strEntryName));
            			//开始解压该文件
            			String dstFileName = CQ2ClientActivity.Instance().getMyJNILibsPath() + File.separator + soName;
            			if(!CreateFile(dstFileName))
            			{
            				throw new IOException("Can NOT create SO file!");
            			}
            			
                        File DstFile = new File(dstFileName);                        
                        in=zf.getInputStream(entry);
                        
                        int len;
                        out = new FileOutputStream(DstFile);
                        while ((len = in.read(buffer, 0, 1024)) != -1) {
                            out.write(buffer, 0, len);                            
                        }
                        out.flush();
                        out.close();
                        in.close();

                        // Only the first matching entry is copied; the remaining entries are not
                        // scanned.
                        break;
            		}
            	}
            }
            zf.close();
        }
        catch (IOException e)
        {
        	CQ2ClientActivity.Instance().showDialog("IOException","exception:"+e);
            e.printStackTrace();
            return false;
        }	       
        finally
        {
            closeQuietly(out);
            closeQuietly(in);
            closeQuietly(zf);
        }
        writeSOVersionCode(dstPath);
        return true;
	}
	
	/**
	 * Progress counters for the extraction. The first pass of CopyResourceFromApkToDst adds the
	 * expected bytes to sMaxCopySize, and the second pass adds the bytes actually written to
	 * sCurCopySize, so Cur/Max gives the fraction done.
	 */
	private static long sMaxCopySize = 0;
	private static long sCurCopySize = 0;
	public static long GetMaxCopySize()
	{
		return sMaxCopySize;
	}
	public static long GetCurCopySize()
	{
		return sCurCopySize;
	}
	
	/**
	 * Uncompressed sizes of the library for each ABI inside the APK, filled by InitApkSoSize; 0
	 * means the entry has not been found yet.
	 */
	private static long sV7aSoSize = 0;
	private static long sV8aSoSize = 0;
	
	public static long GetV7aSoSize()
	{
		return sV7aSoSize;
	}
	
	public static long GetV8aSoSize()
	{
		return sV8aSoSize;
	}
	
	/**
	 * Returns at once when both sizes are already known. Otherwise it scans the APK for the exact
	 * entry names (case-insensitive) and stops as soon as both are nonzero. It returns true even
	 * if an entry is absent and false only on IOException.
	 */
	public static boolean InitApkSoSize() 
	{	
		if(sV7aSoSize != 0 && sV8aSoSize != 0)
		{
			return true;
		}
		
    	String soName = CQ2ClientActivity.Instance().getSoName();
    	String prefixA = "lib/armeabi-v7a/" + soName;    	
    	String prefixB = "lib/arm64-v8a/" + soName;
    	
		String apkPath = CQ2ClientActivity.Instance().getPackageResourcePath();
		try
        {	        
	        ZipFile zf = new ZipFile(apkPath);
	        Enumeration<? extends ZipEntry> zipEntries = zf.entries();
	        while (zipEntries.hasMoreElements()) {
				ZipEntry entry = zipEntries.nextElement();
				String zipEntryName = entry.getName();
				if (zipEntryName != null && zipEntryName.startsWith("lib")) {
					if (zipEntryName.equalsIgnoreCase(prefixA)) {
						long size = entry.getSize();
						sV7aSoSize = size;
					} else if (zipEntryName.equalsIgnoreCase(prefixB)) {
						long size = entry.getSize();
						sV8aSoSize = size;
					}
				}
				
				if (sV7aSoSize != 0 && sV8aSoSize != 0) {
					break;
				}
			}
	        zf.close();
        }
		catch (IOException e)
        {
            return false;
        }
		
		return true;
	}


	/**
	 * Runs as two passes over the same zip. The first pass only sums sizes for progress; the
	 * second pass writes the files. The loading view is shown first and hidden on both the success
	 * path and the IOException path.
	 */
	public static boolean CopyResourceFromApkToDst(String strSrc, String dstPath, boolean bDstExist) throws PackageManager.NameNotFoundException
	{
		// 显示公共的loading图标
		CQ2ClientActivity.Instance().showLoadView();
		
		//删除dstPath目录下的所有文件
		deleteDirectory(dstPath);
        // The old extracted library is removed before extraction, so a failed copy leaves no stale
        // library behind.
        deleteOldSO();


		File file = new File(dstPath);
		String soName = CQ2ClientActivity.Instance().getSoName();
		String targetDirPath = dstPath;
		ZipFile zf = null;


		// A destination that does not exist yet is filled under dstPath_Tmp and renamed at the
		// end, so dstPath appears only once extraction has finished. An existing destination
		// survives deleteDirectory, because that method keeps the directory itself, so it is
		// written in place.
		if(!file.exists()){
			targetDirPath = dstPath + "_Tmp";
		}
		
		try
        {
	        zf = new ZipFile(strSrc);
	        Enumeration<? extends ZipEntry> zipEntries = zf.entries();
	        byte[] buffer = new byte[1024];


			String prefixA = "lib/armeabi-v7a/" + soName;
            if(CQ2ClientActivity.Instance().isARMv8aSupported())
            {
            	prefixA = "lib/arm64-v8a/" + soName;
            }
	       //获取zipentry的最大尺寸
            while (zipEntries.hasMoreElements())
            {
            	ZipEntry entry = zipEntries.nextElement();
            	String zipEntryName = entry.getName();

            	if(zipEntryName == null || zipEntryName.trim().equalsIgnoreCase("") || zipEntryName.contains("../"))
            	{
            		continue;
            	}
            	//确定SO库文件的原始大小
                if (zipEntryName.startsWith(prefixA)) {
					// For the library, the uncompressed entry size is counted, matching the bytes
					// later added to sCurCopySize.
					sMaxCopySize += entry.getSize();
					continue;
				}

            	//统计assets目录下文件的大小
                if (zipEntryName.startsWith(STR_ASSETS_PREFIX)) {
					//去除多余的部分字符串
                	String relativeFilePath = zipEntryName.substring(zipEntryName.indexOf(STR_ASSETS_PREFIX) + STR_ASSETS_PREFIX.length());

                	if (relativeFilePath == null || relativeFilePath.trim().equalsIgnoreCase("")) {
						continue;
					}

                	// Directory entries carry no data, so they add nothing to the total.
                	if (entry.isDirectory())
                	{//目录信息，获取文件列表大小时可以忽略
                		continue;
                	}
                	else
                	{
						sMaxCopySize += entry.getSize();
                	}
				}
            }
            
	        //开始 具体文件的解压缩
            zipEntries = zf.entries();
            while (zipEntries.hasMoreElements())
            {
            	ZipEntry entry = zipEntries.nextElement();
            	String zipEntryName = entry.getName();
    		    if(zipEntryName != null && !zipEntryName.trim().equalsIgnoreCase("") && !zipEntryName.contains("../"))
            	{
    		    	// The library goes to the JNI libs path rather than the destination directory,
    		    	// and it uses the same ABI choice as the counting pass.
    		    	if(zipEntryName.startsWith(prefixA))
            		{
            			//开始解压文件
            			String dstFileName = CQ2ClientActivity.Instance().getMyJNILibsPath() + File.separator + soName;
            			if(!CreateFile(dstFileName))
            			{
            				throw new IOException("Can NOT create target file!");
            			}

                        File DstFile = new File(dstFileName);
                        InputStream in=zf.getInputStream(entry);
                        OutputStream out = null;
                        try
                        {

                        int len;
                        out = new FileOutputStream(DstFile);
                        while ((len = in.read(buffer, 0, 1024)) != -1) {

                            out.write(buffer, 0, len);
                            sCurCopySize += len;
                        }
                        out.flush();
                        out.close();
                        in.close();
                        }
                        finally
                        {
                            closeQuietly(out);
                            closeQuietly(in);
                        }
            		}
    		    	else if(zipEntryName.startsWith(STR_ASSETS_PREFIX))
    		    	{
						//去除多余的部分字符串
    		    		String relativeFilePath = zipEntryName.substring(zipEntryName.indexOf(STR_ASSETS_PREFIX) + STR_ASSETS_PREFIX.length());

			            if(relativeFilePath == null || relativeFilePath.trim().equalsIgnoreCase(""))
			            {
			                continue;
			            }
    		    		if(entry.isDirectory())
            			{//目录信息，解压时自动创建
            				// Directory entries are created explicitly, so empty folders from the
            				// APK also exist after extraction.
            				String dirDWrite = targetDirPath + File.separator + relativeFilePath;
            				File dirFile = new File(dirDWrite);
            		       	if(!dirFile.exists()){
            		       		dirFile.mkdirs();
            		       	}
            			}
            			else
            			{
							String fileDWrite = targetDirPath + File.separator + relativeFilePath;
							// CreateFile makes the parent folders, because a file entry may come
							// before its directory entry or have none at all.
							if(!CreateFile(fileDWrite))
	            			{
	            				throw new IOException("Can NOT create target file directory!");
	            			}

							File DstFile = new File(fileDWrite);
							InputStream in=zf.getInputStream(entry);
							OutputStream out = null;
							try
							{

							int len;
							out = new FileOutputStream(DstFile);
							while ((len = in.read(buffer, 0, 1024)) != -1) {

								out.write(buffer, 0, len);
								sCurCopySize += len;
							}
							out.flush();
							out.close();
							in.close();
							}
							finally
							{
								closeQuietly(out);
								closeQuietly(in);
							}
            			}
					}
            	}
            }
    		//结束 对assets目录下的文件信息进行解压
            zf.close();

            //将文件夹改成指定的文件夹名
			if (targetDirPath.compareTo(dstPath) != 0){
				File srcFile = new File(targetDirPath);
				srcFile.renameTo(new File(dstPath));
			}

            //写版本号
            writeSOVersionCode(dstPath);
        }
        catch (IOException e)
        {
        	// On failure, the contents of the directory being filled are wiped; any "log"
        	// subfolder is kept, as in deleteDirWihtFile.
        	deleteDirectory(targetDirPath);


			CQ2ClientActivity.Instance().showDialog("IOException","exception:"+e);
            e.printStackTrace();
            CQ2ClientActivity.Instance().hideLoadView();
            return false;
        } 

        finally
        {
            closeQuietly(zf);
        }
		// 隐藏公共的loading图标
		CQ2ClientActivity.Instance().hideLoadView();
		
	    return true;

		
	}
	//根据安装时间来判断是否需要拷贝res
	public static boolean bCopyResWithNewInstall(String dstPath) throws PackageManager.NameNotFoundException
	{
		if(dstPath == "")
		{
			return false;
		}
		
		// A missing Install.dat reads as 0. For example, a manifest time of 1700 against a stored
		// value of 0 gives true, so a first run always copies.
		long nNewInstallTime = GetAppInstallTime();
		long nOldInstallTime = GetOldAppInstallTime(dstPath);
		
		return nNewInstallTime > nOldInstallTime;
	}
	public static long GetAppInstallTime() throws PackageManager.NameNotFoundException
	{
		return getApkUpdateTime();
	}
	public static void WriteAppInstallTime(String dstPath) throws PackageManager.NameNotFoundException
	{
		try {
			if(dstPath == "")
			{
				return;
			}
			
			File file = new File(dstPath, "Install.dat");
            String data = String.valueOf(GetAppInstallTime());
            FileOutputStream output = new FileOutputStream(file);
            output.write(data.getBytes("utf-8"));
            output.close();
		} catch (IOException e) {
		}
	}
	public static long GetOldAppInstallTime(String dstPath)
	{
		if(!dstPath.endsWith(File.separator))
		{
			dstPath = dstPath + File.separator;
		}

		String strDataFile = dstPath + "Install.dat";
		File file = new File(strDataFile);
		if (!file.exists())
		{
			return 0L;
		}
		else
		{
			String value = readFileSdcard(strDataFile);
			if (value != null)
			{
				value = value.trim();
				if (value.length() > 0)
				{
					// Content that is not a number throws NumberFormatException, which this method
					// does not catch.
					long uVer = Long.parseLong(value, 10);
					return uVer;
				}
			}
		}
		
		return 0L;
	}

	/**
	 * Returns "0" when the path is missing or is a directory, and also on any read error. A single
	 * read of at most 1024 bytes is decoded from the whole buffer, so a file holding "12345"
	 * returns "12345" followed by 1019 NUL characters. The trim() calls in the callers strip
	 * those, because NUL is below the space character.
	 */
	public static String readFileSdcard(String fileName){

		String value = "0";
		File file = new File(fileName);
		if (!file.exists() || file.isDirectory())
		{
			return value;
		}
		else
		{
			try {
				FileInputStream in =new FileInputStream(file);

				byte [] buffer = new byte[1024];

				in.read(buffer);

				value = new String(buffer,"utf-8");

				in.close();

				return value;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}
	/**
	 * Returns the "version" value read by Ini from version.dat. It returns null when the file is
	 * missing or reading throws IOException, and CheckVersion treats that as a first install.
	 */
	public static String GetDstVersion(String dstPath)
	{
		if(!dstPath.endsWith(File.separator))
		{
			dstPath = dstPath + File.separator;
		}

		String strDataFile = dstPath + "version.dat";
		File file = new File(strDataFile);
		if (!file.exists())
		{
			return null;
		}
		else
		{
			try
			{
				Ini ini = new Ini(strDataFile);
				return ini.getValue("version");
			}
			catch (IOException e)
			{
			}
			return null;
		}
	}
	/**
	 * Only checks whether res.dat exists; its contents are not read.
	 */
	public static boolean IsResDateExists(String dstPath)
	{
		if(!dstPath.endsWith(File.separator))
		{
			dstPath = dstPath + File.separator;
		}
		String strDataFile = dstPath + "res.dat";
		File file = new File(strDataFile);
		if(file.exists())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	/**
	 * Reads the version bundled in the APK assets; "0" is returned when the asset cannot be opened
	 * or parsed.
	 */
	public static String GetApkVersion()
	{
		InputStream is = null;
		try {
			is = CQ2ClientActivity.Instance().getAssets().open("ConquerRes/version.dat");
			Ini versionDat = new Ini(is);
			return versionDat.getValue("version");
		} catch (IOException e) {
			return "0";
		}
	}
	
    
    /**
     * Removes the library previously extracted to the JNI libs path; any exception is logged and
     * swallowed.
     */
    public static void deleteOldSO()
    {
    	try {
    		String soPath = CQ2ClientActivity.Instance().getSoName();
    		soPath = CQ2ClientActivity.Instance().getMyJNILibsPath() + File.separator + soPath;
    		
    		File file = new File(soPath);
    		if(file.exists())
    		{
    			file.delete();
    		}    		
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	
	/**
	 * Empties the directory but keeps the directory itself, together with any "log" subfolder.
	 */
	public static void deleteDirectory(String dir)
	{	
         File sdCard = new File(dir);
         deleteDirWihtFile(sdCard, false);
	}

	/**
	 * Deletes files and recurses into subdirectories, skipping any directory named "log"
	 * (case-insensitive) at every depth. When bDeleteeItself is true, the directory is deleted
	 * last. File.delete fails on a non-empty directory, so a parent that still holds a kept log
	 * folder remains.
	 */
	public static void deleteDirWihtFile(File dir, boolean bDeleteeItself)
	{
		if (dir == null || !dir.exists() || !dir.isDirectory())
		{
			return;
		}

		File[] files = dir.listFiles();

		if (files == null || files.length == 0)
		{
			if (bDeleteeItself)
			{
				dir.delete();
			}
			return;
		}
		
		for(File file : files)
		{
			if(file == null)
			{
				continue;
			}
			
			if(file.isFile())
			{
				file.delete();
			}
			else if(file.isDirectory())
			{
				String strDirName = file.getName();
				BaseCode.LogMsg("===dir name: " + strDirName);
				// 保留log目录
				if(strDirName.compareToIgnoreCase("log") != 0)
				{
					BaseCode.LogMsg("+++deleteDir: " + strDirName);
					deleteDirWihtFile(file, true);
				}
			}
		}
		
		if(bDeleteeItself)
		{
			dir.delete();
		}
	}
	
    /**
     * Returns true only when the source exists and every byte was copied. A missing source returns
     * false without sending either operator event, while a failure partway sends only the first
     * event.
     */
    public static boolean copyFile(String oldPath, String newPath)
    {
        boolean bCopied = false;
        FileInputStream input = null;
        FileOutputStream output = null;
        try
        {
            File oldFile = new File(oldPath);
            if(oldFile.exists())
            {
            	BaseCode.LogMsg("===copyFile ing=");
                CQ2ClientActivity.Instance().SendOperatorEvent("Loading_so_000010");
                
                input  = new FileInputStream(oldFile);
                File newFile = new File(newPath);
                newFile.createNewFile();
                output = new FileOutputStream(newFile);

                byte[] buffer = new byte[1024];
                int readed = 0;
                while ((readed = input.read(buffer)) != -1)
                {
                    output.write(buffer, 0, readed);
                }
                output.flush();
                output.close();
                input.close();
                bCopied = true;

            	CQ2ClientActivity.Instance().SendOperatorEvent("Loading_soSuccess_000011");
            }
        }
        catch (Exception e)
        {
        	BaseCode.LogMsg("++++copyFile fail+++");
            e.printStackTrace();
        }
        finally
        {
            closeQuietly(output);
            closeQuietly(input);
        }
        return bCopied;
    }
    
    /**
     * Writes the current package versionCode as decimal text to VersionCode.dat, or 0 when
     * getPackInfo returns null. It returns false on IOException.
     */
    public static boolean writeSOVersionCode(String dstPath) throws PackageManager.NameNotFoundException
    {
		try
		{          
    		if(dstPath == "")
    		{
    			return false;
    		}
    		
            int nNewVer = 0;
            PackageInfo pi = CQ2ClientActivity.Instance().getPackInfo();
            if(pi != null)
            {
            	nNewVer = pi.versionCode;
            }
            File file = new File(dstPath, "VersionCode.dat");

            String data = String.valueOf(nNewVer);
            FileOutputStream output = new FileOutputStream(file);
            output.write(data.getBytes("utf-8"));
            output.flush();
            output.close();
            return true;			
		}
		catch (IOException e)
        {
        }		
        
        return false;
    }
    
	/**
	 * Returns true when VersionCode.dat is missing or blank, or when its number is below the
	 * current versionCode. For example, a stored 41 against version 42 gives true, and a stored 42
	 * gives false.
	 */
	public static boolean IsSOVersionCodeNeedUpdate(String dstPath)
	{
		if(!dstPath.endsWith(File.separator))
		{
			dstPath = dstPath + File.separator;
		}

		String strDataFile = dstPath + "VersionCode.dat";
		File file = new File(strDataFile);
		if (!file.exists())
		{
			return true;
		}
		else
		{
			String value = readFileSdcard(strDataFile);
			if (value == null)
			{
				return true;
			}
			value = value.trim();
			if (value.length() <= 0)
			{
				return true;
			}

			int nSOVer = 0;
			PackageInfo pi = CQ2ClientActivity.Instance().getPackInfo();
			if(pi != null)
			{
				nSOVer = pi.versionCode;
			}
			int nTmpVer = 0;
			try
			{
				// Unparsable text leaves nTmpVer at 0, so an update is reported whenever the
				// package versionCode is positive.
				nTmpVer = Integer.parseInt(value, 10);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			if(nTmpVer < nSOVer)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}
}
