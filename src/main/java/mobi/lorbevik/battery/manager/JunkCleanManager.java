/*
 * Runs a junk scan through JunkScanner and exposes the results to the screen as five JunkGroups.
 * start resets all state and builds the groups in a fixed order over the five per-type item lists.
 * It also builds an AbstractCleanTask whose handlers refresh a group's items and size and call the
 * JunkCleanListener, and then it calls resumeSearch. resumeSearch drains scanner items on a
 * background thread, sorts each into the list for its type and reports progress at most once per
 * 500 ms, ending with a round of 100 percent reports when the scanner is finished and empty.
 * cleanSelected cleans the selected items and empties all five lists.
 */
package mobi.lorbevik.battery.manager;

import android.content.Context;
import android.util.Log;

import com.rendalia.junkclean.rule.AbstractCleanTask;
import com.rendalia.junkclean.rule.JunkScanner;
import com.rendalia.junkclean.model.JunkItem;
import com.rendalia.junkclean.model.JunkType;
import com.rendalia.junkclean.util.JunkLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dotc.phoneboost.util.BackgroundExecutor;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.data.JunkGroup;

public class JunkCleanManager {
    /**
     * start sets this to true, and only the task's onFinish handler sets it back to false.
     */
    private boolean running = false;

    public boolean isRunning() {
        return running;
    }

    /**
     * Replaced on each start call; the handlers built by the latest start use it.
     */
    private JunkCleanListener callback;
    /**
     * The scanner of this instance's latest start call.
     */
    private JunkScanner junkScanner = null;
    private AbstractCleanTask searchListener;
    /**
     * Minimum gap between throttled reports in resumeSearch; items of unknown size bypass it.
     */
    private final int refreshIntervalMs = 500;

    // The scan thread adds to these lists while the screen reads them through the groups.
    private List<JunkItem> appCacheItems = new CopyOnWriteArrayList<>();
    private List<JunkItem> adCacheItems = new CopyOnWriteArrayList<>();
    private List<JunkItem> obsoleteApkItems = new CopyOnWriteArrayList<>();
    private List<JunkItem> residualItems = new CopyOnWriteArrayList<>();
    private List<JunkItem> memoryItems = new CopyOnWriteArrayList<>();
    /**
     * One group per type, in the order start builds them; the handlers replace a group's items and
     * size in place.
     */
    private List<JunkGroup> groups = new CopyOnWriteArrayList<>();

    public List<JunkGroup> getGroups() {
        return this.groups;
    }

