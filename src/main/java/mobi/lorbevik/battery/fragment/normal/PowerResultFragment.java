/*
 * Shows the result screen after a power-save run: a scrollable stack of child card fragments, two
 * ad slots, and a prompt dialog posted one second later. onCreateView looks up the cards through
 * the child fragment manager and starts both ad loads. onViewCreated fills the extended-usage
 * card, builds the ordered card list for CardAnimManager and schedules the popup. Of the
 * junk-notification and battery-guard cards, initCards shows at most one, switching between them
 * across launches through a name kept in preferences and falling back through showNextCard when
 * the preferred one is not wanted. A weather-card impression is reported at most once per fragment
 * instance, checked on every scroll and again when the card animations finish.
 */
package mobi.lorbevik.battery.fragment.normal;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.fragment.BaseFragment;
import mobi.lorbevik.battery.fragment.card.CardAdItemFragment;
import mobi.lorbevik.battery.fragment.card.CardCleanBatteryGuardFragment;
import mobi.lorbevik.battery.fragment.card.CardCleanFragment;
import mobi.lorbevik.battery.fragment.card.CardCleanJunkNotiFragment;
import mobi.lorbevik.battery.fragment.card.CardExtendedUsageFragment;
import mobi.lorbevik.battery.fragment.card.CardFragment;
import mobi.lorbevik.battery.fragment.card.CardFunctionsSelectorFragment;
import mobi.lorbevik.battery.fragment.card.CardPowerSaveFragment;
import mobi.lorbevik.battery.fragment.card.CardSecurityResultItemFragment;
import mobi.lorbevik.battery.fragment.card.CardWeatherFragment;
import mobi.lorbevik.battery.manager.CardAnimManager;
import mobi.lorbevik.battery.receiver.CustomDeviceAdminReceiver;
import mobi.lorbevik.battery.receiver.NotiAggregateReceiver;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.PrefsUtil;
import mobi.lorbevik.battery.util.SystemGuardUtil;

public class PowerResultFragment extends BaseFragment {
    private NestedScrollView scrollView;
    private CardExtendedUsageFragment extendedUsageCard;
    private CardFunctionsSelectorFragment functionsSelectorCard;
    private CardAdItemFragment middleAdCard;
    private CardPowerSaveFragment powerSaveCard;
    private CardCleanFragment cleanCard;
    private CardSecurityResultItemFragment securityCard;
    private CardAdItemFragment bottomAdCard;
    private CardWeatherFragment weatherCard;
    private CardCleanJunkNotiFragment junkNotiCard;
    private CardCleanBatteryGuardFragment batteryGuardCard;

    /**
     * Filled from the arguments in onCreate and handed unchanged to the extended-usage card.
     */
    private int hours;
    private int minutes;
    private boolean autoStart;
    private CardAnimManager cardAnimManager;
    /**
     * Never reset, so ResultWeatherRealShowCount is logged at most once for this instance, even
     * across view recreation.
     */
    private boolean weatherShown = false;
    /**
     * Kept across view recreation; setupCardList clears it before refilling so entries are not
     * duplicated.
     */
    private List<CardFragment> cards = new ArrayList<>();
    private Handler uiHandler;

    /**
     * Priority list for the two alternating cards, built lazily in initCards; showNextCard tries
     * its entries in this order, skipping excluded names.
     */
    List<String>cardClassNames;
    /**
     * Preference key whose value is the simple class name of whichever alternating card was made
     * visible last.
     */
    String lastShowCardKey="key_last_show_card_type"+ PowerResultFragment.class.getSimpleName();

    public PowerResultFragment() {
        // Required empty public constructor
    }

