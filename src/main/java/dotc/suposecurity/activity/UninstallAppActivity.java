/*
 * Shows ScanManager's risky apps in a RecyclerView built on the browsing-history layouts, with the
 * clear button hidden. onResume reloads the list from ScanManager every time the screen comes
 * back. Apps removed from the manager's map while a detail screen was open therefore disappear,
 * and an empty map closes the screen. A tapped row starts PermissionDetailActivity with this
 * screen's scan type and the app's package and file path.
 */
package dotc.suposecurity.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yellow.security.data.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import dotc.suposecurity.model.ScanEnums;
import dotc.suposecurity.other.Extras;
import dotc.suposecurity.other.ScanManager;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.BaseActivity;

/**
 * Lists the risky apps of the privacy card. A row opens the app's permission detail; Ignore
 * ignores them all. Once no risky app is left, it returns result code 55 and closes.
 */
public class UninstallAppActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set as the result both when the list runs empty and after Ignore.
     */
    private final int resultCode = 55;
    /**
     * The adapter's backing list: a copy of the map's values, refilled in onResume.
     */
    private final List<AppInfo> apps = new ArrayList<>();
    private ScanEnums.ScanType scanType;
    private RecyclerView.Adapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browsing_history);
        // Only passed on to the detail screen; it is null when the starting intent lacks it.
        scanType = (ScanEnums.ScanType) getIntent().getSerializableExtra(Extras.Keys.SCAN_TYPE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitle(getString(R.string.white_risk_apps));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // Only this button has the activity as its listener, so onClick always means Ignore.
        findViewById(R.id.btn_igonre).setOnClickListener(this);
        findViewById(R.id.btn_clear).setVisibility(View.GONE);
        RecyclerView list = (RecyclerView) findViewById(R.id.recyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        // Created while apps is still empty; onResume fills the list and notifies the adapter.
        adapter = new AppAdapter();
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        apps.clear();
        apps.addAll(ScanManager.getInstance(this).getRiskyApps().values());
        // With nothing left, the result is set and the screen finishes; the adapter is still
        // notified on the way out.
        if (apps.isEmpty()) {
            setResult(resultCode, new Intent());
            finish();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Whitelists every listed app under RISK, which empties the manager's risky map.
        ScanManager.getInstance(this).ignoreRiskyApps();
        setResult(resultCode, new Intent());
        finish();
    }

    private class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(UninstallAppActivity.this).inflate(R.layout.item_browsing_history, parent, false);
            // The empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final AppInfo app = apps.get(position);
            ImageView icon = (ImageView) holder.itemView.findViewById(R.id.iv_icon);
            if (app.getIcon() != null) {
                icon.setImageDrawable(app.getIcon());
            } else {
                // Apps without an icon get the platform's default app icon.
                icon.setImageResource(android.R.mipmap.sym_def_app_icon);
            }
            ((TextView) holder.itemView.findViewById(R.id.tv_content)).setText(app.getName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UninstallAppActivity.this, PermissionDetailActivity.class);
                    intent.putExtra(Extras.Keys.SCAN_TYPE, scanType);
                    // Literal keys; the detail screen has to read the same names.
                    intent.putExtra("PKG_KEY", app.getPackageName());
                    intent.putExtra("FILE_PATH", app.getFilePath());
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return apps.size();
        }
    }
}
