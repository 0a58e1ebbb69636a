/*
 * Finds cleanable storage and memory on the device and hands each finding to a reader one at a
 * time. startScan runs runScan on a background thread, which starts one task per requested kind;
 * each task appends items to the shared junkItems list, wakes readers through newJunkLock, appends
 * a closing marker item and calls onScanFinished, and the task that brings pendingTasks to zero
 * appends null. A reader pulls items in order with takeNextJunk, which first waits for scanReady
 * and then for new items. Results less than cacheValidityMs old are reused, so only the obsolete
 * APK and memory kinds are scanned again, and a file observer keeps the stored APK, log, temp and
 * empty-folder path lists current for later runs that rebuild from them instead of walking
 * storage.
 */
package com.rendalia.junkclean.rule;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.text.TextUtils;

import com.rendalia.junkclean.util.JunkLog;
import com.rendalia.junkclean.util.StoragePaths;
import com.rendalia.junkclean.model.AdCacheItem;
import com.rendalia.junkclean.model.ApkJunkItem;
import com.rendalia.junkclean.model.AppCacheItem;
import com.rendalia.junkclean.model.JunkItem;
import com.rendalia.junkclean.model.JunkRuleEntry;
import com.rendalia.junkclean.model.JunkType;
import com.rendalia.junkclean.model.MemoryJunkItem;
import com.rendalia.junkclean.model.ResidualJunkItem;
import com.rendalia.junkclean.model.SystemCacheFileItem;
import com.rendalia.junkclean.model.SystemCacheItem;
import com.elneren.maxlibrary.appprocess.AndroidAppProcess;
import com.elneren.maxlibrary.appprocess.AndroidProcessScanner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import dotc.phoneboost.util.BackgroundExecutor;
import dotc.phoneboost.util.ProcessWhitelist;
import mobi.lorbevik.battery.MyApp;

/**
 * Registered as the listener of the recursive file observer it creates, so onFileEvent receives
 * create and delete events from under external storage once runScan starts watching.
 */
public class JunkScanner implements RecursiveFileObserver.FileEventListener {
    //垃圾项
    private List<JunkItem> junkItems = Collections.synchronizedList(new LinkedList<JunkItem>());
    /**
     * Paths found by the first full storage walk in scanAdCache and updated by onFileEvent since
     * then; copy-on-write lets the observer thread change them while a scan iterates over them.
     */
    private CopyOnWriteArrayList<String> emptyFolderPaths = new CopyOnWriteArrayList<String>();
    private CopyOnWriteArrayList<String> logFilePaths = new CopyOnWriteArrayList<String>();
    private CopyOnWriteArrayList<String> tempFilePaths = new CopyOnWriteArrayList<String>();

    /**
     * Set by cancelScan and polled by every scan loop; a cancelled step still appends its closing
     * marker and calls onScanFinished, so the pending count still reaches zero.
     */
    private AtomicBoolean scanCancelled = new AtomicBoolean(false);
    /**
     * When false, throttle returns at once; startScan clears it, so scans started there run
     * without pauses.
     */
    private AtomicBoolean throttleEnabled = new AtomicBoolean(true);
    /**
     * Serves both as a flag and as the monitor takeNextJunk waits on; it is false from startScan
     * until pruneStaleItems has removed or cleared the previous run's items.
     */
    private AtomicBoolean scanReady = new AtomicBoolean(false);
    /**
     * Number of scan steps of the current run that have not yet called onScanFinished; startScan
     * starts nothing while it is non-zero.
     */
    private AtomicInteger pendingTasks = new AtomicInteger(0);
    /**
     * True once a full storage walk for APKs (apkScanDone) or for empty folders, logs and temp
     * files (adScanDone) has begun; set back to false when that walk is cancelled or gives up
     * after repeated OutOfMemoryError, so the next run walks again.
     */
    private boolean apkScanDone = false;
    private boolean adScanDone = false;
    /**
     * Finish time of the last run that ended without a cancel, or 0 before any such run and after
     * resetIfStale; a run that starts within cacheValidityMs of it (30 * 60 * 1000 = 1,800,000 ms,
     * thirty minutes) reuses the kept results.
     */
    private long lastScanTime = 0;
    private long cacheValidityMs = 30 * 60 * 1000L;
    /**
     * takeNextJunk waits on newJunkLock for the next item and notifyNewJunk wakes it; finishLock
     * is notified once, when the last scan step of a run ends.
     */
    private Object newJunkLock = new Object();
    private Object finishLock = new Object();

    /**
     * Maps an APK archive path to its label and package name; filled by the APK walk and by
     * onFileEvent, it feeds later APK scans that skip the walk, and its size decides the walk's
     * early stop.
     */
    private ConcurrentHashMap<String, JunkRuleEntry> apkInfoByPath = new ConcurrentHashMap<String, JunkRuleEntry>();
    private Context context;
    /**
     * Snapshot of package names taken at the start of each run by refreshInstalledPackages;
     * isInstalled checks against it, so a package installed during a scan counts as absent.
     */
    private Set<String> installedPackageNames = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Byte totals added to as items are found; memoryJunkBytes covers only memory items and is
     * zeroed at the start of each run.
     */
    private AtomicLong totalJunkBytes = new AtomicLong(0);
    private AtomicLong memoryJunkBytes = new AtomicLong(0);
    private RecursiveFileObserver fileWatcher;
    private ScanHelper scanHelper;
    /**
     * Per thread, the time throttle last slept; each scan step sets it to 0 first so its first
     * throttle call may sleep.
     */
    private ThreadLocal<Long> lastSleepTime = new ThreadLocal<Long>();
    /**
     * Position in junkItems of the next item takeNextJunk hands out; startScan sets it back to 0,
     * so the reader replays kept items before new ones.
     */
    private int readIndex = 0;

