/*
 * Extracts ZIP archives into a target directory, from either a file or any input stream. upZipFile
 * opens the file and passes the stream to unZipStream, which creates the target directory if
 * needed, reads the entries in order and writes each one under that directory. Each entry path is
 * resolved to a canonical path and checked by isInsideDir against the target's canonical path, so
 * entries whose names climb out with ".." are logged and skipped.
 */
package com.mirito.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压ZIP
 *
 */
public class ZipUtils {
	/**
	 * 解压zip文件
	 * 
	 * @param zipFile
	 *            zip文件
	 * @param dirPath
	 *            解压目录
	 * @throws IOException
	 */
	public static void upZipFile(File zipFile, String dirPath) throws IOException {
		// A null file returns quietly and nothing is extracted.
		if (zipFile == null) {
			return;
		}
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(zipFile);
		} catch (FileNotFoundException e) {
			LogUtil.e("ZipUtils", "file not found,can't unZip from it.");
			// The failure is logged, then rethrown so callers still see the FileNotFoundException.
			throw e;
		}
		// unZipStream wraps this stream in a ZipInputStream and closes that in its finally block,
		// which also closes this stream.
		unZipStream(fileInputStream, dirPath);
	}

	/**
	 * 解压zip压缩文件流
	 * 
	 * @param zipFileStream
	 *            zip压缩文件流
	 * @param dirPath
	 *            解压目录
	 * @throws IOException
	 */
	public static void unZipStream(InputStream zipFileStream, String dirPath) throws IOException {
		// A null stream returns before dirPath is checked, so a null stream with a null dirPath
		// does not throw.
		if (zipFileStream == null) {
			return;
		}
		if (dirPath != null) {
			File file = new File(dirPath);
			if (!file.exists()) {
				boolean isSuccess = file.mkdirs();
				if (!isSuccess) {
					LogUtil.e("ZipUtils", "dir file create failed,please check your limits of authority for write.");
				}
			}
			if (!file.isDirectory()) {
				LogUtil.e("ZipUtils", "target file is a file,can't unZip to it.");
			}
		} else {
			throw new NullPointerException("dirPath is null,can't unZip to it.");
		}
		ZipInputStream zipIn = null;
		FileOutputStream out = null;
		try {
			zipIn = new ZipInputStream(zipFileStream);
			// Computed once, so every entry is compared against the same resolved form of the
			// target.
			String basePath = new File(dirPath).getCanonicalPath();
			ZipEntry zipEntry;
			while ((zipEntry = zipIn.getNextEntry()) != null) {
				// For example, dirPath "/data/out" and entry "../x.txt" give "/data/out/../x.txt",
				// which resolves to "/data/x.txt" and is skipped.
				File zipEntryFile = new File(dirPath + File.separator + zipEntry.getName());
				if (!isInsideDir(basePath, zipEntryFile)) {
					LogUtil.e("ZipUtils", "entry is outside of target dir,skip it: " + zipEntry.getName());
					continue;
				}
				// 判断是否为文件夹
				if (zipEntry.isDirectory()) {
					// 如果是目录，则建立文件夹
					zipEntryFile.mkdirs();
				} else {
					// 如果是文件，则看看父文件夹是否存在，如果不存在，则建立，如果存在则不建立
					if (!zipEntryFile.getParentFile().exists()) {
						zipEntryFile.getParentFile().mkdirs();
					}
					out = new FileOutputStream(zipEntryFile);
					byte[] buffer = new byte[2 * 1024];// 2kb
					int l = 0;
					// read returns -1 at the end of the current entry, so this loop copies only
					// that entry.
					while ((l = zipIn.read(buffer, 0, buffer.length)) > 0) {
						out.write(buffer, 0, l);
					}
					out.close();
				}
			}
			zipIn.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			FileUtils.close(out);
			FileUtils.close(zipIn);
		}
	}

	private static boolean isInsideDir(String basePath, File file) throws IOException {
		String path = file.getCanonicalPath();
		// The trailing separator keeps "/data/out2/a" from matching base "/data/out"; the equals
		// test accepts an entry that resolves to the directory itself.
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.equals(basePath) || path.startsWith(prefix);
	}
}
