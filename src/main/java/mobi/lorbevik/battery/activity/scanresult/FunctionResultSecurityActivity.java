/*
 * Security scan result screen. It binds views, fills the header from the intent's title, content
 * or CleanSpace extras, picks between the noti-clean and battery-guard cards through the base
 * initCards, and wires listeners on five result cards that report show and click events tagged
 * with sourceTag. With a positive CleanSpace the result panel slides in at once; otherwise it
 * slides in when a ScanResultDialog is dismissed, and in both cases a warning icon then bobs. A
 * separate ResultDialogHelper dialog is posted three seconds after creation. A shared Handler
 * carries the delayed steps and is cleared in onDestroy.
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
import android.text.TextUtils;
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
import mobi.lorbevik.battery.fragment.card.CardWeatherFragment;
import mobi.lorbevik.battery.fragment.card.whitecards.CardWhiteResultBatteryGuardFragment;
import mobi.lorbevik.battery.fragment.card.whitecards.CardWhiteResultCleanNotiFragment;
import mobi.lorbevik.battery.fragment.card.whitecards.CardWhiteResultCpuCoolFragment;
import mobi.lorbevik.battery.fragment.card.whitecards.CardWhiteResultJunkCleanFragment;
import mobi.lorbevik.battery.fragment.card.whitecards.CardWhiteResultPhoneBoostFragment;
import mobi.lorbevik.battery.fragment.normal.ResultDialogHelper;
import mobi.lorbevik.battery.manager.AdManager;
import mobi.lorbevik.battery.util.SystemGuardUtil;
import mobi.lorbevik.battery.receiver.CustomDeviceAdminReceiver;
import mobi.lorbevik.battery.receiver.NotiAggregateReceiver;
import mobi.lorbevik.battery.util.ActivityLauncher;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.FormatUtil;

import org.norralor.notiaggregatelib.NotiAggregate;

public class FunctionResultSecurityActivity extends BaseScanResultActivity implements View.OnClickListener {
  private final String TAG = "ResultSafetyActivity";
  private CollapsingToolbarLayout collapsingToolbar;
  private RelativeLayout animatedPanel;

  private TextView toolbarTitle;
  private NestedScrollView scrollView;

  private RelativeLayout backButton;
  private AppBarLayout appBar;
  private ImageView warningIcon;

  /**
   * Main-thread Handler created with the activity. Both delayed dialogs go through it, so
   * removeCallbacksAndMessages in onDestroy cancels whichever has not fired yet.
   */
  private Handler handler = new Handler();
  private TextView contentText;
  private TextView titleText;
  private RelativeLayout toolbarBackground;
  private ScanResultDialog resultDialog;

  List<Object> items = new ArrayList<>();

  private String title = "";
  private String content = "";
  private RelativeLayout bottomButton;

  private CardWeatherFragment weatherCard;
  private CardAdItemFragment adCard;
  private CardAdItemFragment adCardSecond;
  private CardWhiteResultCleanNotiFragment notiCleanCard;
  private CardWhiteResultBatteryGuardFragment batteryGuardCard;
  private CardWhiteResultJunkCleanFragment junkCleanCard;
  private CardWhiteResultCpuCoolFragment cpuCoolCard;
  private CardWhiteResultPhoneBoostFragment phoneBoostCard;


  @Override
  public int getSourceType() {
    // Returning 2 makes the base initSourceTag read ActivityLauncher.takeSecuritySource during
    // super.onCreate, so sourceTag is ready before any event below is logged.
    return 2;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_result_security);
    // Order matters here. bindViews must precede handleIntent and setListeners, which use the
    // bound views. selectInitialCard must precede setCardListeners, which dereferences the card
    // fields it assigns.
    bindViews();

    readIntentExtras(getIntent());
    handleIntent(getIntent());
    setListeners();
    selectInitialCard();
    showDialogDelayed(this);
    setCardListeners();
    EventReporter.logEvent("SecurityResultShowCount", sourceTag, null);
  }

  private void showDialogDelayed(final Activity activity) {
    // Fires 3000 ms after creation, independent of the scan result dialog; onDestroy removes it if
    // the activity is destroyed first.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        ResultDialogHelper popupDialog = new ResultDialogHelper(activity);
        popupDialog.setDialogStyle(1);
        popupDialog.showDialog();
      }
    }, 3000L);
  }


  private void readIntentExtras(Intent intent) {
    String label = intent.getStringExtra("label");
    title = intent.getStringExtra("title");
    content = intent.getStringExtra("content");
    if (TextUtils.isEmpty(label)) {

    }

  }

  @Override
  public View onCreateView(String name, Context context, AttributeSet attrs) {

    return super.onCreateView(name, context, attrs);
  }

  public void selectInitialCard() {
    // The cards are fragments declared in the layout. The whole lookup sits in one try block, so a
    // missing weather card or a wrong fragment type logs the message and skips every later step,
    // while fields already assigned keep their values.
    FragmentManager fragmentManager = getSupportFragmentManager();
    if (fragmentManager == null) {
      return;
    }
    try {
      weatherCard = (CardWeatherFragment) fragmentManager.findFragmentById(R.id.go);
      adCard = (CardAdItemFragment) fragmentManager.findFragmentById(R.id.gj);
      adCardSecond = (CardAdItemFragment) fragmentManager.findFragmentById(R.id.gl);
      notiCleanCard = (CardWhiteResultCleanNotiFragment) fragmentManager.findFragmentById(R.id.gr);
      batteryGuardCard = (CardWhiteResultBatteryGuardFragment) fragmentManager.findFragmentById(R.id.gq);
      junkCleanCard = (CardWhiteResultJunkCleanFragment) fragmentManager.findFragmentById(R.id.gs);
      cpuCoolCard = (CardWhiteResultCpuCoolFragment) fragmentManager.findFragmentById(R.id.gv);
      phoneBoostCard = (CardWhiteResultPhoneBoostFragment) fragmentManager.findFragmentById(R.id.gu);

      // Runs before the weather and ad loads, so a failure in those still leaves a card chosen.
      initCards(notiCleanCard, batteryGuardCard);
      weatherCard.loadWeather();
      if (adCard != null) {
        adCard.setBackgroundColorRes(R.color.h_);
        adCard.loadAd("62005", 320, 300, "SECURITY_RESULT_1", new CardAdItemFragment.AdLoadListener() {
          @Override
          public void onAdLoaded() {
            // Once the first ad has loaded, the scroll view is returned to the top-left.
            if (scrollView != null) {
              scrollView.setScrollX(0);
              scrollView.setScrollY(0);
            }
          }
        });
      }
      if (adCardSecond != null) {
        adCardSecond.setBackgroundColorRes(R.color.h_);
        adCardSecond.loadAd("62006", 320, 300, "SECURITY_RESULT_2",null);
      }
    } catch (Exception e) {
      DebugLog.logError(TAG, e.getMessage());
    }
  }

  private void setCardListeners() {
    // Every card field used here must be non-null, which requires selectInitialCard to have
    // reached all its assignments.
    notiCleanCard.setCardActionListener(new CardFragment.CardActionListener() {
      @Override
      public void onCardClick() {
        EventReporter.logEvent("SecurityResultNotiCleanCardClick", sourceTag, null);
        // The receiver source is set before the permission check. It stays "SERC" while permission
        // is requested, and is switched to "CJRC" after the start call.
        NotiAggregateReceiver.source = "SERC";
        if (NotiAggregate.checkPermission(FunctionResultSecurityActivity.this)) {
          AdManager.preloadAd();
          // The result activity is passed as a class-name string, so renaming that class would not
          // be caught at compile time.
          NotiAggregate.startAggregateAndExtra(FunctionResultSecurityActivity.this, "mobi.lorbevik.battery.activity.NotiAggregateResultActivity", "WhiteResultCard");
          NotiAggregateReceiver.source = "CJRC";
        } else {
          NotiAggregate.requestPermission(FunctionResultSecurityActivity.this);
        }
      }

      @Override
      public void onCardShow() {
        EventReporter.logEvent("SecurityResultNotiCleanCardShow", sourceTag, null);
      }
    });
    batteryGuardCard.setCardActionListener(new CardFragment.CardActionListener() {
      @Override
      public void onCardClick() {
        EventReporter.logEvent("SecurityResultBDefenderCardClick", sourceTag, null);
        CustomDeviceAdminReceiver.source = "SERC";
        SystemGuardUtil.requestDeviceAdmin(FunctionResultSecurityActivity.this);
      }

      @Override
      public void onCardShow() {
        EventReporter.logEvent("SecurityResultBDefenderCardShow", sourceTag, null);
      }
    });

    junkCleanCard.setCardActionListener(new CardFragment.CardActionListener() {
      @Override
      public void onCardClick() {
        EventReporter.logEvent("SecurityResultJunkCleanCardClick", sourceTag, null);
        ActivityLauncher.startJunkClean(FunctionResultSecurityActivity.this, 6);
      }

      @Override
      public void onCardShow() {
        EventReporter.logEvent("SecurityResultJunkCleanCardShow", sourceTag, null);
      }
    });
    cpuCoolCard.setCardActionListener(new CardFragment.CardActionListener() {
      @Override
      public void onCardClick() {
        EventReporter.logEvent("SecurityResultCPUCoolCardClick", sourceTag, null);
        ActivityLauncher.startCpuCoolFunction(FunctionResultSecurityActivity.this, 6);
      }

      @Override
      public void onCardShow() {
        EventReporter.logEvent("SecurityResultCPUCoolCardShow", sourceTag, null);
      }
    });
    phoneBoostCard.setCardActionListener(new CardFragment.CardActionListener() {
      @Override
      public void onCardClick() {
        EventReporter.logEvent("SecurityResultPhoneBoostCardClick", sourceTag, null);
        ActivityLauncher.showPhoneBoostLoading(6);
      }

      @Override
      public void onCardShow() {
        EventReporter.logEvent("SecurityResultPhoneBoostCardShow", sourceTag, null);
      }
    });
  }

  private void handleIntent(Intent intent) {
    items.clear();


    // With a null intent the title gradient and the result view are both skipped, leaving the
    // panels as the layout defines them.
    if (intent != null) {

      // applyTitleGradient assigns titleText, which updateResultView writes to, so it has to run
      // first.
      applyTitleGradient();
      updateResultView(intent);
    }
  }

  private void applyTitleGradient() {
    titleText = (TextView) findViewById(R.id.gd);
    if (titleText != null) {
      // Both gradient stops use the same color across the text height, so the title is drawn in
      // that single color; MIRROR only affects drawing beyond that height.
      titleText.getPaint().setShader(new LinearGradient(0, 0, 0, titleText.getPaint().getTextSize(), getResources().getColor(R.color.f8), getResources().getColor(R.color.f8), Shader.TileMode.MIRROR));
    }
  }


  private void updateResultView(Intent intent) {
    // The panel stays hidden until slideInAnimation makes it visible; the bottom button stays
    // gone.
    animatedPanel.setVisibility(View.INVISIBLE);
    bottomButton.setVisibility(View.GONE);

    long clearSize = intent.getLongExtra("CleanSpace", 0L);

    // A positive CleanSpace becomes the formatted size followed by the R.string.ld text in both
    // title views, and the panel slides in at once. Zero or a missing extra takes the dialog path
    // instead.
    if (clearSize > 0) {
      titleText.setText(FormatUtil.formatSize(clearSize) + " " + getString(R.string.ld));
      toolbarTitle.setText(FormatUtil.formatSize(clearSize) + " " + getString(R.string.ld));
      slideInAnimation();
    } else {
      contentText = (TextView) findViewById(R.id.ge);
      String c = getIntent().getStringExtra("content");
      contentText.setText(c);
      titleText.setText(title);
      toolbarTitle.setText(title);

      // The panel slides in only when this dialog is dismissed; until then it stays invisible.
      resultDialog = new ScanResultDialog(this, 0, null);

      resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          slideInAnimation();
        }
      });

      // Shown 100 ms later through the shared handler.
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          resultDialog.show();
        }
      }, 100);
    }
  }


  private void bindViews() {
    setSupportActionBar((Toolbar) findViewById(R.id.ek));
    collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.ga);
    appBar = (AppBarLayout) findViewById(R.id.g_);
    toolbarTitle = (TextView) findViewById(R.id.gg);
    scrollView = (NestedScrollView) findViewById(R.id.gi);

    backButton = (RelativeLayout) findViewById(R.id.em);
    bottomButton = (RelativeLayout) findViewById(R.id.gh);
    toolbarBackground = (RelativeLayout) findViewById(R.id.gc);
    warningIcon = (ImageView) findViewById(R.id.gf);
    animatedPanel = (RelativeLayout) findViewById(R.id.g8);

  }

  @Override
  protected void onResume() {
    super.onResume();
  }


  private void startShakeAnimation() {

    // Moves the icon from its place up by its own height (Y from 0 to -1 of self). At 300 ms per
    // pass with REVERSE and 5 repeats there are 6 passes: up, down, up, down, up, down. That is
    // 1800 ms in all, ending where it started.
    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
      0, Animation.RELATIVE_TO_SELF, 0,
      Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
    animation.setDuration(300);
    animation.setRepeatMode(TranslateAnimation.REVERSE);
    animation.setRepeatCount(5);
    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    warningIcon.startAnimation(animation);
  }


  private void slideInAnimation() {
    animatedPanel.setVisibility(View.VISIBLE);
    // The panel starts one own height below its place (Y from 1 to 0) and rises into position over
    // 1000 ms. It is made visible first so the motion can be seen.
    TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
      0, Animation.RELATIVE_TO_SELF, 0,
      Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
    animation.setDuration(1000);

    animation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // The shake starts only after the slide-in has finished.
        startShakeAnimation();
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });

    animatedPanel.startAnimation(animation);
  }

  private void setListeners() {
    backButton.setOnClickListener(this);
    bottomButton.setOnClickListener(this);
    appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
      @Override
      public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // verticalOffset runs from 0 when expanded to minus the total scroll range when collapsed,
        // so collapseProgress runs from 0 to 1. For example, an offset of -150 with a range of 300
        // gives 0.5.
        float collapseProgress = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();
        updateToolbarAlpha(collapseProgress);
      }
    });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        openMainActivity();
        break;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void onClick(View v) {
    // Only the back button's id has an action here.
    switch (v.getId()) {
      case R.id.em:
        openMainActivity();
        break;
    }
  }

  @Override
  protected void onDestroy() {
    // Pending delayed dialogs are dropped before teardown so they do not run on a destroyed
    // activity; the scan result dialog is released only if one was created.
    handler.removeCallbacksAndMessages(null);
    if (resultDialog != null) {
      resultDialog.release();
    }

    super.onDestroy();
  }

  private void updateToolbarAlpha(float proportion) {
    // When fully collapsed (1 or more) or negative, the background turns transparent and the
    // toolbar title shows. Otherwise the background fades as the bar collapses, for example 0.25
    // gives alpha 0.75, and the title stays hidden until full collapse.
    if (proportion < 0.0f || proportion >= 1.0f) {
      toolbarBackground.setAlpha(0.0f);
      toolbarTitle.setVisibility(View.VISIBLE);
      return;
    }
    toolbarBackground.setAlpha(1 - proportion);
    toolbarTitle.setVisibility(View.INVISIBLE);
  }

}
