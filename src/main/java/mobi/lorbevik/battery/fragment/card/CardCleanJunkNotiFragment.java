/*
 * Leads to notification aggregation. It hides the card header and checks the NotiAggregate
 * permission on each button click. With the permission, it preloads an ad and opens the aggregate
 * screen with the argument 7. Without it, it only requests the permission. In both cases the
 * optional host listener is then called with a null view.
 */
package mobi.lorbevik.battery.fragment.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.manager.AdManager;
import mobi.lorbevik.battery.util.ActivityLauncher;

import org.norralor.notiaggregatelib.NotiAggregate;

/**
 * 扫描垃圾扫描的条目
 */

public class CardCleanJunkNotiFragment extends CardFragment {
    private String tag = null;
    Button notiButton;

    View.OnClickListener clickListener;

    @Override
    protected View onCreateView(LayoutInflater inflater,
            ViewGroup container) {
        return inflater.inflate(R.layout.b_, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderVisibility(View.GONE);
        notiButton = (Button) view.findViewById(R.id.lw);
        notiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on every tap rather than once, so a permission granted between taps
                // takes effect on the next tap.
                if (NotiAggregate.checkPermission(getContext())) {
                    // The ad preload is started just before the launch, and only on the permitted
                    // path.
                    AdManager.preloadAd();
                    ActivityLauncher.startNotiAggregate(getActivity(), 7);
                } else {
                    NotiAggregate.requestPermission(getActivity());
                }

                // Runs after either branch, so the host is told about the tap even when only the
                // permission request happened.
                if (clickListener != null) {
                    clickListener.onClick(null);
                }
            }
        });
    }

    /**
     * The latest listener replaces any earlier one, and null turns the callback off.
     */
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

}
