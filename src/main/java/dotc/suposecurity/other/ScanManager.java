/*
 * A per-application singleton that runs one scan on a worker thread and keeps the results in
 * fields that the screens later read and edit. scan publishes in two stages, both through post on
 * the main thread. First the app and APK check ends with onVirusScanFinished. Then history, cache
 * size and clipboard end with the level, onPrivacyScanFinished and onScanFinished. The has, get,
 * clear and ignore methods change only these fields, the prefs or the device data behind them;
 * getRiskCount, computeLevel, getScore and getIssueCount derive their numbers from the current
 * fields.
 */
package dotc.suposecurity.other;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.rendalia.junkclean.util.FileDeleter;
import com.rendalia.junkclean.util.FileSizeUtil;
import com.yellow.security.ActionFlags;
import com.yellow.security.SecurityEngine;
import com.yellow.security.WhiteListManager;
import com.yellow.security.data.model.AppInfo;
import com.yellow.security.data.model.BrowsingRecord;
import com.yellow.security.data.model.RiskReport;
import com.yellow.security.listener.ScanListener;
import com.yellow.security.util.AppInfoFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dotc.suposecurity.util.PreferenceHelper;

/**
 * The security scan and its results: installed apps and APK files checked against the engine's
 * known-bad list (trojans, virus files), apps whose requested permissions make them a privacy risk,
 * the browser's history and searches, the clipboard and the app's cache. Apps the user ignores go
 * to the whitelist (prefs "security_whitelist": package, category), ignored traces to prefs
 * "security_ignored"; neither is reported again.
 */
public class ScanManager {

    /** An app asking for this many dangerous permissions is a privacy risk. */
    static final int RISKY_DANGEROUS_PERMISSIONS = 2;
    /**
     * When a device lacks this provider, readHistory and deleteHistory catch the resulting
     * exception.
     */
    private static final Uri BROWSER_HISTORY = Uri.parse("content://browser/bookmarks");
    private static final Uri BROWSER_SEARCHES = Uri.parse("content://browser/searches");
    /**
     * Number of folder levels below external storage searched for APK files; see findApks.
     */
    private static final int APK_SEARCH_DEPTH = 4;

    private static ScanManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Written from the main thread and read on the worker, hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * True when external storage was mounted, so APK files were searched.
     */
    private boolean fullScan;
    /**
     * Installed packages looked at, skipped ones included, plus the APK files found.
     */
    private long scannedCount;
    /**
     * trojans, riskyApps and virusFiles hold what the last completed app scan found; a cancelled
     * scan leaves the previous results.
     */
    private HashMap<String, AppInfo> trojans = new HashMap<>();
    private List<AppInfo> virusFiles = new ArrayList<>();
    private HashMap<String, AppInfo> riskyApps = new HashMap<>();
    private List<BrowsingRecord> browsingRecords = new ArrayList<>();
    private List<BrowsingRecord> searchRecords = new ArrayList<>();
    private String clipboardRecord;
    private long garbageSize;
    /**
     * Starts as SAFETY and changes only through setRiskLevel.
     */
    private RiskReport.Level riskLevel = RiskReport.Level.SAFETY;

