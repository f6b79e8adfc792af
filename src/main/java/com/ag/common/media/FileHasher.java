/*
 * Computes the MD5 digest of a file's contents, reading it in 8 KB chunks, and returns it as a
 * 32-character lowercase hex string, or null on any exception such as a missing or unreadable
 * file.
 */
package com.ag.common.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

import org.apache.commons.codec.binary.Hex;

public class FileHasher {

	public static String hashFile(File file) {
		FileInputStream inputStream = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			inputStream = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int read = 0;
			while ((read = inputStream.read(buffer)) != -1) {
				digest.update(buffer, 0, read);
			}
			byte[] md5sum = digest.digest();
			return new String(Hex.encodeHex(md5sum));
		} catch (Exception e) {
			return null;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ioe) {
					// ignore
				}
			}
		}
	}
}
