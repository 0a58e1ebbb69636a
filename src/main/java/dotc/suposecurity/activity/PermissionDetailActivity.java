/*
 * Shows the risky permissions of one app, either an installed package or an APK file from a deep
 * scan, and lets the user uninstall, delete or ignore it. onCreate first resolves an AppInfo from
 * the intent and uses ScanManager to sort its permissions into a dangerous list and a suspicious
 * list. Only non-empty lists go into itemGroups, with dangerous first. The inner expandable
 * adapter reads those three lists to draw one header per group and one row per risk item, so they
 * must be filled before setupViews attaches it. Button clicks then pass the AppInfo to ScanManager
 * or to the system uninstaller, whose outcome is checked in onActivityResult.
 */
package dotc.suposecurity.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.lorbevik.battery.R;

import com.yellow.security.ActionFlags;
import com.yellow.security.data.model.AppInfo;
import com.yellow.security.data.model.RiskReport;
import com.yellow.security.util.AppInfoFactory;

import mobi.lorbevik.battery.activity.BaseActivity;
import dotc.suposecurity.model.ScanEnums;
import dotc.suposecurity.other.Extras;
import dotc.suposecurity.other.ScanManager;
import dotc.suposecurity.util.PackageUtils;
import dotc.suposecurity.util.StatsReporter;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PermissionDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView appIcon;
    private TextView appName, appVersion;
    private ExpandableListView listView;
    private Button okButton, cancelButton,deleteButton;
    private LinearLayout buttonBar;

    /**
     * Created in setupViews after groupItems has run; it reads itemGroups, dangerItems and
     * suspiciousItems directly rather than holding copies of them.
     */
    private PermissionDetailAdapter adapter;

    private Intent intent;
    /**
     * Null when the package or APK could not be resolved; onCreate closes the screen in that case,
     * so every later method assumes it is set.
     */
    private AppInfo appInfo;
    /**
     * Decides both where appInfo comes from (an APK path for DEEP_SCAN, a package name otherwise)
     * and which buttons setupViews shows.
     */
    private ScanEnums.ScanType scanType;
    private final int defaultCode = 222;

    /**
     * Request code that tags the system uninstall dialog so onActivityResult can recognise its
     * return.
     */
    private final int uninstallRequestCode = 111;
    private Toolbar toolbar;
    /**
     * Risk items of type 3, in the order appInfo.getPermissions returns the permissions.
     */
    private List<RiskReport.RiskItem> dangerItems = new ArrayList<>();

    /**
     * Holds references to dangerItems and suspiciousItems, never copies, so it has at most two
     * entries; when both exist dangerItems is at index 0. The adapter's group positions index into
     * this list.
     */
    private List<List> itemGroups = new ArrayList<>();
    /**
     * Risk items of type 2, in the same permission order.
     */
    private List<RiskReport.RiskItem> suspiciousItems = new ArrayList<>();
    /**
     * Stays ONKEYSCAN unless the intent carries a TYPE_KEY extra.
     */
    private ScanEnums.ScanMode scanMode =ScanEnums.ScanMode.ONKEYSCAN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_detail);

        StatsReporter.trackEvent("Enter_Riskyapps_APP_Detail_Page");

        // Must run before setupViews, because it fills appInfo and the grouped lists that the
        // views and the adapter read.
        loadIntentData();
        // An app no longer installed, or an APK that cannot be read, has nothing to show.
        if (appInfo == null) {
            finish();
            return;
        }

        setupToolbar();
        setupViews();
    }

    private void loadIntentData() {
        intent = getIntent();
        scanType = (ScanEnums.ScanType) intent.getSerializableExtra(
                Extras.Keys.SCAN_TYPE);

        // Optional extra: it overrides the ONKEYSCAN default only when present.
        Serializable serializableExtra =intent.getSerializableExtra("TYPE_KEY");
        if(serializableExtra !=null){
           scanMode =(ScanEnums.ScanMode) serializableExtra;
        }
        // Deep-scan entries refer to APK files on storage, so they are parsed from FILE_PATH;
        // every other scan type looks up an installed package by PKG_KEY.
        if (scanType == ScanEnums.ScanType.DEEP_SCAN) {
            final String filePath = intent.getStringExtra("FILE_PATH");
            appInfo = AppInfoFactory.fromApkFile(this, new File(filePath));
        } else {
            final String pkgName = intent.getStringExtra("PKG_KEY");
            appInfo = AppInfoFactory.fromPackage(this, pkgName);
        }

        // Grouping needs appInfo, so it has to follow the lookup above.
        groupItems();// group permissions
    }

    private void groupItems() {//group permissions

        // With no app or no permissions the lists stay empty; with no app onCreate then closes the
        // screen, with no permissions it shows no groups.
        if (appInfo == null || appInfo.getPermissions() == null) {
            return;
        }

        for (String permission : appInfo.getPermissions()) {

            // Permissions without a risk entry in ScanManager are skipped, and types other than 3
            // or 2 are ignored, so such permissions never appear on screen.
            RiskReport.RiskItem riskItem = ScanManager.getInstance(this).findRiskItem(permission);
            if (riskItem == null) {
                continue;
            }

            if (riskItem.type == 3) {//dangerous
                dangerItems.add(riskItem);


            } else if (riskItem.type == 2) {//suspicious

                suspiciousItems.add(riskItem);
            }
        }

        // Adding the dangerous list before the suspicious one fixes the group order the adapter
        // relies on. Example: permissions A (type 3), B and C (type 2) and D (no entry) give
        // dangerItems [A], suspiciousItems [B, C] and itemGroups [[A], [B, C]]. Permissions B and
        // C alone give itemGroups [[B, C]].
        if (dangerItems.size() > 0) {
            itemGroups.add(dangerItems);//dangerous
        }
        if (suspiciousItems.size() > 0) {
            itemGroups.add(suspiciousItems);//suspicious
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitle(getResources().getString(R.string.permission_title));
        toolbar.setTitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setElevation(0);
        }

        // View.setElevation exists only from Lollipop on, hence the version check; the call above
        // covers the ActionBar wrapper on all versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0f);
        }

        // The navigation icon records a back event and closes the screen directly.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.trackEvent("Back_Riskyapps_APP_Detail_Page");
                finish();
            }
        });

    }

    private void setupViews() {
        appIcon = (ImageView) findViewById(R.id.iv_app_icon);
        appName = (TextView) findViewById(R.id.tv_app_name);
        appVersion = (TextView) findViewById(R.id.tv_app_version);
        listView = (ExpandableListView) findViewById(R.id.listView);
        okButton = (Button) findViewById(R.id.bt_ok);
        cancelButton = (Button) findViewById(R.id.bt_cancel);
        buttonBar = (LinearLayout) findViewById(R.id.ll_btn);
        deleteButton = (Button) findViewById(R.id.btn_delete);

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        // Deep-scan results are APK files rather than installed apps, so only the delete button is
        // shown for them; installed apps get the uninstall and ignore bar instead.
        if (scanType.equals(ScanEnums.ScanType.DEEP_SCAN)) {
            buttonBar.setVisibility(View.GONE);
            deleteButton.setVisibility(View.VISIBLE);
        }else {
            buttonBar.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);

        }
        // Falls back to the platform's default app icon when AppInfo has no drawable.
        if (appInfo.getIcon() != null) {
            appIcon.setImageDrawable(appInfo.getIcon());
        }else{
            appIcon.setImageResource(android.R.mipmap.sym_def_app_icon);
        }
        appName.setText(appInfo.getName());
        // The version is appended directly to the label string resource, with no separator added
        // here.
        appVersion.setText(getString(R.string.cpu_version)+appInfo.getVersion());
        adapter = new PermissionDetailAdapter();
        listView.setAdapter(adapter);

        // Every group starts expanded; itemGroups no longer changes at this point, so its size is
        // the group count.
        for (int i = 0; i < itemGroups.size(); i++) {//default all groups expand
            listView.expandGroup(i);
        }
        // Returning true consumes group clicks, so headers cannot collapse and the groups stay
        // expanded.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        final int viewID = v.getId();

        // Only the delete button and the two bar buttons are registered with this listener, so
        // these three ids cover every click it receives.
        if(viewID ==R.id.btn_delete){
            removeApp();
            StatsReporter.trackEvent("Click_delete_APP_Detail_Page");


        }else if(viewID == R.id.bt_cancel) {
            // The ignore flag is set on appInfo before it is handed to ScanManager.ignoreApp.
            appInfo.setActionFlag(ActionFlags.IgnoreFlag.IGNORED);
            ScanManager.getInstance(this).ignoreApp(appInfo);
            finishScreen(true);
            StatsReporter.trackEvent("Click_Ignore_Riskyapps_APP_Detail_Page");

        } else if(viewID == R.id.bt_ok){
            // The uninstall itself happens in the system dialog; removal from the scan results
            // waits for onActivityResult.
            uninstallPackage(appInfo.getPackageName());
            StatsReporter.trackEvent("Click_Uninstall_Riskyapps_APP_Detail_Page");

        }
    }

    private void finishScreen(boolean success) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishScreen(false);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void uninstallPackage(String packageName) {

        // ACTION_DELETE with a package: URI opens the system uninstall confirmation for that
        // package.
        final Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        startActivityForResult(intent, uninstallRequestCode);//ask system to uninstall

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == uninstallRequestCode) {
            // resultCode is not consulted; the package's installed state decides instead. If the
            // user cancels, the app is still installed and nothing changes.
            if (!PackageUtils.isAppInstalled(this, appInfo.getPackageName())) {//app is deleted
                removeApp();


            }
        }
    }

    private void removeApp() {

        // Both the delete button and a confirmed uninstall end here, handing appInfo to
        // ScanManager.deleteApp.
        ScanManager.getInstance(this).deleteApp(appInfo);
        finishScreen(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finishScreen(false);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps group positions onto itemGroups and child positions onto the dangerous or suspicious
     * list. A single group may be either list, so the bind methods decide by itemGroups.size() and
     * by whether dangerItems is empty, not by position alone.
     */
    public class PermissionDetailAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return itemGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            return itemGroups.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Returns the position itself as the group object; the binders read the data from the
            // lists, not from this value.
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Ids are positions, which stay stable because nothing modifies the lists after
         * groupItems.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View myView = null;
            // Reuses convertView when it is given; the bind step then overwrites the icon and
            // title, so reused headers show the right group.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(PermissionDetailActivity.this);
                myView = inflater.inflate(R.layout.item_permisson_title, parent, false);

            } else {
                myView = convertView;
            }
            bindGroupView(myView, groupPosition);
            return myView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View myView = null;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(PermissionDetailActivity.this);
                myView = inflater.inflate(R.layout.item_permisson, parent, false);

            } else {
                myView = convertView;
            }

            bindChildView(myView, groupPosition, childPosition);
            return myView;
        }

        /**
         * Rows are informational only and cannot be selected.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        private void bindGroupView(View myView, int groupPosition) {

            ImageView groupIcon = (ImageView) myView.findViewById(R.id.iv_type);
            TextView groupName = (TextView) myView.findViewById(R.id.tv_title_content);
            View title = myView.findViewById(R.id.rl_title);
            // Made visible on every bind, whatever its state in the inflated layout or in a reused
            // view.
            title.setVisibility(View.VISIBLE);
            // With one group, position 0 is whichever list is non-empty, so dangerItems decides.
            // With two groups, position 0 is dangerous and position 1 suspicious. No other size
            // reaches here, because getGroupCount returns at most 2 and zero groups draw no
            // headers.
            switch (itemGroups.size()) {
                case 1:

                    if (dangerItems.size() > 0) {
                        groupIcon.setImageResource(R.drawable.perimisson_danger);
                        groupName.setText(getResources().getString(R.string.permission_dangerous));
                    } else {
                        groupIcon.setImageResource(R.drawable.perimisson_risk);
                        groupName.setText(getResources().getString(R.string.permission_suspicious));
                    }

                    break;
                case 2:

                    if (groupPosition == 0) {
                        groupIcon.setImageResource(R.drawable.perimisson_danger);
                        groupName.setText(getResources().getString(R.string.permission_dangerous));
                    } else {
                        groupIcon.setImageResource(R.drawable.perimisson_risk);
                        groupName.setText(getResources().getString(R.string.permission_suspicious));
                    }
                    break;


            }

        }

        private void bindChildView(View myView, int groupPosition, int childPosition) {
            TextView permissionName = (TextView) myView.findViewById(R.id.permission_name);
            TextView permissionDetail = (TextView) myView.findViewById(R.id.permission_detail);
            View permissionLayout = myView.findViewById(R.id.ll_permission);
            permissionLayout.setVisibility(View.VISIBLE);
            List<RiskReport.RiskDetail> details;
            // Cleared first because the description below is set only when details exist, and a
            // reused row would otherwise keep the previous item's text.
            permissionDetail.setText("");

            // Same group resolution as bindGroupView. Example: with itemGroups [[A], [B, C]],
            // group 1 and child 1 bind C. With itemGroups [[B, C]], group 0 and child 1 also bind
            // C, because dangerItems is empty.
            switch (itemGroups.size()) {
                case 1:
                    if (dangerItems.size() > 0) {
                        permissionName.setText(dangerItems.get(childPosition).name);
                        details = dangerItems.get(childPosition).details;
                        // Only the first detail's description is shown; an item with null or empty
                        // details shows no detail text.
                        if (details != null && details.size() > 0) {
                            permissionDetail.setText(details.get(0).description);
                        }
                    } else {
                        permissionName.setText(suspiciousItems.get(childPosition).name);
                        details = suspiciousItems.get(childPosition).details;
                        if (details != null && details.size() > 0) {
                            permissionDetail.setText(details.get(0).description);
                        }
                    }
                    break;
                case 2:
                    if (groupPosition == 0) {
                        permissionName.setText(dangerItems.get(childPosition).name);
                        details = dangerItems.get(childPosition).details;
                        if (details != null && details.size() > 0) {
                            permissionDetail.setText(details.get(0).description);
                        }
                    } else {
                        permissionName.setText(suspiciousItems.get(childPosition).name);
                        details = suspiciousItems.get(childPosition).details;
                        if (details != null && details.size() > 0) {
                            permissionDetail.setText(details.get(0).description);
                        }
                    }
                    break;

            }
        }

    }

}
