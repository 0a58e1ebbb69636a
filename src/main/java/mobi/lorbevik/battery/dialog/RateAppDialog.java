/*
 * A one-time rating prompt: show() marks it as seen in prefs, and canShow() reads that mark back,
 * so callers check canShow() before they show it. Either button closes the dialog, and only the OK
 * button calls FormatUtil.rateApp first.
 */
package mobi.lorbevik.battery.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.util.FormatUtil;
import mobi.lorbevik.battery.util.PrefsUtil;

/** Asks once for a rating in the store; later the drawer's rate row goes to the store directly. */
public class RateAppDialog extends Dialog implements View.OnClickListener {

    /**
     * The prefs key of the seen flag; this class only ever writes it as true and never clears it.
     */
    private static final String KEY_SHOWN = "rate_app_dialog_shown";

    public RateAppDialog(Activity activity) {
        this(activity, R.style.sys_alert_dialog);
    }

    /** Style 0 takes the default dialog theme. */
    public RateAppDialog(Activity activity, int style) {
        super(activity, style);
    }

    /**
     * Stays false until the first show(), because a missing key reads as the default false.
     */
    public static boolean isShownBefore(Context context) {
        return PrefsUtil.getBoolean(context, KEY_SHOWN, false);
    }

    /** The rating prompt is offered only to those who have not seen it. */
    public static boolean canShow(Context context) {
        return !isShownBefore(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because a window feature can't be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate_app);
        findViewById(R.id.rate_app_ok).setOnClickListener(this);
        findViewById(R.id.rate_app_later).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // Written after super.show(), so a dialog that is built but never shown doesn't use up the
        // one offer.
        PrefsUtil.putBoolean(getContext(), KEY_SHOWN, true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rate_app_ok) {
            FormatUtil.rateApp(getContext());
        }
        dismiss();
    }
}
