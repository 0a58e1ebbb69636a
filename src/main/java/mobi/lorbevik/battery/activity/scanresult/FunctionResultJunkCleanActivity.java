/*
 * Shows the result screen after a junk clean. On creation it binds views, reads the title and
 * freed size from the launching intent, wires listeners, finds the ad and feature card fragments,
 * and schedules a follow-up dialog. With a positive freed size the result panel slides in at once;
 * otherwise a scan result dialog appears first and the panel slides in when it is dismissed, after
 * which the icon bobs. A collapsing app bar fades the header in favour of the toolbar title, and
 * each feature card logs show and click events and starts a related feature or permission request.
 * A shared Handler carries delayed work that onDestroy cancels.
 */
package mobi.lorbevik.battery.activity.scanresult;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.dialog.ScanResultDialog;
import mobi.lorbevik.battery.fragment.card.CardAdItemFragment;
import mobi.lorbevik.battery.fragment.card.CardFragment;
import mobi.lorbevik.battery.fragment.card.whitecards.CardWhiteResultBatteryGuardFragment;
import mobi.lorbevik.battery.fragment.card.whitecards.CardWhiteResultCleanNotiFragment;
import mobi.lorbevik.battery.fragment.card.whitecards.CardWhiteResultCpuCoolFragment;
import mobi.lorbevik.battery.fragment.card.whitecards.CardWhiteResultPhoneBoostFragment;
import mobi.lorbevik.battery.fragment.card.whitecards.CardWhiteResultSecurityFragment;
import mobi.lorbevik.battery.fragment.normal.ResultDialogHelper;
import mobi.lorbevik.battery.manager.AdManager;
import mobi.lorbevik.battery.util.SystemGuardUtil;
import mobi.lorbevik.battery.receiver.CustomDeviceAdminReceiver;
import mobi.lorbevik.battery.receiver.NotiAggregateReceiver;
import mobi.lorbevik.battery.util.ActivityLauncher;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.FormatUtil;

import org.norralor.notiaggregatelib.NotiAggregate;

/**
 * View fields are assigned by findViews and card fields by selectInitialCard, and later setup
 * methods dereference them without null checks, so both lookups must run first.
 */
public class FunctionResultJunkCleanActivity extends BaseScanResultActivity implements View.OnClickListener {

  private final String tag = "ResultSafetyActivity";

  private RelativeLayout backButton;
  private ScanResultDialog cleanResultDialog;
  private RelativeLayout cleanResultContainer;
  /**
   * Created when the activity is constructed, on the main thread, so posted runnables run on the
   * UI thread; onDestroy removes every pending one.
   */
  private Handler handler = new Handler();
  private ImageView icon;
  private AppBarLayout appBarLayout;
  private CollapsingToolbarLayout collapsingToolbar;
  private TextView titleText;
  private TextView cleanSizeText;
  private RelativeLayout resultBottomBar;

  private NestedScrollView scrollView;

  private CardAdItemFragment topAdCard;
  private CardAdItemFragment bottomAdCard;
  private CardWhiteResultBatteryGuardFragment batteryGuardCard;
  private CardWhiteResultCleanNotiFragment cleanNotiCard;
  private CardWhiteResultCpuCoolFragment cpuCoolCard;
  private CardWhiteResultPhoneBoostFragment phoneBoostCard;
  private CardWhiteResultSecurityFragment securityCard;
  private RelativeLayout toolbarContainer;

  /**
   * Returns a fixed source type of 4 to the base scan result screen, independent of the intent.
   */
  @Override public int getSourceType() {
    return 4;
  }

  /**
   * The order matters: findViews must come first because handleIntent and setupListeners touch the
   * views it assigns; readTitle must precede handleIntent, which falls back to the title when no
   * freed size is given; setupCardCallbacks must follow selectInitialCard, which assigns the card
   * fields it uses.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_result_junk_clean);
    findViews();
    readTitle(getIntent());
    handleIntent(getIntent());
    setupListeners();
    selectInitialCard();
    showFeatureDialog(this);

    setupCardCallbacks();

    EventReporter.logEvent("CJResultShowCount", sourceTag, null);
  }

  /**
   * Shows the helper dialog with style 1 after 3000 ms; if the activity is destroyed first,
   * onDestroy drops the pending runnable so it never runs.
   */
  private void showFeatureDialog(final Activity activity) {
    handler.postDelayed(new Runnable() {
      @Override public void run() {
        ResultDialogHelper dialogHelper = new ResultDialogHelper(activity);
        dialogHelper.setDialogStyle(1);
        dialogHelper.showDialog();
      }
    }, 3000);
  }

