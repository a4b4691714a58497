/*
 * Hashes a whole file with MD5, reading it in 8 KB chunks into the digest and hex-encoding the
 * 16-byte result; a read failure or a missing algorithm gives "" instead of an exception.
 */
package com.brimemex.updatemanager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/**
	 * MD5 of the file's bytes as 32 lower-case hex digits, or "" when it can't be read.
	 */
	public static String md5sum(String filename) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(filename);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			in.close();
			StringBuilder hex = new StringBuilder();
			for (byte b : md.digest()) {
				// %02x keeps the leading zero, so every byte gives exactly two digits (0x0a
				// becomes "0a") and the 16 bytes give 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (IOException e) {
			return "";
		} catch (NoSuchAlgorithmException e) {
			return "";
		}
	}
}
