/*
 * Junk-clean card. onCreateView inflates the layout and wires the clean button straight away. Each
 * click logs an analytics event and then opens junk cleaning from the host activity with the
 * argument 7. The other lifecycle overrides only delegate to CardFragment.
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
 * 垃圾清理卡片
 */
public class CardCleanFragment extends CardFragment {

  private Button cleanButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
    View contentView = inflater.inflate(R.layout.dg, container, false);
    // Wiring happens before the view is returned, so the button works as soon as the card is
    // shown.
    initViews(contentView);
    return contentView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  private void initViews(View contentView) {
    cleanButton = (Button) contentView.findViewById(R.id.tp);
    cleanButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        EventReporter.logEvent("ResultJunkCleanerCardClick", null, null);
        // getActivity() is read when the click happens, so it gives the activity the fragment is
        // attached to at that moment.
        ActivityLauncher.startJunkClean(getActivity(), 7);
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }


}
