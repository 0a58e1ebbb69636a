/*
 * Builds the main save screen: a scrolling page holding a weather card, an ad card and two
 * promotion cards, of which at most one is shown at a time, plus a MainFragment header placed into
 * the activity's R.id.va container. The view tree is inflated once and kept in rootView. Each
 * onViewCreated adds the header if missing and posts a one-second delayed task that loads the ad
 * and may show a guide dialog; onDestroyView cancels it. Each onResume reloads the weather and
 * reruns the card rotation. The rotation alternates between the junk-notification and
 * battery-guard cards through the "key_last_show_card_type" preference and falls back when a card
 * is not allowed.
 */
package mobi.lorbevik.battery.fragment.charge;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.dialog.GuideDialog;
import mobi.lorbevik.battery.fragment.BaseFragment;
import mobi.lorbevik.battery.fragment.MainFragment;
import mobi.lorbevik.battery.fragment.card.CardAdItemFragment;
import mobi.lorbevik.battery.fragment.card.CardCleanBatteryGuardFragment;
import mobi.lorbevik.battery.fragment.card.CardCleanJunkNotiFragment;
import mobi.lorbevik.battery.fragment.card.CardWeatherFragment;
import mobi.lorbevik.battery.receiver.CustomDeviceAdminReceiver;
import mobi.lorbevik.battery.receiver.NotiAggregateReceiver;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.FormatUtil;
import mobi.lorbevik.battery.util.PrefsUtil;
import mobi.lorbevik.battery.util.SystemGuardUtil;

public class SaveFragment extends BaseFragment {

    public static String TAG = "SaveFragment";

    private View rootView;

    /**
     * Child fragment found once in initViews; the scroll check and onResume both expect it to be
     * present in the inflated layout.
     */
    private CardWeatherFragment weatherCard;

    private NestedScrollView scrollView;

    /**
     * Looked up again on every initCard call, and their click listeners are replaced each time.
     */
    CardCleanJunkNotiFragment junkNotiCard;
    CardCleanBatteryGuardFragment batGuardCard;

    /**
     * Rotation candidates in priority order, junk card first; built lazily in initCard and scanned
     * in this order by showNextCard.
     */
    List<String> cardClassNames;

    /**
     * Created in onCreate on the main thread, so the posted task runs there and may touch views
     * and show a dialog.
     */
    private Handler mHandler;

    /**
     * Makes the weather show event fire at most once per fragment instance, however often the card
     * scrolls in and out.
     */
    private boolean weatherFragmentVisible = false;

