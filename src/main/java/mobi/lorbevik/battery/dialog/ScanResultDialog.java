/*
 * Shows the finished feature's result card, titled by the caller's text or by a default for each
 * mode, and closes it 1.5 seconds after show(). Closing runs whatever dismiss listener the caller
 * set; release() clears that listener and the pending close, so leaving the screen stops both.
 */
package mobi.lorbevik.battery.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import mobi.lorbevik.battery.R;

/**
 * The "done" card of the clean, boost, cool and security screens: the security module's result
 * card with the finished function's title, which closes itself after a moment; its dismissal
 * starts the caller's next step.
 */
public class ScanResultDialog extends dotc.suposecurity.dialog.ScanResultDialog {

    /**
     * Milliseconds from show() to the automatic close.
     */
    private static final long SHOW_MS = 1500;
    /** By mode: 0 security, 1 clean, 2 boost, 3 CPU cool. */
    private static final int[] TITLES = {R.string.scan_result_security, R.string.scan_result_clean,
            R.string.scan_result_boost, R.string.scan_result_cpu};

    private final int mode;
    private final String content;
    /**
     * Built on the looper of the thread that constructs the dialog, so autoDismiss runs on that
     * thread.
     */
    private final Handler handler = new Handler();
    private final Runnable autoDismiss = new Runnable() {
        @Override
        public void run() {
            // The user or release() may already have closed the card, so it isn't dismissed a
            // second time.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    /** The content is the card's title; null gives the function's own "done" text. */
    public ScanResultDialog(Activity activity, int mode, String content) {
        super(activity, mode);
        this.mode = mode;
        this.content = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = (TextView) findViewById(R.id.tv_title);
        // With content null the mode picks the title, so mode must then be 0 to 3, or the array
        // lookup throws.
        title.setText(content != null ? content
                : getContext().getString(TITLES[mode]));
        // These lookups need the views that super.onCreate sets up, so they stay after that call.
        findViewById(R.id.ll_memory_content).setVisibility(View.GONE);
    }

    @Override
    public void show() {
        super.show();
        handler.postDelayed(autoDismiss, SHOW_MS);
    }

    /** Drops the pending close and the card, without the next step, when the screen goes away first. */
    public void release() {
        handler.removeCallbacks(autoDismiss);
        // Cleared before dismiss() so that this close doesn't start the caller's next step.
        setOnDismissListener(null);
        if (isShowing()) {
            dismiss();
        }
    }
}