    public static synchronized ScanManager getInstance(Context context) {
        // Synchronized, so two threads can't each build an instance; a different application
        // context gets a fresh manager with empty results.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ScanManager(context.getApplicationContext());
        }
        return instance;
    }

    private ScanManager(Context context) {
        this.context = context;
    }

    // ---- scan control and state

    /** Scans on a worker thread; the listener hears of it on the main thread. */
    public void startScan(final ScanListener listener) {
        // Reset before the thread starts, so an earlier cancel doesn't stop the new scan at once;
        // each call starts its own thread.
        cancelled = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                scan(listener);
            }
        }, "security-scan").start();
    }

    private void scan(final ScanListener listener) {
        final long start = System.currentTimeMillis();
        post(new Runnable() {
            public void run() {
                listener.onScanEvent(ScanListener.ScanEvent.START_VIRUSES);
            }
        });
        SecurityEngine engine = SecurityEngine.getInstance();
        // The whitelisted packages are the keys of the whitelist prefs, read once per scan.
        Set<String> whitelist = whiteListPrefs().getAll().keySet();
        HashMap<String, AppInfo> foundTrojans = new HashMap<>();
        HashMap<String, AppInfo> foundRisky = new HashMap<>();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        long count = 0;
        for (PackageInfo pkg : packages) {
            if (cancelled) {
                // A cancel returns without publishing anything, leaving the fields from the
                // previous scan.
                return;
            }
            // Installed apps fill 0 to 50 percent: with 200 packages the 100th reports 25. count
            // rises before the skip checks, so system and whitelisted apps are counted too.
            progress(listener, 50f * ++count / packages.size());
            ApplicationInfo ai = pkg.applicationInfo;
            // Apps with no ApplicationInfo, system apps and apps in either whitelist are never
            // checked.
            if (ai == null || (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || whitelist.contains(pkg.packageName)
                    || WhiteListManager.getInstance().isWhiteListed(pkg.packageName)) {
                continue;
            }
            AppInfo app = AppInfoFactory.fromPackage(context, pkg.packageName);
            if (app == null) {
                continue;
            }
            // Known-bad comes first: such an app goes only to trojans, never also to riskyApps.
            if (engine.isKnownBad(app.getPackageName(), app.getFilePath())) {
                app.setCategory(ActionFlags.IgnoreFlag.VIRUS);
                foundTrojans.put(app.getPackageName(), app);
            } else if (isRisky(app.getPermissions())) {
                app.setCategory(ActionFlags.IgnoreFlag.RISK);
                foundRisky.put(app.getPackageName(), app);
            }
        }
        List<File> apks = new ArrayList<>();
        // Without mounted external storage no APK files are searched, and isFullScan reports
        // false.
        fullScan = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (fullScan) {
            findApks(Environment.getExternalStorageDirectory(), APK_SEARCH_DEPTH, apks);
        }
        List<AppInfo> foundFiles = new ArrayList<>();
        for (File apk : apks) {
            if (cancelled) {
                return;
            }
            AppInfo file = AppInfoFactory.fromApkFile(context, apk);
            // APK files are judged only against the known-bad list, not by their permissions.
            if (engine.isKnownBad(file.getPackageName(), apk.getPath())) {
                file.setCategory(ActionFlags.IgnoreFlag.VIRUS);
                foundFiles.add(file);
            }
        }
        progress(listener, 60);
        // New collections are swapped in whole after the loops, so the main thread never sees one
        // half filled.
        trojans = foundTrojans;
        riskyApps = foundRisky;
        virusFiles = foundFiles;
        // For example, 120 packages and 3 APK files give 123.
        scannedCount = count + apks.size();
        final long takeTime = System.currentTimeMillis() - start;
        post(new Runnable() {
            public void run() {
                if (!trojans.isEmpty() || !virusFiles.isEmpty()) {
                    listener.onVirusStatusChanged();
                }
                // The listener gets copies, so its changes don't reach the manager's maps.
                listener.onVirusScanFinished(new HashMap<>(trojans), new HashMap<>(riskyApps), takeTime);
            }
        });

        // One ignore set serves both history and searches, so a string ignored in one is skipped
        // in both.
        Set<String> ignored = ignoredPrefs().getStringSet("records", new HashSet<String>());
        browsingRecords = readHistory(BROWSER_HISTORY, "url", "bookmark = 0", ignored, true);
        progress(listener, 75);
        searchRecords = readHistory(BROWSER_SEARCHES, "search", null, ignored, false);
        progress(listener, 90);
        // Junk here is only this app's cache directory, measured in bytes.
        garbageSize = FileSizeUtil.getSize(context.getCacheDir().getPath());
        post(new Runnable() {
            public void run() {
                if (cancelled) {
                    return;
                }
                // The clipboard is read here on the main thread, when the scan ends.
                String clip = getClipboardText();
                // A clip equal to the text stored by ignoreClipboard doesn't count, and neither
                // does empty text.
                boolean ignoredClip = clip != null && clip.equals(ignoredPrefs().getString("clipboard", null));
                clipboardRecord = (clip == null || clip.length() == 0 || ignoredClip) ? null : clip;
                RiskReport.Level old = riskLevel;
                // Computed after clipboardRecord is set, because getRiskCount counts it.
                setRiskLevel(computeLevel());
                listener.onPrivacyScanFinished(getRiskCount());
                // old is the level before this scan, so listeners can show the change.
                listener.onStatusChanged(old, riskLevel);
                listener.onProgress(100);
                listener.onScanFinished(garbageSize);
            }
        });
    }

    private boolean isRisky(List<String> permissions) {
        int dangerous = 0;
        for (String permission : permissions) {
            RiskReport.RiskItem item = findRiskItem(permission);
            // Items of type 3 are counted; with RISKY_DANGEROUS_PERMISSIONS at 2, an app with
            // three such permissions is risky and one with a single such permission is not.
            if (item != null && item.type == 3) {
                dangerous++;
            }
        }
        return dangerous >= RISKY_DANGEROUS_PERMISSIONS;
    }

    private RiskReport.Level computeLevel() {
        // Checked by severity: any trojan or virus file gives DANGER, otherwise any privacy risk
        // gives RISK, otherwise junk gives OPTIMIZABLE.
        if (getTrojans().size() + getVirusFileCount() > 0) {
            return RiskReport.Level.DANGER;
        } else if (getRiskCount() > 0) {
            return RiskReport.Level.RISK;
        } else if (hasGarbage()) {
            return RiskReport.Level.OPTIMIZABLE;
        }
        return RiskReport.Level.SAFETY;
    }

    private void progress(final ScanListener listener, final float percent) {
        post(new Runnable() {
            public void run() {
                listener.onProgress(percent);
            }
        });
    }

    private void post(final Runnable runnable) {
        handler.post(new Runnable() {
            public void run() {
                // cancelled is read when the runnable runs, not when it is posted, so a cancel
                // also drops callbacks already queued.
                if (!cancelled) {
                    runnable.run();
                }
            }
        });
    }

    private static void findApks(File dir, int depth, List<File> out) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // depth counts the folder levels still allowed: at 0 the files of dir are checked but
            // its subfolders are not entered. Names match case-insensitively, so ".APK" counts
            // too.
            if (file.isDirectory() && depth > 0) {
                findApks(file, depth - 1, out);
            } else if (file.isFile() && file.getName().toLowerCase().endsWith(".apk")) {
                out.add(file);
            }
        }
    }

    /** What the device's browser offers, if anything; urls for history, texts for searches. */
    private List<BrowsingRecord> readHistory(Uri uri, String column, String selection, Set<String> ignored, boolean isUrl) {
        List<BrowsingRecord> records = new ArrayList<>();
        // A null cursor skips the loop; try-with-resources closes a non-null one.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String value = cursor.getString(0);
                // Null values and earlier ignored values are dropped; a history entry gets the url
                // for both fields, a search gets null first.
                if (value != null && !ignored.contains(value)) {
                    records.add(isUrl ? new BrowsingRecord(value, value) : new BrowsingRecord(null, value));
                }
            }
        } catch (Exception e) {
            // no browser history on this device, or no access to it
        }
        return records;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean isFullScan() {
        return fullScan;
    }

    public RiskReport.Level getRiskLevel() {
        return riskLevel;
    }

    /** The level is kept for the next scan screen as "LAST_STATUS" in prefs "settings". */
    public void setRiskLevel(RiskReport.Level level) {
        riskLevel = level;
        // apply writes the prefs in the background without waiting.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("LAST_STATUS", level.name()).apply();
    }

    public String getLastStatus() {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("LAST_STATUS", RiskReport.Level.SAFETY.name());
    }

    public int getIssueCount() {
        // For example, 2 trojans, 1 risky app, and browsing history and clipboard found with no
        // virus files: 3 threat apps plus 0 + 3 - 1 = 2 extra gives 5.
        return getThreatList().size() + getExtraThreatCount();
    }

    /** 100 less 20 a virus and 10 a privacy risk, never below 0. */
    public int getScore() {
        // For example, 1 trojan, 1 virus file and a risk count of 3 give 100 - 40 - 30 = 30; six
        // viruses would give -20, which is clamped to 0.
        return Math.max(0, 100 - 20 * (getTrojans().size() + getVirusFileCount()) - 10 * getRiskCount());
    }

    public long getScannedCount() {
        return scannedCount;
    }

    // ---- threats

    public Map<String, AppInfo> getThreatApps() {
        HashMap<String, AppInfo> threats = new HashMap<>(riskyApps);
        // Trojans go in last, so they replace a risky entry under the same package.
        threats.putAll(trojans);
        return threats;
    }

    public int getVirusFileCount() {
        return virusFiles.size();
    }

    /** Risky apps plus one for each kind of privacy trace found. */
    public int getRiskCount() {
        return riskyApps.size() + (hasBrowsingRecords() ? 1 : 0) + (hasSearchRecords() ? 1 : 0)
                + (hasClipboardRecords() ? 1 : 0);
    }

    public List<AppInfo> getThreatList() {
        return new ArrayList<>(getThreatApps().values());
    }

    /** Virus files and the kinds of privacy trace. */
    public int getExtraThreatCount() {
        // Subtracts riskyApps because getRiskCount already includes them.
        return getVirusFileCount() + getRiskCount() - riskyApps.size();
    }

    public boolean hasTrojans() {
        return !trojans.isEmpty();
    }

    public Map<String, AppInfo> getTrojans() {
        // The live map, not a copy: changes made by callers affect the manager.
        return trojans;
    }

    public List<AppInfo> getVirusFiles() {
        return virusFiles;
    }

    /** The trojan is gone: an uninstalled app, or a file, which is deleted. */
    public void removeTrojan(AppInfo app) {
        trojans.remove(app.getPackageName());
        // A file entry leaves virusFiles by equality. The file on disk is deleted when the entry
        // was in virusFiles or carries no package name; otherwise only the package leaves trojans.
        if (virusFiles.remove(app) || app.getPackageName() == null) {
            new File(app.getFilePath()).delete();
        }
    }

    public void ignoreTrojan(AppInfo app) {
        trojans.remove(app.getPackageName());
        // Only trojans changes; an entry without a package name is not stored in the whitelist.
        addToWhiteList(app, ActionFlags.IgnoreFlag.VIRUS);
    }

    // ---- risky apps

    public boolean hasRiskyApps() {
        return !riskyApps.isEmpty();
    }

    public HashMap<String, AppInfo> getRiskyApps() {
        return riskyApps;
    }

    public void ignoreRiskyApps() {
        // Iterates over a copy, because ignoreApp removes from riskyApps while the loop runs.
        for (AppInfo app : new ArrayList<>(riskyApps.values())) {
            ignoreApp(app);
        }
    }

    /** Drops the risky apps that are no longer installed. */
    public void removeRiskyApps() {
        for (AppInfo app : new ArrayList<>(riskyApps.values())) {
            // A null from fromPackage is taken to mean the app is uninstalled.
            if (AppInfoFactory.fromPackage(context, app.getPackageName()) == null) {
                riskyApps.remove(app.getPackageName());
            }
        }
    }

    public void ignoreApp(AppInfo app) {
        riskyApps.remove(app.getPackageName());
        addToWhiteList(app, ActionFlags.IgnoreFlag.RISK);
    }

    /** The app was uninstalled or its file deleted: it leaves the results. */
    public void deleteApp(AppInfo app) {
        riskyApps.remove(app.getPackageName());
        // removeTrojan may delete the entry's file; see there.
        removeTrojan(app);
    }

    // ---- browsing and search history

    public boolean hasBrowsingRecords() {
        return !browsingRecords.isEmpty();
    }

    public List<BrowsingRecord> getBrowsingRecords() {
        return browsingRecords;
    }

    public void clearBrowsingRecords() {
        // Only rows with bookmark = 0 are deleted, so bookmarks stay; the list is emptied whether
        // or not the delete worked.
        deleteHistory(BROWSER_HISTORY, "bookmark = 0");
        browsingRecords = new ArrayList<>();
    }

    public void ignoreBrowsingRecords() {
        ignore(browsingRecords);
        browsingRecords = new ArrayList<>();
    }

    public boolean hasSearchRecords() {
        return !searchRecords.isEmpty();
    }

    public List<BrowsingRecord> getSearchRecords() {
        return searchRecords;
    }

    public void clearSearchRecords() {
        deleteHistory(BROWSER_SEARCHES, null);
        searchRecords = new ArrayList<>();
    }

    public void ignoreSearchRecords() {
        ignore(searchRecords);
        searchRecords = new ArrayList<>();
    }

    private void deleteHistory(Uri uri, String selection) {
        try {
            context.getContentResolver().delete(uri, selection, null);
        } catch (Exception e) {
            // nothing the device offers to clear
        }
    }

    private void ignore(List<BrowsingRecord> records) {
        // Copied first, because the set that getStringSet returns must not be changed in place.
        Set<String> ignored = new HashSet<>(ignoredPrefs().getStringSet("records", new HashSet<String>()));
        for (BrowsingRecord record : records) {
            // On later scans, readHistory compares each value it reads against these strings.
            ignored.add(record.getContent());
        }
        ignoredPrefs().edit().putStringSet("records", ignored).apply();
    }

    // ---- clipboard

    public boolean hasClipboardRecords() {
        return clipboardRecord != null;
    }

    public Object getClipboardRecords() {
        return clipboardRecord;
    }

    /** The clipboard's text now, or null. */
    public String getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        // Null when there is no clipboard service, no clip, no item, or a first item without text.
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return null;
        }
        return clip.getItemAt(0).getText().toString();
    }

    /** The card was opened: the text found by the scan no longer counts as a threat. */
    public void clearClipboardCard() {
        // Only the in-memory record changes; the clipboard and the ignore prefs stay as they are.
        clipboardRecord = null;
    }

    public void ignoreClipboard() {
        // Stores the text on the clipboard now, which may differ from the scanned text; a null
        // text removes the key.
        ignoredPrefs().edit().putString("clipboard", getClipboardText()).apply();
        clipboardRecord = null;
    }

    public void clearClipboard() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            // The next scan treats empty text as no record.
            clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
        }
        clipboardRecord = null;
    }

    // ---- junk

    public boolean hasGarbage() {
        return garbageSize > 0;
    }

    public long getGarbageSize() {
        return garbageSize;
    }

    /** Empties the app's cache, the junk the scan measured. */
    public void clearGarbage() {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                // Children are deleted one by one, so the cache folder itself stays.
                FileDeleter.deletePath(file.getPath());
            }
        }
        // Reset without measuring again, so hasGarbage reads false until the next scan.
        garbageSize = 0;
    }

    // ---- protection and permissions

    public void enableRealTimeProtection() {
        PreferenceHelper.getInstance().setRealTimeProtection(true);
    }

    public RiskReport.RiskItem findRiskItem(String permission) {
        return SecurityEngine.getInstance().judgePermission(permission);
    }

    // ---- whitelist: the apps the user ignored

    /** The ignored apps still installed, each with its category (VIRUS or RISK). */
    public Map<String, AppInfo> getAppMap() {
        Map<String, AppInfo> apps = new HashMap<>();
        for (Map.Entry<String, ?> entry : whiteListPrefs().getAll().entrySet()) {
            // Packages that are no longer installed are skipped here but stay in the prefs.
            AppInfo app = AppInfoFactory.fromPackage(context, entry.getKey());
            if (app != null) {
                // The stored value is the enum name that addToWhiteList wrote.
                app.setCategory(ActionFlags.IgnoreFlag.valueOf(String.valueOf(entry.getValue())));
                apps.put(entry.getKey(), app);
            }
        }
        return apps;
    }

    public void removeFromWhiteList(List<AppInfo> apps) {
        // One editor for all removals, applied once.
        SharedPreferences.Editor editor = whiteListPrefs().edit();
        for (AppInfo app : apps) {
            editor.remove(app.getPackageName());
        }
        editor.apply();
    }

    private void addToWhiteList(AppInfo app, ActionFlags.IgnoreFlag category) {
        if (app.getPackageName() != null) {
            // The key is the package and the value is the category's enum name, which getAppMap
            // parses back.
            whiteListPrefs().edit().putString(app.getPackageName(), category.name()).apply();
        }
    }

    private SharedPreferences whiteListPrefs() {
        return context.getSharedPreferences("security_whitelist", Context.MODE_PRIVATE);
    }

    private SharedPreferences ignoredPrefs() {
        return context.getSharedPreferences("security_ignored", Context.MODE_PRIVATE);
    }
}
