/*
 * Opens the file, reads all of it as UTF-8 through IoUtils, and closes the stream in finally even
 * when reading throws.
 */
package com.google.android.gms.fc.core.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/** Reads a small text file. */
public class FileTextUtils {
    /** The file's UTF-8 text, trimmed (a line end would spoil a URL). */
    public static String readText(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            return IoUtils.toString(in, Charset.forName("UTF-8")).trim();
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