    /**
     * Keeps the application context rather than the one passed in, which may be shorter-lived; the
     * observer covers external storage but only starts watching in runScan.
     */
    public JunkScanner(Context context) {
        this.context = context.getApplicationContext();
        this.scanHelper = new RuleLoader(context);
        fileWatcher = new RecursiveFileObserver(
                Environment.getExternalStorageDirectory().getAbsolutePath(),
                RecursiveFileObserver.EVENT_MASK
        );
        fileWatcher.setListener(this);
    }

    /**
     * readIndex and the cancel flag are reset before the pending check, so a call during a running
     * scan makes the reader start again from the first item and clears a cancel, but starts no new
     * scan. Otherwise the run goes to a background thread and startScan returns at once.
     */
    public void startScan(final JunkType... types) {
        throttleEnabled.set(false);
        readIndex = 0;

        scanCancelled.set(false);
        if (pendingTasks.get() != 0) {
            return;
        }

        // takeNextJunk waits again until runScan has pruned the items of the last run.
        scanReady.set(false);

        BackgroundExecutor.execute(new Runnable(){
            @Override
            public void run() {
                runScan(types);
            }
        });
    }

    /**
     * Linear search of the requested kinds; gives false for an empty list.
     */
    private boolean containsType(JunkType type, JunkType... types) {
        boolean ret = false;
        for (JunkType t : types) {
            if (t == type) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private void runScan(JunkType... types) {
        // With null kinds nothing starts and pendingTasks keeps its old value.
        if (types == null) {
            return;
        }

        // Order matters: pendingTasks is set before any step starts, so a step that ends early
        // cannot bring the count to zero too soon, and pruning runs before any step appends, so
        // only items of earlier runs can be removed.
        int taskCount = types.length;
        refreshInstalledPackages();
        pendingTasks.set(taskCount);
        scanHelper.prepareScan();
        long now = System.currentTimeMillis();

        pruneStaleItems(now);

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                fileWatcher.startWatching();
            }
        });

        // Stale case, as on the first run: lastScanTime is 0, so now minus 0 is past 1,800,000 and
        // the app cache, ad cache and residual scans start when requested. pendingTasks stays at
        // the number of requested kinds, and each started step lowers it once.
        if (now - lastScanTime >= cacheValidityMs) {
            if (containsType(JunkType.APPCACHE, types)) {
                BackgroundExecutor.execute(new ScanTask(this, new ScanTask.ScanStep() {
                    @Override
                    public void execute(JunkScanner scanner) {
                        scanner.scanAppCache();
                    }
                }));
            }

            if (containsType(JunkType.ADCACHE, types)) {
                BackgroundExecutor.execute(new ScanTask(this, new ScanTask.ScanStep() {
                    @Override
                    public void execute(JunkScanner scanner) {
                        scanner.scanAdCache();
                    }
                }));
            }

            if (containsType(JunkType.RESIDUALJUNK, types)) {
                BackgroundExecutor.execute(new ScanTask(this, new ScanTask.ScanStep() {
                    @Override
                    public void execute(JunkScanner scanner) {
                        scanner.scanResidualJunk();
                    }
                }));
            }
        } else {
            // Recounted to the scans that will actually run in the cached case, so the last of
            // them brings pendingTasks to zero. With none to run, the run ends here.
            taskCount = 0;
            if (containsType(JunkType.OBSOLUTEAPK, types)) {
                taskCount++;
            }

            if (containsType(JunkType.MEMORYJUNK, types)) {
                taskCount++;
            }

            // Example: kinds APPCACHE and MEMORYJUNK ten minutes after the last run give 600,000
            // ms, under the limit; the count becomes 1, only the memory scan starts, and the app
            // cache items stay in the list from before.
            if (taskCount != 0) {
                pendingTasks.set(taskCount);
                JunkLog.info("[junkclean]use cached scan result");
            } else {
                // The count is set to 1 so this single onScanFinished call takes it to zero and
                // appends the null a reader gets after the kept items.
                pendingTasks.set(1);
                onScanFinished();
            }
        }

        // These two kinds run on every run, fresh or cached, because pruneStaleItems has removed
        // their earlier results.
        if (containsType(JunkType.OBSOLUTEAPK, types)) {
            BackgroundExecutor.execute(new ScanTask(this, new ScanTask.ScanStep() {
                @Override
                public void execute(JunkScanner scanner) {
                    scanner.scanObsoleteApk();
                }
            }));
        }

