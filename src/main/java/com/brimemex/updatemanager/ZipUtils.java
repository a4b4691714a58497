package com.brimemex.updatemanager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtils {
	/**
	 * Percent of the entries of the running unzip that are written, 0 to 100.
	 */
	public static int unZipProgress = 0;

	/**
	 * Unpacks the zip into the folder (a path ending with '/'), over any files already there.
	 */
	public static void unZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		unZipProgress = 0;
		ZipFile zf = new ZipFile(zipFile);
		try {
			int total = zf.size();
			int done = 0;
			File root = new File(folderPath);
			byte[] buf = new byte[8192];
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements(); ) {
				ZipEntry entry = entries.nextElement();
				File target = new File(root, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					InputStream in = zf.getInputStream(entry);
					OutputStream out = new FileOutputStream(target);
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
				}
				unZipProgress = ++done * 100 / total;
			}
		} finally {
			zf.close();
		}
	}
}
