/*
 * Shows a card whose text view, when tapped, preloads an ad, logs a click event and starts
 * PowerOptimizationActivity through ActivityLauncher with source 6. At creation the card is made
 * visible or gone, depending on DeviceAdminManager.isOptimizationEnabled.
 */
package mobi.lorbevik.battery.fragment.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.PowerOptimizationActivity;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.manager.AdManager;
import mobi.lorbevik.battery.manager.DeviceAdminManager;
import mobi.lorbevik.battery.util.ActivityLauncher;

public class CardOptimizationFragment extends CardFragment {

    private TextView statusText;
    private Context appContext;

    public CardOptimizationFragment() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup rootView) {
        View contentView = inflater.inflate(R.layout.eb, rootView, false);

        appContext = getContext();

        bindViews(contentView);

        // Checked once per view creation, so a later change to the setting shows only when the
        // card view is made again.
        if (DeviceAdminManager.isOptimizationEnabled()) {
            setCardVisibility(View.VISIBLE);
        } else {
            setCardVisibility(View.GONE);
        }
        applyCardStyle();
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    private void bindViews(View contentView) {
        // The same id as the join button in another card, but the lookup runs in this card's own
        // eb layout.
        statusText = (TextView) contentView.findViewById(R.id.mi);


        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ad preload starts before the activity is launched, so loading can begin
                // while the new screen opens.
                AdManager.preloadAd();
                EventReporter.logEvent("CJResultOneTapCardClick", null, null);

                Intent intent = new Intent(getActivity(), PowerOptimizationActivity.class);
                // Source 6 tells the launched screen which entry point opened it.
                ActivityLauncher.startActivityWithSource(getActivity(), intent, 6);
            }
        });
    }


}
