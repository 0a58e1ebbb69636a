/*
 * A result card titled by R.string.ev; all behaviour comes from WhiteResultCardFragment.
 */
package mobi.lorbevik.battery.fragment.card.whitecards;

import mobi.lorbevik.battery.R;

public class CardWhiteResultCleanNotiFragment extends WhiteResultCardFragment {
    public CardWhiteResultCleanNotiFragment() {
        super(R.string.ev);
    }
}
