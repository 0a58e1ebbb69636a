/*
 * Shows a list of battery usage entries. onCreateView inflates the layout, sets its layout
 * direction, and then builds the views, where a vertical RecyclerView gets a BatteryUsageAdapter
 * and starts its first load. onResume asks the same adapter to refresh. The adapter only exists
 * once initViews has run, so the refresh is skipped before that.
 */
package mobi.lorbevik.battery.fragment.card;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.adapter.BatteryUsageAdapter;
import mobi.lorbevik.battery.util.LayoutDirectionUtil;
import mobi.lorbevik.battery.view.WrapContentLinearLayoutManager;

/**
 * 电池使用统计卡片
 */
public class CardBatteryUsageFragment extends CardFragment {

  private RecyclerView recyclerView;

  private BatteryUsageAdapter adapter;
  private TextView headerText;
  private View dividerView;
  private LinearLayout contentLayout;

  @Override
  protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
    View contentView = inflater.inflate(R.layout.bb, container, false);
    applyLayoutDirection(contentView);
    initViews(contentView);
    return contentView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  protected void initViews(View contentView) {
    recyclerView = (RecyclerView) contentView.findViewById(R.id.m1);
    // Uses VERTICAL with reverse layout off, so rows stack from top to bottom in adapter order.
    recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(),
        WrapContentLinearLayoutManager.VERTICAL, false));
    adapter = new BatteryUsageAdapter(getContext());
    recyclerView.setAdapter(adapter);
    // Loading starts only after the adapter is attached, so the RecyclerView is already listening
    // when the first data arrives.
    adapter.loadData();

    headerText = (TextView) contentView.findViewById(R.id.lz);
    dividerView = contentView.findViewById(R.id.m0);
    contentLayout = (LinearLayout) contentView.findViewById(R.id.lx);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Covers a resume that comes before initViews has created the adapter.
    if (adapter != null) {
      adapter.refresh();
    }
  }

  public void applyLayoutDirection(View rootView) {
    // View.setLayoutDirection exists from API 17, so on older devices the root keeps the direction
    // it was inflated with.
    if (Build.VERSION.SDK_INT >= 17) {
      if (LayoutDirectionUtil.isRtl(getContext())) {
        rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
      } else {
        rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
      }
    }
  }
}
