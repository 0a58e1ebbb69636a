/*
 * A result card titled by R.string.hz; all behaviour comes from WhiteResultCardFragment.
 */
package mobi.lorbevik.battery.fragment.card.whitecards;

import mobi.lorbevik.battery.R;

public class CardWhiteResultSecurityFragment extends WhiteResultCardFragment {
    public CardWhiteResultSecurityFragment() {
        super(R.string.hz);
    }
}
