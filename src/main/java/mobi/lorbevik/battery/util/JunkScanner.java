/*
 * Runs a junk scan over five junk categories and stores the total found, in whole megabytes, in
 * the shared CacheManager. Progress callbacks are ignored; only scan completion matters.
 */
package mobi.lorbevik.battery.util;

import com.rendalia.junkclean.model.JunkType;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.data.JunkGroup;
import mobi.lorbevik.battery.manager.CacheManager;
import mobi.lorbevik.battery.manager.JunkCleanManager;

public class JunkScanner {
    private static String TAG = "JunkCacheUtil";

    /**
     * Returns a new instance on each call; instances hold no state.
     */
    public static JunkScanner create() {
        return new JunkScanner();
    }

    public void scanJunk() {
        final JunkCleanManager cleanManager = new JunkCleanManager();
        cleanManager.start(MyApp.getAppContext().getApplicationContext(),
                new JunkCleanManager.JunkCleanListener() {
                    @Override
                    public void onPathScanned(String message) {
                    }

                    @Override
                    public void onScanFinished() {
                        // getGroups is read only after the scan finishes, so the sum covers every
                        // group found.
                        long totalSize = 0;
                        for (JunkGroup group : cleanManager.getGroups()) {
                            totalSize += group.getSize();
                        }

                        // Integer division truncates: 5 MiB plus 700 KiB stores 5.
                        CacheManager.getInstance(MyApp.getAppContext()).setJunkSizeMb((int) (totalSize / 1024 / 1024));
                    }

                    @Override
                    public void onDataChanged() {
                    }
                }, JunkType.ADCACHE, JunkType.APPCACHE, JunkType.RESIDUALJUNK, JunkType.OBSOLUTEAPK, JunkType.MEMORYJUNK);
    }
}
