/*
 * Shows a one-time hint dialog whose only button dismisses it. needShow reads a boolean preference
 * and show sets it, so the hint counts as seen as soon as it appears, not when the user taps. A
 * caller checks needShow before calling show.
 */
package mobi.lorbevik.battery.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.util.PrefsUtil;

/** The home page's one-time hint: a tap on the battery ring optimizes the phone. */
public class GuideDialog extends Dialog {

    private static final String KEY_SHOWN = "home_guide_dialog_shown";

    public GuideDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    /** It shows only once. */
    public static boolean needShow(Context context) {
        return !PrefsUtil.getBoolean(context, KEY_SHOWN, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_home_guide);
        findViewById(R.id.home_guide_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // The flag is written only after super.show returns, so if showing throws, the hint stays
        // unmarked.
        super.show();
        PrefsUtil.putBoolean(getContext(), KEY_SHOWN, true);
    }
}
