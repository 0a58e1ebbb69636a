/*
 * Builds its whole layout in code: a dark, slightly translucent backdrop with a centred column
 * holding a spinner, a large white text line and a stop button. The spinner stays hidden, still
 * taking its space, until startProgress is called. The caller sets the text for each new count,
 * and the button only forwards taps to the listener given at construction.
 */
package mobi.lorbevik.battery.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mobi.lorbevik.battery.R;

/**
 * The full-screen overlay of the super power save: a spinner, the "n/total" count of the app being
 * stopped, and a button that stops the save.
 */
public class SuperSaveProgressView extends FrameLayout {

    public interface OnCloseListener {
        void onClose();
    }

    private final ProgressBar progressBar;
    private final TextView scheduleText;

    public SuperSaveProgressView(Context context, final OnCloseListener listener) {
        super(context);
        setBackgroundColor(Color.parseColor("#E6102027"));
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        progressBar = new ProgressBar(context);
        // INVISIBLE rather than GONE keeps the text and button from moving when the spinner
        // appears.
        progressBar.setVisibility(View.INVISIBLE);
        column.addView(progressBar);
        scheduleText = new TextView(context);
        scheduleText.setTextColor(Color.WHITE);
        // The size is in the default unit, scaled pixels, so it follows the user's font-size
        // setting.
        scheduleText.setTextSize(24);
        column.addView(scheduleText);
        Button close = new Button(context);
        close.setText(R.string.super_save_stop);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must not be null, or a tap on the button throws.
                listener.onClose();
            }
        });
        column.addView(close);
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void startProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void setTextViewSchedule(String schedule) {
        scheduleText.setText(schedule);
    }
}
