package com.yellow.security.util;

import java.io.File;

/** Stand-in for the security-scan SDK's file helpers. */
public class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }
}
