/*
 * Recommends one other tool each time the fragment resumes. pickRecommendation tries security
 * threats, junk size, memory use and CPU temperature in that fixed order. Each check is skipped
 * for five minutes after its card was clicked, and all but security also wait five minutes after
 * the tool itself last ran. If none applies, it picks the security or junk default at random.
 * showRecommendation sets the icon, title and click handler for the chosen tag, and clicks store
 * the timestamps the next check reads.
 */
package mobi.lorbevik.battery.fragment.card;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.manager.CacheManager;
import mobi.lorbevik.battery.util.ActivityLauncher;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.JunkScanner;
import mobi.lorbevik.battery.util.PrefsUtil;
import com.rendalia.junkclean.util.CpuInfo;
import dotc.function.cpucool.CpuCoolLauncher;
import dotc.phoneboost.PhoneBoostLauncher;
import dotc.suposecurity.SecuritySetup;

/**
 * 主界面其余按钮推荐
 */

public class CardFunctionRecommendFragment extends CardFragment {



  private LinearLayout container;
  private TextView titleText;
  private ImageView iconView;


  /**
   * Log tag for DebugLog; the local and parameter also named tag in refreshRecommendation and
   * showRecommendation shadow it.
   */
  private final String tag = "CardFunctionRecommendFragment";
  /**
   * These six key fields are the values pickRecommendation can return and showRecommendation
   * matches, ignoring case.
   */
  private final String securityKey = "security";
  private final String securityDefaultKey = "security_default";
  private final String cleanerKey = "cleaner";
  private final String cleanerDefaultKey = "cleaner_default";
  private final String ramKey = "ram";
  private final String cpuKey = "cpu";
  /**
   * Preference names holding the time of the last click on each recommendation, read back by the
   * check methods.
   */
  private final String showPhoneBoostKey = "show_phone_boost";
  private final String showCleanerKey = "show_cleaner";
  private final String showCpuKey = "show_cpu";
  private final String showSecurityKey = "show_security";


  @Override
  protected View onCreateView(LayoutInflater inflater,
                              ViewGroup container) {
    View cardView = inflater.inflate(R.layout.bp, container, false);
    return cardView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Views are looked up here, before onResume calls refreshRecommendation, which needs them set.
    initViews(view);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Recomputed on every resume, so a click that stored a timestamp can lead to a different card
    // when the user returns.
    refreshRecommendation();
  }

  private void initViews(View view) {
    container = (LinearLayout) view.findViewById(R.id.mu);
    titleText = (TextView) view.findViewById(R.id.mw);
    iconView = (ImageView) view.findViewById(R.id.mv);
  }


  private void refreshRecommendation() {
    String tag = pickRecommendation();
    showRecommendation(tag);
  }


