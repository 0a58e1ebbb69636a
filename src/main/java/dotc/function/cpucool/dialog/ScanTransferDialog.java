/*
 * Shows a short bottom-anchored result dialog after a scan: the constructor stores the scan type
 * and message, onCreate inflates the layout and fills the labels for that type, and show()
 * displays it, pulses a view after 100 ms and schedules dismissal after 1500 ms on one Handler.
 * The listener hears when there is no window to show in, or when the dialog is already gone at
 * dismissal time; it must be set before show, since both callbacks are invoked without a null
 * check. cancelDismiss drops the pending dismissal so the dialog stays up.
 */
package dotc.function.cpucool.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.facebook.rebound.SpringSystem;

import dotc.function.cpucool.R;
import dotc.function.cpucool.model.ScanInfo;

public class ScanTransferDialog extends Dialog {

    public interface ScanTransferListener {

        void onWindowMissing();
        void onNotShowing();
    }

    private final String tag = "ScanTransferDialog";
    private Context context = null;
    private ScanTransferListener listener;

    /**
     * Runs 1500 ms after show; it dismisses only a dialog that still has a window and is showing,
     * and otherwise reports onNotShowing instead.
     */
    Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (getWindow() == null || !isShowing()) {
                listener.onNotShowing();
            } else {
                dismiss();
            }
        }
    };
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that constructs the
     * dialog, and both delayed tasks run there.
     */
    Handler handler = new Handler();

    SpringSystem springSystem = SpringSystem.create();


    private ScanInfo.ScanType scanType;
    private View mainView = null;
    private View animatorView = null;
    private TextView resultView = null;
    private TextView typeView = null;
    private String message;

    public ScanTransferDialog(Context context, ScanInfo.ScanType scanType, String message) {
        super(context, R.style.transfer);
        this.context = context;
        this.message = message;
        this.scanType = scanType;
        // Gravity and the enter/exit animation are set before onCreate, so they apply from the
        // first show.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.DialogBottom);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_scan_transfer, null);
        setContentView(view);
        bindViews(view);
    }

    private void bindViews(View rootView) {
        typeView = (TextView) rootView.findViewById(R.id.transfer_type);
        resultView = (TextView) rootView.findViewById(R.id.transfer_result);
        mainView = rootView.findViewById(R.id.transfer_main);
        animatorView = rootView.findViewById(R.id.transfer_animator);

        // Security, deep-scan and privacy results keep a fixed safety label and put a non-empty
        // message in the result line, making it visible; battery, clean and CPU cooler put a
        // non-empty message in the type label instead. An empty or null message leaves the
        // layout's defaults.
        switch (scanType) {
            case SECURITY_SCAN:
            case DEEP_SCAN:
            case PRIVACY_CLEAN:
                typeView.setText(context.getResources().getString(R.string.result_state_safety));
                if (!TextUtils.isEmpty(message)) {
                    resultView.setText(message);
                    resultView.setVisibility(View.VISIBLE);
                }
                break;
            case BATTERY:
                if (!TextUtils.isEmpty(message)) {
                    typeView.setText(message);
                }
                break;
            case CLEAN:
                if (!TextUtils.isEmpty(message)) {
                    typeView.setText(message);
                }
                break;
            case CPU_COOLER:
                if (!TextUtils.isEmpty(message)) {
                    typeView.setText(message);
                }
                break;
        }
    }

    public void cancelDismiss() {
        // Removes only the dismissal; a pulse already queued still runs.
        handler.removeCallbacks(dismissTask);
    }

    @Override
    public void show() {
        if (getWindow() == null) {
            listener.onWindowMissing();
        } else {
            super.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animatePulse();
                }
            }, 100);
            handler.postDelayed(dismissTask, 1500);
        }
    }

    /**
     * Scales the view to 130% and back on both axes together, linearly over 400 ms.
     */
    private void animatePulse() {

        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(animatorView, "scaleX", 1.0f, 1.3f, 1.0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(animatorView, "scaleY", 1.0f, 1.3f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        animatorSet.start();
    }

    public void setListener(ScanTransferListener listener) {
        this.listener = listener;
    }

}
