/*
 * A result card titled by R.string.hy; all behaviour comes from WhiteResultCardFragment.
 */
package mobi.lorbevik.battery.fragment.card.whitecards;

import mobi.lorbevik.battery.R;

public class CardWhiteResultPhoneBoostFragment extends WhiteResultCardFragment {
    public CardWhiteResultPhoneBoostFragment() {
        super(R.string.hy);
    }
}
