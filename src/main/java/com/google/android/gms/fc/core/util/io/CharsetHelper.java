package com.google.android.gms.fc.core.util.io;

import org.apache.commons.io.Charsets;

import java.nio.charset.Charset;

/** The given charset, or the platform's default for null (commons-io). */
public class CharsetHelper {
    public static Charset toCharset(Charset charset) {
        return Charsets.toCharset(charset);
    }
}
