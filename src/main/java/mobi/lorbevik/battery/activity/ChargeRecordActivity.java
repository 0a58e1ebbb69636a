/*
 * Turns the stored charge records into formatted text rows and shows them in a plain ListView,
 * with an empty view when there are none. All records are loaded and formatted on the main thread
 * inside onCreate.
 */
package mobi.lorbevik.battery.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.report.charge.ChargeReportData;
import mobi.lorbevik.battery.report.charge.ChargeReporter;

/**
 * The charge history (opened from the charge tab): the sessions ChargeReporter kept, newest first.
 */
public class ChargeRecordActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String[] types = getResources().getStringArray(R.array.charge_record_types);
        List<String> rows = new ArrayList<>();
        for (ChargeReportData r : new ChargeReporter(this).loadRecords()) {
            // Record types start at 1, so type 1 takes the first entry of charge_record_types and
            // type 2 the second.
            rows.add(getString(R.string.charge_record_row, r.year, r.month, r.day, types[r.type - 1],
                    r.startTime, r.endTimeLabel, r.startLevel, r.endLevel));
        }
        ListView list = (ListView) findViewById(R.id.charge_record_list);
        // ListView shows this view instead of the list when the adapter has no rows.
        list.setEmptyView(findViewById(R.id.charge_record_empty));
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected int getTitleRes() {
        return R.string.charge_record_title;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.charge_record;
    }
}
