package mobi.lorbevik.battery.fragment.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.fragment.mainhead.TimeIncreaseView;
import mobi.lorbevik.battery.manager.PowerSaveManager;
import mobi.lorbevik.battery.manager.RemainingTimeCalculator;

/**
 * 超级节电模式卡片
 */
public class CardExtendedUsageFragment extends CardFragment implements
    PowerSaveManager.RemainingTimeListener {

  private TextView statusText;
  private TimeIncreaseView timeView;

  private int minutes;
  private int hours;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registers only when the manager exists; otherwise this card never receives onRemainingTime.
    if (PowerSaveManager.getInstance() != null) {
      PowerSaveManager.getInstance().addCallback(this);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (PowerSaveManager.getInstance() != null) {
      PowerSaveManager.getInstance().removeCallback(this);
    }
  }

  @Override
  protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
    View contentView = inflater.inflate(R.layout.bi, container, false);
    initViews(contentView);
    return contentView;
  }

  private void initViews(View contentView) {
    timeView = (TimeIncreaseView) contentView.findViewById(R.id.mo);
    statusText = (TextView) contentView.findViewById(R.id.mn);
  }

  /**
   * 更新剩余续航时间
   *
   * @param h 小时
   * @param m 分钟
   * @param ready 节电模式未使用过返回为不开始
   */
  public void updateTime(int h, int m, boolean ready) {
    // The values are stored even when not ready, because they are the base for the next animation.
    minutes = m;
    hours = h;
    timeView.setHours(hours);
    timeView.setMin(minutes);
    if (!ready) {
      timeView.setVisibility(View.GONE);
      statusText.setText(getString(R.string.j5));
    } else {
      timeView.setVisibility(View.VISIBLE);
      statusText.setText(getString(R.string.mh));
    }
  }

  @Override
  public void onRemainingTime(int h, int m) {
    // h and m are a gain added to the stored base, and timeView must exist by now. The view and
    // the saved time carry the minutes: a base of 2h30 plus 0h45 animates to 3h15. The base then
    // becomes the new time, so a second gain adds to it.
    timeView.animateTime(hours, minutes, hours + h, minutes + m, 1000, 300);
    // The total grows by the gain in minutes; for example, 1h15 adds 75.
    RemainingTimeCalculator.setTotalMinutes
        (RemainingTimeCalculator.getTotalMinutes() + (h * 60 + m));
    RemainingTimeCalculator.saveRemainingTime(MyApp.getAppContext(), hours + h, minutes + m);
    hours = hours + h + (minutes + m) / 60;
    minutes = (minutes + m) % 60;
  }
}
