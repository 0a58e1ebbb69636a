/*
 * Shows a card that switches between a save button and a status layout, depending on
 * PowerSaveManager. refreshState registers the card as a remaining-time listener and picks the
 * state from shouldRun. onDestroy removes the listener again. Tapping the button calls
 * runSuperSave, and any remaining-time callback switches the card to the status layout.
 */
package mobi.lorbevik.battery.fragment.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.manager.PowerSaveManager;

public class CardPowerSaveFragment extends CardFragment implements PowerSaveManager.RemainingTimeListener {


    public CardPowerSaveFragment() {

    }

    private Button saveButton;
    private RelativeLayout statusLayout;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager may be absent, so each use checks getInstance for null.
        if (null != PowerSaveManager.getInstance())
            PowerSaveManager.getInstance().removeCallback(this);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup rootView) {
        View contentView = inflater.inflate(R.layout.bl, rootView, false);
        bindViews(contentView);
        bindClickListener();
        // Must follow bindViews, since updateView changes the bound views.
        refreshState();
        return contentView;
    }


    /**
     * Shows the button (state 0) only when the manager exists and shouldRun is true. In every
     * other case it shows the status layout (state 1).
     */
    public void refreshState() {
        if (null != PowerSaveManager.getInstance()) {
            PowerSaveManager.getInstance().addCallback(this);

            if (null == PowerSaveManager.getInstance() || !PowerSaveManager.getInstance().shouldRun()) {
                updateView(1);
            } else {
                updateView(0);
            }
        } else {
            updateView(1);
        }

    }


    /**
     * State 0 shows the button and hides the status layout; state 1 does the reverse. Any other
     * value changes nothing.
     */
    public void updateView(int i) {
        switch (i) {
            case 0:
                saveButton.setVisibility(android.view.View.VISIBLE);
                statusLayout.setVisibility(android.view.View.GONE);

                break;
            case 1:
                saveButton.setVisibility(android.view.View.GONE);
                statusLayout.setVisibility(android.view.View.VISIBLE);
                break;
            default:
                break;
        }

    }

    private void bindClickListener() {

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // Does nothing if there is no manager. The card does not switch here; it switches
                // when the manager calls onRemainingTime or when refreshState runs.
                if (null != PowerSaveManager.getInstance())
                    PowerSaveManager.getInstance().runSuperSave();
            }
        });
    }

    private void bindViews(View contentView) {
        saveButton = (Button) contentView.findViewById(R.id.mr);
        statusLayout = (RelativeLayout) contentView.findViewById(R.id.ms);


    }


    /**
     * The hour and minute values are ignored; any callback switches the card to the status layout.
     */
    @Override
    public void onRemainingTime(int hour, int min) {
        updateView(1);
    }
}
