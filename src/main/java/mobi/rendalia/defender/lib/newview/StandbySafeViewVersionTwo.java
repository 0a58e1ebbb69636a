/*
 * Inflates defender_stats with the first ad slot into a window half the display wide, pinned to
 * the left edge by Gravity.LEFT.
 */
package mobi.rendalia.defender.lib.newview;

import android.content.Context;
import android.view.Gravity;

import mobi.rendalia.defender.lib.R;

/**
 * The left half of UI type 1: figures, ad, buttons.
 */
public class StandbySafeViewVersionTwo extends BaseDefenderView {

    public interface onStandbySafeViewClickListener extends OnDefenderClickListener {
    }

    public StandbySafeViewVersionTwo(Context context, onStandbySafeViewClickListener listener) {
        super(context, R.layout.defender_stats, false, Gravity.LEFT, listener);
    }
}
