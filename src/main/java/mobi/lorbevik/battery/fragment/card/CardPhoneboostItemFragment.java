/*
 * Shows a card with one button. The button is wired in onViewCreated to open the phone boost
 * loading screen with source 7.
 */
package mobi.lorbevik.battery.fragment.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.util.ActivityLauncher;

public class CardPhoneboostItemFragment extends CardFragment {

    public CardPhoneboostItemFragment() {

    }

    /**
     * Null until onViewCreated runs; it is set only there.
     */
    Button boostButton;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup rootView) {
        View contentView = inflater.inflate(R.layout.b6, rootView, false);

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Looked up in the view handed to onViewCreated, after the super call.
        boostButton = (Button) view.findViewById(R.id.lk);
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.showPhoneBoostLoading(7);
            }
        });
    }
}
