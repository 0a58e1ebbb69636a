/*
 * Shows a short-lived result dialog anchored to the bottom of an activity's window. The
 * constructor fixes the gravity and window animation, and onCreate inflates the layout and fills
 * the type and result texts according to the scan type. show() plays a spring scale-in on the main
 * view and arranges an automatic dismiss. cancelDismiss removes that pending dismiss, so the
 * dialog stays open until it is closed some other way.
 */
package dotc.suposecurity.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;

import mobi.lorbevik.battery.R;
import dotc.suposecurity.model.ScanEnums;

public class ScanTransferDialog extends Dialog {

    private final String tag = "ScanTransferDialog";
    private Activity     activity = null;
    /**
     * This selects which texts bindViews sets. It must be non-null, since switching on a null enum
     * throws NullPointerException.
     */
    private ScanEnums.ScanType state;
    /**
     * This text is optional; a null or empty value leaves the layout's default text in place.
     */
    private String       message;

    private View     mainView = null;
    private View     animatorView = null;
    private TextView resultView = null;
    private TextView typeView = null;

    /**
     * The handler is bound to the constructing thread's Looper, so the delayed dismiss runs on
     * that thread.
     */
    Handler handler = new Handler();

    /**
     * Dismiss is skipped when the window is gone, the dialog is already hidden or the owning
     * activity is finishing, so a late timer does not act on a closing screen.
     */
    Runnable dismissRunnable = new Runnable() {
        public void run() {
            if (getWindow() != null && isShowing() && !activity.isFinishing()) {
                dismiss();
            }
        }
    };

    SpringSystem springSystem = SpringSystem.create();

    public ScanTransferDialog(Activity activity, ScanEnums.ScanType state, String message) {
        super(activity, R.style.transfer);
        this.activity = activity;
        this.message = message;
        this.state = state;
        // Gravity and animation are set on the window before show(), so the first appearance
        // already uses them.
        final Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.DialogBottom);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // 布局信息
        final View view = layoutInflater.inflate(R.layout.dialog_scan_transfer, null);

        setContentView(view);

        bindViews(view);
    }

    private void bindViews(View view){
        typeView = (TextView) view.findViewById(R.id.transfer_type);
        resultView = (TextView) view.findViewById(R.id.transfer_result);
        mainView = view.findViewById(R.id.transfer_main);
        animatorView = view.findViewById(R.id.transfer_animator);
        // The scans show the safety label, with the message beneath only when it is non-empty.
        // BATTERY and CLEAN replace the type text with a non-empty message.
        switch (state) {
            case SECURITY_SCAN:
            case DEEP_SCAN:
            case PRIVACY_CLEAN:
            {
                typeView.setText(activity.getResources().getString(R.string.result_state_safety));
                if (!TextUtils.isEmpty(message)) {
                    resultView.setText(message);
                    resultView.setVisibility(View.VISIBLE);
                }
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
        }
    }

    /**
     * This removes only a pending auto-dismiss; a later show() schedules a new one.
     */
    public void cancelDismiss() {
        handler.removeCallbacks(dismissRunnable);
    }

    @Override
    public void show() {
        // super.show() triggers onCreate on first use, which binds mainView before the spring
        // reads it.
        super.show();
        startSpringAnimation();
        // Each show replaces any pending dismiss with one 1500 ms later.
        handler.removeCallbacks(dismissRunnable);
        handler.postDelayed(dismissRunnable, 1500);
    }

    /**
     * mainView's scale is set to 1 − 0.5 × value while a spring with tension 70 and friction 3
     * moves from 0.5 to 0. The view therefore starts at 0.75, overshoots past 1 when the spring
     * swings below 0, and rests at 1.
     */
    private void startSpringAnimation(){
        Spring spring = springSystem.createSpring();
        spring.setCurrentValue(0.5);
        spring.setSpringConfig(SpringConfig.fromOrigamiTensionAndFriction(70, 3));
        spring.addListener(new SpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                final float mappedValue = (float) spring.getCurrentValue();
                float overshootScale = 1 - 0.5f * mappedValue;
                ScanTransferDialog.this.mainView.setScaleX(overshootScale);
                ScanTransferDialog.this.mainView.setScaleY(overshootScale);
            }

            @Override
            public void onSpringAtRest(Spring spring) {

            }

            @Override
            public void onSpringActivate(Spring spring) {

            }

            @Override
            public void onSpringEndStateChange(Spring spring) {

            }
        });

        spring.setEndValue(0);
    }

}