    public static SaveFragment newInstance() {
        return new SaveFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logMessage("analysis========onCreate");
        // Must exist before onViewCreated posts to it and before onDestroyView clears it.
        mHandler = new Handler();

        EventReporter.logEvent("MainShowCount", null, null);

        // This show event depends on FormatUtil.shouldShowJunkCard alone, separate from the card
        // rotation in initCard.
        if (FormatUtil.shouldShowJunkCard(getContext())) {
            EventReporter.logEvent("MainCleanJunkCardShow", null, null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.logInfo(TAG, "onCreateView");
        // Inflated once; initViews and its weatherCard lookup run only on first creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dp, container, false);

            initViews(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Adds a MainFragment into R.id.va through the activity's fragment manager. The cached
        // view keeps the one added before, so it is added only once.
        addHeaderFragment();

        // Posted again every time the view is created; if the view is destroyed within the second,
        // onDestroyView cancels it.
        delayPerformHandle();
    }

    private void delayPerformHandle() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateAdCard();
                showGuideDialog();
            }
        }, 1000);
    }

    private void updateAdCard() {
        // Skips the ad when no CardAdItemFragment sits in R.id.vc.
        CardAdItemFragment adCard = (CardAdItemFragment)getChildFragmentManager().findFragmentById(R.id.vc);

        if (adCard != null) {
            adCard.setBackgroundColorRes(R.color.gv);
            adCard.loadAd("62002", 320, 300, 0, "MAIN_SAVE", true, null);
        }
    }

    private void initViews(View rootView) {
        scrollView = (NestedScrollView)rootView.findViewById(R.id.hn);
        weatherCard = (CardWeatherFragment)getChildFragmentManager().findFragmentById(R.id.go);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Rechecked on every scroll step; the flag in checkWeatherVisible keeps the event
                // to one.
                checkWeatherVisible();
            }
        });
    }

    private void checkWeatherVisible() {
        Rect scrollBounds = new Rect();

        // getLocalVisibleRect then overwrites scrollBounds with the card's visible part and
        // returns true when any of it is on screen.
        scrollView.getHitRect(scrollBounds);
        if (weatherCard.getCardView().getLocalVisibleRect(scrollBounds)) {
            //it's weather card's turn visible.
            if(!weatherFragmentVisible) {
                weatherFragmentVisible = true;
                EventReporter.logEvent("MainWeatherRaelShowCount", null, null);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, the shown card switches each time the screen comes
        // back, as long as both cards are allowed.
        initCard();
        weatherCard.loadWeather();
    }

    private void addHeaderFragment() {
        if (getActivity().getSupportFragmentManager().findFragmentById(R.id.va) != null) return;
        getActivity().getSupportFragmentManager().beginTransaction().
                add(R.id.va, MainFragment.newInstance()).commit();
    }

    private void initCard() {
        logMessage("initCard");

        // Built once per instance; the order sets which card showNextCard tries first.
        if (cardClassNames == null) {
            cardClassNames = new ArrayList<>();
            cardClassNames.add(CardCleanJunkNotiFragment.class.getSimpleName());
            cardClassNames.add(CardCleanBatteryGuardFragment.class.getSimpleName());
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        junkNotiCard = (CardCleanJunkNotiFragment)fragmentManager.findFragmentById(R.id.ux);
        // Both listeners only log the click and set a static source value on the receiver class;
        // they are set again on each resume.
        junkNotiCard.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.logEvent("MainNotiCleanCardClick", null, null);
                NotiAggregateReceiver.source = "MC";
            }
        });
        batGuardCard = (CardCleanBatteryGuardFragment)fragmentManager.findFragmentById(R.id.uy);
        batGuardCard.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.logEvent("MainBDefenderCardClick", null, null);
                CustomDeviceAdminReceiver.source = "MC";
            }
        });

        // Defaults to the junk card's name, so with nothing stored the battery-guard card is tried
        // first. Example: with junk stored and shouldOpenBatteryGuardCard true, the battery card
        // is shown and its name stored; the next resume then tries the junk card.
        String lastShow = PrefsUtil.getString(getContext(), "key_last_show_card_type", CardCleanJunkNotiFragment.class.getSimpleName());
        logMessage("initCard__lastShow==" + lastShow);
        if (lastShow.equals(CardCleanJunkNotiFragment.class.getSimpleName())) { // need show battery defender card
            if (!SystemGuardUtil.shouldOpenBatteryGuardCard()) {
                // The battery card is not allowed, so it is excluded and showNextCard falls back
                // to the remaining candidate.
                List<String> excludeCardClassNames = new ArrayList<>();
                excludeCardClassNames.add(CardCleanBatteryGuardFragment.class.getSimpleName());

                showNextCard(excludeCardClassNames);
            } else {
                EventReporter.logEvent("MainBDefenderCardShow", null, null);
                batGuardCard.setCardVisibility(View.VISIBLE);
                logMessage("initCard__BatteryGuardFragment_visible");
                junkNotiCard.setCardVisibility(View.GONE);
                logMessage("initCard__JunkNotiFragment_gone");

                PrefsUtil.putString(getContext(), "key_last_show_card_type", CardCleanBatteryGuardFragment.class.getSimpleName());
            }
        } else { // need show junk card
            // Same steps as the branch above, with the two cards swapped.
            if (!SystemGuardUtil.shouldOpenNotiAggregate()) {
                List<String> excludeCardClassNames = new ArrayList<>();
                excludeCardClassNames.add(CardCleanJunkNotiFragment.class.getSimpleName());

                showNextCard(excludeCardClassNames);
            } else {
                EventReporter.logEvent("MainNotiCleanCardShow", null, null);
                batGuardCard.setCardVisibility(View.GONE);
                logMessage("initCard__BatteryGuardFragment_gone");
                junkNotiCard.setCardVisibility(View.VISIBLE);
                logMessage("initCard__JunkNotiFragment_visible");

                PrefsUtil.putString(getContext(), "key_last_show_card_type", CardCleanJunkNotiFragment.class.getSimpleName());
            }
        }
    }

    private void showNextCard(List<String> excludeCardClassNames) {
        logMessage("showNextCard===" + Arrays.toString(excludeCardClassNames.toArray()));
        if (excludeCardClassNames != null) {
            // Candidates are the names in cardClassNames not yet excluded, in their original
            // order.
            List<String> currentShowList = new ArrayList<>();

            for (String cardClassName: cardClassNames) {
                if (!excludeCardClassNames.contains(cardClassName)) {
                    currentShowList.add(cardClassName);
                }
            }
            logMessage("showNextCard===currentShowList===" + Arrays.toString(currentShowList.toArray()));
            // Every card has been excluded, so both are hidden and nothing is stored.
            if (currentShowList.size() == 0) {
                batGuardCard.setCardVisibility(View.GONE);
                junkNotiCard.setCardVisibility(View.GONE);
                logMessage("showNextCard__allfragment_gone");
            } else {
                // Example: excluded [battery] leaves [junk]; if shouldOpenNotiAggregate is false,
                // junk is added to the same list and the recursive call finds no candidates and
                // hides both. Each recursion adds one name to the exclusions, so the calls stop
                // once every name in cardClassNames is excluded.
                String cardName = currentShowList.get(0);
                logMessage("showNextCard=needShow==" + cardName);

                if (cardName.equals(CardCleanJunkNotiFragment.class.getSimpleName())) { // junkCard
                    if (!SystemGuardUtil.shouldOpenNotiAggregate()) {
                        // Adds to the caller's list in place rather than to a copy.
                        excludeCardClassNames.add(CardCleanJunkNotiFragment.class.getSimpleName());
                        logMessage("showNextCard==showNextCard————excludeCardClassNames===" + Arrays.toString(excludeCardClassNames.toArray()));
                        showNextCard(excludeCardClassNames);
                    } else {
                        EventReporter.logEvent("MainNotiCleanCardShow", null, null);
                        batGuardCard.setCardVisibility(View.GONE);
                        logMessage("showNextCard__BatteryGuardFragment_gone");
                        junkNotiCard.setCardVisibility(View.VISIBLE);
                        logMessage("showNextCard__JunkNotiFragment_visible");

                        // Storing the shown card makes the next initCard try the other one.
                        PrefsUtil.putString(getContext(), "key_last_show_card_type", CardCleanJunkNotiFragment.class.getSimpleName());
                    }
                } else { // battery card
                    if (!SystemGuardUtil.shouldOpenBatteryGuardCard()) {
                        excludeCardClassNames.add(CardCleanBatteryGuardFragment.class.getSimpleName());
                        logMessage("showNextCard————excludeCardClassNames===" + Arrays.toString(excludeCardClassNames.toArray()));
                        showNextCard(excludeCardClassNames);
                    } else {
                        EventReporter.logEvent("MainBDefenderCardShow", null, null);
                        batGuardCard.setCardVisibility(View.VISIBLE);
                        logMessage("showNextCard__BatteryGuardFragment_visible");
                        junkNotiCard.setCardVisibility(View.GONE);
                        logMessage("showNextCard__JunkNotiFragment_gone");

                        PrefsUtil.putString(getContext(), "key_last_show_card_type", CardCleanBatteryGuardFragment.class.getSimpleName());
                    }
                }
            }
        }
    }

    private void showGuideDialog(){
        // GuideDialog.needShow and FormatUtil.shouldShowGuide must both pass before the dialog is
        // built.
        if (!GuideDialog.needShow(MyApp.getAppContext())) return;

        if (!FormatUtil.shouldShowGuide(MyApp.getAppContext())) return;

        GuideDialog dialog = new GuideDialog(getActivity(), R.style.b1);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The delayed ad load and guide dialog are dropped with the view; onViewCreated posts
        // them again.
        mHandler.removeCallbacksAndMessages(null);
        // Detaches the cached view so the next onCreateView can return it into a new container
        // without the already-has-a-parent exception.
        if(rootView != null) {
            ((ViewGroup)rootView.getParent()).removeView(rootView);
        }
    }
}