    /**
     * Start scanner service.
     */
    public void start(Context context, JunkCleanListener callBack, JunkType... junkTypes) {
        // resumeSearch and cancelScan do nothing until start has created a scanner here.
        running = true;
        junkScanner = new JunkScanner(context.getApplicationContext());
        // Clearing keeps the same list objects, which matters because the groups below are built
        // on these lists.
        groups.clear();
        appCacheItems.clear();
        adCacheItems.clear();
        obsoleteApkItems.clear();
        residualItems.clear();
        memoryItems.clear();

        junkScanner.resetIfStale();

        // The handlers address groups by index, 0 for app cache through 4 for memory, so this
        // order must match them.
        groups.add(new JunkGroup(0L, context.getResources().getString(R.string.e2), appCacheItems));
        groups.add(new JunkGroup(0L, context.getResources().getString(R.string.dy), adCacheItems));
        groups.add(new JunkGroup(0L, context.getResources().getString(R.string.e1), obsoleteApkItems));
        groups.add(new JunkGroup(0L, context.getResources().getString(R.string.e3), residualItems));
        groups.add(new JunkGroup(0L, context.getResources().getString(R.string.e4), memoryItems));

        System.out.println(appCacheItems.size() + "  " + groups.size() + "  " + groups.get(0).getSize());
        this.callback = callBack;


        // resumeSearch drives these handlers from its scan thread, so JunkCleanListener calls
        // arrive on that thread.
        searchListener = new AbstractCleanTask() {
            @Override
            public void onStatus(String path) {
                // Receives the key of each item of known size from the scan loop.
                callback.onPathScanned(path);
            }

            @Override
            protected void doReportAppCache(int p, List<JunkItem> items) {
                // Only this handler ignores an empty list: nothing changes and no callback fires,
                // so group 0 keeps its last size when the final report has no app cache.
                if (items.size() != 0) {
                    appCacheItems = items;
                    groups.get(0).items = appCacheItems;
                    groups.get(0).setSize(totalSize(appCacheItems));
                    // At 100 percent the listener is told twice, before and after the group's own
                    // notification, and below 100 only once; the other handlers follow the same
                    // pattern.
                    if (p >= 100) {
                        callback.onDataChanged();
                        groups.get(0).notifyDataChanged();
                    }
                    callback.onDataChanged();
                }
            }

            @Override
            protected void doReportAdCache(int p, List<JunkItem> items) {
                // Unlike the app-cache handler, this one takes an empty list too, so the size and
                // the callbacks are always updated.
                adCacheItems = items;
                groups.get(1).items = adCacheItems;
                groups.get(1).setSize(totalSize(adCacheItems));
                if (p >= 100) {
                    callback.onDataChanged();
                    groups.get(1).notifyDataChanged();
                }
                callback.onDataChanged();
            }

            // resumeSearch hands obsoleteApkItems to reportResidualJunk and residualItems to
            // reportApkJunk. This handler fills group 2, and doReportApkJunk fills group 3.
            @Override
            protected void doReportResidualJunk(int p, List<JunkItem> items) {
                obsoleteApkItems = items;
                groups.get(2).items = obsoleteApkItems;
                groups.get(2).setSize(totalSize(obsoleteApkItems));
                if (p >= 100) {
                    callback.onDataChanged();
                    groups.get(2).notifyDataChanged();
                }
                callback.onDataChanged();
            }

            @Override
            protected void doReportApkJunk(int p, List<JunkItem> items) {
                residualItems = items;
                groups.get(3).items = residualItems;
                groups.get(3).setSize(totalSize(residualItems));
                if (p >= 100) {
                    callback.onDataChanged();
                    groups.get(3).notifyDataChanged();
                }
                callback.onDataChanged();
            }

            @Override
            protected void doReportMemoryJunk(int p, List<JunkItem> items) {
                memoryItems = items;
                groups.get(4).items = memoryItems;
                groups.get(4).setSize(totalSize(memoryItems));
                if (p >= 100) {
                    callback.onDataChanged();
                    groups.get(4).notifyDataChanged();
                }
                callback.onDataChanged();
            }

            @Override
            protected void onFinish() {
                // The listener's onScanFinished comes only after running has turned false.
                running = false;
                callback.onScanFinished();
            }
        };
        resumeSearch(junkTypes);
    }


    public interface JunkCleanListener {
        public void onScanFinished();

        public void onPathScanned(String path);

        public void onDataChanged();

    }

    /**
     * Cancel the scan task.
     */
    public void cancelScan() {
        // Does nothing before start has created a scanner.
        if (junkScanner != null) {
            junkScanner.cancelScan();
        }
    }

