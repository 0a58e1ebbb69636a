/*
 * Caches data for the screens: up to 50 installed app names, the charge records, and the first
 * three entries of the app power-consumption list. App names and records are loaded on worker
 * threads. addListener and reloadCache register an UpdateListener and start the loads. When the
 * power list arrives, every registered listener gets onInitComplete and loaded turns true. The
 * context from the first getInstance call is kept for all later loads.
 */
package mobi.lorbevik.battery.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.data.AppConsumeInfo;
import mobi.lorbevik.battery.data.ChargeRecord;
import mobi.lorbevik.battery.fragment.card.CardFragmentState;
import mobi.lorbevik.battery.util.ChargeRecordLoader;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.InstalledAppLoader;
import mobi.lorbevik.battery.util.ThreadUtil;
import mobi.lorbevik.battery.util.UpdateNotifier;

public class CacheManager {
    private static CacheManager sInstance;

    /**
     * This list is replaced, not filled in place, when the app-name task finishes, and it stays
     * empty until then.
     */
    private List<String> appNames = new ArrayList<String>();

    /**
     * loadRecords replaces this list on a worker thread, so getRecords can return the previous
     * list until that load finishes.
     */
    private List<ChargeRecord> records = new ArrayList<ChargeRecord>();

    private List<AppConsumeInfo> powerInfos = new ArrayList<AppConsumeInfo>();

    /**
     * These are set from indices 0, 1 and 2 of the loaded list. They are public, so callers may
     * overwrite them, and getPowerInfos rebuilds from whatever values they hold.
     */
    public AppConsumeInfo topApp;
    public AppConsumeInfo secondApp;
    public AppConsumeInfo thirdApp;

    private int junkSizeMb = 0;

    private List<UpdateListener> listeners = new ArrayList<UpdateListener>();
    private Context context;
    private boolean loaded = false;

    private CacheManager(Context context) {
        this.context = context;
    }

    public static CacheManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CacheManager(context);
        }
        return sInstance;
    }

    /**
     * Keeps the order and skips nulls. For example, with topApp and thirdApp set and secondApp
     * null, the list becomes [topApp, thirdApp] and the result is true.
     */
    private boolean rebuildPowerList() {
        boolean anyAvailable = false;
        powerInfos.clear();
        if (topApp != null) {
            anyAvailable = true;
            powerInfos.add(topApp);
        }
        if (secondApp != null) {
            anyAvailable = true;
            powerInfos.add(secondApp);
        }
        if (thirdApp != null) {
            anyAvailable = true;
            powerInfos.add(thirdApp);
        }
        return anyAvailable;
    }

    public List<String> getAppNames() {
        return appNames;
    }

    private boolean hasAnyPowerInfo() {
        return topApp != null || secondApp != null || thirdApp != null;
    }

    /**
     * Rebuilds on every call and returns the same list object, which the next call clears and
     * refills.
     */
    public List<AppConsumeInfo> getPowerInfos() {
        rebuildPowerList();
        return powerInfos;
    }

    /**
     * A null listener is skipped, but the loads still start. notifyCacheChanged runs right after
     * the loads are started, before any of them has finished.
     */
    public void addListener(UpdateListener updateListener) {
        if (updateListener != null) {
            listeners.add(updateListener);
        }
        ThreadUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                loadAppNamesAsync();
            }
        });
        loadRecords();
        loadPowerInfos();
        notifyCacheChanged();
    }

    private void notifyCacheChanged() {
        UpdateNotifier.getInstance().notifyUpdate();
    }

    public int getJunkSizeMb() {
        return this.junkSizeMb;
    }

    public void setJunkSizeMb(int sizeMb) {
        this.junkSizeMb = sizeMb;
    }

    public List<ChargeRecord> getRecords() {
        return this.records;
    }

    public void loadRecords() {
        ThreadUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                records = ChargeRecordLoader.getInstance().loadRecords();
            }
        });
    }

    /**
     * If any of the three slots is already filled, only the given listener is called back, at
     * once. Otherwise a new load notifies every registered listener. A listener registered twice
     * is called twice.
     */
    public void reloadCache(UpdateListener updateListener) {
        if (updateListener != null) {
            listeners.add(updateListener);
        }
        if (hasAnyPowerInfo()) {
            if (updateListener != null) {
                updateListener.onInitComplete();
            }
        } else {
            loadPowerInfos();
        }
    }


    public void addUpdateListener(UpdateListener listener) {
        listeners.add(listener);
    }

    public void removeUpdateListener(UpdateListener listener) {
        listeners.remove(listener);
    }

    public boolean isLoaded() {
        return loaded;
    }

    private void loadPowerInfos() {
        long start = System.currentTimeMillis();
        new AppConsumeManager(this.context).loadAppList(0, new AppConsumeManager.AppConsumeListener() {
            @Override
            public void onAppsLoaded(List<AppConsumeInfo> appPowerConsInfoShowings) {
                CardFragmentState.cachedAppList = appPowerConsInfoShowings;
                DebugLog.logInfo("cachemanager", "读取到 内容 appPowerConsInfoShowings size" + appPowerConsInfoShowings.size());
                // A list of two entries leaves thirdApp null, and an empty list clears all three.
                topApp = appPowerConsInfoShowings.size() > 0 ? appPowerConsInfoShowings.get(0) : null;
                secondApp = appPowerConsInfoShowings.size() > 1 ? appPowerConsInfoShowings.get(1) : null;
                thirdApp = appPowerConsInfoShowings.size() > 2 ? appPowerConsInfoShowings.get(2) : null;
                rebuildPowerList();
                for (UpdateListener listener : listeners) {
                    listener.onInitComplete();
                }

                // loaded is set after the listeners run, so isLoaded still returns false inside
                // onInitComplete.
                loaded = true;
                DebugLog.logInfo("timetest", "db time " + (System.currentTimeMillis() - start));
            }
        });
    }

    private void loadAppNamesAsync() {
        ThreadUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                LoadAppListTask task = new LoadAppListTask();
                // From API 11 the task goes on the thread pool, so it runs in parallel with other
                // AsyncTasks instead of waiting on the default serial executor.
                if (Build.VERSION.SDK_INT >= 11) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            }
        });

    }


    public interface UpdateListener {
        void onInitComplete();
    }

    private class LoadAppListTask extends AsyncTask<Void, Void, List<String>> {
        @Override
        protected List<String> doInBackground(Void... args) {
            return loadAppNames(args);
        }

        @Override
        protected void onPostExecute(List<String> result) {
            onAppNamesLoaded(result);
        }

        // keeps at most the first 50 installed apps
        protected List<String> loadAppNames(Void... args) {
            List<String> appList = InstalledAppLoader.loadInstalledApps(context);
            List<String> copyAppList = null;
            // For example, 120 names give a new list holding the first 50, while 50 or fewer are
            // returned as the loader's own list.
            if (appList.size() > 50) {
                copyAppList = new ArrayList<String>();
                for (int i = 0; i < 50; i++) {
                    copyAppList.add(appList.get(i));
                }
            } else {
                copyAppList = appList;
            }
            return copyAppList;
        }

        protected void onAppNamesLoaded(List<String> result) {
            super.onPostExecute(result);
            // A null result leaves the previous names in place.
            if (result != null) {
                appNames = result;
            }
        }
    }
}
