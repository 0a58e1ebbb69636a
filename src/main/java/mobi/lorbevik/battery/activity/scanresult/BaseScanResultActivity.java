/*
 * Base for the scan-result screens. On creation it makes the status bar translucent and tints it,
 * then uses the subclass's getSourceType to fill sourceTag with a page label for the source that
 * ActivityLauncher recorded. Subclasses pass two card fragments to initCards. initCards alternates
 * between them across visits by storing the last shown card's class name in preferences, under a
 * key kept per concrete activity. showNextCard falls back to the other card, or hides both, when
 * SystemGuardUtil rejects them. Pressing back opens MainActivity.
 */
package mobi.lorbevik.battery.activity.scanresult;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.BaseActivity;
import mobi.lorbevik.battery.activity.MainActivity;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.fragment.card.CardCleanBatteryGuardFragment;
import mobi.lorbevik.battery.fragment.card.CardCleanJunkNotiFragment;
import mobi.lorbevik.battery.fragment.card.CardFragment;
import mobi.lorbevik.battery.util.ActivityLauncher;
import mobi.lorbevik.battery.util.PrefsUtil;
import mobi.lorbevik.battery.util.SystemGuardUtil;

public abstract class BaseScanResultActivity extends BaseActivity {
  /**
   * Both card fields are set by initCards and read by showNextCard, so initCards must run before
   * any direct call to showNextCard.
   */
  private CardFragment junkNotiCard;
  private CardFragment batteryGuardCard;
  /**
   * Candidate card order as simple class names; the first name not excluded is tried first.
   * initCards fills it only when a subclass has not already set it.
   */
  protected List<String> cardClassNames;
  /**
   * Stays empty when getSourceType returns a value other than 1 to 4.
   */
  protected String sourceTag = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The translucent status bar lets the tint view that SystemBarTintManager adds show behind it
    // in the resource color.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
      WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    SystemBarTintManager tint = new SystemBarTintManager(this);
    tint.setStatusBarTintEnabled(true);
    tint.setTintColor(getResources().getColor(R.color.ad));
    initSourceTag();
  }

  /** The screen's own title text is its only title. */
  @Override public void setSupportActionBar(Toolbar toolbar) {
    super.setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
  }

  private void initSourceTag() {
    switch (getSourceType()) {
      case 1:
        sourceTag = getPageLabel(ActivityLauncher.takeEntrySource());
        break;
      case 2:
        sourceTag = getPageLabel(ActivityLauncher.takeSecuritySource());
        break;
      case 3:
        sourceTag = getPageLabel(ActivityLauncher.takeCpuSource());
        break;
      case 4:
        sourceTag = getPageLabel(ActivityLauncher.takeCleanSource());
        break;
    }
  }

  // Shows either the noti-clean card or the battery-guard card, switching away from the one shown last time.
  protected void initCards(CardFragment junkNotiCard, CardFragment batteryGuardCard
  ) {
    this.junkNotiCard = junkNotiCard;
    this.batteryGuardCard = batteryGuardCard;

    logMessage("initCard");
    if (cardClassNames == null) {
      cardClassNames = new ArrayList<>();
      cardClassNames.add(CardCleanJunkNotiFragment.class.getSimpleName());
      cardClassNames.add(CardCleanBatteryGuardFragment.class.getSimpleName());
    }
    // The key ends with the concrete activity's simple class name, so each result screen
    // alternates on its own. With nothing stored yet, the default makes the first visit try the
    // battery-guard card.
    String lastShowCardType = PrefsUtil.getString(this, "key_last_show_card_type" + getClass().getSimpleName(), CardCleanJunkNotiFragment.class.getSimpleName());
    logMessage("initCard__lastShow==" + lastShowCardType);
    if (lastShowCardType.equals(CardCleanJunkNotiFragment.class.getSimpleName())) {
      // Example: the noti card was shown last and the battery guard is not wanted.
      // showNextCard([battery guard]) then picks the noti card if shouldOpenNotiAggregate allows
      // it and stores it again as last shown; otherwise both cards are hidden.
      if (!SystemGuardUtil.shouldOpenBatteryGuardCard()) {
        List<String> excludeCardClassNames = new ArrayList<>();
        excludeCardClassNames.add(CardCleanBatteryGuardFragment.class.getSimpleName());
        showNextCard(excludeCardClassNames);
      } else {
        EventReporter.logEvent("MainBDefenderCardShow", null, null);
        batteryGuardCard.setCardVisibility(View.VISIBLE);
        logMessage("initCard__BatteryGuardFragment_visible");

        junkNotiCard.setCardVisibility(View.GONE);
        logMessage("initCard__JunkNotiFragment_gone");
        // Recording the card just shown makes the next visit try the other one.
        PrefsUtil.putString(this, "key_last_show_card_type" + getClass().getSimpleName(), CardCleanBatteryGuardFragment.class.getSimpleName());
      }
    } else {
      if (!SystemGuardUtil.shouldOpenNotiAggregate()) {
        List<String> excludeCardClassNames = new ArrayList<>();
        excludeCardClassNames.add(CardCleanJunkNotiFragment.class.getSimpleName());
        showNextCard(excludeCardClassNames);
      } else {
        EventReporter.logEvent("MainNotiCleanCardShow", null, null);
        batteryGuardCard.setCardVisibility(View.GONE);
        logMessage("initCard__BatteryGuardFragment_gone");

        junkNotiCard.setCardVisibility(View.VISIBLE);
        logMessage("initCard__JunkNotiFragment_visible");

        PrefsUtil.putString(this, "key_last_show_card_type" + getClass().getSimpleName(), CardCleanJunkNotiFragment.class.getSimpleName());
      }
    }
  }

  /**
   * Picks the first name in cardClassNames that is not in excludeCardClassNames. If that card's
   * SystemGuardUtil check fails, its name is added to the caller's list, which this method
   * changes, and the method calls itself again. With the two default names it recurses at most
   * twice before the empty case hides both cards.
   */
  protected void showNextCard(List<String> excludeCardClassNames) {
    logMessage("showNextCard===" + Arrays.toString(excludeCardClassNames.toArray()));
    if (excludeCardClassNames != null) {
      List<String> currentShowList = new ArrayList<String>();
      for (String item : cardClassNames) {
        if (!excludeCardClassNames.contains(item)) {
          currentShowList.add(item);
        }
      }
      logMessage("showNextCard===" + "currentShowList===" + Arrays.toString(currentShowList.toArray()));
      // Every candidate is excluded: neither card is shown and nothing is written to preferences.
      if (currentShowList.size() == 0) {

        batteryGuardCard.setCardVisibility(View.GONE);
        junkNotiCard.setCardVisibility(View.GONE);
        logMessage("showNextCard__allfragment_gone");
      } else {
        String needShow = currentShowList.get(0);
        logMessage("showNextCard=needShow==" + needShow);

        if (needShow.equals(CardCleanJunkNotiFragment.class.getSimpleName())) {
          if (!SystemGuardUtil.shouldOpenNotiAggregate()) {
            excludeCardClassNames.add(CardCleanJunkNotiFragment.class.getSimpleName());
            logMessage("showNextCard==" + "showNextCard" + "————" + "excludeCardClassNames===" + Arrays.toString(excludeCardClassNames.toArray()));
            showNextCard(excludeCardClassNames);
          } else {
            batteryGuardCard.setCardVisibility(View.GONE);
            logMessage("showNextCard__BatteryGuardFragment_gone");

            junkNotiCard.setCardVisibility(View.VISIBLE);
            logMessage("showNextCard__JunkNotiFragment_visible");
            PrefsUtil.putString(this, "key_last_show_card_type" + getClass().getSimpleName(), CardCleanJunkNotiFragment.class.getSimpleName());
          }
        } else if (!SystemGuardUtil.shouldOpenBatteryGuardCard()) {
          excludeCardClassNames.add(CardCleanBatteryGuardFragment.class.getSimpleName());
          logMessage("showNextCard" + "————" + "excludeCardClassNames===" + Arrays.toString(excludeCardClassNames.toArray()));
          showNextCard(excludeCardClassNames);
        } else {
          batteryGuardCard.setCardVisibility(View.VISIBLE);
          logMessage("showNextCard__BatteryGuardFragment_visible");
          junkNotiCard.setCardVisibility(View.GONE);
          logMessage("showNextCard__JunkNotiFragment_gone");
          PrefsUtil.putString(this, "key_last_show_card_type" + getClass().getSimpleName(), CardCleanBatteryGuardFragment.class.getSimpleName());
        }
      }
    }
  }


  public abstract int getSourceType();

  protected void openMainActivity() {
    Intent intent = new Intent(this, MainActivity.class);
    // NEW_TASK with CLEAR_TOP removes the activities above an existing MainActivity in its task
    // instead of stacking them under a new one.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // The default back handling finishes this screen first, then MainActivity is started.
    openMainActivity();
  }

}
