/*
 * Shows apps ranked by power consumption in a RecyclerView, with a checkbox that hides system apps
 * and is remembered under the "RANK_SYSTEM_FILTER" preference. The view tree is inflated once and
 * kept in rootView, and onDestroyView detaches it so the next onCreateView can return it. Each
 * onViewCreated builds a fresh manager and adapter, shows any list cached in CardFragmentState,
 * asks AppConsumeManager for a new list and then wires the click and checkbox listeners; onResume
 * asks again. Every list that arrives is kept whole in appList and pushed through filterApps into
 * the adapter.
 */
package mobi.lorbevik.battery.fragment.charge;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.adapter.AppListAdapter;
import android.support.v7.widget.DividerItemDecoration;
import mobi.lorbevik.battery.activity.AppConsDetailActivity;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.data.AppConsumeInfo;
import mobi.lorbevik.battery.data.AppListParams;
import mobi.lorbevik.battery.data.AppPowerConsInfoParcelable;
import mobi.lorbevik.battery.fragment.BaseFragment;
import mobi.lorbevik.battery.fragment.card.CardFragmentState;
import mobi.lorbevik.battery.manager.AppConsumeManager;
import mobi.lorbevik.battery.util.AppUtil;
import mobi.lorbevik.battery.util.PrefsUtil;
import mobi.lorbevik.battery.view.WrapContentLinearLayoutManager;

public class AppConsumeFragment extends BaseFragment {
    /**
     * Kept across view destruction; onCreateView returns it instead of inflating again, so
     * initViews and the divider run only once per instance.
     */
    private View rootView;
    private RecyclerView recyclerView;
    private CheckBox filterCheckBox;

    private AppListAdapter adapter;

    private AppListParams dataSource;

    private AppConsumeManager appManager;

    /**
     * Full unfiltered list from the last load or from the cache; filterApps builds the adapter's
     * data from it. Stays null until one arrives.
     */
    private List<AppConsumeInfo> appList;

    public static AppConsumeFragment newInstance() {
        return new AppConsumeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.app_consume_ranking, container, false);
            initViews(rootView);
        }
        return rootView;
    }

    /**
     * Init manager class.
     */
    private void initManager() {
        appManager = new AppConsumeManager(MyApp.getAppContext());
    }

    /**
     * Init views.
     * @param view fragment view.
     */
    private void initViews(View view) {
        recyclerView = (RecyclerView)view.findViewById(R.id.dc);
        // Added once with the cached view; setupRecycler runs again each time the view is reused.
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), 1));
        filterCheckBox = (CheckBox) view.findViewById(R.id.v_);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests a fresh list on every resume; the callback replaces appList and reapplies the
        // stored filter.
        loadApps();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Order matters: loadApps needs appManager from initManager, and setListeners needs the
        // adapter created in setupRecycler.
        initManager();
        setupRecycler();
        loadApps();
        setListeners();
    }

    private void loadApps() {
        appManager.loadAppList(0, new AppConsumeManager.AppConsumeListener() {
            @Override
            public void onAppsLoaded(List<AppConsumeInfo> apps) {
                // Stored before the activity check, so a list that arrives while the activity is
                // finishing still becomes the base for the next filterApps call.
                appList = apps;
                if (getActivity() == null || getActivity().isFinishing()) return;
                filterApps(PrefsUtil.getFlag(getContext(), "RANK_SYSTEM_FILTER"));
            }
        });
    }

    private void setListeners() {
        adapter.setOnItemClickListener(new AppListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the adapter's current data, which is the filtered list when the
                // checkbox is on, not appList.
                AppConsumeInfo app = (AppConsumeInfo) adapter.getData().get(position);
                // System apps open the detail screen with the app passed as a parcelable under
                // "appinfo"; other apps go to AppUtil.handleAppClick by package name.
                if(app.isSystemApp()) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("appinfo", new AppPowerConsInfoParcelable((AppConsumeInfo) adapter.getData().get(position)));
                    launchActivityWithExtras(AppConsDetailActivity.class, bundle);
                    EventReporter.logEvent("MainAppConsumeDetailClick", null, null);
                } else {
                    AppUtil.handleAppClick(app.getPackageName());
                }

            }
        });
        // A long press opens the detail screen for any app, system or not.
        adapter.setOnItemLongClickListener(new AppListAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                EventReporter.logEvent("MainAppConsumeDetailClick", null, null);
                Bundle bundle = new Bundle();
                bundle.putParcelable("appinfo", new AppPowerConsInfoParcelable((AppConsumeInfo) adapter.getData().get(position)));
                launchActivityWithExtras(AppConsDetailActivity.class, bundle);
            }
        });
        filterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Saved first so the choice survives and is reapplied by the next load or view
                // creation.
                PrefsUtil.putBoolean(getContext(), "RANK_SYSTEM_FILTER", checked);
                filterApps(checked);
            }
        });
    }

    private void filterApps(boolean checked) {
        // With no list yet nothing changes and the adapter keeps its current data. Example: with
        // appList [A (system), B, C (system)], checked shows [B] and unchecked shows all three.
        if (appList == null || appList.size() == 0) return;
        if (checked) {
            List<AppConsumeInfo> filteredApps = new ArrayList<>();
            for (AppConsumeInfo app : appList) {
                if (!app.isSystemApp()) {
                    filteredApps.add(app);
                }
            }
            if (getActivity() == null || getActivity().isFinishing()) return;
            adapter.setData(filteredApps);
        } else {
            if (getActivity() == null || getActivity().isFinishing()) return;
            // Hands over appList itself rather than a new list.
            adapter.setData(appList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupRecycler() {
        // A new params object and adapter replace the previous ones each time the view is created
        // again.
        dataSource = new AppListParams(false, new RelativeLayout(getContext()));
        adapter = new AppListAdapter(getContext(), 100, dataSource);
        RecyclerView.LayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // Show the cached app list right away if one is available.
        if (CardFragmentState.cachedAppList != null) {
            appList = CardFragmentState.cachedAppList;
            filterApps(PrefsUtil.getFlag(getContext(), "RANK_SYSTEM_FILTER"));
        }
        // On first creation the checkbox listener is not attached yet, because setListeners runs
        // after this, so restoring the saved state does not write the preference back.
        filterCheckBox.setChecked(PrefsUtil.getFlag(getContext(), "RANK_SYSTEM_FILTER"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the cached view from its old container; adding a view that still has a parent
        // throws IllegalStateException, so without this the next onCreateView result could not be
        // attached.
        if(rootView != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }
}
