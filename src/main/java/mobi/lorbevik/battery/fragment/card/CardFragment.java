/*
 * Base of the cards: the framework's onCreateView inflates a shared frame, keeps its card and
 * header views, and asks the subclass's two-argument onCreateView for the content that goes into
 * the card. The visibility and style helpers do nothing until that has run, since the views are
 * null before it. A screen wires in a CardActionListener, which subclasses reach through the
 * protected field.
 */
package mobi.lorbevik.battery.fragment.card;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

import mobi.lorbevik.battery.R;

/**
 * Base of the cards: a frame (layout card_frame) whose card holds a header and the content that
 * the subclass makes in {@link #onCreateView(LayoutInflater, ViewGroup)}.
 */
public abstract class CardFragment extends Fragment {

    /**
     * Set in onCreateView and null before it, which the helpers below check.
     */
    private View cardView;
    private View headerView;
    /** 0 idle, 4 queued for the slide-in (CardAnimManager). */
    private int status;
    protected CardActionListener cardActionListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View frame = inflater.inflate(R.layout.card_frame, container, false);
        cardView = frame.findViewById(R.id.card_view);
        headerView = frame.findViewById(R.id.card_header);
        // The card is passed as the parent so the content's layout parameters fit it, and
        // card_view must be a ViewGroup for the cast. The subclass returns the content unattached
        // and it is added here; a null return adds nothing.
        View content = onCreateView(inflater, (ViewGroup) cardView);
        if (content != null) {
            ((ViewGroup) cardView).addView(content);
        }
        return frame;
    }

    /** The card's content, added below the header. */
    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    public View getCardView() {
        return cardView;
    }

    public void setCardVisibility(int visibility) {
        if (cardView != null) {
            cardView.setVisibility(visibility);
        }
    }

    public void setHeaderVisibility(int visibility) {
        if (headerView != null) {
            headerView.setVisibility(visibility);
        }
    }

    /** The plain card look: the card background on the card. */
    public void applyCardStyle() {
        if (cardView != null) {
            cardView.setBackgroundResource(R.color.card_bg);
        }
    }

    /** Tells the listener that the card is shown. */
    public void onCardCreated() {
        if (cardActionListener != null) {
            cardActionListener.onCardShow();
        }
    }

    public boolean isArabicLanguage() {
        // Compares only the language part of the default locale, so every Arabic region matches.
        return "ar".equals(Locale.getDefault().getLanguage());
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCardActionListener(CardActionListener listener) {
        // May be null; the notify calls then do nothing.
        this.cardActionListener = listener;
    }

    public interface CardActionListener {
        void onCardClick();

        void onCardShow();
    }
}
