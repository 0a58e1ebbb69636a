/*
 * Shows the search records held by ScanManager in a list and offers two bulk actions, ignore all
 * or clear all. The records are read once in onCreate, before the adapter is attached, and the
 * adapter reads the records field directly. Either button tells ScanManager to act, returns a
 * fixed result code to the caller and closes the screen.
 */
package dotc.suposecurity.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.lorbevik.battery.R;

import com.yellow.security.data.model.BrowsingRecord;

import mobi.lorbevik.battery.activity.BaseActivity;
import dotc.suposecurity.other.ScanManager;
import dotc.suposecurity.util.StatsReporter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists stored search records and lets the user ignore or clear all of them at once.
 */
public class SearchHistoryActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private Button ignoreButton, clearButton;
    private HistoryAdapter historyAdapter;
    private Toolbar toolbar;
    /**
     * Replaced by ScanManager's list in loadRecords; the adapter reads this field on every count
     * and bind.
     */
    private List<BrowsingRecord> records = new ArrayList<>();
    /**
     * Custom result code returned by both buttons, so the caller learns that the records were
     * handled but not which action was taken.
     */
    private final int resultCode = 44;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records are loaded before any view is built, so the adapter sees the full list from its
        // first layout.
        loadRecords();
        setContentView(R.layout.activity_browsing_history);
        StatsReporter.trackEvent("Show_Searchingrecords_Detail_Page");
        setupToolbar();
        setupRecyclerView();
        setupButtons();
    }

    private void loadRecords() {

        // The list is fetched once here; nothing in this class refreshes it or notifies the
        // adapter of changes.
        records = ScanManager.getInstance(this).getSearchRecords();

    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitle(getString(R.string.search_history));
        toolbar.setTitleTextColor(Color.WHITE);

        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setElevation(0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0f);
        }
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        historyAdapter = new HistoryAdapter();
        recyclerView.setAdapter(historyAdapter);

        // The buttons are looked up here and get their listeners in setupButtons, which must run
        // after this method.
        ignoreButton = (Button) findViewById(R.id.btn_igonre);
        clearButton = (Button) findViewById(R.id.btn_clear);
    }

    private void setupButtons() {

        ignoreButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();
        if (id == R.id.btn_igonre) {

            ScanManager.getInstance(this).ignoreSearchRecords();
            StatsReporter.trackEvent("Click_Ignore_Searchingrecords_Detail_Page");
        } else if (id == R.id.btn_clear) {
            ScanManager.getInstance(this).clearSearchRecords();
            StatsReporter.trackEvent("Click_Clear_Searchingrecords_Detail_Page");

        }
        // Runs after either branch, so any registered click ends the screen with resultCode and an
        // empty intent.
        setResult(resultCode, new Intent());
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar's home/up, closes the screen without setting a
        // result.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Uses the raw RecyclerView.Adapter type, so onBindViewHolder has to cast; the cast holds
     * because createHolder is the only place holders are made.
     */
    public class HistoryAdapter extends RecyclerView.Adapter {

         /**
          * Caches the icon and text views so that binding does no view lookups.
          */
         class HistoryViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            TextView content;

            public HistoryViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.iv_icon);
                content = (TextView) itemView.findViewById(R.id.tv_content);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            bindHolder((HistoryViewHolder) viewHolder, position);
        }

        public HistoryViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(SearchHistoryActivity.this);
            final View view = inflater.inflate(R.layout.item_browsing_history, viewGroup, false);
            final HistoryViewHolder viewHolder = new HistoryViewHolder(view);
            return viewHolder;
        }

        public void bindHolder(HistoryViewHolder viewHolder, int position) {
            // Every row gets the same fixed search icon; only the text differs.
            viewHolder.icon.setImageResource(R.drawable.search_history_icon);
            viewHolder.content.setText(records.get(position).getContent());
        }

        @Override
        public int getItemCount() {
            return records.size();
        }
    }

}
