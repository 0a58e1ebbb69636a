/*
 * Shows a card with one button that logs a click event and opens the join-us page through
 * FormatUtil.openJoinUsPage. At creation the card is made visible or gone, depending on
 * DeviceAdminManager.isJoinUsEnabled.
 */
package mobi.lorbevik.battery.fragment.card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.manager.DeviceAdminManager;
import mobi.lorbevik.battery.util.FormatUtil;

public class CardJoinUsFragment extends CardFragment {

    private Button joinButton;

    private Context appContext;

    public CardJoinUsFragment() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup rootView) {
        View contentView = inflater.inflate(R.layout.bj, rootView, false);

        appContext = getContext();

        bindViews(contentView);

        // Visibility is decided only when the view is created. A later change to the setting shows
        // only after the card view is made again.
        if (DeviceAdminManager.isJoinUsEnabled(getContext())) {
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
        joinButton = (Button) contentView.findViewById(R.id.mi);


        // The click handler reads getContext() at tap time rather than the context stored at
        // creation.
        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged before the page is opened.
                EventReporter.logEvent("CJResultFacebookJoinUsClick", null, null);

                FormatUtil.openJoinUsPage(getContext());
            }
        });
    }


}
