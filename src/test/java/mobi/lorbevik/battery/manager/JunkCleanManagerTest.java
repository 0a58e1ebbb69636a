package mobi.lorbevik.battery.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.rendalia.junkclean.model.AppCacheItem;
import com.rendalia.junkclean.model.JunkItem;
import com.rendalia.junkclean.model.JunkType;
import com.rendalia.junkclean.util.FileDeleter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.lorbevik.battery.data.JunkGroup;
import mobi.lorbevik.battery.util.JunkScanner;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanManagerTest {
    private File ext;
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
        FileDeleter.deletePath(root.getPath());
        root.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        ext = Environment.getExternalStorageDirectory();
        // other apps' cache folders sit beside this app's own external cache folder
        file(new File(com.rendalia.junkclean.rule.JunkScanner.getExternalCacheRoot(app), "com.android.chrome/cache/c.bin"), 40);
        file("Android/data/com.android.chrome/files/cache/a.bin", 100);
        file("Android/data/com.google.android.youtube/files/thumb12/t.jpg", 30);
        file("Android/data/com.google.android.youtube/files/thumbs/t.jpg", 1);
        file("Android/data/com.google.android.youtube/files/logs/l.txt", 20);
        file("tencent/x", 10);
        file("UCDownloads/y", 3);
        file(".adcache/y", 50);
        file("logs/app.log", 5);
        file("t/x.tmp", 7);
        new File(ext, "Download").mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/old.apk")) {
            Files.copy(in, new File(ext, "Download/old.apk").toPath());
        }
    }

    private void file(String path, int size) throws Exception {
        file(new File(ext, path), size);
    }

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
        for (int i = 0; i < 300 && manager.isRunning(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(1000);
    }

    private static List<String> labels(JunkGroup group) {
        List<String> labels = new ArrayList<>();
        for (JunkItem item : group.items) {
            labels.add(item.getLabel() + "=" + item.getSize());
        }
        return labels;
    }

    @Test
    public void scanReportsEachGroupWithItsSizesAndFinishesOnce() throws Exception {
        scan();
        assertEquals(1, finished.get());
        List<JunkGroup> groups = manager.getGroups();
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
        manager.getGroups().get(1).items.get(0).setSelected(false);
        manager.cleanSelected();
        for (int i = 0; i < 50 && new File(ext, "tencent").exists(); i++) {
            Thread.sleep(100);
        }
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
        file("logs/big.log", 3 * 1024 * 1024);
        CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication());
        cache.setSelectedIndex(-1);
        JunkScanner.create().scanJunk();
        // the clean screen opened while the home page's scan runs lists every group itself
        scan();
        assertEquals(190, manager.getGroups().get(0).getSize());
        assertTrue(labels(manager.getGroups().get(1)).containsAll(Arrays.asList("Ad cache=50", "Temp files=7")));
        assertEquals("[Tencent=10]", labels(manager.getGroups().get(3)).toString());
        for (int i = 0; i < 300 && cache.getSelectedIndex() < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals(3, cache.getSelectedIndex());
    }
}