    /**
     * Clean selected junk, remove items from inner result list.
     */
    public void cleanSelected() {
        // Runs off the calling thread. Each list is cleared after its pass, so unselected items
        // also leave the results without being cleaned. The groups hold these same lists and show
        // them empty, but group sizes stay as they were and no listener is called.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JunkItem tmpJunkItem;
                for (int i = 0; i < appCacheItems.size(); i++) {
                    tmpJunkItem = appCacheItems.get(i);
                    if (tmpJunkItem.isSelected()) {
                        tmpJunkItem.clean();
                    }
                }
                appCacheItems.clear();

                for (int i = 0; i < adCacheItems.size(); i++) {
                    tmpJunkItem = adCacheItems.get(i);
                    if (tmpJunkItem.isSelected()) {
                        tmpJunkItem.clean();
                    }
                }
                adCacheItems.clear();

                for (int i = 0; i < obsoleteApkItems.size(); i++) {
                    tmpJunkItem = obsoleteApkItems.get(i);
                    if (tmpJunkItem.isSelected()) {
                        tmpJunkItem.clean();
                    }
                }
                obsoleteApkItems.clear();

                for (int i = 0; i < residualItems.size(); i++) {
                    tmpJunkItem = residualItems.get(i);
                    if (tmpJunkItem.isSelected()) {
                        tmpJunkItem.clean();
                    }
                }
                residualItems.clear();

                for (int i = 0; i < memoryItems.size(); i++) {
                    tmpJunkItem = memoryItems.get(i);
                    if (tmpJunkItem.isSelected()) {
                        tmpJunkItem.clean();
                    }
                }
                memoryItems.clear();
                junkScanner.resetIfStale();
            }
        });
    }


    /**
     * Resume /start the scan task.
     *
     * @param junkTypes 需要扫描的垃圾类型
     */
    public void resumeSearch(final JunkType... junkTypes) {
        // No scanner means start has not run yet, so there is nothing to resume.
        if (junkScanner == null) {
            return;
        }
        // The scanner is started on the calling thread, and its results are pulled on the executor
        // thread below.
        junkScanner.startScan(junkTypes);
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                // The lists are emptied in place so that a resumed scan does not add to earlier
                // results and the groups keep pointing at the same lists.
                appCacheItems.clear();
                adCacheItems.clear();
                obsoleteApkItems.clear();
                residualItems.clear();
                memoryItems.clear();
                JunkItem tmpJunkItem;
                long start = System.currentTimeMillis();
                // Loops until the scanner reports that it is finished and hands back no item. A
                // null item before then just retries, and any exception is logged while the loop
                // goes on.
                while (true) {
                    try {
                        tmpJunkItem = junkScanner.takeNextJunk();
                        if (junkScanner.isScanFinished() && tmpJunkItem == null) {
                            if (searchListener != null) {
                                JunkLog.debug("mJunkSearchListener != null");
                                // The final round reports every type at 100 percent, including
                                // types whose items never passed the throttle.
                                searchListener.reportAppCache(100, appCacheItems);
                                searchListener.reportAdCache(100, adCacheItems);
                                searchListener.reportResidualJunk(100, obsoleteApkItems);
                                searchListener.reportApkJunk(100, residualItems);
                                searchListener.reportMemoryJunk(100, memoryItems);
                            }
                            return;
                        } else if (tmpJunkItem == null) {
                            JunkLog.debug("searchResult [junkclean]no more junkitem");
                            continue;
                        }
                        boolean needNotifyListener = false;
                        int progress = 1;
                        // An item of unknown size counts as progress 100 and forces a report even
                        // within 500 ms, yet it is added to no list and does not reach onStatus.
                        if (tmpJunkItem.isSizeUnknown()) {
                            progress = 100;
                        }
                        // Otherwise a report goes out only after 500 ms since the last one. For
                        // example, items arriving 100, 300 and 600 ms after the loop starts report
                        // only at 600 ms, and the next report needs an item at 1100 ms or later.
                        if (progress == 100 || (System.currentTimeMillis() - start >= refreshIntervalMs)) {
                            needNotifyListener = true;
                        }

                        if (needNotifyListener) {
                            start = System.currentTimeMillis();
                        }
                        // Only the current item's type is reported, so other groups refresh only
                        // when their own items pass the throttle, or at the final round.
                        switch (tmpJunkItem.getType()) {
                            case APPCACHE:
                                if (!tmpJunkItem.isSizeUnknown()) {
                                    appCacheItems.add(tmpJunkItem);
                                }
                                if (searchListener != null) {
                                    if (needNotifyListener) {
                                        searchListener.reportAppCache(progress, appCacheItems);
                                    }
                                }
                                break;
                            case OBSOLUTEAPK:
                                if (!tmpJunkItem.isSizeUnknown()) {
                                    obsoleteApkItems.add(tmpJunkItem);
                                }
                                if (searchListener != null) {
                                    if (needNotifyListener) {
                                        searchListener.reportResidualJunk(progress, obsoleteApkItems);
                                    }
                                }
                                break;
                            case ADCACHE:
                                if (!tmpJunkItem.isSizeUnknown()) {
                                    adCacheItems.add(tmpJunkItem);
                                }
                                if (searchListener != null) {
                                    if (needNotifyListener) {
                                        searchListener.reportAdCache(progress, adCacheItems);
                                    }
                                }
                                break;
                            case RESIDUALJUNK:
                                if (!tmpJunkItem.isSizeUnknown()) {
                                    residualItems.add(tmpJunkItem);
                                }
                                if (searchListener != null) {
                                    if (needNotifyListener) {
                                        searchListener.reportApkJunk(progress, residualItems);
                                    }
                                }
                                break;
                            case MEMORYJUNK:
                                if (!tmpJunkItem.isSizeUnknown()) {
                                    memoryItems.add(tmpJunkItem);
                                }
                                if (searchListener != null) {
                                    if (needNotifyListener) {
                                        JunkLog.debug("searchMemoryCacheUpdate==" + progress);
                                        searchListener.reportMemoryJunk(progress, memoryItems);
                                    }
                                }
                                break;
                            default:
                                break;
                        }

                        if (!tmpJunkItem.isSizeUnknown()) {
                            JunkLog.debug("junk.getPath()===" + tmpJunkItem.getKey());
                            searchListener.onStatus(tmpJunkItem.getKey());
                        }
                    } catch (Exception e) {
                        Log.e("CleanManager", e.toString());
                    }

                }
            }
        });

    }

}