  //显示推荐内容
  private void showRecommendation(String tag) {
    // The first chain handles the four checked tags and the second the two defaults. Since all six
    // tags differ, at most one branch runs, and an unknown tag leaves the card unchanged.
    if (tag.equalsIgnoreCase(securityKey)) {
      EventReporter.logEvent("MainRecomSecurityShow",null,null);
      iconView.setImageResource(R.mipmap.b6);
      setTitleText(MyApp.getAppContext().getString(R.string.d5).trim(), false, false, "");
      container.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onSecurityClick(securityKey);
        }
      });
    } else if (tag.equalsIgnoreCase(cleanerKey)) {
      EventReporter.logEvent("MainRecomJunkCleanShow",null,null);
      iconView.setImageResource(R.mipmap.bj);
      // checkCleaner filled state.junkCount just before returning cleanerKey. For example, 620
      // becomes "620MB", which setTitleText then colors inside the formatted title.
      String junkSize = state.junkCount + "MB";
      setTitleText(String.format(MyApp.getAppContext().getString(R.string.cq), junkSize),
          true, false, junkSize);

      container.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onCleanerClick(cleanerKey);
        }
      });

    } else if (tag.equalsIgnoreCase(ramKey)) {
      EventReporter.logEvent("MainRecomPhoneBoostShow",null,null);
      iconView.setImageResource(R.mipmap.b5);
      setTitleText(MyApp.getAppContext().getString(R.string.cu).trim(), false, false, "");
      container.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          EventReporter.logEvent("MainRecomPhoneBoostClick",null,null);
          // The stored time blocks checkRam for the next five minutes.
          PrefsUtil.putLong(MyApp.getAppContext(), showPhoneBoostKey, System.currentTimeMillis());
          ActivityLauncher.showPhoneBoostLoading(2);
        }
      });
    } else if (tag.equalsIgnoreCase(cpuKey)) {
      EventReporter.logEvent("MainRecomCPUCollerShow",null,null);
      iconView.setImageResource(R.mipmap.b4);
      setTitleText(MyApp.getAppContext().getString(R.string.cs).trim(), false, false, "");
      container.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          EventReporter.logEvent("MainRecomCPUCoolerClick",null,null);
          // The stored time blocks checkCpu for the next five minutes.
          PrefsUtil.putLong(MyApp.getAppContext(), showCpuKey, System.currentTimeMillis());
          CpuCoolLauncher.launch(MyApp.getAppContext());
        }
      });
    }



    if (tag.equalsIgnoreCase(securityDefaultKey)) {
      EventReporter.logEvent("MainRecomSecurityShow",null,null);
      iconView.setImageResource(R.mipmap.b6);
      setTitleText(MyApp.getAppContext().getString(R.string.d6).trim(), false, false, "");
      container.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          onSecurityClick(securityDefaultKey);
        }
      });
    } else if (tag.equalsIgnoreCase(cleanerDefaultKey)) {
      EventReporter.logEvent("MainRecomJunkCleanShow",null,null);
      iconView.setImageResource(R.mipmap.bj);
      // hasIndex true with defaultMgs true sets the text plainly, the same result as hasIndex
      // false.
      setTitleText(MyApp.getAppContext().getString(R.string.cr), true, true, "");

      container.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onCleanerClick(cleanerDefaultKey);
        }
      });
    }


  }

  private void onSecurityClick(String source) {
    EventReporter.logEvent("MainRecomdSecurityClick",null,null);
    // Only the threat-driven card stores a click time; the default security card leaves
    // checkSecurity's gate untouched.
    if (source.equalsIgnoreCase(securityKey)) {
      PrefsUtil.putLong(MyApp.getAppContext(), showSecurityKey, System.currentTimeMillis());
    }
    SecuritySetup.startScan(MyApp.getAppContext());
  }

  private void onCleanerClick(String source) {
    EventReporter.logEvent("MainRecomJunkCleanClick",null,null);
    // Only the size-driven card stores a click time, so clicking the default junk card does not
    // delay checkCleaner.
    if (source.equalsIgnoreCase(cleanerKey)) {
      PrefsUtil.putLong(MyApp.getAppContext(), showCleanerKey, System.currentTimeMillis());
    }
    ActivityLauncher.startJunkClean(getActivity(), 7);
  }

  /**
   * When hasIndex is true and defaultMgs is false, it colors the first occurrence of index inside
   * text; otherwise the text is set plainly. index must appear in text. For "Clean 620MB" with
   * index "620MB", startIndex is 6 and the span covers characters 6 to 11.
   */
  private void setTitleText(String text, boolean hasIndex, boolean defaultMgs, String index) {
    if (!hasIndex) {
      titleText.setText(text);
    } else {
      if (defaultMgs) {
        titleText.setText(text);
      } else {
        int startIndex = text.indexOf(index);
        Spannable span = new SpannableString(text);
        // Opaque color with RGB 220, 98, 99, applied exclusive at both ends, so text added at the
        // edges is not colored.
        span.setSpan(new ForegroundColorSpan(Color.argb(255, 220, 98, 99)), startIndex,
            startIndex + index.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText.setText(span);
      }
    }
  }


  /**
   * Returns the first check that passes, so a higher-priority card hides the others even when they
   * would also qualify.
   */
  private String pickRecommendation() {
    if (checkSecurity()) {
      DebugLog.logDebug(tag, "checkShowTag->" + securityKey);
      return securityKey;
    }
    if (checkCleaner()) {
      DebugLog.logDebug(tag, "checkShowTag->" + cleanerKey);
      return cleanerKey;
    }
    if (checkRam()) {
      DebugLog.logDebug(tag, "checkShowTag->" + ramKey);
      return ramKey;
    }
    if (checkCpu()) {
      DebugLog.logDebug(tag, "checkShowTag->" + cpuKey);
      return cpuKey;
    }
    // nextInt(2) gives 0 or 1 with equal chance, so each default appears about half the time.
    if (new Random().nextInt(2) == 0) {
      DebugLog.logDebug(tag, "checkShowTag->" + securityDefaultKey);
      return securityDefaultKey;
    }
    DebugLog.logDebug(tag, "checkShowTag->" + cleanerDefaultKey);
    return cleanerDefaultKey;
  }


  /**
   * True only when the CPU card was not clicked and the cooler did not run in the last 300000 ms
   * (5 * 60 * 1000), and the reported temperature is at least 40. A missing preference reads as 0,
   * so the elapsed time is the full current epoch time and never blocks.
   */
  private boolean checkCpu() {
    //距离上次显示5分钟都没有操作后才显示
    if (System.currentTimeMillis() - PrefsUtil.getLong(MyApp.getAppContext(), showCpuKey, 0)
        < 5 * 60 * 1000) {
      return false;
    }
    // Second gate: five minutes after the time stored under LAST_TIME_CPU_COOL_FUNCTION.
    boolean lastShowQuick = System.currentTimeMillis() - PrefsUtil
        .getLong(MyApp.getAppContext(), "LAST_TIME_CPU_COOL_FUNCTION", 0)
        < (5 * 60 * 1000);
    if (lastShowQuick) {
      return false;
    }
    int temperature = CpuInfo.getCpuTemperature();
    DebugLog.logDebug(tag, "checkForCPU-->" + temperature);
    return temperature >= 40;
  }


  /**
   * Same two five-minute gates as checkCpu, using the phone-boost click time and last_boost_time.
   * Memory usage of 40 or more recommends; 39 does not.
   */
  private boolean checkRam() {
    //距离上次显示5分钟都没有操作后才显示
    if (System.currentTimeMillis() - PrefsUtil.getLong(MyApp.getAppContext(), showPhoneBoostKey, 0)
        < 5 * 60 * 1000) {
      return false;
    }
    boolean lastBoostQuick = System.currentTimeMillis() - PrefsUtil
        .getLong(MyApp.getAppContext(), "last_boost_time", 0)
        < (5 * 60 * 1000);
    if (lastBoostQuick) {
      return false;
    }
    int memoryUsage = PhoneBoostLauncher.getMemoryUsage();
    DebugLog.logDebug(tag, "checkForRam-->" + memoryUsage);
    return memoryUsage >= 40;
  }

  /**
   * Carries the junk size from the latest checkCleaner so showRecommendation can put it in the
   * title.
   */
  private class RecommendState {
    boolean cleanerNeeded;
    int junkCount;
  }

  private RecommendState state = new RecommendState();

  private boolean checkCleaner() {
    //距离上次显示5分钟都没有操作后才显示
    if (System.currentTimeMillis() - PrefsUtil.getLong(MyApp.getAppContext(), showCleanerKey, 0)
        < 5 * 60 * 1000) {
      return false;
    }
    boolean lastCleanQF = System.currentTimeMillis() - PrefsUtil
        .getLong(MyApp.getAppContext(), "LAST_TIME", 0) < (5 * 60 * 1000);
    if (lastCleanQF) {
      return false;
    }
    // state is set at its declaration, so this only rebuilds it if it has been cleared.
    if (state == null) {
      state = new RecommendState();
    }
    CacheManager cacheManager = CacheManager.getInstance(MyApp.getAppContext());
    int junkSize = cacheManager.getJunkSizeMb();
    // A cached size of 0 starts a scan, but this call still judges with 0, so the cleaner card is
    // not chosen this time.
    if (junkSize == 0) {
      JunkScanner.create().scanJunk();
    }
    // Threshold of 500 MB: a size of 499 gives false, 500 gives true.
    state.cleanerNeeded = junkSize >= 500;
    state.junkCount = junkSize;

    return state.cleanerNeeded;
  }


  /**
   * Has only the click gate and no last-run gate; any threat count above zero recommends security.
   */
  private boolean checkSecurity() {
    //距离上次显示5分钟都没有操作后才显示
    if (System.currentTimeMillis() - PrefsUtil.getLong(MyApp.getAppContext(), showSecurityKey, 0)
        < 5 * 60 * 1000) {
      return false;
    }
    int threatCount = SecuritySetup.getThreatCount();
    DebugLog.logDebug(tag, "checkForVirus-->" + threatCount);
    return threatCount > 0;
  }
}
