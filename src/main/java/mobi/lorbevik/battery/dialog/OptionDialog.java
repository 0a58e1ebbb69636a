/*
 * Builds a single-choice dialog from a DialogData title and option list. onCreate removes the
 * window title, fills a ListView through a single-choice ArrayAdapter and pre-checks the given
 * index. A tap dismisses the dialog first, then reports the parent view and position to the
 * optional listener.
 */
package mobi.lorbevik.battery.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mobi.lorbevik.battery.R;

/** A titled single-choice list: the picked option goes to the listener and closes the dialog. */
public class OptionDialog extends Dialog {

    private final int checkedIndex;
    private final DialogData data;
    private final OnOptionSelectedListener listener;

    public OptionDialog(Activity activity, int checkedIndex, DialogData data, OnOptionSelectedListener listener) {
        super(activity);
        this.checkedIndex = checkedIndex;
        this.data = data;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because calling it afterwards
        // throws; these two lines must keep their order.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.option_dialog);
        ((TextView) findViewById(R.id.option_title)).setText(data.title);
        ListView list = (ListView) findViewById(R.id.option_list);
        list.setAdapter(new ArrayAdapter<>(getContext(),
                android.R.layout.simple_list_item_single_choice, data.options));
        // The index is used as given: 2 checks the third option.
        list.setItemChecked(checkedIndex, true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any tap dismisses the dialog, including a tap on the option that is already
                // checked.
                dismiss();
                if (listener != null) {
                    listener.onOptionSelected(parent, position);
                }
            }
        });
    }

    /**
     * The fields are package-private and final, so they are fixed at construction and only code in
     * this package can read them.
     */
    public static class DialogData {
        final String title;
        final List<String> options;

        public DialogData(String title, List<String> options) {
            this.title = title;
            this.options = options;
        }
    }

    public interface OnOptionSelectedListener {
        void onOptionSelected(View parent, int position);
    }
}
