/*
 * Asks the user to grant device-admin rights. After the view is created, it hides the shared card
 * header and wires a button. Each click first notifies the optional listener set by the host, then
 * requests device admin from the current activity.
 */
package mobi.lorbevik.battery.fragment.card;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.util.SystemGuardUtil;

public class CardCleanBatteryGuardFragment extends CardFragment {
    /**
     * new Handler() binds to the looper of the thread that constructs this fragment.
     */
    Handler handler = new Handler();
    Button guardButton;

    View.OnClickListener clickListener;

    @Override
    protected View onCreateView(LayoutInflater inflater,
                                ViewGroup container) {
        return inflater.inflate(R.layout.b7, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderVisibility(View.GONE);
        guardButton = (Button) view.findViewById(R.id.lk);
        guardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host listener receives a null view, so it must not rely on its argument.
                if (clickListener != null) {
                    clickListener.onClick(null);
                }
                // The request runs after the listener on every click, whether or not a listener is
                // set, and the activity is read at click time.
                SystemGuardUtil.requestDeviceAdmin(getActivity());
            }
        });
    }

    /**
     * The latest listener replaces any earlier one, and passing null turns the callback off.
     */
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

}