    /**
     * Hours, minutes and autoStart go into the arguments, which the system keeps when it restores
     * the fragment. onCreate reads them back and bindExtendedUsageCard later hands them to the
     * extended-usage card.
     */
    public static PowerResultFragment newInstance(int hours, int minutes, boolean autoStart) {
        PowerResultFragment fragment = new PowerResultFragment();
        Bundle args = new Bundle();
        // Hours go under "type" and minutes under "value"; onCreate must read the same keys or it
        // gets 0 for each.
        args.putInt("type", hours);
        args.putInt("value", minutes);
        args.putBoolean("autoStart", autoStart);
        fragment.setArguments(args);
        fragment.setTitle("PowerResultFragment");
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on arguments set by newInstance; a fragment built through the bare constructor
        // has none to read.
        hours = getArguments().getInt("type");
        minutes = getArguments().getInt("value");
        autoStart = getArguments().getBoolean("autoStart");
        // Created on the thread running onCreate, the main thread, so the delayed popup Runnable
        // runs there too.
        uiHandler = new Handler();
        cardAnimManager = new CardAnimManager();
        DebugLog.logInfo("myfragment", "PowerResultFragment onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.logInfo("myfragment", "PowerResultFragment onDestroy");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must come before the two ad loads, because they null-check card fields that
        // bindViews assigns.
        View contentView = inflater.inflate(R.layout.dm, container, false);
        bindViews(contentView);
        loadMiddleCheckAd();
        loadMiddleAd();
        DebugLog.logInfo("myfragment", "PowerResultFragment onCreateView");
        return contentView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so every card field is set and initCards has already chosen
        // which alternating card is VISIBLE, which setupCardList then reads.
        bindExtendedUsageCard();
        setupCardList();
        showResultPopUp();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseCards();
        DebugLog.logInfo("myfragment", "PowerResultFragment onDestroyView");
    }

    private void releaseCards() {
        // Stops any card animation still running from setupCardList before the view hierarchy goes
        // away.
        cardAnimManager.cancelAnim();
    }



    private void bindExtendedUsageCard() {
        // The values come from the arguments read in onCreate, so a restored fragment shows the
        // same time.
        extendedUsageCard.updateTime(hours, minutes, autoStart);
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * The order added here is the order handed to CardAnimManager. At most one of junkNotiCard and
     * batteryGuardCard is VISIBLE after initCards, so each call lists eight or nine cards.
     */
    private void setupCardList() {
        cards.clear();
        cards.add(extendedUsageCard);
        cards.add(functionsSelectorCard);
        // Example: if initCards made only the battery-guard card visible, the list is extended,
        // selector, battery guard, middle ad, power save, clean, security, bottom ad, weather,
        // nine entries.
        if(junkNotiCard.getCardView().getVisibility()==View.VISIBLE){
            cards.add(junkNotiCard);
        }
        if(batteryGuardCard.getCardView().getVisibility()==View.VISIBLE){
            cards.add(batteryGuardCard);
        }
        cards.add(middleAdCard);
        cards.add(powerSaveCard);
        cards.add(cleanCard);
        cards.add(securityCard);
        cards.add(bottomAdCard);
        cards.add(weatherCard);

        // When every card animation has ended the weather card is checked once, so it is counted
        // even if the user never scrolls.
        cardAnimManager.startAnim(cards, new CardAnimManager.AnimEndListener() {
            @Override
            public void onAllAnimEnd() {
                checkWeatherVisible();
            }
        });
    }

    private void showResultPopUp() {
        // If the fragment is detached before the second elapses, getActivity() yields null and
        // showDialog returns without showing anything.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final ResultDialogHelper resultDialogHelper = new ResultDialogHelper(getActivity());
                resultDialogHelper.setPopUpName("PowerSaveResultPopUp");

                resultDialogHelper.setListener(new ResultDialogHelper.DialogActionListener() {
                    @Override
                    public void onPopUpClick(int type) {
                        // The codes match what ResultDialogHelper passes: 1 from the battery-guard
                        // prompt and 0 from the noti-clean prompt, each sent only when its
                        // right-hand button is pressed.
                        if (type==1) {
                            EventReporter.logEvent("PSResultBDefenderPopUpClickFalse",null,null);
                        }
                        if (type==0) {
                            EventReporter.logEvent("PSResultNotiCleanPopUpClickFalse",null,null);
                        }
                    }

                    @Override
                    public void onPopUpShow(int dialogStyle) {
                        if (dialogStyle==1) {
                            EventReporter.logEvent("PSResultBDefenderPopUpShow",null,null);
                        }
                        if (dialogStyle==0) {
                            EventReporter.logEvent("PSResultNotiCleanPopUpShow",null,null);
                        }
                    }
                });
                // The helper passes this style to every PromptDialog and RateAppDialog it builds.
                resultDialogHelper.setDialogStyle(0);
                resultDialogHelper.showDialog();
            }
        }, 1000);
    }



    private void bindViews(View parentView) {
        // Each card is a child fragment; a missing id makes findFragmentById return null, which
        // the ad loaders check for but the other card calls here do not.
        FragmentManager fm = getChildFragmentManager();
        extendedUsageCard = (CardExtendedUsageFragment) fm.findFragmentById(R.id.uv);
        middleAdCard = (CardAdItemFragment) fm.findFragmentById(R.id.uz);
        powerSaveCard = (CardPowerSaveFragment) fm.findFragmentById(R.id.v0);
        securityCard = (CardSecurityResultItemFragment) fm.findFragmentById(R.id.ht);
        cleanCard = (CardCleanFragment) fm.findFragmentById(R.id.v1);
        bottomAdCard = (CardAdItemFragment) fm.findFragmentById(R.id.v2);
        functionsSelectorCard = (CardFunctionsSelectorFragment) fm.findFragmentById(R.id.uw);
        weatherCard = (CardWeatherFragment) fm.findFragmentById(R.id.go);

        scrollView = (NestedScrollView) parentView.findViewById(R.id.hn);
        // Every scroll step rechecks visibility; checkWeatherVisible's flag keeps the event to one
        // report.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                checkWeatherVisible();
            }
        });


        // Must run before setupCardList, which reads the visibility set here.
        initCards();

        // Logged on each view creation, not on actual visibility as the weather card is.
        EventReporter.logEvent("ResultSecurityCardShow", null, null);
        EventReporter.logEvent("ResultJunkCleanerCardShow", null, null);
        securityCard.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.logEvent("ResultSecurityCardClick", null, null);
            }
        });
    }




    private void checkWeatherVisible() {
        DebugLog.logInfo("PowerResultFragment", "判断天气是否展示");
        //check is showing or hide
        Rect rect = new Rect();
        scrollView .getHitRect(rect);
        // getLocalVisibleRect overwrites rect with the card's visible part and returns true when
        // any part of the card is on screen.
        boolean visibleLocal = weatherCard.getCardView().getLocalVisibleRect(rect);
        if (visibleLocal) {
            DebugLog.logInfo("PowerResultFragment", "show");
            // Only the first visible check reports; later ones just log.
            if (!weatherShown) {
                weatherShown = true;
                DebugLog.logInfo("PowerResultFragment", "Analytics... show");
                EventReporter.logEvent("ResultWeatherRealShowCount", null, null);
            }
        } else {
            DebugLog.logInfo("PowerResultFragment", "no show");
        }
    }

    private void loadMiddleCheckAd() {
        // Null when the layout holds no fragment under that id.
        if (middleAdCard == null) {
            DebugLog.logInfo("AD_SDK_YB", "loadMiddleCheckAd==null");
            return;
        }
        middleAdCard.setBackgroundColorRes(R.color.gv);
        // Once the middle ad has loaded, the scroll view is returned to its top-left position.
        middleAdCard.loadAd("62007", 320
                , 300, 0, "OPT_RESULT_1", true, new CardAdItemFragment.AdLoadListener() {
                    @Override
                    public void onAdLoaded() {
                        if (scrollView != null) {
                            scrollView.setScrollX(0);
                            scrollView.setScrollY(0);
                        }
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    private void loadMiddleAd() {
        if (bottomAdCard == null) {
            DebugLog.logInfo("AD_SDK_YB", "loadMiddleAd==null");
            return;
        }
        bottomAdCard.setBackgroundColorRes(R.color.gv);
        // Loads into bottomAdCard with no load listener, so its arrival does not move the scroll
        // position.
        bottomAdCard.loadAd("62008", 320
                , 300, 0, "OPT_RESULT_2", true, null);
    }



    private void initCards() {
        logMessage("initCard");
        // Built once per instance; both names start as candidates, junk notification first.
        if (cardClassNames==null){
            cardClassNames=new ArrayList<>();
            cardClassNames.add(CardCleanJunkNotiFragment.class.getSimpleName());
            cardClassNames.add(CardCleanBatteryGuardFragment.class.getSimpleName());
        }
        FragmentManager fm = getChildFragmentManager();
        junkNotiCard = (CardCleanJunkNotiFragment) fm.findFragmentById(R.id.ux);
        junkNotiCard.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.logEvent("MainNotiCleanCardClick", null, null);
                // Stores "PSRC" in the receiver's static source field when the card is tapped.
                NotiAggregateReceiver.source = "PSRC";
            }
        });
        batteryGuardCard = (CardCleanBatteryGuardFragment) fm.findFragmentById(R.id.uy);
        batteryGuardCard.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.logEvent("MainBDefenderCardClick", null, null);
                CustomDeviceAdminReceiver.source = "PSRC";
            }
        });


        // The junk-notification name is the default, so on a first launch the battery-guard card
        // is tried first.
        String lastShow = PrefsUtil.getString(getContext(), lastShowCardKey,CardCleanJunkNotiFragment.class.getSimpleName());
        logMessage("initCard__lastShow=="+ lastShow);
        // Trace: stored name is junk notification, so battery guard is tried; if it is wanted it
        // becomes visible and its name is stored, so the next launch takes the else branch and
        // tries junk notification.
        if (lastShow.equals(CardCleanJunkNotiFragment.class.getSimpleName())) {//现在要去展示Battery
            if (!SystemGuardUtil.shouldOpenBatteryGuardCard()) {
                List<String>excludeCardClassNames=new ArrayList<>();
                excludeCardClassNames.add(CardCleanBatteryGuardFragment.class.getSimpleName());
                // Battery guard is excluded, so showNextCard can only try the junk-notification
                // card, or hide both.
                showNextCard(excludeCardClassNames);
            } else {
                EventReporter.logEvent("MainBDefenderCardShow", null, null);
                batteryGuardCard.setCardVisibility(View.VISIBLE);
                logMessage("initCard__BatteryGuardFragment_visible");
                junkNotiCard.setCardVisibility(View.GONE);
                logMessage("initCard__JunkNotiFragment_gone");
                // Storing this name sends the next launch to the junk-notification branch.
                PrefsUtil.putString(getContext(),lastShowCardKey,CardCleanBatteryGuardFragment.class.getSimpleName());
            }
        }else {//展示NotiClean
            if (!SystemGuardUtil.shouldOpenNotiAggregate()) {
                List<String>excludeCardClassNames=new ArrayList<>();
                excludeCardClassNames.add(CardCleanJunkNotiFragment.class.getSimpleName());
                // Junk notification is excluded, so showNextCard can only try the battery-guard
                // card, or hide both.
                showNextCard(excludeCardClassNames);
            } else {
                EventReporter.logEvent("MainNotiCleanCardShow", null, null);
                batteryGuardCard.setCardVisibility(View.GONE);
                logMessage("initCard__BatteryGuardFragment_gone");
                junkNotiCard.setCardVisibility(View.VISIBLE);
                logMessage("initCard__JunkNotiFragment_visible");
                PrefsUtil.putString(getContext(),lastShowCardKey,CardCleanJunkNotiFragment.class.getSimpleName());
            }

        }

    }
    /**
     * Each recursive call adds one more name to the same exclusion list, so with two candidates it
     * recurses at most twice before the filtered list is empty. Trace: exclude [battery guard]
     * leaves [junk notification]; if that is not wanted it is added and the next call finds
     * nothing, hiding both cards.
     */
    private void showNextCard(List<String>excludeCardClassNames){
        logMessage("showNextCard==="+ Arrays.toString(excludeCardClassNames.toArray()));
        if (excludeCardClassNames==null){
            return;
        }
        // Filtering keeps cardClassNames order, so the first remaining entry is the one tried.
        List<String>currentShowList=new ArrayList<>();
        for(String item:cardClassNames){
            if(!excludeCardClassNames.contains(item)){
                currentShowList.add(item);
            }
        }
        logMessage("showNextCard===currentShowList==="+Arrays.toString(currentShowList.toArray()));
        // Both cards are hidden and the stored name is left as it was.
        if (currentShowList.size()==0){
            batteryGuardCard.setCardVisibility(View.GONE);
            junkNotiCard.setCardVisibility(View.GONE);
            logMessage("showNextCard__allfragment_gone");
        }else {
            String needShow=currentShowList.get(0);
            logMessage("showNextCard=needShow=="+needShow);
            if(needShow.equals(CardCleanJunkNotiFragment.class.getSimpleName())){
                if (!SystemGuardUtil.shouldOpenNotiAggregate()) {
                    // Adds to the caller's list rather than a copy, so the recursive call sees
                    // both exclusions.
                    excludeCardClassNames.add(CardCleanJunkNotiFragment.class.getSimpleName());
                    logMessage("showNextCard=="+"showNextCard————excludeCardClassNames==="+ Arrays.toString(excludeCardClassNames.toArray()));
                    showNextCard(excludeCardClassNames);
                } else {
                    EventReporter.logEvent("MainNotiCleanCardShow", null, null);
                    batteryGuardCard.setCardVisibility(View.GONE);
                    logMessage("showNextCard__BatteryGuardFragment_gone");
                    junkNotiCard.setCardVisibility(View.VISIBLE);
                    logMessage("showNextCard__JunkNotiFragment_visible");
                    // Records this card so the next launch prefers the other one.
                    PrefsUtil.putString(getContext(),lastShowCardKey,CardCleanJunkNotiFragment.class.getSimpleName());
                }

            }else {
                if (!SystemGuardUtil.shouldOpenBatteryGuardCard()) {
                    excludeCardClassNames.add(CardCleanBatteryGuardFragment.class.getSimpleName());
                    logMessage("showNextCard————excludeCardClassNames==="+Arrays.toString(excludeCardClassNames.toArray()));
                    showNextCard(excludeCardClassNames);
                } else {
                    EventReporter.logEvent("MainBDefenderCardShow", null, null);
                    batteryGuardCard.setCardVisibility(View.VISIBLE);
                    logMessage("showNextCard__BatteryGuardFragment_visible");
                    junkNotiCard.setCardVisibility(View.GONE);
                    logMessage("showNextCard__JunkNotiFragment_gone");
                    // Records this card so the next launch prefers the other one.
                    PrefsUtil.putString(getContext(),lastShowCardKey,CardCleanBatteryGuardFragment.class.getSimpleName());
                }
            }
        }
    }



}
