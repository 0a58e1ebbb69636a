/*
 * Shows a finished scan as a list of typed cards, colors and labels the header by risk level, and
 * lets the user resolve cards one at a time or all at once. loadScanState reads the scan type from
 * the intent, picks a level, and fills resultItems in a fixed order: danger cards, then risk
 * cards, then garbage, then VIRUS and PERMISSION. A main-thread Handler drives the entry
 * animation, the per-card progress bar and the one-tap chain, which acts on the card at
 * selectedIndex, removes it and posts itself again until the list is empty. After each removal the
 * level is recomputed from the first remaining card and the header is recolored. A SAFETY result
 * skips the list and only shows a dialog that finishes the activity when dismissed.
 */
package dotc.suposecurity.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.lorbevik.battery.R;
import com.yellow.security.ActionFlags;
import com.yellow.security.data.model.AppInfo;
import com.yellow.security.data.model.RiskReport;
import com.yellow.security.data.model.ScanItem;

import mobi.lorbevik.battery.activity.BaseActivity;
import dotc.suposecurity.dialog.ScanResultDialog;
import dotc.suposecurity.dialog.ScanTransferDialog;
import dotc.suposecurity.model.ScanEnums;
import dotc.suposecurity.model.ScanResultHolder;
import dotc.suposecurity.other.Extras;
import dotc.suposecurity.other.ScanManager;
import dotc.suposecurity.other.ScanResultAdapter;
import dotc.suposecurity.util.PackageUtils;
import dotc.suposecurity.util.PreferenceHelper;
import dotc.suposecurity.util.SizeFormatter;
import dotc.suposecurity.util.StatsReporter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScanResultActivity
        extends BaseActivity
        implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    /**
     * Handler message codes and activity request codes. Each is final with a constant initializer,
     * so each is a compile-time constant and can serve as a case label in the handler switch and
     * in onActivityResult.
     */
    private final int msgEnter = 0;
    private final int cleanCode = 11;
    private final int clipboardCode = 22;
    private final int browsingCode = 33;
    private final int searchCode = 44;
    private final int uninstallCode = 55;
    private final int deleteCode = 66;
    private final int msgRefresh = 100;
    private final int msgProgress = 200;
    private final int unusedCode = 77;

    /**
     * Cards in display order, also handed to ScanResultAdapter. Every removal here is followed by
     * an adapter notification so positions stay in step with the list.
     */
    private List<ScanItem> resultItems;

    /**
     * Number shown in the finish transition dialog. applyResultState sets it once from the initial
     * cards, and it is not recounted as cards go.
     */
    private int problemCount;
    /**
     * Holds a color resource id, not a color value. It is the start color for the next background
     * animation and is updated to the target id after each animation.
     */
    private int backgroundColor;

    private String source;

    /**
     * Position of the card being processed. It is used by processNextItem, the progress ticks,
     * removeSelectedItem and the uninstall result. It stays 0 during the one-tap chain, because
     * each removal shifts the next card into that slot.
     */
    private int selectedIndex = 0;
    /**
     * Time of the last accepted card tap, used to ignore taps that come less than 1000 ms later.
     */
    private long lastClickTime;
    /**
     * Bytes shown on the GARBAGE card. It is reduced on each progress tick while that card is
     * cleaned.
     */
    private long garbageSize;
    /**
     * Starts true and becomes false once permissionCard adds a PERMISSION card. Every count
     * formula subtracts one extra card when it is false, so that card is never counted as a
     * problem.
     */
    private boolean hasPermissionItem = true;

    private ScanManager scanManager;
    private ScanEnums.ScanType scanType;
    private ScanResultAdapter adapter;
    /**
     * Level decided in loadScanState and never changed afterwards. The advance methods use it as
     * the starting point when choosing how the header changes.
     */
    private RiskReport.Level resultState;
    /**
     * True when a trojan action came from the card's own button, false when it came from the
     * one-tap chain. The uninstall result uses it to decide whether to continue the chain.
     */
    private boolean pendingTrojan = false;
    private ScanTransferDialog loadingDialog;
    private Handler handler;
    /**
     * Progress of the selected card's bar, from 0 to 100 in steps of 10.
     */
    private int progress;

    /**
     * View references filled by bindViews.
     */
    private ViewGroup rootView;

    private Toolbar toolbar;

    private AppBarLayout appBar;

    private CoordinatorLayout coordinator;

    private TextView stateText;

    private TextView problemsText;

    private TextView toolbarTitle;

    /**
     * Assigned only in setupRecyclerView, together with adapter and processButton, so all three
     * stay null for a SAFETY result.
     */
    private RecyclerView descList;

    private ImageView backgroundImage;

    private RelativeLayout backLayout;

    private LinearLayout topContent;

    private Button processButton;

    private RelativeLayout buttonLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_scan_result);
        StatsReporter.trackEvent("Enter_Security_Scanresult_Page");

        resultItems = new ArrayList();
        // Created without a Looper argument, so messages run on the thread that runs onCreate, the
        // UI thread. That is what lets every case touch views directly.
        handler = new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Sent 250 ms after removeSelectedItem so the removal animation can play
                    // before the chain moves on to the next card.
                    case msgRefresh:
                        if (resultItems.size() < 0) {
                            break;
                        }
                        processNextItem();
                        break;
                    case msgProgress:
                        // Ticks continue only while a ScanItemViewHolder is bound at
                        // selectedIndex. Each tick sets the bar and schedules the next one 50 ms
                        // later.
                        RecyclerView.ViewHolder holder = descList.findViewHolderForAdapterPosition(selectedIndex);
                        if ((holder instanceof ScanResultAdapter.ScanItemViewHolder)) {
                            ScanResultAdapter.ScanItemViewHolder itemHolder = (ScanResultAdapter.ScanItemViewHolder) holder;
                            itemHolder.progress.setProgress(progress);
                            if (resultItems.get(selectedIndex).getType().equals("GARBAGE")) {
                                // The remaining size shrinks by the current percentage on each
                                // tick. For 1000 bytes, ticks at 0, 10 and 20 give 1000, 900 and
                                // 720. The tick at 100 gives 0.
                                garbageSize = (long) (garbageSize * (1.0F - progress / 100.0F));
                                itemHolder.numText.setText(SizeFormatter.formatSize(garbageSize));
                            }
                            progress += 10;
                            // The tick that sets the bar to 100 raises progress to 110. That
                            // resets progress for the next card and removes this one, after 11
                            // ticks in all.
                            if (progress > 100) {
                                progress = 0;
                                removeSelectedItem();
                            } else {
                                handler.sendEmptyMessageDelayed(msgProgress, 50L);
                            }
                        }
                        break;
                    // Slides the app bar up from 1.4 of its height below over 500 ms, and the list
                    // from 1.5 over 700 ms. The toolbar becomes visible when the app bar lands.
                    // The button row becomes visible and slides in over 100 ms once the list
                    // lands.
                    case msgEnter:
                        TranslateAnimation listSlideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.5f, Animation.RELATIVE_TO_SELF, 0f);
                        TranslateAnimation appBarSlideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.4f, Animation.RELATIVE_TO_SELF, 0f);
                        final TranslateAnimation buttonSlideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.4f, Animation.RELATIVE_TO_SELF, 0f);
                        appBarSlideIn.setDuration(500);
                        listSlideIn.setDuration(700);
                        buttonSlideIn.setDuration(100);
                        appBarSlideIn.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                toolbar.setVisibility(View.VISIBLE);
                            }
                        });
                        listSlideIn.setAnimationListener(new Animation.AnimationListener() {
                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                buttonLayout.setVisibility(View.VISIBLE);
                                buttonLayout.startAnimation(buttonSlideIn);
                            }
                        });
                        appBar.startAnimation(appBarSlideIn);
                        descList.startAnimation(listSlideIn);
                }
                return true;
            }
        });
        // Must run before loadScanState, because its SAFETY branch uses rootView, coordinator and
        // buttonLayout.
        bindViews();

        loadScanState();
        // A SAFETY result gets no list, adapter or listeners; the dialog set up in loadScanState
        // is all it shows.
        if (resultState != RiskReport.Level.SAFETY) {
            applyResultState();
            setupRecyclerView();
            hideResultViews();
            setupListeners();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on resume and removed on pause, so header fading only runs while the activity
        // is in the foreground.
        appBar.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appBar.removeOnOffsetChangedListener(this);
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        rootView = (ViewGroup) findViewById(R.id.root);
        appBar = (AppBarLayout) findViewById(R.id.app_bar);
        toolbarTitle = (TextView) findViewById(R.id.toobar_title);
        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        stateText = (TextView) findViewById(R.id.tv_result_state);
        problemsText = (TextView) findViewById(R.id.tv_result_problems);
        backgroundImage = (ImageView) findViewById(R.id.im_background);
        topContent = (LinearLayout) findViewById(R.id.ll_top_content);
        coordinator = (CoordinatorLayout) findViewById(R.id.coordinator);
        buttonLayout = (RelativeLayout) findViewById(R.id.rl_btn);
        // Needs stateText to be bound already, since the gradient height comes from its paint's
        // text size.
        setupTitleGradient();
    }

    private void setupTitleGradient() {
        // A vertical gradient one text size tall. MIRROR tiling repeats it in reverse beyond that
        // height, so taller text keeps alternating between the two colors.
        Shader shader = new LinearGradient(0,
                0,
                0,
                stateText.getPaint().getTextSize(),
                getResources().getColor(R.color.result_title_start),
                getResources().getColor(R.color.result_title_end),
                Shader.TileMode.MIRROR);
        stateText.getPaint().setShader(shader);
    }

    /**
     * Builds resultItems and sets resultState. It relies on views from bindViews. The intent must
     * carry the SCAN_TYPE extra; if it is missing, scanType is null and the equals call throws
     * NullPointerException.
     */
    private void loadScanState() {
        this.source = getIntent().getStringExtra("source");
        this.scanType = ((ScanEnums.ScanType) getIntent().getSerializableExtra(Extras.Keys.SCAN_TYPE));
        this.scanManager = ScanManager.getInstance(this);

        // A security scan takes its level from ScanManager. Other scan types derive it from
        // trojans and risky apps alone through computeScanState.
        if (this.scanType.equals(ScanEnums.ScanType.SECURITY_SCAN)) {
            this.resultState = this.scanManager.getRiskLevel();
        } else {
            this.resultState = computeScanState();
        }

        // Each level appends its own cards, then permissionCard appends the trailing cards. This
        // keeps the order that advanceAfterRemove and advanceAfterChange rely on.
        switch (this.resultState) {
            case DANGER:
                dangerCards();
                permissionCard();
                break;
            case RISK:
                riskCards();
                permissionCard();
                break;
            case OPTIMIZABLE:
                if (scanType.equals(ScanEnums.ScanType.SECURITY_SCAN)) {
                    garbageCard();
                }
                permissionCard();
                break;
            case SAFETY:
                // Hides the list and button row and shows the dialog after 100 ms. The isFinishing
                // check keeps it from showing on an activity that is already closing.
                rootView.setBackgroundColor(this.getResources().getColor(R.color.security_blue_main));
                this.coordinator.setVisibility(View.GONE);
                this.buttonLayout.setVisibility(View.GONE);
                this.loadingDialog = new ScanTransferDialog(this, ScanEnums.ScanType.SECURITY_SCAN, "");
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (!isFinishing()) {
                            loadingDialog.show();
                        }
                    }
                }, 100L);

                // Dismissing the dialog is the only way this branch finishes the activity.
                this.loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        markDismissed(true);
                        finish();
                    }
                });
                break;
        }
        // Writes the level back so ScanManager matches what this screen shows; the advance methods
        // do the same after removals.
        if (this.scanType == ScanEnums.ScanType.SECURITY_SCAN) {
            scanManager.setRiskLevel(resultState);
        }
    }

    /**
     * Appends trojans, virus files and the real-time protection card, then falls through to
     * riskCards. So a DANGER list also carries every risk and garbage card.
     */
    private void dangerCards() {
        if (scanManager.hasTrojans()) {
            StatsReporter.trackEvent("Show_Virus_Crad");
            final Map<String, AppInfo> trojans = scanManager.getTrojans();
            for (String key : trojans.keySet()) {
                AppInfo item = trojans.get(key);
                // On a security scan trojans are TROJAN cards, which are uninstalled through the
                // system prompt. Other scans list them as TROJAN_FILE cards, which ScanManager
                // removes directly.
                if (scanType.equals(ScanEnums.ScanType.SECURITY_SCAN)) {
                    addItem("TROJAN", item);
                } else {
                    addItem("TROJAN_FILE", item);
                }
            }
        }
        for (AppInfo file : scanManager.getVirusFiles()) {
            addItem("TROJAN_FILE", file);
        }
        // The protection card appears only on a security scan and only when real-time protection
        // is off.
        if (!PreferenceHelper.getInstance().isRealTimeProtection() && scanType.equals(ScanEnums.ScanType.SECURITY_SCAN)) {
            StatsReporter.trackEvent("Show_Realtime_Card");
            addItem("PROTECTION", null);
        }
        riskCards();
    }

    private void riskCards() {
        if (scanManager.hasRiskyApps()) {
            StatsReporter.trackEvent("Show_Riskyapps_Card");
            addItem("PRIVACY", this.scanManager.getRiskyApps());
        }
        // Browsing, search, clipboard and garbage cards apply only to a security scan; other scan
        // types stop after the risky-apps card.
        if (scanType.equals(ScanEnums.ScanType.SECURITY_SCAN)) {
            if (scanManager.hasBrowsingRecords()) {
                StatsReporter.trackEvent("Show_Browsingrecords_Card");
                addItem("BROWSING", this.scanManager.getBrowsingRecords());
            }
            if (scanManager.hasSearchRecords()) {
                StatsReporter.trackEvent("Show_Searchingrecords_Card");
                addItem("SEARCH", this.scanManager.getSearchRecords());
            }
            if (scanManager.hasClipboardRecords()) {
                StatsReporter.trackEvent("Show_Clipboardrecords_Card");
                addItem("CLIPBOARD", this.scanManager.getClipboardRecords());
            }
            garbageCard();
        }
    }

    private void garbageCard() {
        if (scanManager.hasGarbage()) {
            addItem("GARBAGE", scanManager.getGarbageSize());
            garbageSize = scanManager.getGarbageSize();
        }
    }

    /**
     * VIRUS is added for every level except DANGER, and PERMISSION only when there are no risky
     * apps. These two are the cards countRemainingProblems leaves out, and processNextItem removes
     * them without calling the scanner.
     */
    private void permissionCard() {
        if (this.resultState != RiskReport.Level.DANGER) {
            addItem("VIRUS", null);
            StatsReporter.trackEvent("Show_none_virusapp");
            StatsReporter.trackEvent("Show_noneriskyapp");
        }
        if (!scanManager.hasRiskyApps()) {
            hasPermissionItem = false;
            addItem("PERMISSION", null);
        }
    }

    /**
     * data is an AppInfo for TROJAN and TROJAN_FILE cards, whatever ScanManager returned for the
     * other problem cards, and null for PROTECTION, VIRUS and PERMISSION.
     */
    private void addItem(String type, Object data) {
        ScanItem scanItem = new ScanItem();
        scanItem.setType(type);
        scanItem.setData(data);
        resultItems.add(scanItem);
    }

    private void applyResultState() {
        switch (resultState) {
            case DANGER:
                // A DANGER list has no VIRUS card, so only PERMISSION is taken off. For example,
                // two TROJAN cards plus PROTECTION, GARBAGE and PERMISSION give 5 cards, counted
                // as 4 problems.
                problemCount = (hasPermissionItem ? resultItems.size() : resultItems.size() - 1);
                updateHeader(getResString(R.string.result_state_danger), getResString(R.string.result_state_danger), problemCount, false);
                setBackgroundColor(R.color.security_red_main);
                rootView.setBackgroundColor(getResources().getColor(R.color.security_red_main));
                appBar.setBackgroundColor(getResources().getColor(R.color.security_red_main));
                break;
            case RISK:
                // A RISK list always ends with VIRUS, so one more card is taken off. For example,
                // PRIVACY, BROWSING and VIRUS with risky apps present give 3 cards, counted as 2
                // problems.
                problemCount = (hasPermissionItem ? resultItems.size() - 1 : resultItems.size() - 2);
                updateHeader(getResString(R.string.result_state_risk), getResString(R.string.result_state_risk), problemCount, false);
                setBackgroundColor(R.color.security_yellow_main);
                rootView.setBackgroundColor(getResources().getColor(R.color.security_yellow_main));
                appBar.setBackgroundColor(getResources().getColor(R.color.security_yellow_main));
                break;
            case OPTIMIZABLE:
                // OPTIMIZABLE hides the count in the header. problemCount is still set to 1 for
                // the transition dialog text.
                updateHeader(getResString(R.string.result_state_optimizable), getResString(R.string.result_state_optimizable), 0, true);
                setBackgroundColor(R.color.security_blue_main);
                rootView.setBackgroundColor(getResources().getColor(R.color.security_blue_main));
                appBar.setBackgroundColor(getResources().getColor(R.color.security_blue_main));
                problemCount = 1;
                break;
        }
    }

    /**
     * The same string goes to the collapsed toolbar title and the expanded state text. For a
     * security scan, the shown count is stored in preferences, or 0 when the count is hidden.
     */
    private void updateHeader(String toolbarText, String stateTextStr, int problemsNum, boolean hide) {
        toolbarTitle.setText(toolbarText);
        stateText.setText(stateTextStr);
        if ((hide) || (problemsNum == 0)) {
            problemsText.setVisibility(View.GONE);
            if (this.scanType == ScanEnums.ScanType.SECURITY_SCAN) {
                PreferenceHelper.getInstance().setProblemNums(0);
            }
        } else {
            problemsText.setText(problemsNum + " " + getResString(R.string.result_top_problems_num));
            if (this.scanType == ScanEnums.ScanType.SECURITY_SCAN) {
                PreferenceHelper.getInstance().setProblemNums(problemsNum);
            }
        }
    }

    private int currentBgColor;

    /**
     * Records a color resource id, not a color value, as the starting point of the next background
     * animation.
     */
    private void setBackgroundColor(int colorRes) {
        this.backgroundColor = colorRes;
        currentBgColor = colorRes;
    }

    private void setupRecyclerView() {
        descList = (RecyclerView) findViewById(R.id.result_desc);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // The adapter receives resultItems and the scan type and creates the card views from them.
        adapter = new ScanResultAdapter(this, resultItems, scanType);
        descList.setLayoutManager(linearLayoutManager);
        descList.setItemAnimator(new ui.recycler.anim.item.ListItemAnimator());
        descList.setAdapter(adapter);
        // Looked up here rather than in bindViews, so setupListeners must run after this method.
        processButton = (Button) findViewById(R.id.btn_process);
        descList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    private void setupListeners() {
        this.backLayout.setOnClickListener(this);
        this.processButton.setOnClickListener(this);
        this.adapter.setClickListener(new ScanResultAdapter.OnItemClickListener() {
            public void onItemClick(View view, String type) {
                long currentTime = System.currentTimeMillis();
                // Debounce: taps at 5000 ms and 5800 ms differ by 800, so the second tap is
                // ignored.
                if (currentTime - lastClickTime < 1000L) {
                    return;
                }
                lastClickTime = currentTime;
                if (type.equals("PRIVACY")) {
                    Intent intent = new Intent(ScanResultActivity.this, UninstallAppActivity.class);
                    intent.putExtra(Extras.Keys.SCAN_TYPE, scanType);
                    // Handled in onActivityResult. The card is removed only if the child activity
                    // returns uninstallCode as its result code.
                    startActivityForResult(intent, uninstallCode);
                    StatsReporter.trackEvent("Click_Riskyapps_Card");
                } else if (type.equals("BROWSING")) {
                    Intent intent = new Intent(ScanResultActivity.this, BrowsingHistoryActivity.class);
                    startActivityForResult(intent, browsingCode);
                    StatsReporter.trackEvent("Click_Browsingrecords_Card");
                } else if (type.equals("SEARCH")) {
                    Intent intent = new Intent(ScanResultActivity.this, SearchHistoryActivity.class);
                    startActivityForResult(intent, searchCode);
                    StatsReporter.trackEvent("Click_Searchingrecords_Card");
                } else if (type.equals("CLIPBOARD")) {
                    // The clipboard card leaves only when the dialog's callback calls
                    // removeCardLater. clearClipboardCard on ScanManager runs right away, before
                    // the user answers.
                    showConfirmDialog(clipboardCode, type);
                    scanManager.clearClipboardCard();
                    StatsReporter.trackEvent("Click_Clipboardrecords_Card");
                } else if (type.equals("VIRUS") || type.equals("PERMISSION")) {
                    // Not started for a result, so nothing on this screen changes when the user
                    // comes back.
                    startActivity(new Intent(ScanResultActivity.this, SecurityWhiteListActivity.class));
                }
            }
        });

        // Handles buttons inside individual cards, outside the one-tap chain.
        this.adapter.setActionListener(new ScanResultAdapter.OnItemActionListener() {
            public void onItemAction(String type, int position) {
                if (type.equals("PROTECTION")) {
                    ScanManager.getInstance(ScanResultActivity.this).enableRealTimeProtection();
                    ScanResultActivity.this.removeCardLater(type);
                    StatsReporter.trackEvent("Click_Realtime_Card");
                } else if (type.equals("TROJAN")) {
                    // pendingTrojan marks single-card mode for the deleteCode result. The card
                    // stays until the uninstall result shows the app is gone, and no prompt opens
                    // if the app is no longer installed.
                    pendingTrojan = true;
                    if (position < resultItems.size()) {
                        selectedIndex = position;
                        AppInfo trojan = (AppInfo) resultItems.get(position).getData();
                        if (PackageUtils.isAppInstalled(ScanResultActivity.this, trojan.getPackageName())) {
                            requestUninstall(trojan.getPackageName());
                        }
                    }

                } else if (type.equals("TROJAN_FILE")) {
                    // A trojan file is dropped from ScanManager and from the list at once; no
                    // result is awaited.
                    pendingTrojan = true;
                    if (position < resultItems.size()) {
                        selectedIndex = position;
                        AppInfo trojan = (AppInfo) resultItems.get(position).getData();
                        scanManager.removeTrojan(trojan);
                    }
                    removeItemAt(position);

                }
            }

            public void onItemIgnore(String type, int position) {
                if (type.equals("TROJAN")) {
                    AppInfo trojan = (AppInfo) resultItems.get(position).getData();
                    // The ignore flag is set on the AppInfo before ScanManager receives it.
                    trojan.setActionFlag(ActionFlags.IgnoreFlag.IGNORED);
                    scanManager.ignoreTrojan(trojan);
                    StatsReporter.trackEvent("Click_Ignore_Virus_Crad");
                    removeItemAt(position);
                }
            }
        });
    }

    /**
     * ACTION_DELETE with a package: URI opens the system uninstall prompt. Its result code is not
     * read; onActivityResult checks whether the package is still installed instead.
     */
    private void requestUninstall(String packageName) {
        Uri packageUri = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
        startActivityForResult(uninstallIntent, deleteCode);
    }

    /**
     * mode is one of the request-code constants and selects the dialog's content. The card is
     * removed only when the dialog's callback fires.
     */
    private void showConfirmDialog(int mode, final String action) {
        ScanResultDialog dialog = new ScanResultDialog(this, mode);
        dialog.setCallback(new ScanResultDialog.Callback() {
            public void onAction() {
                removeCardLater(action);
            }
        });
        dialog.show();
    }

    /**
     * Both views start hidden; the msgEnter animation makes them visible again once the app bar
     * and the list have landed.
     */
    private void hideResultViews() {
        this.toolbar.setVisibility(View.INVISIBLE);
        this.buttonLayout.setVisibility(View.INVISIBLE);

        if (this.resultState != RiskReport.Level.SAFETY) {
            this.handler.sendEmptyMessage(msgEnter);
        }
    }

    /**
     * Both the back area and the system back key post a ScanResultHolder.Item on EventBus before
     * leaving.
     */
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.rl_back) {
            StatsReporter.trackEvent("Back_Security_Scanresult_Page");
            ScanResultHolder.Item event = new ScanResultHolder.Item();
            EventBus.getDefault().post(event);
            finish();
        } else if (viewId == R.id.btn_process) {
            // Starting at 0 and staying there lets each removal bring the next card to the top, so
            // the chain works through the list from the top.
            this.selectedIndex = 0;
            processNextItem();
            StatsReporter.trackEvent("Click_Clean_1Tap");
        }
    }

    /**
     * One step of the one-tap chain. Cards removed directly call removeSelectedItem, which posts
     * msgRefresh to come back here. BROWSING, SEARCH and GARBAGE first run the progress ticks.
     * TROJAN waits for the uninstall result. An empty list ends with the transition.
     */
    private void processNextItem() {
        if (this.resultItems.size() == 0) {
            playTransitionAndFinish();
        } else if (this.resultItems.size() > this.selectedIndex) {
            this.descList.scrollToPosition(this.selectedIndex);
            String type = this.resultItems.get(this.selectedIndex).getType();
            if (type.equals("PROTECTION")) {
                this.scanManager.enableRealTimeProtection();
                removeSelectedItem();
            } else if (type.equals("TROJAN")) {
                // Clearing pendingTrojan puts the uninstall result in chain mode, so it continues
                // with the next card rather than stopping.
                this.pendingTrojan = false;
                requestUninstall(((AppInfo) this.resultItems.get(this.selectedIndex).getData()).getPackageName());
            } else if (type.equals("TROJAN_FILE")) {
                this.pendingTrojan = false;
                this.scanManager.removeTrojan((AppInfo) this.resultItems.get(this.selectedIndex).getData());
                removeSelectedItem();
            } else if (type.equals("PRIVACY")) {
                if (scanType.equals(ScanEnums.ScanType.SECURITY_SCAN)) {
                    this.scanManager.ignoreRiskyApps();
                } else {
                    this.scanManager.removeRiskyApps();
                }
                removeSelectedItem();
            } else if (type.equals("BROWSING")) {
                this.scanManager.clearBrowsingRecords();
                // Clearing starts here, and the card is removed only after the progress ticks
                // reach 100.
                handler.sendEmptyMessageDelayed(msgProgress, 20);
            } else if (type.equals("SEARCH")) {
                this.scanManager.clearSearchRecords();
                handler.sendEmptyMessageDelayed(msgProgress, 20);
            } else if (type.equals("CLIPBOARD")) {
                this.scanManager.clearClipboard();
                removeSelectedItem();
            } else if (type.equals("GARBAGE")) {
                this.scanManager.clearGarbage();
                handler.sendEmptyMessageDelayed(msgProgress, 20);
            } else if (type.equals("VIRUS") || type.equals("PERMISSION")) {
                removeSelectedItem();
            }
        }

        // Posted on every call, including the one that starts the finish transition.
        ScanResultHolder.Item event = new ScanResultHolder.Item();
        EventBus.getDefault().post(event);
    }

    private void playTransitionAndFinish() {
        // If the collapsed title is showing, only the back button is hidden so the title stays in
        // view; otherwise the whole toolbar is hidden.
        if (this.toolbarTitle.getVisibility() == View.VISIBLE) {
            this.backLayout.setVisibility(View.INVISIBLE);
        } else {
            this.toolbar.setVisibility(View.INVISIBLE);
        }
        this.buttonLayout.setVisibility(View.INVISIBLE);
        this.descList.setVisibility(View.INVISIBLE);

        rootView.setBackgroundResource(R.color.security_blue_main);
        appBar.setBackgroundResource(R.color.security_blue_main);
        // Moves the app bar down by five times its own height over 300 ms. setFillAfter keeps it
        // there once the animation ends.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 5.0f);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // The dialog text begins with problemCount, the count taken when the screen
                // opened, not the number of cards removed.
                loadingDialog = new ScanTransferDialog(ScanResultActivity.this, ScanEnums.ScanType.SECURITY_SCAN, problemCount + " " + getResources().getString(R.string.result_transition));
                loadingDialog.show();
                loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        markDismissed(false);
                        finish();
                    }
                });
            }

            public void onAnimationRepeat(Animation animation) {
            }
        });
        animation.setFillAfter(true);
        this.appBar.startAnimation(animation);
        this.selectedIndex = 0;
    }

    /**
     * start and end are color resource ids, and equal ids skip the animation. ObjectAnimator calls
     * the view's setBackgroundColor with each value. ArgbEvaluator blends each color channel
     * separately, rather than interpolating the packed integers.
     */
    private void animateBackgroundColor(View view, int duration, int start, int end) {
        if (start != end) {
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(view, "backgroundColor", new int[]{getResources().getColor(start), getResources().getColor(end)});
            colorAnimation.setDuration(duration);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
        }
    }

    private void removeSelectedItem() {
        // The bounds check keeps an out-of-range index from removing anything. The follow-up
        // refresh and header update still run.
        if ((this.selectedIndex >= 0) && (this.selectedIndex < this.resultItems.size())) {
            this.resultItems.remove(this.selectedIndex);
            this.adapter.notifyItemRemoved(this.selectedIndex);
        }
        adapter.notifyDataSetChanged();
        // Keeps the one-tap chain going: 250 ms later processNextItem handles whatever card is now
        // at selectedIndex.
        handler.sendEmptyMessageDelayed(msgRefresh, 250);
        advanceAfterRemove(250);
    }

    /**
     * Recomputes the level after a removal in the one-tap chain and updates the header from the
     * starting level. A new level of SAFETY changes nothing here; the chain ends the screen once
     * the list is empty.
     */
    private void advanceAfterRemove(int duration) {
        // The state follows the type of the first remaining card; no card left is SAFETY.
        RiskReport.Level newState = RiskReport.Level.SAFETY;
        // Cards are always added with danger types first, then risk, then GARBAGE, then VIRUS and
        // PERMISSION. So the first card carries the most severe level left.
        for (ScanItem item : resultItems) {
            if ((item.getType().equals("PROTECTION")) || (item.getType().equals("TROJAN_FILE")) || (item.getType().equals("TROJAN")) || (item.getType().equals("USEAGE"))) {
                newState = RiskReport.Level.DANGER;

            } else if (item.getType().equals("PRIVACY") || item.getType().equals("BROWSING") || item.getType().equals("SEARCH") || item.getType().equals("CLIPBOARD")) {
                newState = RiskReport.Level.RISK;
            } else if (item.getType().equals("GARBAGE")) {
                newState = RiskReport.Level.OPTIMIZABLE;
            } else {
                newState = RiskReport.Level.SAFETY;
            }
            break;
        }
        if (this.scanType == ScanEnums.ScanType.SECURITY_SCAN) {
            scanManager.setRiskLevel(newState);
        }
        if (resultState == RiskReport.Level.DANGER) {
            // Going from DANGER to RISK changes only the text through showDangerHeader; the
            // background stays red on this path.
            if (newState == RiskReport.Level.OPTIMIZABLE) {
                animateToSafe(duration);
            } else if (newState == RiskReport.Level.DANGER) {
                showDangerHeader(true);
            } else if (newState == RiskReport.Level.RISK) {
                showDangerHeader(false);
            }
        } else if (resultState == RiskReport.Level.RISK) {
            if (newState == RiskReport.Level.OPTIMIZABLE) {
                animateToSafe(duration);
            } else if (newState == RiskReport.Level.RISK) {
                updateRiskState(duration, false, false);
            }
        }
    }

    /**
     * Same level check as advanceAfterRemove, used for removals made from a single card. Here a
     * DANGER start that drops to RISK recolors to yellow, and both OPTIMIZABLE and SAFETY turn the
     * header blue.
     */
    private void advanceAfterChange(int duration) {
        // The state follows the type of the first remaining card; no card left is SAFETY.
        RiskReport.Level newState = RiskReport.Level.SAFETY;
        for (ScanItem item : resultItems) {
            if ((item.getType().equals("PROTECTION")) || (item.getType().equals("TROJAN_FILE")) || (item.getType().equals("TROJAN")) || (item.getType().equals("USEAGE"))) {
                newState = RiskReport.Level.DANGER;
            } else if (item.getType().equals("PRIVACY") || (item.getType().equals("BROWSING") || item.getType().equals("SEARCH") || item.getType().equals("CLIPBOARD"))) {
                newState = RiskReport.Level.RISK;
            } else if (item.getType().equals("GARBAGE")) {
                newState = RiskReport.Level.OPTIMIZABLE;
            } else {
                newState = RiskReport.Level.SAFETY;
            }
            break;
        }
        if (scanType == ScanEnums.ScanType.SECURITY_SCAN) {
            scanManager.setRiskLevel(newState);
        }
        if (this.resultState == RiskReport.Level.DANGER) {
            if (newState == RiskReport.Level.DANGER) {
                showDangerHeader(true);
            } else if (newState == RiskReport.Level.RISK) {
                // A list that began as DANGER has no VIRUS card, so canGoRisk selects the count
                // that subtracts only PERMISSION.
                updateRiskState(duration, true, true);
            } else if (newState == RiskReport.Level.OPTIMIZABLE) {
                animateToSafe(duration);
            } else if (newState == RiskReport.Level.SAFETY) {
                animateToSafe(duration);
            }
        } else if (this.resultState == RiskReport.Level.RISK) {
            if (newState == RiskReport.Level.RISK) {
                updateRiskState(duration, false, false);
            } else if (newState == RiskReport.Level.OPTIMIZABLE) {
                animateToSafe(duration);
            } else if (newState == RiskReport.Level.SAFETY) {
                animateToSafe(duration);
            }
        } else if (resultState == RiskReport.Level.OPTIMIZABLE) {
        }
    }

    /**
     * Counts every card except a PERMISSION card. For example, TROJAN, PRIVACY and PERMISSION give
     * 2, shown under the danger or risk text.
     */
    private void showDangerHeader(boolean danger) {
        int stateRes = danger ? R.string.result_state_danger : R.string.result_state_risk;

        int numItems = hasPermissionItem ? resultItems.size() : resultItems.size() - 1;
        updateHeader(getResString(stateRes), getResString(stateRes), numItems, false);
    }

    /**
     * isDanger animates the background from the current color to yellow. canGoRisk picks the count
     * formula: true for lists that began as DANGER and have no VIRUS card, false for lists that
     * began as RISK. For example, SEARCH, CLIPBOARD and VIRUS with canGoRisk false give 2.
     */
    private void updateRiskState(int duration, boolean isDanger, boolean canGoRisk) {
        if (isDanger) {
            animateBackgroundColor(this.rootView, duration, this.backgroundColor, R.color.security_yellow_main);
            animateBackgroundColor(this.appBar, duration, this.backgroundColor, R.color.security_yellow_main);
            this.backgroundColor = R.color.security_yellow_main;
        }

        int numItems = 0;
        if (canGoRisk) {
            numItems = hasPermissionItem ? resultItems.size() : resultItems.size() - 1;
        } else {
            numItems = hasPermissionItem ? resultItems.size() - 1 : resultItems.size() - 2;
        }
        updateHeader(getResString(R.string.result_state_risk), getResString(R.string.result_state_risk), numItems, false);
    }

    /**
     * Turns the header blue and hides the count. For a security scan this also stores 0 problems
     * through updateHeader.
     */
    private void animateToSafe(int duration) {
        animateBackgroundColor(this.rootView, duration, this.backgroundColor, R.color.security_blue_main);
        animateBackgroundColor(this.appBar, duration, this.backgroundColor, R.color.security_blue_main);

        this.backgroundColor = R.color.security_blue_main;
        updateHeader(getResString(R.string.result_state_optimizable), getResString(R.string.result_state_optimizable), 0, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case browsingCode:
                // The browsing, search and uninstall screens must finish with their own request
                // code as the result code for the card to be removed.
                if (resultCode == requestCode) {
                    removeCardLater("BROWSING");
                }
                break;
            case searchCode:
                if (resultCode == requestCode) {
                    removeCardLater("SEARCH");
                }
                break;
            case uninstallCode:
                if (resultCode == requestCode) {
                    removeCardLater("PRIVACY");
                }
                // Runs whatever the result code is, so the privacy card shows the current
                // risky-apps data after any return from that screen.
                refreshPrivacyCard();
                break;
            case deleteCode:
                // Only acts if the card at selectedIndex is still a TROJAN card when the uninstall
                // prompt returns.
                if (resultItems.size() > selectedIndex) {
                    ScanItem item = resultItems.get(selectedIndex);
                    if (item.getType().equalsIgnoreCase("TROJAN")) {
                        AppInfo app = (AppInfo) item.getData();
                        if (PackageUtils.isAppInstalled(this, app.getPackageName())) {
                            // The app is still installed. In the chain, the card is skipped by
                            // moving selectedIndex past it. From a single card, the card stays and
                            // the index resets.
                            if (!pendingTrojan) {
                                selectedIndex++;
                                processNextItem();
                            } else {
                                selectedIndex = 0;
                            }
                        } else {
                            scanManager.removeTrojan(app);
                            // The 500 ms delay lets the screen settle after returning from the
                            // prompt. Chain mode removes through removeSelectedItem so the chain
                            // continues; single-card mode removes through removeItemAt.
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    if (pendingTrojan) {
                                        removeItemAt(selectedIndex);
                                        selectedIndex = 0;
                                    } else {
                                        removeSelectedItem();
                                    }
                                }
                            }, 500);
                            break;
                        }
                    }
                }
                break;
        }
    }

    private void refreshPrivacyCard() {
        // Rebinds only when a PRIVACY card exists and its holder is currently bound. The index is
        // looked up on each use.
        if ((findPrivacyIndex() != -1) && ((descList.findViewHolderForAdapterPosition(findPrivacyIndex()) instanceof ScanResultAdapter.PrivacyViewHolder))) {
            adapter.bindPrivacy(this.scanManager.getRiskyApps(), findPrivacyIndex());
        }
    }

    private int findPrivacyIndex() {
        for (int i = 0; i < resultItems.size(); i++) {
            if (this.resultItems.get(i).getType().equals("PRIVACY")) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Waits 350 ms for the listed card types and 200 ms for the rest before removing. Once only
     * VIRUS and PERMISSION cards remain, it starts processNextItem. For example, with CLIPBOARD
     * and VIRUS left, removing CLIPBOARD leads the chain to remove VIRUS, then finish.
     */
    private void removeCardLater(final String type) {
        int delay = 200;
        if ((type.equals("PRIVACY")) || (type.equals("SEARCH")) || (type.equals("BROWSING")) || (type.equals("TROJAN")) || (type.equals("TROJAN_FILE"))) {
            delay = 350;
        }
        handler.postDelayed(new Runnable() {
            public void run() {
                removeCardsOfType(type);
                ScanResultHolder.Item event = new ScanResultHolder.Item();
                EventBus.getDefault().post(event);
                if (countRemainingProblems() == 0) {
                    processNextItem();
                }
            }
        }, delay);
    }

    /**
     * Counts the cards that are not VIRUS or PERMISSION, never going below 0.
     */
    private int countRemainingProblems() {
        int problemCount = resultItems.size();
        for (ScanItem item : resultItems) {
            if ((item.getType().equals("PERMISSION")) || (item.getType().equals("VIRUS"))) {
                problemCount--;
            }
        }

        if (problemCount < 0) {
            problemCount = 0;
        }
        return problemCount;
    }

    private void removeCardsOfType(String type) {
        // The level is recomputed after each matching removal. A single full refresh follows 250
        // ms later, after the removal animations.
        for (int i = 0; i < resultItems.size(); i++) {
            if (resultItems.get(i).getType().equals(type)) {
                resultItems.remove(i);
                adapter.notifyItemRemoved(i);
                advanceAfterChange(250);
            }
        }
        handler.postDelayed(new Runnable() {
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 250);
    }

    /**
     * position must be a valid index, or List.remove throws IndexOutOfBoundsException. After the
     * removal the header is updated, the event is posted, and if only VIRUS and PERMISSION cards
     * remain, the chain starts 250 ms later.
     */
    private void removeItemAt(final int position) {
        resultItems.remove(position);
        adapter.notifyItemRemoved(position);
        handler.postDelayed(new Runnable() {
            public void run() {
                adapter.notifyDataSetChanged();
            }
        }, 250);
        advanceAfterChange(250);
        ScanResultHolder.Item event = new ScanResultHolder.Item();
        EventBus.getDefault().post(event);
        if (countRemainingProblems() == 0) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    processNextItem();
                }
            }, 250);
        }
    }

    private String getResString(int resId) {
        return getResources().getString(resId);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset is zero or negative. For a 300 px range, -150 gives 0.5, so the content is
        // half transparent and the title hidden; -300 gives 1.0 and shows the title. A zero range
        // gives NaN or Infinity, which falls to the collapsed branch.
        int availableRange = appBarLayout.getTotalScrollRange();
        updateScrollAlpha((float) Math.abs(verticalOffset) / availableRange);
    }

    /**
     * Fractions in [0, 1) fade the expanded content, so 0.25 gives alpha 0.75 and the title stays
     * hidden. Any other value hides the content and shows the title.
     */
    private void updateScrollAlpha(float fraction) {
        if ((fraction >= 0.0F) && (fraction < 1.0F)) {
            this.topContent.setAlpha(1.0F - fraction);
            this.toolbarTitle.setVisibility(View.INVISIBLE);
        } else {
            this.topContent.setAlpha(0.0F);
            this.toolbarTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // loadingDialog is non-null only after the SAFETY branch or the finish transition has
        // created it.
        if (this.loadingDialog != null) {
            this.loadingDialog.cancelDismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Posts the same event as the back button, then leaves the key to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            StatsReporter.trackEvent("Back_Security_Scanresult_Page");
            ScanResultHolder.Item close = new ScanResultHolder.Item();
            EventBus.getDefault().post(close);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Used for scans other than the security scan. Any trojan means DANGER, otherwise any risky
     * app means RISK, otherwise SAFETY. It never returns OPTIMIZABLE; for example, no trojans and
     * 2 risky apps give RISK.
     */
    public RiskReport.Level computeScanState() {
        RiskReport.Level result = RiskReport.Level.SAFETY;
        if (scanManager.getTrojans().size() > 0) {
            result = RiskReport.Level.DANGER;
        } else if (scanManager.getRiskyApps().size() > 0) {
            result = RiskReport.Level.RISK;
        }
        return result;
    }

    private void markDismissed(boolean noAnim) {
    }
}
