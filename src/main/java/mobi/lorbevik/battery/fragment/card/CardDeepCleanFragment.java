/*
 * Deep-clean card that asks for device-admin rights. onCreateView inflates the layout, stores the
 * context, wires the action text as a clickable button, calls onCardCreated and logs a show event.
 * Because the event is logged inside onCreateView, it fires each time the view is built, not once
 * per fragment.
 */
package mobi.lorbevik.battery.fragment.card;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.util.SystemGuardUtil;

/**
 * 深度清理卡片
 */
public class CardDeepCleanFragment extends CardFragment {

  private TextView actionView;
  private Context context;

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
    View contentView = inflater.inflate(R.layout.bh, container, false);
    // Captures getContext() at view-creation time; it is not refreshed afterwards.
    context = getContext();
    initViews(contentView);
    onCardCreated();
    EventReporter.logEvent("CJResultBatteryDefendCardShow",null,null);
    return contentView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  private void initViews(View contentView) {
    // A TextView serves as the button; its click asks for device admin through the activity
    // current at click time.
    actionView = (TextView) contentView.findViewById(R.id.mi);
    actionView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The activity is read at click time.
        SystemGuardUtil.requestDeviceAdmin(getActivity());
      }
    });
  }

}