  /**
   * Becomes null when the intent has no "title" extra, since getStringExtra then returns null and
   * replaces the empty default.
   */
  private String title = "";

  private void readTitle(Intent intent) {
    title = intent.getStringExtra("title");
  }

  @Override public View onCreateView(String name, Context context, AttributeSet attrs) {
    View view = super.onCreateView(name, context, attrs);
    return view;
  }

  /**
   * Finds the seven card fragments declared in the layout by id, passes the notification-clean and
   * battery-guard cards to initCards, and starts both ad loads with the same unit and 320 by 300
   * size but different tags. Any exception is only logged, so fields after the failing line keep
   * their previous value, null on a first run.
   */
  public void selectInitialCard() {
    FragmentManager supportFragmentManager = getSupportFragmentManager();
    if (supportFragmentManager != null) {
      try {
        topAdCard = (CardAdItemFragment) supportFragmentManager.findFragmentById(R.id.gj);
        bottomAdCard = (CardAdItemFragment) supportFragmentManager.findFragmentById(R.id.gl);
        cleanNotiCard = (CardWhiteResultCleanNotiFragment) supportFragmentManager.findFragmentById(R.id.gr);
        batteryGuardCard =
            (CardWhiteResultBatteryGuardFragment) supportFragmentManager.findFragmentById(R.id.gq);
        cpuCoolCard = (CardWhiteResultCpuCoolFragment) supportFragmentManager.findFragmentById(R.id.gv);
        securityCard = (CardWhiteResultSecurityFragment) supportFragmentManager.findFragmentById(R.id.gt);
        phoneBoostCard = (CardWhiteResultPhoneBoostFragment) supportFragmentManager.findFragmentById(R.id.gu);

        initCards(cleanNotiCard, batteryGuardCard);
        if (topAdCard != null) {
          topAdCard.setBackgroundColorRes(R.color.h_);
          topAdCard.loadAd("62005", 320, 300, "CLEAN_RESULT_1", new CardAdItemFragment.AdLoadListener() {
            // Once the top ad loads, the scroll view is reset to its top-left origin so the page
            // stays at its start.
            @Override public void onAdLoaded() {
              if (scrollView != null) {
                scrollView.setScrollX(0);
                scrollView.setScrollY(0);
              }
            }
          });
        }

        if(bottomAdCard != null) {
          bottomAdCard.setBackgroundColorRes(R.color.h_);
          bottomAdCard.loadAd("62005", 320, 300, "CLEAN_RESULT_2", null);
        }
      } catch (Exception e) {
        DebugLog.logError(tag, e.getMessage());
      }
    }
  }

  /**
   * applyTitleGradient must run before showCleanResult because it is what assigns cleanSizeText,
   * which showCleanResult writes to; with a null intent neither runs.
   */
  private void handleIntent(Intent intent) {
    items.clear();
    if (intent != null) {
      applyTitleGradient();

      showCleanResult(intent);
    }
  }

  /**
   * Builds a vertical gradient one text height tall whose two ends are the same color, so the text
   * is painted in that single color through the shader; nothing happens if the view is missing.
   */
  private void applyTitleGradient() {
    cleanSizeText = (TextView) findViewById(R.id.gd);

    if (cleanSizeText != null) {
      Shader shader = new LinearGradient(0, 0, 0, cleanSizeText.getPaint().getTextSize(),
          getResources().getColor(R.color.f8),
          getResources().getColor(R.color.f8), Shader.TileMode.MIRROR);
      cleanSizeText.getPaint().setShader(shader);
    }
  }

