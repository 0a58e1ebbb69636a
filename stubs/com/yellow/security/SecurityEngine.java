package com.yellow.security;

import android.content.Context;

import com.yellow.security.data.model.RiskReport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the security-scan SDK's engine (the real one checks apps against cloud servers).
 * This one works offline from two lists that ship in the app's assets: security/known_bad.txt
 * (package names, or the MD5 of an APK file) and security/permission_risk.txt (the permissions
 * judged dangerous, type 3, or suspicious, type 2). The product id and URLs go unused.
 */
public class SecurityEngine {

    private static SecurityEngine instance;

    private final Context context;
    private Set<String> knownBad;
    private Map<String, RiskReport.RiskItem> permissionRisks;

    private SecurityEngine(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context, String productId, String cfgUrl, String apiUrl) {
        instance = new SecurityEngine(context);
    }

    public static SecurityEngine getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /** Ends a scan session: the lists are read again at the next scan. */
    public synchronized void finishScan() {
        knownBad = null;
        permissionRisks = null;
    }

    /** True if the package name, or the MD5 of the APK file at apkPath, is on the known-bad list. */
    public synchronized boolean isKnownBad(String packageName, String apkPath) {
        if (knownBad == null) {
            knownBad = new HashSet<>();
            for (String line : readAsset("security/known_bad.txt")) {
                knownBad.add(line.toLowerCase());
            }
        }
        if (packageName != null && knownBad.contains(packageName.toLowerCase())) {
            return true;
        }
        String md5 = apkPath == null ? null : md5(new File(apkPath));
        return md5 != null && knownBad.contains(md5);
    }

    /** The risk of one permission, or null when it carries none. */
    public synchronized RiskReport.RiskItem judgePermission(String permission) {
        if (permissionRisks == null) {
            permissionRisks = new HashMap<>();
            for (String line : readAsset("security/permission_risk.txt")) {
                String[] parts = line.split("\\s+", 3);
                RiskReport.RiskItem item = new RiskReport.RiskItem();
                item.type = Integer.parseInt(parts[0]);
                item.name = parts[1].substring(parts[1].lastIndexOf('.') + 1);
                item.details = new ArrayList<>();
                RiskReport.RiskDetail detail = new RiskReport.RiskDetail();
                detail.description = parts.length > 2 ? parts[2] : "";
                item.details.add(detail);
                permissionRisks.put(parts[1], item);
            }
        }
        return permissionRisks.get(permission);
    }

    private List<String> readAsset(String name) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    lines.add(line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    private static String md5(File file) {
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
