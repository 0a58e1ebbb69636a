/*
 * Feeds the shared ranking rows from two sources: the cached list of CacheManager for a fast first
 * show, and a fresh AppConsumeManager load that keeps only the first three apps.
 */
package mobi.lorbevik.battery.adapter;

import android.content.Context;

import java.util.List;

import mobi.lorbevik.battery.data.AppConsumeInfo;
import mobi.lorbevik.battery.data.AppListParams;
import mobi.lorbevik.battery.manager.AppConsumeManager;
import mobi.lorbevik.battery.manager.CacheManager;

/**
 * The battery-usage card's rows: the top three apps of today's power-use ranking.
 */
public class BatteryUsageAdapter extends AppListAdapter {
    private final Context context;

    public BatteryUsageAdapter(Context context) {
        // No empty view here, so a null view is passed with the flag off.
        super(context, 100, new AppListParams(false, null));
        this.context = context;
    }

    /** Shows the top apps that the start-up cache holds. */
    public void loadData() {
        setData(CacheManager.getInstance(context).getPowerInfos());
    }

    /** Ranks again and shows the new top three. */
    public void refresh() {
        new AppConsumeManager(context).loadAppList(0, new AppConsumeManager.AppConsumeListener() {
            @Override
            public void onAppsLoaded(List<AppConsumeInfo> apps) {
                // Takes at most three: 10 apps give the first 3, 2 apps give both; setData copies
                // them out of the sublist.
                setData(apps.subList(0, Math.min(3, apps.size())));
            }
        });
    }
}