  /**
   * Hides the panel and bottom bar first so the later slide-in starts from hidden.
   */
  private void showCleanResult(Intent intent) {
    cleanResultContainer.setVisibility(View.INVISIBLE);
    resultBottomBar.setVisibility(View.GONE);

    // A missing extra reads as 0 and takes the dialog branch; any positive value is formatted by
    // FormatUtil.formatSize, suffixed with a string resource, and written to both the header and
    // the toolbar title.
    long cleanSpace = intent.getLongExtra("CleanSpace", 0);
    if (cleanSpace > 0) {
      cleanSizeText.setText(FormatUtil.formatSize(cleanSpace) + " " + getString(R.string.ld));
      titleText.setText(FormatUtil.formatSize(cleanSpace) + " " + getString(R.string.ld));

      slideInContainer();
    } else {
      cleanSizeText.setText(title);
      titleText.setText(title);

      // On this path the panel stays invisible until the dialog is dismissed, because only the
      // dismiss listener starts the slide-in. The show is delayed 100 ms, and any exception it
      // throws is discarded.
      cleanResultDialog = new ScanResultDialog(this, 1, null);
      cleanResultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override public void onDismiss(DialogInterface dialog) {
          slideInContainer();
        }
      });
      handler.postDelayed(new Runnable() {
        @Override public void run() {
          try {
            cleanResultDialog.show();
          } catch (Exception e) {
          }
        }
      }, 100);
    }
  }

  /**
   * Installs the toolbar as the action bar and looks up the remaining views by id.
   */
  private void findViews() {
    Toolbar toolbar = (Toolbar) findViewById(R.id.ek);
    setSupportActionBar(toolbar);

    collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.ga);
    appBarLayout = (AppBarLayout) findViewById(R.id.g_);

    titleText = (TextView) findViewById(R.id.gg);
    scrollView = (NestedScrollView) findViewById(R.id.gi);
    backButton = (RelativeLayout) findViewById(R.id.em);
    resultBottomBar = (RelativeLayout) findViewById(R.id.gh);
    toolbarContainer = (RelativeLayout) findViewById(R.id.gc);
    icon = (ImageView) findViewById(R.id.gf);
    cleanResultContainer = (RelativeLayout) findViewById(R.id.g8);
  }


  @Override protected void onResume() {
    super.onResume();
  }

  /**
   * Moves the icon up by its own height and back. Each pass lasts 300 ms, and REVERSE with a
   * repeat count of 5 gives 6 passes, 1800 ms in all. Passes alternate 0 to -1 and -1 to 0, so the
   * sixth pass ends at rest.
   */
  private void shakeIcon() {
    TranslateAnimation translateAnimation = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.00f, Animation.RELATIVE_TO_SELF, 0.00f,
        Animation.RELATIVE_TO_SELF, 0.00f, Animation.RELATIVE_TO_SELF, -1f);
    translateAnimation.setDuration(300);
    translateAnimation.setRepeatMode(Animation.REVERSE);
    translateAnimation.setRepeatCount(5);
    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
      }

      @Override public void onAnimationEnd(Animation animation) {
      }

      @Override public void onAnimationRepeat(Animation animation) {

      }
    });

    icon.startAnimation(translateAnimation);
  }

  /**
   * Makes the panel visible, then slides it up over 1000 ms from one own height below its place to
   * its rest position; shakeIcon starts only when this slide ends.
   */
  private void slideInContainer() {
    cleanResultContainer.setVisibility(View.VISIBLE);
    TranslateAnimation translateAnimation = new TranslateAnimation(
        Animation.RELATIVE_TO_SELF, 0.00f, Animation.RELATIVE_TO_SELF, 0.00f,
        Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.00f);
    translateAnimation.setDuration(1000L);

    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
      }

      @Override public void onAnimationEnd(Animation animation) {
        shakeIcon();
      }

      @Override public void onAnimationRepeat(Animation animation) {

      }
    });

    cleanResultContainer.startAnimation(translateAnimation);
  }


  /**
   * The offset listener divides the absolute offset by the total scroll range. For example, an
   * offset of -150 with a range of 300 gives 0.5, so the header alpha is 0.5 and the title is
   * hidden; at -300 the fraction is 1, which hides the header and shows the title.
   */
  private void setupListeners() {
    backButton.setOnClickListener(this);
    resultBottomBar.setOnClickListener(this);

    appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
      @Override public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        float alpha = Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
        updateToolbarAlpha(alpha);
      }
    });
  }

  /**
   * Back opens the main activity and still falls through to super, so the default back handling
   * runs as well; other keys go straight to super.
   */
  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode){
      case KeyEvent.KEYCODE_BACK:
        openMainActivity();
        break;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Only the back button's id is acted on here.
   */
  @Override public void onClick(View view) {
    switch (view.getId()) {
      case R.id.em:
        openMainActivity();
        break;
    }
  }

  List<Object> items = new ArrayList<>();

  /**
   * Removing callbacks with a null token cancels both the delayed feature dialog and the delayed
   * result dialog show. The result dialog exists only on the zero-size path, hence the null check
   * before releasing it.
   */
  @Override protected void onDestroy() {
    handler.removeCallbacksAndMessages(null);
    if (cleanResultDialog != null) {
      cleanResultDialog.release();
    }
    super.onDestroy();
  }

  // Fades the expanded header out as the app bar collapses; the toolbar title shows once fully collapsed.
  private void updateToolbarAlpha(float fraction) {
    if (fraction < 0 || fraction >= 1) {
      toolbarContainer.setAlpha(0);
      titleText.setVisibility(View.VISIBLE);
    } else {
      toolbarContainer.setAlpha(1 - fraction);
      titleText.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Expects all five card fields to be non-null; unlike selectInitialCard there is no try here, so
   * a missing card throws. Each listener logs a show event when its card is displayed, and a click
   * event plus an action when it is tapped.
   */
  private void setupCardCallbacks() {
    cleanNotiCard.setCardActionListener(new CardFragment.CardActionListener() {
      @Override
      public void onCardClick() {
        EventReporter.logEvent("CJResultNotiCleanCardClick", sourceTag, null);
        NotiAggregateReceiver.source = "CPUC";
        // With permission granted, an ad is preloaded, aggregation starts toward the named result
        // activity, and only then is the receiver's source tag overwritten. Without permission
        // only the request is made, leaving the source set just above.
        if (NotiAggregate.checkPermission(FunctionResultJunkCleanActivity.this)) {
          AdManager.preloadAd();
          NotiAggregate.startAggregateAndExtra(FunctionResultJunkCleanActivity.this,
              "mobi.lorbevik.battery.activity.NotiAggregateResultActivity", "WhiteResultCard");
          NotiAggregateReceiver.source = "CJRC";
        } else {
          NotiAggregate.requestPermission(FunctionResultJunkCleanActivity.this);
        }
      }

      @Override
      public void onCardShow() {
        EventReporter.logEvent("CJResultNotiCleanCardShow", sourceTag, null);
      }
    });

    batteryGuardCard.setCardActionListener(new CardFragment.CardActionListener() {
      @Override
      public void onCardClick() {
        EventReporter.logEvent("CJResultGuideLocaClick", sourceTag, null);
        // Sets the receiver's static source tag before the device admin request is made.
        CustomDeviceAdminReceiver.source = "CPUC";
        SystemGuardUtil.requestDeviceAdmin(FunctionResultJunkCleanActivity.this);
      }

      @Override
      public void onCardShow() {
        EventReporter.logEvent("CJResultBatteryDefendCardShow", sourceTag, null);
      }
    });

    cpuCoolCard.setCardActionListener(new CardFragment.CardActionListener() {
      @Override public void onCardClick() {
        ActivityLauncher.startCpuCoolFunction(FunctionResultJunkCleanActivity.this, 6);
        EventReporter.logEvent("JunkCleanResultCPUCoolCardClick", sourceTag, null);
      }

      @Override public void onCardShow() {
        EventReporter.logEvent("JunkCleanResultCPUCoolCardShow", sourceTag, null);
      }
    });

    securityCard.setCardActionListener(new CardFragment.CardActionListener() {
      @Override public void onCardClick() {
        EventReporter.logEvent("JunkCleanResultSecurityCardClick", sourceTag, null);
        ActivityLauncher.showSecurityLoading(6);
      }

      @Override public void onCardShow() {
        EventReporter.logEvent("JunkCleanResultSecurityCardShow", sourceTag,null);
      }
    });

    phoneBoostCard.setCardActionListener(new CardFragment.CardActionListener() {
      @Override public void onCardClick() {
        EventReporter.logEvent("JunkCleanResultPhoneBoostCardClick", sourceTag, null);
        ActivityLauncher.showPhoneBoostLoading(6);
      }

      @Override public void onCardShow() {
        EventReporter.logEvent("JunkCleanResultPhoneBoostCardShow", sourceTag, null);
      }
    });
  }
}
