/*
 * A result card titled by the string resource R.string.es; all behaviour comes from
 * WhiteResultCardFragment.
 */
package mobi.lorbevik.battery.fragment.card.whitecards;

import mobi.lorbevik.battery.R;

public class CardWhiteResultBatteryGuardFragment extends WhiteResultCardFragment {
    public CardWhiteResultBatteryGuardFragment() {
        super(R.string.es);
    }
}
