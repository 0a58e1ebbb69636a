/*
 * Runs the junk-clean engine against a laid-out external storage tree. It checks the grouped
 * results, the deletion of selected items, the size the background scan stores, and the engine's
 * rescans and file watching. Before each test, layOutJunk installs four packages and writes files
 * of known byte sizes under the engine's storage root. scan drives JunkCleanManager to its end,
 * while drain reads an engine JunkScanner directly. In the tests configured with WatchRecorder,
 * FileObserver is replaced so that watches are only recorded.
 */
package mobi.lorbevik.battery.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;

import com.rendalia.junkclean.model.AppCacheItem;
import com.rendalia.junkclean.model.JunkItem;
import com.rendalia.junkclean.model.JunkType;
import com.rendalia.junkclean.rule.RecursiveFileObserver;
import com.rendalia.junkclean.util.FileDeleter;
import com.rendalia.junkclean.util.StoragePaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.lorbevik.battery.data.JunkGroup;
import mobi.lorbevik.battery.util.JunkScanner;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanManagerTest {
    /**
     * External storage root the files are written under, read after the shadow environment is
     * pointed at the engine's root.
     */
    private File ext;
    /**
     * Counts onScanFinished calls, so the first test can check that the scan finishes exactly
     * once.
     */
    private final AtomicInteger finished = new AtomicInteger();
    private final JunkCleanManager manager = new JunkCleanManager();

    @Before
    public void layOutJunk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String pkg : new String[]{"com.android.chrome", "com.google.android.youtube",
                "com.UCMobile.intl", "com.example.oldgame"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // the engine keeps the storage root it first saw (its items hold it in a static): lay out there
        File root = new File(AppCacheItem.externalRoot);
        // Deleting and recreating the root clears anything an earlier test wrote or a clean left
        // behind, since the root path stays the same across tests.
        FileDeleter.deletePath(root.getPath());
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ext = Environment.getExternalStorageDirectory();
        // other apps' cache folders sit beside this app's own external cache folder
        file(new File(com.rendalia.junkclean.rule.JunkScanner.getExternalCacheRoot(app), "com.android.chrome/cache/c.bin"), 40);
        // Group 0 sizes: Chrome's files/cache is 100, and YouTube's thumb12 (30) plus logs (20)
        // make 50, while the 1-byte thumbs/t.jpg is not counted. With System cache at 40, the
        // group totals 190.
        file("Android/data/com.android.chrome/files/cache/a.bin", 100);
        file("Android/data/com.google.android.youtube/files/thumb12/t.jpg", 30);
        file("Android/data/com.google.android.youtube/files/thumbs/t.jpg", 1);
        file("Android/data/com.google.android.youtube/files/logs/l.txt", 20);
        // tencent/x, 10 bytes, is expected as the only item of group 3. UCDownloads/y is neither
        // listed there nor deleted by a clean.
        file("tencent/x", 10);
        file("UCDownloads/y", 3);
        // With logs/app.log and t/x.tmp these give group 1's items: Ad cache 50, Log files 5 and
        // Temp files 7.
        file(".adcache/y", 50);
        file("logs/app.log", 5);
        file("t/x.tmp", 7);
        new File(ext, "Download").mkdirs();
        // The old.apk resource copied into Download is expected as group 2's Old Game item, sized
        // by the file's length.
        try (InputStream in = getClass().getResourceAsStream("/old.apk")) {
            Files.copy(in, new File(ext, "Download/old.apk").toPath());
        }
    }

    private void file(String path, int size) throws Exception {
        file(new File(ext, path), size);
    }

    /**
     * Writes size zero bytes, creating the parent folders first.
     */
    private static void file(File f, int size) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
    }

    private void scan() throws Exception {
        manager.start(RuntimeEnvironment.getApplication(), new JunkCleanManager.JunkCleanListener() {
            public void onScanFinished() {
                finished.incrementAndGet();
            }

            public void onPathScanned(String path) {
            }

            public void onDataChanged() {
            }
        }, JunkType.values());
        // Polls isRunning for up to 30 seconds (300 × 100 ms), then waits one more second. A late
        // or repeated onScanFinished is therefore still counted before the tests read finished.
        for (int i = 0; i < 300 && manager.isRunning(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1000);
    }

    /** Reads a scan of the engine as JunkCleanManager does, cancelling it on an item so labelled. */
    private static List<JunkItem> drain(com.rendalia.junkclean.rule.JunkScanner scanner, String cancelAt,
                                        JunkType... types) {
        scanner.startScan(types);
        List<JunkItem> items = new ArrayList<>();
        // Gives the scan 20 seconds. A null item ends the loop only once isScanFinished is true,
        // since the next item may simply not be ready yet. Items without a label are dropped.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            JunkItem item = scanner.takeNextJunk();
            if (item == null && scanner.isScanFinished()) {
                for (JunkItem each : items) {
                    each.resetSize();
                }
                return items;
            } else if (item != null && item.getLabel() != null) {
                items.add(item);
                if (item.getLabel().equals(cancelAt)) {
                    // Cancelling does not leave the loop: reading goes on until the scanner
                    // reports finished, so items handed out before the cancel are still returned.
                    scanner.cancelScan();
                }
            }
        }
        throw new AssertionError("the scan did not finish");
    }

    private static List<String> labels(JunkGroup group) {
        return labels(group.items);
    }

    private static List<String> labels(List<JunkItem> items) {
        List<String> labels = new ArrayList<>();
        for (JunkItem item : items) {
            // Each item becomes label=size, the form the assertions compare.
            labels.add(item.getLabel() + "=" + item.getSize());
        }
        return labels;
    }

    @Test
    public void scanReportsEachGroupWithItsSizesAndFinishesOnce() throws Exception {
        scan();
        assertEquals(1, finished.get());
        List<JunkGroup> groups = manager.getGroups();
        // Groups 0 and 1 are checked only with containsAll, so more items may be present there.
        // Groups 2 and 3 are compared in full, and group 4 must be empty.
        assertTrue(labels(groups.get(0)).containsAll(Arrays.asList("System cache=40", "Chrome=100", "YouTube=50")));
        assertEquals(190, groups.get(0).getSize());
        assertTrue(labels(groups.get(1)).containsAll(Arrays.asList("Ad cache=50", "Log files=5", "Temp files=7")));
        assertEquals("[Old Game=" + new File(ext, "Download/old.apk").length() + "]",
                labels(groups.get(2)).toString());
        assertEquals("[Tencent=10]", labels(groups.get(3)).toString());
        assertTrue(groups.get(4).items.isEmpty());
        for (JunkGroup group : groups) {
            assertTrue(group.isScanFinished());
        }
    }

    @Test
    public void cleanDeletesOnlyTheSelectedItems() throws Exception {
        scan();
        // The first item of group 1 is deselected; the assertions below show it is the Ad cache,
        // whose .adcache/y survives.
        manager.getGroups().get(1).items.get(0).setSelected(false);
        manager.cleanSelected();
        // Cleaning runs off the test thread, so the test waits up to 5 seconds (50 × 100 ms) for
        // tencent to vanish before checking the rest.
        for (int i = 0; i < 50 && new File(ext, "tencent").exists(); i++) {
            Thread.sleep(100);
        }
        // The selected items go: Chrome's cache, YouTube's thumb12, the log file, the apk and
        // tencent. thumbs/t.jpg was never an item and UCDownloads/y was not listed, so both stay.
        assertFalse(new File(ext, "Android/data/com.android.chrome/files/cache").exists());
        assertFalse(new File(ext, "Android/data/com.google.android.youtube/files/thumb12").exists());
        assertTrue(new File(ext, "Android/data/com.google.android.youtube/files/thumbs/t.jpg").exists());
        assertTrue(new File(ext, ".adcache/y").exists());
        assertFalse(new File(ext, "logs/app.log").exists());
        assertFalse(new File(ext, "Download/old.apk").exists());
        assertFalse(new File(ext, "tencent").exists());
        assertTrue(new File(ext, "UCDownloads/y").exists());
    }

    @Test
    public void backgroundScanStoresTheTotalInWholeMiBBesideTheScreensOwnScan() throws Exception {
        // A 3 MiB log, 3 × 1024 × 1024 bytes, makes up nearly all of the total the background scan
        // stores.
        file("logs/big.log", 3 * 1024 * 1024);
        CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication());
        // -1 marks the stored size as not yet written, so the loop below can tell when the
        // background scan has stored its result.
        cache.setJunkSizeMb(-1);
        // Starts the app's background scan, whose result goes to CacheManager; the screen's scan
        // below runs while it may still be going.
        JunkScanner.create().scanJunk();
        // the clean screen opened while the home page's scan runs lists every group itself
        scan();
        assertEquals(190, manager.getGroups().get(0).getSize());
        assertTrue(labels(manager.getGroups().get(1)).containsAll(Arrays.asList("Ad cache=50", "Temp files=7")));
        assertEquals("[Tencent=10]", labels(manager.getGroups().get(3)).toString());
        // Idles the main looper each pass so work posted there can run, waiting up to 30 seconds
        // for a value of 0 or more.
        for (int i = 0; i < 300 && cache.getJunkSizeMb() < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // The stored value is in whole MiB: the 3 MiB log plus the small files comes to 3.
        assertEquals(3, cache.getJunkSizeMb());
    }

    @Test
    @Config(shadows = WatchRecorder.class)
    public void rescanWithinTheCacheWindowReadsOnlyItsOwnRunAndEnds() throws Exception {
        // A scanner built directly, without the manager, so drain decides when each run starts and
        // ends.
        com.rendalia.junkclean.rule.JunkScanner scanner =
                new com.rendalia.junkclean.rule.JunkScanner(RuntimeEnvironment.getApplication());
        File apk = new File(ext, "Download/old.apk");
        assertEquals("[Old Game=" + apk.length() + "]", labels(drain(scanner, null, JunkType.OBSOLUTEAPK)).toString());
        // deleted, as the watcher reports it; the rescan must not hand out the last run's item
        apk.delete();
        // Passes the deleted path with event code 2, as the scanner's watcher would.
        scanner.onFileEvent(apk.getPath(), 2);
        assertEquals("[]", labels(drain(scanner, null, JunkType.OBSOLUTEAPK)).toString());
        // only kept types asked for: nothing runs again, and the scan still ends
        assertEquals("[]", labels(drain(scanner, null, JunkType.ADCACHE)).toString());
    }

    @Test
    @Config(shadows = WatchRecorder.class)
    public void adCacheWalkListsEachPathOnceAndForgetsDeletedFolders() throws Exception {
        // so many that the cancel below lands while the walk is still in their folder
        for (int i = 0; i < 6000; i++) {
            // 6000 one-byte files plus the 7-byte t/x.tmp make the 6007 bytes the Temp files item
            // must show; a path counted twice would raise it.
            file("t/" + i + ".tmp", 1);
        }
        // on the second volume: here the first one is the app-data root, whose empty folders are skipped
        File empty = new File(StoragePaths.getPaths().get(1), "empty");
        empty.mkdirs();
        com.rendalia.junkclean.rule.JunkScanner scanner =
                new com.rendalia.junkclean.rule.JunkScanner(RuntimeEnvironment.getApplication());
        // cancelled as soon as the walk hands out its temp files item
        drain(scanner, "Temp files", JunkType.ADCACHE);
        // The full run after the cancelled one must report exactly 6007, so paths the cancelled
        // walk already handed out are not listed again.
        assertTrue(labels(drain(scanner, null, JunkType.ADCACHE)).contains("Temp files=6007"));
        empty.delete();
        // The folder's deletion is reported with the same event code used for the apk above.
        scanner.onFileEvent(empty.getPath(), 2);
        // as after a clean: the next scan rebuilds the walk's items from the kept paths
        scanner.resetIfStale();
        List<JunkItem> kept = drain(scanner, null, JunkType.ADCACHE);
        assertTrue(labels(kept).toString(), labels(kept).contains("Temp files=6007"));
        // the walk found the deleted folder first of the empty ones, so it would be the item's key
        for (JunkItem item : kept) {
            // No kept item may be keyed by the deleted folder's path.
            assertFalse(item.getKey().equals(empty.getPath()));
        }
    }

    @Test
    @Config(shadows = WatchRecorder.class)
    public void watcherReportsDirectoriesAndWatchesNewOnes() {
        File dir = new File(ext, "w");
        dir.mkdirs();
        List<String> events = new ArrayList<>();
        // Watches dir with the observer's own event mask; WatchRecorder records every folder that
        // startWatching is called for.
        RecursiveFileObserver observer = new RecursiveFileObserver(dir.getPath(), RecursiveFileObserver.EVENT_MASK);
        observer.setListener((path, event) -> events.add(event + " " + path));
        // Cleared first, since scans in other tests also add their watches to this shared static
        // list.
        WatchRecorder.started.clear();
        observer.startWatching();
        File made = new File(dir, "new");
        made.mkdir();
        // the kernel marks events on a directory with its directory flag, 0x40000000
        observer.onEvent(FileObserver.CREATE | 0x40000000, made.getPath());
        // The listener receives event code 1 for the directory creation, not the raw mask, and the
        // observer has started a watch on the new folder.
        assertEquals("[1 " + made.getPath() + "]", events.toString());
        assertTrue(WatchRecorder.started.toString(), WatchRecorder.started.contains(made.getPath()));
    }

    /**
     * Stands in for the kernel's watches: records the folders watched. It takes no inotify instance,
     * of which the test run's other scans already hold nearly the user's 128.
     */
    @Implements(FileObserver.class)
    public static class WatchRecorder {
        /**
         * A CopyOnWriteArrayList, so adds from other threads can run while the test reads or
         * prints it.
         */
        static final List<String> started = new CopyOnWriteArrayList<>();
        /**
         * Path of this observer, taken from whichever constructor ran.
         */
        private String path;

        @Implementation
        protected void __constructor__(String path, int mask) {
            this.path = path;
        }

        @Implementation
        protected void __constructor__(List<File> files, int mask) {
            // The list constructor keeps only its first file's path, so startWatching records one
            // folder per observer.
            this.path = files.get(0).getPath();
        }

        @Implementation
        protected void startWatching() {
            started.add(path);
        }

        @Implementation
        protected void stopWatching() {
        }
    }
}
