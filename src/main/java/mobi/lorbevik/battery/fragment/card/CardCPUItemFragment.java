/*
 * Offers CPU cooling. Once the view exists, the button is found, and each click logs an analytics
 * event and then starts the CPU-cool function silently with the argument 7.
 */
package mobi.lorbevik.battery.fragment.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.util.ActivityLauncher;

/**
 * 扫描CPU扫描的条目
 */

public class CardCPUItemFragment extends CardFragment {


    Button coolButton;


    @Override
    protected View onCreateView(LayoutInflater inflater,
                                ViewGroup container) {
        return inflater.inflate(R.layout.ba, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The lookup is done in onViewCreated, so it runs on the view that onCreateView returned
        // for this fragment.
        coolButton = (Button) view.findViewById(R.id.lk);
        coolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.logEvent("NotiCleanResultCPUCoolCardClick", null, null);
                ActivityLauncher.startCpuCoolFunctionSilently(7);
            }
        });
    }
}
