/*
 * Opens the zip with ZipFile, finds one entry by name and streams its bytes to the caller's output
 * in 8 KB chunks.
 */
package com.rendalia.junkclean.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

	/**
	 * Copies the bytes of one entry of the zip to out and closes out.
	 */
	public static void extractEntry(File zip, String entryName, OutputStream out) throws IOException {
		// out is bound to o so try-with-resources closes it together with the zip, on success and
		// on every exception.
		try (ZipFile zipFile = new ZipFile(zip); OutputStream o = out) {
			ZipEntry entry = zipFile.getEntry(entryName);
			if (entry == null) {
				// A missing entry throws with the entry name as its message; out is still closed.
				throw new FileNotFoundException(entryName);
			}
			InputStream in = zipFile.getInputStream(entry);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				o.write(buf, 0, n);
			}
		}
	}
}
