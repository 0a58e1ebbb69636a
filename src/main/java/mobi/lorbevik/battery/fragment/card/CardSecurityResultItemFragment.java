/*
 * Shows a card with one button. The button opens the security loading screen with source 7, then
 * calls an optional listener supplied from outside.
 */
package mobi.lorbevik.battery.fragment.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.util.ActivityLauncher;

public class CardSecurityResultItemFragment extends CardFragment {
    public CardSecurityResultItemFragment() {

    }

    Button actionButton;
    /**
     * May be null; it is read at tap time, so it can be set any time before the click.
     */
    public View.OnClickListener actionListener;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup rootView) {
        View contentView = inflater.inflate(R.layout.bq, rootView, false);

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionButton = (Button) view.findViewById(R.id.lk);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //进入安全检测页面
                ActivityLauncher.showSecurityLoading(7);

                if (null != actionListener) {
                    // The listener gets null rather than the tapped view, so it must not rely on
                    // its argument.
                    actionListener.onClick(null);
                }
            }
        });
    }

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setActionListener(View.OnClickListener listener) {
        this.actionListener = listener;

    }
}
