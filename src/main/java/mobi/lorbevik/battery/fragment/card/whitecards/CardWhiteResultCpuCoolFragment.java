/*
 * A result card titled by R.string.qe; all behaviour comes from WhiteResultCardFragment.
 */
package mobi.lorbevik.battery.fragment.card.whitecards;

import mobi.lorbevik.battery.R;

public class CardWhiteResultCpuCoolFragment extends WhiteResultCardFragment {
    public CardWhiteResultCpuCoolFragment() {
        super(R.string.qe);
    }
}