        if (containsType(JunkType.MEMORYJUNK, types)) {
            BackgroundExecutor.execute(new ScanTask(this, new ScanTask.ScanStep() {
                @Override
                public void execute(JunkScanner scanner) {
                    scanner.scanMemoryJunk();
                }
            }));
        }
    }

    /**
     * Runs under the scanReady monitor and ends by setting scanReady, so a reader waiting in
     * takeNextJunk resumes only once the list holds just the items this run keeps. Stale results
     * are all cleared; fresh results keep everything except nulls, memory items and obsolete APK
     * items, whose sizes come off totalJunkBytes.
     */
    private void pruneStaleItems(long now) {
        synchronized (scanReady) {
            if (now - lastScanTime >= cacheValidityMs) {
                junkItems.clear();
                memoryJunkBytes.set(0);
                totalJunkBytes.set(0);
            } else {
                memoryJunkBytes.set(0);
                ListIterator<JunkItem> li = junkItems.listIterator();
                while (li.hasNext()) {
                    JunkItem item = li.next();
                    if (null == item || item.getType() == JunkType.MEMORYJUNK
                            || item.getType() == JunkType.OBSOLUTEAPK) {
                        // Nulls, such as the previous run's final entry, are dropped without
                        // touching the total.
                        if (null != item) {
                            totalJunkBytes.addAndGet(-item.getSize());
                        }

                        li.remove();
                    }
                }
            }

            // Calling notifyAll before set(true) still works: a waiter cannot return from wait
            // until this block releases the monitor, by which time the flag is set.
            scanReady.notifyAll();
            scanReady.set(true);
        }
    }


    /**
     * Checks no age: unless a scan is pending it drops all findings, zeroes the totals and sets
     * lastScanTime to 0, so the next run is a full one.
     */
    public void resetIfStale() {
        if (pendingTasks.get() > 0) {
            return;
        }

        junkItems.clear();
        totalJunkBytes.set(0);
        memoryJunkBytes.set(0);
        lastScanTime = 0;
    }

    /**
     * Only raises the flag; steps see it at their next loop check and still end through
     * onScanFinished, and a cancelled run does not update lastScanTime.
     */
    public void cancelScan() {
        scanCancelled.set(true);
    }

    /**
     * Sleeps 50 ms at most once per 500 ms on each thread, so a long loop yields a small share of
     * its time; does nothing while throttleEnabled is false.
     */
    private void throttle() {
        if (!throttleEnabled.get()) {
            return;
        }

        long now = System.currentTimeMillis();

        if (now - lastSleepTime.get() < 500) {
            return;
        }

        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        lastSleepTime.set(System.currentTimeMillis());
    }

    /**
     * Collects the system cache item and the rule-based app caches, then waits briefly for
     * outstanding size callbacks before closing the step. The sizeChecked counter is shared with
     * PackageSizeObserver and holds how many package size callbacks are still due.
     */
    public void scanAppCache() {
        lastSleepTime.set(0l);
        JunkLog.info("[junkclean]scan app cache");

        SystemCacheItem systemCacheItem = null;
        SystemCacheFileItem systemCacheFileItem = null;
        // Empty item appended after this step's results, on both the normal and the cancelled
        // path, to close the app cache list.
        AppCacheItem endMarkItem = new AppCacheItem(context, null, null, null, null, 0, 0);

        //系统缓存
        AtomicInteger sizeChecked = new AtomicInteger(0);
        // From API 23 each other app's cache folder under the shared external app-data root is
        // gathered into one SystemCacheFileItem; for example, with a root of
        // /storage/emulated/0/Android/data/, each package folder there that has a cache subfolder
        // contributes that subfolder.
        if (Build.VERSION.SDK_INT >= 23) {
            File file = new File(getExternalCacheRoot(context));
            File[] pkgCacheDir = file.listFiles();

            if (pkgCacheDir != null) {
                for (File dir : pkgCacheDir) {
                    // Skips this app's own folder, along with any folder whose path contains its
                    // package name.
                    if (dir.getAbsolutePath().contains(context.getPackageName())) {
                        continue;
                    }

                    File dirx = new File(dir, "cache");
                    if (dirx.exists()) {
                        if (systemCacheFileItem == null) {
                            systemCacheFileItem = new SystemCacheFileItem(context);
                        }

                        systemCacheFileItem.addResolvedPath(dirx.getAbsolutePath());
                    }

                    throttle();
                }

                // Handed out only once all its folders are in, so a reader never sees it empty.
                if (systemCacheFileItem != null) {
                    junkItems.add(systemCacheFileItem);
                    notifyNewJunk();
                    totalJunkBytes.addAndGet(systemCacheFileItem.getSize());
                }
            }
        } else {
            //系统缓存
            systemCacheItem = new SystemCacheItem(context);
            PackageManager pm = context.getPackageManager();
            try {
                List<PackageInfo> packages = pm.getInstalledPackages(0);
                // Handed out before any size is known; onPackageStats adds each package's entry to
                // it later from the callbacks.
                junkItems.add(systemCacheItem);
                notifyNewJunk();

                Class<?> pmClass = pm.getClass();
                // Example: with 120 installed packages the counter starts at 120; each callback
                // lowers it, and the one that reaches 0 adds the item's size to totalJunkBytes and
                // wakes the wait below.
                sizeChecked.set(packages.size());

                try {
                    // getPackageSizeInfo is reached by reflection because it is hidden from the
                    // public PackageManager API; each call returns at once and reports through the
                    // shared observer.
                    Method getPackageSizeInfo = pmClass.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                    IPackageStatsObserver.Stub observer = new PackageSizeObserver(this, sizeChecked, systemCacheItem);

                    for (int pos = 0; pos < packages.size(); pos++) {
                        // A cancel here returns straight away after closing the step, skipping the
                        // rule-based caches and the wait.
                        if (scanCancelled.get()) {
                            JunkLog.info("[junkclean]Stop System Cache Scan...");
                            junkItems.add(endMarkItem);
                            notifyNewJunk();
                            onScanFinished();
                            return;
                        }

                        getPackageSizeInfo.invoke(pm, packages.get(pos).packageName, observer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception ae) {
                ae.printStackTrace();
            }
        }

        //缓存

        HashMap<String, AppCacheItem> appCaches = scanHelper.getAppCacheRules();

        // Rules are keyed by package name; only installed packages are reported, and an item is
        // appended only when its size is not negative.
        for (String name : appCaches.keySet()) {
            if (scanCancelled.get()) {
                JunkLog.info("[junkclean]Stop App Cache Scan...");
                break;
            }

            if (!isInstalled(name)) {
                //未安装，跳过
                continue;
            }

            AppCacheItem item = appCaches.get(name);
            if (item.getSize() >= 0) {
                junkItems.add(item);
                totalJunkBytes.addAndGet(item.getSize());
                notifyNewJunk();
            }

            throttle();
        }

        // Waits at most 5 seconds for the remaining size callbacks, only on the pre-23 path and
        // only if some are still due; after the timeout the step closes with whatever sizes have
        // arrived.
        if (!scanCancelled.get() && systemCacheItem != null && sizeChecked.get() > 0) {
            synchronized (systemCacheItem) {
                try {
                    JunkLog.debug("[junkclean]wait system cache complete");
                    systemCacheItem.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        junkItems.add(endMarkItem);
        notifyNewJunk();
        onScanFinished();
        JunkLog.info("[junkclean]app cache scan finish");
    }

    /**
     * Called through PackageSizeObserver once per package. An entry is added only when the
     * internal cache is at least one byte, and then it counts internal plus external cache:
     * cacheSize 0 with externalCacheSize 4096 adds nothing, while 10 and 4096 add 4106.
     */
    private void onPackageStats(AtomicInteger sizeChecked, PackageStats stats, SystemCacheItem systemCacheItem) {
        sizeChecked.decrementAndGet();
        if (stats.cacheSize >= 1) {
            systemCacheItem.addEntry(stats.packageName, stats.externalCacheSize + stats.cacheSize);
        }

        // Only the callback that brings the count to 0 adds the item's full size to the total, so
        // it is counted once.
        if (sizeChecked.get() <= 0) {
            totalJunkBytes.addAndGet(systemCacheItem.getSize());
            JunkLog.info("[junkclean]system cache scan finish");
            synchronized (systemCacheItem) {
                systemCacheItem.notifyAll();
            }
        }
    }

    /**
     * Reports three groups in order: rule-matched ad folders grouped by name, the DCIM thumbnails
     * folder, then empty folders, log files and temp files, the last group coming from a
     * breadth-first storage walk or from the stored path lists.
     */
    public void scanAdCache() {
        lastSleepTime.set(0l);
        //广告缓存
        HashMap<String, String> adRules = scanHelper.getAdCacheRules();
        HashMap<String, AdCacheItem> map = new HashMap<String, AdCacheItem>();
        Set<String> keys = adRules.keySet();
        List<String> roots = StoragePaths.getPaths();
        // Rules map a path relative to each storage root to a display name; all matches of one
        // name across roots share a single item, which is appended when its first path is found.
        rootLoop:
        for (String root : roots) {
            for (String key : keys) {
                if (scanCancelled.get()) {
                    JunkLog.info("[junkclean]Stop Ad Cache Scan...");
                    break rootLoop;
                }

                File testFile = new File(root + key);
                if (testFile.exists()) {
                    String name = adRules.get(key);
                    AdCacheItem cacheItem = map.get(name);
                    if (cacheItem == null) {
                        cacheItem = new AdCacheItem(context, name, root + key);
                        map.put(name, cacheItem);
                        junkItems.add(cacheItem);
                        JunkLog.debug("[junkclean]one adcache found");
                        notifyNewJunk();
                    } else {
                        cacheItem.addPath(root + key);
                    }
                }

                throttle();
            }
        }

        // Sizes are summed after the loop, so each grouped item counts once with all its paths.
        long totalSize = 0;
        for (AdCacheItem item : map.values()) {
            totalSize += item.getSize();
        }

        totalJunkBytes.addAndGet(totalSize);

        //缩略图
        File thumbFile = new File(Environment.getExternalStorageDirectory(), "DCIM/.thumbnails");
        // Counted on its own because it is found after the sum above.
        if (thumbFile.exists()) {
            AdCacheItem thumb = new AdCacheItem(context, "Thumbnails", thumbFile.getAbsolutePath());
            junkItems.add(thumb);
            totalJunkBytes.addAndGet(thumb.getSize());
            notifyNewJunk();

            JunkLog.debug("[junkclean]one adcache found");
            map.put("Thumbnails", thumb);
        }

        //空目录以及残留缓存
        AdCacheItem logFileAdCache = null,
                tempFileAdCache = null,
                emptyFolderAdCache = null;

        // The full storage walk for empty folders, .log and .tmp files runs until one walk
        // completes; later calls rebuild the three items from the path lists that onFileEvent
        // keeps current. A path already listed, by an unfinished walk or a file event, is not
        // listed again.
        if (!adScanDone) {
            // Breadth-first walk: subfolders go to the back of the queue, so shallow folders are
            // listed before deep ones.
            LinkedList<String> folderList = new LinkedList<String>();
            for (String root : roots) {
                folderList.add(root);
            }
            String cacheRoot = getExternalCacheRoot(context);
            int oomTimes = 0;
            // Marked done before the walk starts; a cancel or the OOM limit sets it back so the
            // next run walks again.
            adScanDone = true;

            folderLoop:
            while (!folderList.isEmpty()) {
                if (scanCancelled.get()) {
                    JunkLog.info("[junkclean]Stop Ad Cache Scan...");
                    adScanDone = false;
                    break;
                }

                String path = folderList.removeFirst();
                File folderFile = new File(path);
                File[] fileArr = null;
                try {
                    fileArr = folderFile.listFiles();
                } catch (OutOfMemoryError oom) {
                    oomTimes++;
                    System.gc();

                    if (oomTimes > 3) {
                        JunkLog.info("[junkclean]OOM too many times...");
                        adScanDone = false;
                        break;
                    }

                    try {
                        Thread.sleep(oomTimes * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    continue;
                }

                // A folder with no entries, or one that cannot be listed, counts as empty unless
                // its path starts with the external app-data cache root.
                if (fileArr == null || fileArr.length == 0) {
                    if (path.startsWith(cacheRoot)) {
                        continue;
                    }

                    if (emptyFolderAdCache == null) {
                        emptyFolderAdCache = new AdCacheItem(context, "Empty folders", path);
                        junkItems.add(emptyFolderAdCache);
                        notifyNewJunk();
                        map.put("Empty folders", emptyFolderAdCache);
                    } else {
                        emptyFolderAdCache.addPath(path);
                    }

                    emptyFolderPaths.addIfAbsent(path);
                } else {
                    // Files are matched by a case-insensitive .log or .tmp suffix; other files are
                    // ignored, and subfolders join the queue.
                    for (File f : fileArr) {
                        if (scanCancelled.get()) {
                            JunkLog.info("[junkclean]Stop adcache scan...");
                            adScanDone = false;
                            break folderLoop;
                        }

                        if (f.isDirectory()) {
                            folderList.addLast(f.getAbsolutePath());
                        } else if (f.getPath().toLowerCase().endsWith(".log")) {
                            if (logFileAdCache == null) {
                                logFileAdCache = new AdCacheItem(context, "Log files", f.getAbsolutePath());
                                junkItems.add(logFileAdCache);
                                notifyNewJunk();
                                map.put("Log Files", logFileAdCache);
                            } else {
                                logFileAdCache.addPath(f.getAbsolutePath());
                            }

                            logFilePaths.addIfAbsent(f.getAbsolutePath());
                        } else if (f.getPath().toLowerCase().endsWith(".tmp")) {
                            if (tempFileAdCache == null) {
                                tempFileAdCache = new AdCacheItem(context, "Temp files", f.getAbsolutePath());
                                junkItems.add(tempFileAdCache);
                                notifyNewJunk();
                                JunkLog.debug("[junkclean]one adcache found");
                                map.put("Temp Files", tempFileAdCache);
                            } else {
                                tempFileAdCache.addPath(f.getAbsolutePath());
                            }

                            tempFilePaths.addIfAbsent(f.getAbsolutePath());
                        }
                    }
                }

                throttle();
            }
        } else {
            for (String logFilePath : logFilePaths) {
                if (logFileAdCache == null) {
                    logFileAdCache = new AdCacheItem(context, "Log files", logFilePath);
                } else {
                    logFileAdCache.addPath(logFilePath);
                }
            }
            // Each rebuilt item is appended only after its whole list is read, so it is handed out
            // with all its paths.
            junkItems.add(logFileAdCache);
            notifyNewJunk();

            for (String emptyFolderPath : emptyFolderPaths) {
                if (emptyFolderAdCache == null) {
                    emptyFolderAdCache = new AdCacheItem(context, "Empty folders", emptyFolderPath);
                } else {
                    emptyFolderAdCache.addPath(emptyFolderPath);
                }
            }
            junkItems.add(emptyFolderAdCache);
            notifyNewJunk();

            for (String tempFilePath : tempFilePaths) {
                if (tempFileAdCache == null) {
                    tempFileAdCache = new AdCacheItem(context, "Temp files", tempFilePath);
                } else {
                    tempFileAdCache.addPath(tempFilePath);
                }
            }
            junkItems.add(tempFileAdCache);
            notifyNewJunk();
        }

        // Totals are added after the walk or rebuild, once per group, so each path's size counts
        // once.
        if (logFileAdCache != null) {
            totalJunkBytes.addAndGet(logFileAdCache.getSize());
        }

        if (tempFileAdCache != null) {
            totalJunkBytes.addAndGet(tempFileAdCache.getSize());
        }

        if (emptyFolderAdCache != null) {
            totalJunkBytes.addAndGet(emptyFolderAdCache.getSize());
        }

        // Empty item closing the ad cache list.
        junkItems.add(new AdCacheItem(context, null, null));
        notifyNewJunk();
        JunkLog.info("[junkclean]adcache scan finish");
        onScanFinished();
    }

    /**
     * Finds APK archives on storage, parses each for its package name and label, and reports it
     * with whether that package is currently installed. The first run walks storage; later runs
     * rebuild the items from apkInfoByPath.
     */
    public void scanObsoleteApk() {
        lastSleepTime.set(0l);
        //废弃APK
        if (!apkScanDone) {
            PackageManager pm = context.getPackageManager();
            HashSet<String> ignoredFolders = new HashSet<String>();
            // Rule folders joined to each storage root are queued first and recorded in
            // ignoredFolders, so the later walk of each root does not queue them a second time.
            List<String> folders = scanHelper.getApkPaths();
            LinkedList<String> dirList = new LinkedList<String>();
            List<String> roots = StoragePaths.getPaths();
            for (String root : roots) {
                for (String folder : folders) {
                    dirList.add(root + folder);
                    ignoredFolders.add(root + folder);
                }
            }

            for (String root : roots) {
                dirList.add(root);
            }
            // fileCheckCount counts folders handled, unreadable ones included; since the
            // well-known folders sit at the front of the queue, it can equal ignoredFolders.size()
            // right after they are done.
            long fileCheckCount = 0;
            int oomTimes = 0;
            apkScanDone = true;
            dirLoop:
            while (!dirList.isEmpty()) {
                String dirPath = dirList.removeFirst();
                JunkLog.info("JunkClean start APK + path=" + dirPath);
                File dir = new File(dirPath);
                File[] files = null;
                try {
                    files = dir.listFiles();
                } catch (OutOfMemoryError oom) {
                    oomTimes++;
                    System.gc();

                    if (oomTimes > 3) {
                        JunkLog.info("[junkclean] apk scan OOM too many times...");
                        apkScanDone = false;
                        break;
                    }

                    try {
                        Thread.sleep(oomTimes * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    continue;
                }

                if (files == null) {
                    fileCheckCount++;
                    continue;
                }

                for (File base : files) {
                    if (scanCancelled.get()) {
                        JunkLog.info("[junkclean]Stop Obsolete apk Scan...");
                        apkScanDone = false;
                        break dirLoop;
                    }

                    if (base.isDirectory()) {
                        if (!ignoredFolders.contains(base.getAbsolutePath())) {
                            dirList.addLast(base.getAbsolutePath());
                        }
                    } else if (base.getPath().toLowerCase().endsWith(".apk")) {
                        String apkPath = base.getAbsolutePath();
                        JunkLog.debug("[junkclean]found apk:" + apkPath);
                        // Archives that cannot be parsed are skipped and not recorded.
                        PackageInfo packInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                        if (packInfo != null) {
                            ApplicationInfo appInfo = packInfo.applicationInfo;
                            // getPackageArchiveInfo leaves the application's source paths unset;
                            // pointing them at the archive lets loadLabel read its resources, and
                            // if the label still fails the package name is used.
                            appInfo.sourceDir = apkPath;
                            appInfo.publicSourceDir = apkPath;

                            String packName = packInfo.packageName;
                            String appName = packName;

                            try {
                                appName = appInfo.loadLabel(pm).toString();
                            } catch (Exception ae) {
                                JunkLog.debug("[junkclean]search app, loadLabel exception");
                                appName = packName;
                            }

                            JunkRuleEntry entry = new JunkRuleEntry();
                            entry.label = appName;
                            entry.packageName = packName;
                            entry.apkPath = apkPath;
                            apkInfoByPath.put(apkPath, entry);

                            boolean installed = isInstalled(entry.packageName);
                            ApkJunkItem item = new ApkJunkItem(context, appName, base.getAbsolutePath(), installed);
                            junkItems.add(item);
                            totalJunkBytes.addAndGet(item.getSize());
                            notifyNewJunk();
                        }
                    }
                }

                fileCheckCount++;

                // Once the well-known folders are done and apkInfoByPath holds 5 or more entries,
                // counting any from earlier runs or file events, the rest of storage is not
                // walked. Example: 2 roots and 3 rule folders give 6 well-known folders; with 5
                // APKs known after the sixth, the walk ends and apkScanDone stays true.
                if (fileCheckCount == ignoredFolders.size() && apkInfoByPath.size() >= 5) {
                    //最近发现了5个以上安装包，优先显示
                    JunkLog.debug("[junkclean]found enough apk in well-known path");
                    break;
                }

                throttle();
            }
        } else {
            // Installed state is looked up again against this run's package snapshot, so an APK
            // whose package was installed since the walk now shows as installed.
            for (String filePath : apkInfoByPath.keySet()) {
                JunkRuleEntry entry = apkInfoByPath.get(filePath);
                boolean installed = isInstalled(entry.packageName);
                ApkJunkItem item = new ApkJunkItem(context, entry.label, filePath, installed);
                junkItems.add(item);
                totalJunkBytes.addAndGet(item.getSize());
                notifyNewJunk();
            }
        }

        // Closing item for the APK list, with no label and an empty path.
        junkItems.add(new ApkJunkItem(context, null, "", true));
        notifyNewJunk();
        JunkLog.info("[junkclean]obsoleteapk scan finish");
        onScanFinished();
    }

    /**
     * Residual rules are keyed by a path relative to each storage root; a match is reported only
     * when none of the item's ownerPackages is installed.
     */
    public void scanResidualJunk() {
        lastSleepTime.set(0l);
        //卸载残留
        JunkLog.info("JunkClean start getResidualJunkbackground");
        HashMap<String, ResidualJunkItem> residualRules = scanHelper.getResidualJunkRules();
        Set<String> keys = residualRules.keySet();
        List<String> roots = StoragePaths.getPaths();
        keyLoop:
        for (String key : keys) {
            for (String root : roots) {
                if (scanCancelled.get()) {
                    JunkLog.info("[junkclean]Stop residual junk Scan...");
                    break keyLoop;
                }

                // Each rule is tried on every root; a match whose owner packages are all absent is
                // reported with its path set to the found location.
                File testFile = new File(root + key);
                if (testFile.exists()) {
                    JunkLog.info("[junkclean] residual file");
                    ResidualJunkItem item = residualRules.get(key);

                    boolean ownerInstalled = false;
                    for (String ownerPackage : item.ownerPackages) {
                        if (isInstalled(ownerPackage)) {
                            ownerInstalled = true;
                            break;
                        }
                    }
                    // One installed owner rules the key out on every root, so the remaining roots
                    // for that key are skipped.
                    if (ownerInstalled) {
                        continue keyLoop;
                    }

                    // The rule's own item object is updated and appended, so the path it carries
                    // is the one set here.
                    item.path = testFile.getAbsolutePath();
                    junkItems.add(item);
                    notifyNewJunk();

                    totalJunkBytes.addAndGet(item.getSize());
                    JunkLog.debug(String.format("[junkclean]ResidualJunk %s, %d ", item.getLabel(), item.getSize()));
                }

                throttle();
            }
        }

        // Empty item closing the residual list.
        junkItems.add(new ResidualJunkItem(context, null, null, ""));
        notifyNewJunk();
        JunkLog.info("[junkclean]residualjunk scan finish");
        onScanFinished();
    }

    /**
     * Sums the memory of running third-party apps per package: processes are filtered by
     * classifyPackage, their memory is fetched in one call, and each package becomes one item.
     */
    public void scanMemoryJunk() {
        JunkLog.info("[junkclean]start memory junk scan...");
        lastSleepTime.set(0l);
        Map<String, MemoryJunkItem> apps = new HashMap<String, MemoryJunkItem>();

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<AndroidAppProcess> list = AndroidProcessScanner.getRunningAppProcesses();
        int pidArray[] = new int[list.size()];
        String[] processNames = new String[list.size()];
        int nextIndex = 0;

        for (AndroidAppProcess p : list) {
            if (classifyPackage(p.getPackageName()) <= 0) {
                continue;
            }

            // Kept pids and names are packed at the front of both arrays; the loop below reads
            // only the first nextIndex results, which line up with these pids by position.
            pidArray[nextIndex] = p.pid;
            processNames[nextIndex] = p.getPackageName();
            nextIndex++;
        }

        Debug.MemoryInfo[] memInfoArray = am.getProcessMemoryInfo(pidArray);

        for (int n = 0; memInfoArray != null && memInfoArray.length != 0 && n < nextIndex; n++) {
            if (scanCancelled.get()) {
                JunkLog.info("[junkclean]Stop memory junk Scan...");
                break;
            }

            String appName = getAppLabel(processNames[n]);
            // Packages whose label cannot be resolved are skipped.
            if (TextUtils.isEmpty(appName)) {
                continue;
            }

            MemoryJunkItem mItem = apps.get(processNames[n]);
            if (processNames[n] != null) {
                if (mItem == null) {
                    mItem = new MemoryJunkItem(context, appName, processNames[n]);
                    // getTotalPss is in kilobytes, hence the factor 1024 for bytes. Example: two
                    // processes of one package at 10,240 KB and 2,048 KB make one item of
                    // 12,582,912 bytes.
                    mItem.memorySize = memInfoArray[n].getTotalPss() * 1024;
                    apps.put(processNames[n], mItem);

                    // Appended when the package's first process is seen; later processes of the
                    // same package add to it, possibly after it has already been handed out.
                    junkItems.add(mItem);
                    JunkLog.debug("[junkclean]one memorycache found:" + processNames[n]);
                    notifyNewJunk();
                } else {
                    mItem.memorySize += memInfoArray[n].getTotalPss() * 1024;
                }
            }
        }

        // Totals are added after all processes are summed, so each package counts once.
        for (MemoryJunkItem mItem : apps.values()) {
            totalJunkBytes.addAndGet(mItem.getSize());
            memoryJunkBytes.addAndGet(mItem.getSize());
        }

        // Empty item closing the memory list.
        junkItems.add(new MemoryJunkItem(context, null, null));
        notifyNewJunk();
        JunkLog.info("[junkclean]memory junk scan finish");
        onScanFinished();
    }

    /**
     * Every scan step calls this once when it ends, including after a cancel. Only the call that
     * brings pendingTasks to zero records the scan time, wakes finishLock waiters and appends the
     * null terminator.
     */
    private void onScanFinished() {
        if (pendingTasks.decrementAndGet() > 0) {
            return;
        }

        // A cancelled run keeps the old time, so its partial results are not treated as fresh; the
        // next run scans in full once that old time has expired.
        if (!scanCancelled.get()) {
            lastScanTime = System.currentTimeMillis();
        }

        synchronized (finishLock) {
            finishLock.notifyAll();
        }
        scanHelper.finishScan();

        // Last, so a reader that starts the next scan on the terminator finds this run recorded
        // and its rules released.
        junkItems.add(null);
        notifyNewJunk();
        JunkLog.info("[junkclean]all scan tasks finish");
    }

    /**
     * True also before any scan has run, since the count starts at 0.
     */
    public boolean isScanFinished() {
        return pendingTasks.get() <= 0;
    }

    /**
     * Returns null when the package is not installed or its label cannot be loaded.
     */
    private String getAppLabel(String packageName) {
        String ret = null;

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            ret = pm.getApplicationLabel(appInfo).toString();
        } catch (Exception ae) {
        }

        return ret;
    }

    /**
     * 分类包名,区分系统应用和第三方应用
     */
    private int classifyPackage(String packageName) {
        // Returns -1 for this app and whitelisted packages, 0 for listed system packages and 1 for
        // all others; scanMemoryJunk keeps only 1. The whitelist is checked before the system
        // list, so a package on both gets -1.
        if (packageName.equals(MyApp.getAppContext().getPackageName())) {
            return -1;
        } else if (ProcessWhitelist.getWhitelist().contains(packageName)) {
            return -1;
        } else if (ProcessWhitelist.getSystemPackages().contains(packageName)) {
            return 0;
        }

        return 1;
    }

    /**
     * Uses GET_UNINSTALLED_PACKAGES so packages removed with their data kept still count as
     * installed, and their residual folders are not reported.
     */
    private void refreshInstalledPackages() {
        installedPackageNames.clear();

        List<PackageInfo> packages = getInstalledPackagesSafe(context, PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo packageInfo : packages) {
            installedPackageNames.add(packageInfo.packageName);
        }
    }

    private boolean isInstalled(String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }

        return installedPackageNames.contains(packageName);
    }

    /**
     * Returns the next item in list order, or null, which is either the final entry of a run or a
     * 5-second wait that brought nothing, so a caller can check isScanFinished to tell them apart.
     * Each hit sleeps 20 ms to pace the caller; readIndex is a plain field, so one reader thread
     * is assumed.
     */
    public JunkItem takeNextJunk() {
        JunkItem ret = null;
        // Waits up to 5 seconds for pruneStaleItems, so no item about to be removed is handed out.
        if (!scanReady.get()) {
            synchronized (scanReady) {
                try {
                    JunkLog.info("[junkclean]wait scan thread ready...");
                    scanReady.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        if (readIndex < junkItems.size()) {
            ret = junkItems.get(readIndex++);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            synchronized (newJunkLock) {
                try {
                    newJunkLock.wait(5000);

                    // Checked once after the wait, whether woken or timed out.
                    if (readIndex < junkItems.size()) {
                        ret = junkItems.get(readIndex++);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }

    /**
     * Called after each append so readers blocked in takeNextJunk check the list again.
     */
    private void notifyNewJunk() {
        JunkLog.debug("JunkClean notifyNewJunk");
        synchronized (newJunkLock) {
            newJunkLock.notifyAll();
        }
    }

    // event 1: created, 2: deleted
    private void trackEmptyFolder(String path, int event) {
        File file = new File(path);
        // Creating anything in a folder takes that folder off the empty list, and a new directory
        // starts out empty. A deleted folder no longer exists, so it is known by being listed.
        // After a file is deleted, its parent is added if it now has no entries.
        if (event == 1) {
            String parentPath = file.getParent();
            emptyFolderPaths.remove(parentPath);
            if (file.isDirectory()) {
                emptyFolderPaths.add(path);
            }
        } else if (event == 2) {
            if (emptyFolderPaths.contains(path)) {
                emptyFolderPaths.remove(path);
            } else {
                // list() gives null when the parent is gone or unreadable, and that also counts as
                // empty.
                String[] listOfFiles = file.getParentFile().list();
                if (listOfFiles == null || listOfFiles.length == 0) {
                    emptyFolderPaths.add(file.getParent());
                }
            }
        }
    }

    /**
     * Called on the observer's thread for each create or delete. It keeps the stored path lists
     * and the APK map in step with storage between full walks; findings already in junkItems are
     * not changed.
     */
    @Override
    public void onFileEvent(String path, int event) {
        trackEmptyFolder(path, event);

        if (event == 1) {
            // A new archive is parsed the same way as in the APK walk and, if readable, recorded
            // for the next APK scan that uses the map.
            if (path.toLowerCase().endsWith(".apk")) {
                JunkLog.info("[junkclean]new apk created:" + path);
                PackageManager pm = context.getPackageManager();
                PackageInfo packInfo = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
                if (packInfo != null) {
                    ApplicationInfo appInfo = packInfo.applicationInfo;
                    appInfo.sourceDir = path;
                    appInfo.publicSourceDir = path;

                    String packName = packInfo.packageName;
                    String appName = packName;

                    try {
                        appName = appInfo.loadLabel(pm).toString();
                    } catch (Exception ae) {
                        JunkLog.debug("[junkclean]onFileChange, loadLabel exception");
                        appName = packName;
                    }

                    JunkRuleEntry entry = new JunkRuleEntry();
                    entry.label = appName;
                    entry.packageName = packName;
                    entry.apkPath = path;
                    apkInfoByPath.put(path, entry);
                }
            } else if (path.toLowerCase().endsWith(".log")) {
                logFilePaths.add(path);
            } else if (path.toLowerCase().endsWith(".tmp")) {
                tempFilePaths.add(path);
            }
        } else if (event == 2) {
            if (path.toLowerCase().endsWith(".apk")) {
                apkInfoByPath.remove(path);
            } else if (path.toLowerCase().endsWith(".log")) {
                logFilePaths.remove(path);
            } else if (path.toLowerCase().endsWith(".tmp")) {
                tempFilePaths.remove(path);
            }
        }
    }

    /**
     * Shared by all size requests of one app cache scan; it forwards each result to onPackageStats
     * and drops its scanner reference once the shared count reaches 0, after which further
     * callbacks are ignored.
     */
    static class PackageSizeObserver extends IPackageStatsObserver.Stub {
        private JunkScanner scanner;
        private AtomicInteger pendingCount;
        private SystemCacheItem systemCacheItem;

        public PackageSizeObserver(JunkScanner scanner, AtomicInteger pendingCount, SystemCacheItem systemCacheItem) {
            this.scanner = scanner;
            this.pendingCount = pendingCount;
            this.systemCacheItem = systemCacheItem;
        }

        @Override
        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
            if (scanner != null) {
                scanner.onPackageStats(pendingCount, stats, systemCacheItem);
            }

            if (pendingCount.get() <= 0) {
                scanner = null;
            }
        }
    }

    /**
     * Holds the scanner weakly, so a queued task does not keep it alive; if it has been collected
     * before the task runs, the step is skipped.
     */
    static class ScanTask implements Runnable {
        WeakReference<JunkScanner> scannerRef;
        ScanStep step;

        public ScanTask(JunkScanner scanner, ScanStep step) {
            scannerRef = new WeakReference<JunkScanner>(scanner);
            this.step = step;
        }

        @Override
        public void run() {
            if (scannerRef.get() != null) {
                step.execute(scannerRef.get());
            }
        }

        interface ScanStep {
            public void execute(JunkScanner scanner);
        }
    }

    /**
     * 应用规则
     */
    public interface ScanHelper {
        /**
         * prepareScan is called at the start of each run before any rule is read, and finishScan
         * once when that run's last step ends.
         */
        void prepareScan();

        void finishScan();

        /**
         * Keyed by package name.
         */
        HashMap<String, AppCacheItem> getAppCacheRules();

        /**
         * Maps a path relative to a storage root to the display name its matches are grouped
         * under.
         */
        HashMap<String, String> getAdCacheRules();

        /**
         * Keyed by a path relative to a storage root.
         */
        HashMap<String, ResidualJunkItem> getResidualJunkRules();

        /**
         * Folders, relative to each storage root, that the APK walk searches first.
         */
        List<String> getApkPaths();
    }

    /**
     * Cuts this app's external cache path just before the first occurrence of its package name,
     * giving the folder that holds every app's external data:
     * /storage/emulated/0/Android/data/<pkg>/cache becomes /storage/emulated/0/Android/data/.
     * Returns an empty string when there is no external cache folder.
     */
    public static String getExternalCacheRoot(Context ctx) {
        String cachePath = "";
        File cacheDir = ctx.getExternalCacheDir();
        if (cacheDir != null) {
            cachePath = cacheDir.getAbsolutePath();
        }

        if (!TextUtils.isEmpty(cachePath)) {
            int index = cachePath.indexOf(ctx.getPackageName());
            return cachePath.substring(0, index);
        }

        return "";
    }

    /**
     * Returns the PackageManager list, or on failure builds one by running the pm tool and looking
     * up each listed name; if that fallback fails partway, the packages read so far are returned.
     */
    public static List<PackageInfo> getInstalledPackagesSafe(Context context, int flags) {
        PackageManager pm = context.getPackageManager();

        try {
            return pm.getInstalledPackages(flags);
        } catch (Exception e) {
            List<PackageInfo> packages = new ArrayList<PackageInfo>();
            BufferedReader bufferedReader = null;
            try {
                Process process = Runtime.getRuntime().exec("pm list packages");
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines look like package:name, so the text after the first colon is the name;
                    // a line with no colon is used whole, since indexOf gives -1.
                    int index = line.indexOf(":");
                    String pkgName = line.substring(index + 1);
                    packages.add(pm.getPackageInfo(pkgName, flags));
                }

                // Waits for the tool to exit only after its output has been read to the end.
                process.waitFor();
            } catch (Exception ne) {
                ne.printStackTrace();
            } finally {
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ie) {
                        ie.printStackTrace();
                    }
                }
            }

            return packages;
        }
    }
}
