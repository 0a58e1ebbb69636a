/*
 * Lists the browsing records found by the scan and lets the user open one, ignore all of them or
 * clear all of them. onCreate loads the records from the scan manager before it builds the
 * toolbar, list and buttons, and the inner adapter reads the activity's list directly. Either
 * button tells the scan manager to act on the records, sets result code 33 and finishes. Tapping a
 * row opens its URL in another app, and taps within one second of the last opened URL are ignored.
 */
package dotc.suposecurity.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import ui.recycler.anim.item.ListItemAnimator;

public class BrowsingHistoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * loadHistory replaces this with the list the scan manager returns; the adapter takes its row
     * count and each row's URL from this field.
     */
    private List<BrowsingRecord> historyItems = new ArrayList<BrowsingRecord>();

    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private Button ignoreButton;
    private Button clearButton;
    /**
     * Time in milliseconds of the last accepted row tap. All rows share it, so one debounce window
     * covers the whole list.
     */
    private long lastClickTime;

    private Toolbar toolbar;
    /**
     * Result code sent back after ignore or clear, so the caller can tell those exits apart from a
     * plain back or menu exit.
     */
    private final int resultCode = 33;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records load before the layout is set, so the adapter created in setupRecyclerView
        // already has them.
        loadHistory();
        setContentView(R.layout.activity_browsing_history);

        StatsReporter.trackEvent("Show_Browsingrecords_Detail_Page");

        setupToolbar();
        setupRecyclerView();
        setupListeners();

    }

    /**
     * Load browsing history
     */
    private void loadHistory() {
        historyItems = ScanManager.getInstance(this).getBrowsingRecords();
    }


    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitle(getString(R.string.browsing_history));
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0.F);
        }
        // setElevation exists on views only from Lollipop on, so the toolbar's own elevation is
        // zeroed only there; the action bar is flattened on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            toolbar.setElevation(0);
    }

    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new ListItemAnimator());

        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);

        ignoreButton = (Button) findViewById(R.id.btn_igonre);
        clearButton = (Button) findViewById(R.id.btn_clear);
    }

    private void setupListeners() {
        ignoreButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_igonre) {
            ScanManager.getInstance(this).ignoreBrowsingRecords();
            StatsReporter.trackEvent("Click_Ignore_Browsingrecords_Detail_Page");
        } else if (id == R.id.btn_clear) {
            ScanManager.getInstance(this).clearBrowsingRecords();
            StatsReporter.trackEvent("Click_Clear_Browsingrecords_Detail_Page");
        }
        // Both buttons reach this, so either action returns code 33 and closes the screen.
        setResult(resultCode, new Intent());
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the toolbar's up arrow, closes the screen without setting a
        // result.
        finish();
        return super.onOptionsItemSelected(item);
    }

    public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {

        @Override
        public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(HistoryViewHolder holder, int position) {
            bindHistoryViewHolder(holder, position);
        }

        public HistoryViewHolder inflateViewHolder(ViewGroup parent,
                                                   int viewType) {
            View view = LayoutInflater.from(BrowsingHistoryActivity.this).inflate(R.layout.item_browsing_history, parent, false);
            HistoryViewHolder holder = new HistoryViewHolder(view);
            return holder;
        }

        public void bindHistoryViewHolder(HistoryViewHolder holder, final int position) {
            // The URL is captured on each bind, so a recycled holder gets a new listener for the
            // row it now shows.
            final String url = historyItems.get(position).getUrl();
            holder.icon.setImageResource(R.drawable.browsing_history_icon);
            holder.content.setText(url);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps less than 1000 ms after the last opened URL are dropped. A tap 0.6 s
                    // later does nothing, and one 1.2 s later opens the URL and restarts the
                    // clock.
                    if (System.currentTimeMillis() - lastClickTime < 1000)
                        return;
                    lastClickTime = System.currentTimeMillis();
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The raw URL string is parsed as is. If no app handles ACTION_VIEW for it,
                    // the tap does nothing.
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count follows the list loaded in onCreate; ignore and clear finish the
            // screen rather than updating this list.
            return historyItems.size();
        }

        /**
         * Looks up the icon and text views once per inflated row, so each bind only sets their
         * contents.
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

    }

}
