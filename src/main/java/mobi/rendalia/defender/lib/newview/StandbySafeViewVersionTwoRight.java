/*
 * Inflates defender_ad with the second ad slot into a window half the display wide at the right
 * edge; the figure setters do nothing where that layout lacks their views.
 */
package mobi.rendalia.defender.lib.newview;

import android.content.Context;
import android.view.Gravity;

import mobi.rendalia.defender.lib.R;

/**
 * The right half of UI type 1: the second ad slot and the buttons.
 */
public class StandbySafeViewVersionTwoRight extends BaseDefenderView {

    public interface onStandbySafeViewClickListener extends OnDefenderClickListener {
    }

    public StandbySafeViewVersionTwoRight(Context context, onStandbySafeViewClickListener listener) {
        super(context, R.layout.defender_ad, true, Gravity.RIGHT, listener);
    }
}
