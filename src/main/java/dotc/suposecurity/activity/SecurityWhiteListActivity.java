/*
 * Shows installed apps from ScanManager's app map that WhiteListManager does not report as
 * whitelisted, sorted into a "virus" group and a "risks" group in an always-expanded list. Groups
 * are built on a worker thread via ThreadUtils, and a main-thread Handler then builds the adapter
 * and applies the screen state. An edit mode shows a checkbox on each row and a select-all toggle.
 * The edit icon becomes a delete action that passes the selected apps to
 * ScanManager.removeFromWhiteList and drops them from the list. The selectedApps list, the
 * selected flag on each AppInfo and the select-all icon are kept in step by setAppSelected.
 */
package dotc.suposecurity.activity;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.lorbevik.battery.R;
import com.yellow.security.ActionFlags;
import com.yellow.security.WhiteListManager;
import com.yellow.security.data.model.AppInfo;
import com.yellow.security.concurrent.ThreadUtils;
import mobi.lorbevik.battery.activity.BaseActivity;
import dotc.suposecurity.model.ScanResultCategory;
import dotc.suposecurity.other.ScanManager;
import dotc.suposecurity.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SecurityWhiteListActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout backLayout;
    private ImageView selectAllIcon;
    private ImageView editIcon;
    private ImageView backIcon;

    private ProgressBar progressBar;
    private LinearLayout emptyLayout;
    private ExpandableListView listView;
    /**
     * Created in setupList, so it is null until the Handler has processed message 0.
     */
    private WhiteListAdapter adapter;

    // Screen states: nothing to show, plain list, list with selection checkboxes
    private final int stateNormal = 1;
    private final int stateEdit = 2;
    private final int stateEmpty = 0;
    /**
     * Set to stateEmpty or stateNormal on the worker thread once groups are built, then changed
     * only by clicks on the back and edit controls.
     */
    private int state;

    private List<ScanResultCategory> groups = new ArrayList<>();
    /**
     * Built during field initialisation on the thread that creates the activity, so its callback
     * runs on the main thread. Message 0 is the only one handled; the order matters because
     * applyState uses the views and adapter that setupList creates.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                progressBar.setVisibility(View.INVISIBLE);
                setupList();
                setupSelectAll();
                applyState();
            }
            return true;
        }
    });

    /**
     * Buckets filled by classifyApp; buildGroups clears them on each rebuild before they are
     * filled again.
     */
    private List<AppInfo> riskApps = new ArrayList<>();
    private List<AppInfo> virusApps = new ArrayList<>();
    /**
     * Apps checked in edit mode, kept free of duplicates by setAppSelected; a full selection is
     * detected by comparing its size with the total entry count.
     */
    private List<AppInfo> selectedApps = new ArrayList<>();
    private List<AppInfo> pendingApps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secruity_white_list);
        initViews();
        loadData();
    }

    private void loadData() {
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // The spinner is shown only when there is something to scan; with an empty map it stays as
        // the layout left it.
        if (ScanManager.getInstance(this).getAppMap().size() > 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                buildGroups();
                // The state is chosen from the freshly built groups before the message is posted,
                // so applyState sees the final value.
                state = (isGroupsEmpty() ? stateEmpty : stateNormal);
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Rebuilds the groups from ScanManager's current app map, skipping every package that
     * WhiteListManager reports as whitelisted. Missing icons are loaded here on the worker thread,
     * so binding rows does no package lookups. A group is added only if it has entries, so virus
     * (when present) is always index 0 and risks follows.
     */
    private void buildGroups() {
        if (groups.size() > 0) {
            groups.clear();
        }
        if (virusApps.size() > 0) {
            virusApps.clear();
        }
        if (riskApps.size() > 0) {
            riskApps.clear();
        }
        Map<String, AppInfo> riskMap = ScanManager.getInstance(this).getAppMap();
        if (riskMap != null && riskMap.size() > 0) {
            for (AppInfo riskApp : riskMap.values()) {
                if (!WhiteListManager.getInstance().isWhiteListed(riskApp.getPackageName())) {
                    if (riskApp.getIcon() == null) {
                        // loadAppIcon returns null for an unknown package; the row then falls back
                        // to the default icon.
                        riskApp.setIcon(loadAppIcon(this, riskApp.getPackageName()));
                    }
                    classifyApp(riskApp);
                }
            }
            if (virusApps.size() > 0) {
                groups.add(new ScanResultCategory("virus", virusApps));
            }
            if (riskApps.size() > 0) {
                groups.add(new ScanResultCategory("risks", riskApps));
            }
        }
    }

    /**
     * Apps whose category is neither VIRUS nor RISK, or whose package is not installed, are
     * dropped. An exception from either check is logged and the app is skipped.
     */
    private void classifyApp(AppInfo riskApp) {
        try {
            if (riskApp.getCategory() == ActionFlags.IgnoreFlag.VIRUS && PackageUtils.isAppInstalled(this, riskApp.getPackageName())) {
                virusApps.add(riskApp);
            } else if (riskApp.getCategory() == ActionFlags.IgnoreFlag.RISK && PackageUtils.isAppInstalled(this, riskApp.getPackageName())) {
                riskApps.add(riskApp);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private boolean isGroupsEmpty() {
        return groups.size() <= 0;
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        selectAllIcon = (ImageView) findViewById(R.id.select_all);
        editIcon = (ImageView) findViewById(R.id.iv_edit);
        backIcon = (ImageView) findViewById(R.id.iv_back);
        selectAllIcon.setImageResource(R.drawable.white_list_unselect_all);
        backLayout.setOnClickListener(this);
        editIcon.setOnClickListener(this);
    }

    /**
     * Called from the Handler after buildGroups, so group indices are final when expandGroup runs.
     */
    private void setupList() {
        emptyLayout = (LinearLayout) findViewById(R.id.ll_empty);
        listView = (ExpandableListView) findViewById(R.id.recyclerView);
        adapter = new WhiteListAdapter();
        listView.setAdapter(adapter);
        if (groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                listView.expandGroup(i);
            }
            // Keep groups permanently expanded
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });
        }
    }

    /**
     * Toggles between all and none: with 3 entries and 2 selected the count differs, so all become
     * selected; a second tap with 3 of 3 selected clears them all.
     */
    private void setupSelectAll() {
        selectAllIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = 0;
                for (int i = 0; i < groups.size(); i++) {
                    for (int j = 0; j < groups.get(i).getEntries().size(); j++) {
                        count++;
                    }
                }
                if (selectedApps.size() == count) {
                    setAllSelected(false);
                } else {
                    setAllSelected(true);
                }
            }
        });
    }

    /**
     * Goes through setAppSelected for each entry so that the flag, selectedApps and the select-all
     * icon stay consistent.
     */
    private void setAllSelected(boolean isSelected) {
        for (ScanResultCategory group : groups) {
            for (AppInfo riskApp : group.getEntries()) {
                riskApp.setSelected(isSelected);
                setAppSelected(riskApp.isSelected(), riskApp);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Updates the SelectFlag and list membership, then recounts every entry across all groups to
     * pick the select-all icon. With 2 entries and both selected the filled icon shows; unchecking
     * one turns it back to the empty icon.
     */
    private void setAppSelected(boolean isChecked, AppInfo riskApp) {
        if (isChecked) {
            riskApp.setFlag(ActionFlags.SelectFlag.SELECTED);
            if (!selectedApps.contains(riskApp)) {
                selectedApps.add(riskApp);
            }
        } else {
            riskApp.setFlag(ActionFlags.SelectFlag.UNSELECTED);
            if (selectedApps.contains(riskApp)) {
                selectedApps.remove(riskApp);
            }
        }
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            for (int j = 0; j < groups.get(i).getEntries().size(); j++) {
                count++;
            }
        }
        if (selectedApps.size() == count) {
            selectAllIcon.setImageResource(R.drawable.white_list_select_all);
        } else {
            selectAllIcon.setImageResource(R.drawable.white_list_unselect_all);
        }
    }

    /**
     * Maps the state onto the views. Empty hides the list and both action icons. Normal shows the
     * list with the edit icon. Edit also shows select-all, turns back into a cancel icon and edit
     * into a delete icon. Needs setupList to have run first.
     */
    private void applyState() {
        switch (state) {
            case stateEmpty: {
                emptyLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.INVISIBLE);
                editIcon.setVisibility(View.INVISIBLE);
                selectAllIcon.setVisibility(View.INVISIBLE);
                backIcon.setImageResource(R.drawable.cl_backicon_white);
                break;
            }
            case stateNormal: {
                emptyLayout.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                editIcon.setVisibility(View.VISIBLE);
                selectAllIcon.setVisibility(View.INVISIBLE);
                backIcon.setImageResource(R.drawable.cl_backicon_white);
                editIcon.setImageResource(R.drawable.white_list_edit);
                adapter.notifyDataSetChanged();
                break;
            }

            case stateEdit: {
                emptyLayout.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);
                editIcon.setVisibility(View.VISIBLE);
                selectAllIcon.setVisibility(View.VISIBLE);
                // Entering edit mode always starts with nothing selected, so the select-all icon
                // is reset to its unselected image.
                selectAllIcon.setImageResource(R.drawable.white_list_unselect_all);
                backIcon.setImageResource(R.drawable.white_list_cancel);
                editIcon.setImageResource(R.drawable.white_list_delete);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back cancels edit mode when it is active and only closes the screen from the other
        // states.
        if (id == R.id.rl_back) {
            if (state == stateEdit) {
                state = stateNormal;
                applyState();
                // Runs after applyState so that the checkboxes, now shown, are refreshed as
                // unchecked.
                clearSelection();
            } else {
                finish();
            }

        } else if (id == R.id.iv_edit) {
            // In normal state the edit icon switches to edit mode; in edit state the same icon
            // deletes the selection.
            if (state == stateNormal) {
                state = stateEdit;
                applyState();
                clearSelection();
            } else {
                // Must run before removeSelectedApps, which clears selectedApps.
                ScanManager.getInstance(this).removeFromWhiteList(selectedApps);
                removeSelectedApps();
                selectAllIcon.setImageResource(R.drawable.white_list_unselect_all);
                // When the last entry is deleted, the screen switches to the empty state instead
                // of refreshing an empty list.
                if (groups.size() == 0) {
                    state = stateEmpty;
                    applyState();
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Looks up each app in group 0 first and otherwise takes it from group 1. When a group empties
     * it is removed at once, so the next lookup sees shifted indices. Example: with virus holding
     * A and risks holding B and C, deleting A and B removes A, drops the virus group, then finds B
     * in the risks group, now at index 0.
     */
    private void removeSelectedApps() {
        for (AppInfo riskApp : selectedApps) {
            if (groups.get(0).getEntries().contains(riskApp)) {
                groups.get(0).getEntries().remove(riskApp);
                if (groups.get(0).getEntries().size() == 0) {
                    groups.remove(0);
                }
            } else {
                groups.get(1).getEntries().remove(riskApp);
                if (groups.get(1).getEntries().size() == 0) {
                    groups.remove(1);
                }
            }
        }
        selectedApps.clear();
    }

    /**
     * Resets the selected flag on every entry and clears the list, then redraws so that no
     * checkbox stays ticked.
     */
    private void clearSelection() {
        for (ScanResultCategory group : groups) {
            for (AppInfo app : group.getEntries()) {
                app.setSelected(false);
            }
        }
        selectedApps.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Only the last row of each group receives this extra bottom padding.
     */
    private void applyBottomPadding(View convertView) {
        convertView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.risk_app_padding_bottom));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar home button, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns null when the package cannot be found; the exception is only logged.
     */
    public static Drawable loadAppIcon(Context context, String packageName) {
        Drawable drawable = null;
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            drawable = info.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Reads the activity's groups list and state directly, so callers must call
     * notifyDataSetChanged after changing either.
     */
    public class WhiteListAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groupPosition <= groups.size() ? groups.get(groupPosition).getEntries().size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).getEntries().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused.
            convertView = LayoutInflater.from(SecurityWhiteListActivity.this).inflate(R.layout.item_risk_title, parent, false);
            bindGroupTitle(convertView, groupPosition);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            convertView = LayoutInflater.from(SecurityWhiteListActivity.this).inflate(R.layout.item_risk_apps, parent, false);
            bindChildView(convertView, groupPosition, childPosition);
            return convertView;
        }

        /**
         * Maps the internal group keys "virus" and "risks" to display strings; any other title
         * keeps the layout's text.
         */
        private void bindGroupTitle(View convertView, int groupPosition) {
            TextView tvTitle = convertView.findViewById(R.id.tv_title_content);
            if (groups.get(groupPosition).getTitle().equals("virus")) {
                tvTitle.setText(getResources().getString(R.string.white_malware));
            } else if (groups.get(groupPosition).getTitle().equals("risks")) {
                tvTitle.setText(getResources().getString(R.string.white_risk_apps));
            }
        }

        private void bindChildView(View convertView, int groupPosition, int childPosition) {
            // Compares against the group's size to find the last child, which gets the extra
            // bottom padding.
            if (childPosition == (getChildrenCount(groupPosition) - 1)) {
                applyBottomPadding(convertView);
            }
            ImageView ivIcon = convertView.findViewById(R.id.iv_icon);
            TextView tvName = convertView.findViewById(R.id.tv_app_name);
            CheckBox cbAction = convertView.findViewById(R.id.cb_action);
            if (groups.size() > 0 && groups.get(groupPosition).getEntries().size() > 0) {
                final AppInfo riskApp = groups.get(groupPosition).getEntries().get(childPosition);
                if (riskApp.getIcon() != null) {
                    ivIcon.setImageDrawable(riskApp.getIcon());
                } else {
                    ivIcon.setImageResource(android.R.mipmap.sym_def_app_icon);
                }
                tvName.setText(riskApp.getLabel());
                if (state == stateEdit) {
                    cbAction.setVisibility(View.VISIBLE);
                } else {
                    cbAction.setVisibility(View.INVISIBLE);
                }
                // The row is freshly inflated, so its checkbox has no listener yet; setting the
                // checked state here cannot fire the callback below.
                cbAction.setChecked(riskApp.isSelected());
                cbAction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        riskApp.setSelected(isChecked);
                        // A checkbox tap goes through the same path as select-all, so the icon and
                        // selectedApps update for each toggle.
                        setAppSelected(isChecked, riskApp);
                    }
                });
            }
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows cannot be selected as list items; selection happens only through the checkbox
            // in edit mode.
            return false;
        }
    }
}
