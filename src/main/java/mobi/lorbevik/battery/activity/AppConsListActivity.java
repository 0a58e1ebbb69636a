/*
 * Lists today's apps by power use and opens the detail screen for a tapped row. The adapter is
 * built and attached first, then AppConsumeManager loads the list and calls back with it; a click
 * packs that row into a parcel for AppConsDetailActivity.
 */
package mobi.lorbevik.battery.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.adapter.AppListAdapter;
import mobi.lorbevik.battery.data.AppConsumeInfo;
import mobi.lorbevik.battery.data.AppListParams;
import mobi.lorbevik.battery.data.AppPowerConsInfoParcelable;
import mobi.lorbevik.battery.manager.AppConsumeManager;
import mobi.lorbevik.battery.view.WrapContentLinearLayoutManager;

/**
 * Today's power-use ranking (opened from the power-use notifications); a row opens its detail.
 */
public class AppConsListActivity extends ToolbarActivity {
    private AppListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = (RecyclerView) findViewById(R.id.app_cons_list);
        // Bars are out of 100 here, and the empty view is shown whenever the loaded list is empty.
        adapter = new AppListAdapter(this, 100,
                new AppListParams(true, (RelativeLayout) findViewById(R.id.app_cons_empty)));
        list.setLayoutManager(new WrapContentLinearLayoutManager(this));
        list.setAdapter(adapter);
        adapter.setOnItemClickListener(new AppListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // getData returns a raw List, hence the cast; "appinfo" is the key
                // AppConsDetailActivity reads.
                bundle.putParcelable("appinfo", new AppPowerConsInfoParcelable((AppConsumeInfo) adapter.getData().get(position)));
                startActivityWithExtras(AppConsDetailActivity.class, bundle);
            }
        });
        new AppConsumeManager(getApplicationContext()).loadAppList(0, new AppConsumeManager.AppConsumeListener() {
            @Override
            public void onAppsLoaded(List<AppConsumeInfo> apps) {
                // The load may finish after the user has left; a finishing screen gets no data.
                if (!isFinishing()) {
                    adapter.setData(apps);
                }
            }
        });
    }

    @Override
    protected int getTitleRes() {
        return R.string.app_cons_list_title;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.app_cons_list;
    }
}
