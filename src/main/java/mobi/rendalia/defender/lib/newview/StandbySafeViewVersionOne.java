/*
 * The full-screen variant of BaseDefenderView: it inflates defender_stats, uses the first ad slot
 * and spans the whole window width with Gravity.FILL.
 */
package mobi.rendalia.defender.lib.newview;

import android.content.Context;
import android.view.Gravity;

import mobi.rendalia.defender.lib.R;

/**
 * The full-screen overlay (UI type 0): figures, ad, buttons.
 */
public class StandbySafeViewVersionOne extends BaseDefenderView {

    public interface onStandbySafeViewClickListener extends OnDefenderClickListener {
    }

    public StandbySafeViewVersionOne(Context context, onStandbySafeViewClickListener listener) {
        super(context, R.layout.defender_stats, false, Gravity.FILL, listener);
    }
}
