/*
 * Each subclass fixes a title resource, and this class builds the card from that title and a
 * button that forwards clicks to the CardActionListener. On every resume, a visible card reports
 * itself shown again.
 */
package mobi.lorbevik.battery.fragment.card.whitecards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.fragment.card.CardFragment;

/**
 * A result screen's card that offers another feature: its title and a button. The button hands the
 * click to the screen's CardActionListener, which starts the feature; the listener is told when the
 * card is shown.
 */
abstract class WhiteResultCardFragment extends CardFragment {
    private final int titleRes;

    /**
     * Package-private, so only the card classes in this package choose a title.
     */
    WhiteResultCardFragment(int titleRes) {
        this.titleRes = titleRes;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.white_result_card, container, false);
        ((TextView) contentView.findViewById(R.id.white_card_title)).setText(titleRes);
        contentView.findViewById(R.id.white_card_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cardActionListener != null) {
                    cardActionListener.onCardClick();
                }
            }
        });
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fires on every resume, not just once, and never while the card is hidden or before its
        // view exists.
        if (cardActionListener != null && getCardView() != null && getCardView().getVisibility() == View.VISIBLE) {
            cardActionListener.onCardShow();
        }
    }
}
