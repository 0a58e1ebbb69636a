package mobi.lorbevik.battery.fragment.card;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.lorbevik.battery.R;

/**
 * Title card showing a notification count.
 */
public class CardNotiAggregateTitleFragment extends CardFragment {

    public CardNotiAggregateTitleFragment() {

    }


    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup rootView) {
        View contentView = inflater.inflate(R.layout.bk, rootView, false);

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Call only after the card view is made, since the TextView is looked up in the card view on
     * every call. Zero shows a separate string; otherwise the count is passed as a String.
     */
    @SuppressLint("StringFormatMatches")
    public void setNotiCount(int c) {
        if (0 != c) {
            ((TextView) getCardView().findViewById(R.id.mp)).setText(getString(R.string.iw, String.valueOf(c)));
        } else {
            ((TextView) getCardView().findViewById(R.id.mp)).setText(getString(R.string.gt));
        }
    }
}
