/*
 * A result card titled by R.string.qg; all behaviour comes from WhiteResultCardFragment.
 */
package mobi.lorbevik.battery.fragment.card.whitecards;

import mobi.lorbevik.battery.R;

public class CardWhiteResultJunkCleanFragment extends WhiteResultCardFragment {
    public CardWhiteResultJunkCleanFragment() {
        super(R.string.qg);
    }
}
