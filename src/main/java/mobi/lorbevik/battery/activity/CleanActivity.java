/*
 * Runs one junk scan, cleans the selected items, and plays the animations that lead to the result
 * screen. The scan, started through JunkCleanManager, calls back from its listener while two
 * handler runnables count up a percent and a size on the main thread. When the scan ends, the
 * progress bar is animated to 100, which starts the clean. That chains the result animation, the
 * intro animations, the falling icons and the countdown, and finally a dialog whose dismissal
 * opens the result activity. The flags animationDone, reported and reportedFlag keep each stage of
 * that chain from running twice.
 */
package mobi.lorbevik.battery.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendalia.junkclean.model.JunkItem;
import com.rendalia.junkclean.model.JunkType;
import com.rendalia.junkclean.util.FileSizeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.scanresult.FunctionResultJunkCleanActivity;
import mobi.lorbevik.battery.adapter.JunkGroupAdapter;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.data.JunkGroup;
import mobi.lorbevik.battery.data.ProcessResult.ResultProcessType;
import mobi.lorbevik.battery.dialog.ScanResultDialog;
import mobi.lorbevik.battery.manager.AdManager;
import mobi.lorbevik.battery.manager.JunkCleanManager;
import mobi.lorbevik.battery.util.FormatUtil;
import mobi.lorbevik.battery.util.PrefsUtil;
import mobi.lorbevik.battery.view.JunkView;
import dotc.function.cpucool.view.PinnedHeaderExpandableListView;
import mobi.yellow.booster.util.StorageUtil;

public class CleanActivity extends BaseActivity  implements View.OnClickListener {
    
    private Toolbar toolbar;
    private RelativeLayout footerLayout;
    private RelativeLayout headerLayout;
    private RelativeLayout junkContainer;
    private RelativeLayout resultLayout;
    private RelativeLayout scanLayout;
    private RelativeLayout progressLayout;
    private RelativeLayout bottomLayout;
    private ImageView mascotView;
    private ImageView junkIconOne;
    private ImageView junkIconTwo;
    private ImageView junkIconThree;
    private ImageView junkIconFour;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView sizeText;
    private TextView sizeUnitText;
    private TextView resultSizeText;
    private TextView resultUnitText;
    private TextView statusText;
    private TextView pathText;
    private TextView storageText;
    /**
     * Kept so that onDestroy can cancel the mascot's endlessly repeating sway.
     */
    private AnimatorSet mascotAnimators;
    /**
     * Filled with the first-clean flag and source in initJunkScan, and with the clean size and
     * cost time on the first scan finish.
     */
    private CleanReport report;
    private PinnedHeaderExpandableListView junkList;
    private JunkGroupAdapter adapter;
    private JunkCleanManager junkManager;
    /**
     * Created on the activity's thread, so every posted runnable and delayed animation below runs
     * on the main looper.
     */
    Handler handler = new Handler();
    /**
     * Sum of every group's size, set by refreshTotalSize; sizeUpdater eases displaySize toward it,
     * and sizeStep holds that easing's last step.
     */
    private long totalSize = 0L;
    private long displaySize = 0L;
    private long sizeStep = 0L;
    /**
     * Bytes of the selected items, as summed by recalculateCleanSize; startCountdown later shrinks
     * it toward zero for the display.
     */
    private long cleanSize = 0L;
    /**
     * Copy of cleanSize taken before the countdown consumes it; openResultPage and the result
     * intent report this figure.
     */
    private long cleanedBytes = 0L;
    /**
     * Percent shown while scanning; percentUpdater raises it by one and animateProgressToFull
     * starts from it.
     */
    private int progress;
    /**
     * Set when the user leaves by back or the close view, so a later openResultPage shows no
     * dialog.
     */
    private boolean reported = false;
    private long startTime = 0L;
    /**
     * Ensures only the first onScanFinished fills the report and clears IS_FIRST_CLEAN.
     */
    private boolean reportedFlag = false;
    /**
     * Keyed by row * 4 + column, from 0 to 15, as filled by layoutJunkViews and read by
     * animateJunkViews.
     */
    private SparseArray<JunkView> junkViews = new SparseArray<>();
    private ScanResultDialog cleaningDialog;
    /**
     * Set once the progress animator reaches 100; it gates startClean and freezes cleanSize
     * against late data updates.
     */
    private boolean animationDone = false;
    /**
     * Every 10 ms while scanning, moves the displayed size 1% of the remaining gap toward
     * totalSize, so it approaches fast, then slows. Example: total 100 MB and display 0 give a
     * first step of 1 MB, then about 0.99 MB, and so on. Once the scan stops, it stops reposting
     * itself.
     */
    Runnable sizeUpdater = new Runnable() {
        @Override
        public void run() {
            if (CleanActivity.this.junkManager.isRunning()) {
                // Totals of 1024000 bytes or less are shown as 0.00 MB rather than eased.
                if (CleanActivity.this.totalSize > 1024000L) {
                    if (CleanActivity.this.displaySize < CleanActivity.this.totalSize) {
                        // Integer division: once the gap falls below 100 bytes the step is 0, and
                        // the display holds just under the total.
                        CleanActivity.this.sizeStep = (CleanActivity.this.totalSize - CleanActivity.this.displaySize) / 100L;
                        CleanActivity.this.displaySize = CleanActivity.this.displaySize + CleanActivity.this.sizeStep;
                        CleanActivity.this.sizeText.setText("" + FormatUtil.getSizeNumber(CleanActivity.this.displaySize));
                        CleanActivity.this.sizeUnitText.setText(FormatUtil.getSizeUnit(CleanActivity.this.displaySize));
                    } else {
                        CleanActivity.this.sizeText.setText("" + FormatUtil.getSizeNumber(CleanActivity.this.totalSize));
                        CleanActivity.this.sizeUnitText.setText(FormatUtil.getSizeUnit(CleanActivity.this.totalSize));
                    }
                } else {
                    CleanActivity.this.displaySize = CleanActivity.this.totalSize;
                    CleanActivity.this.sizeText.setText("0.00");
                    CleanActivity.this.sizeUnitText.setText("MB");
                }

                // Reposts itself; onScanFinished removes it, and it also ends on its own once
                // isRunning turns false.
                CleanActivity.this.handler.postDelayed(CleanActivity.this.sizeUpdater, 10L);
            } else {
                // On the first tick after the scan stops, the percent text is replaced by a string
                // resource before the runnable ends.
                CleanActivity.this.percentText.setText(CleanActivity.this.getResources().getString(R.string.du));
            }

        }
    };
    /**
     * Every 300 ms while scanning, raises progress by one. Trace: at 98 the text reads 98% and it
     * reposts; the next tick sets the bar to 99, leaves the text at 98% and stops, so only
     * animateProgressToFull can show 100.
     */
    Runnable percentUpdater = new Runnable() {
        @Override
        public void run() {
            if (CleanActivity.this.junkManager.isRunning()) {
                CleanActivity.this.progress = CleanActivity.this.progress + 1;
                CleanActivity.this.progressBar.setProgress(CleanActivity.this.progress);
                if (CleanActivity.this.progress <= 98) {
                    CleanActivity.this.percentText.setText(progress + "%");
                    CleanActivity.this.handler.postDelayed(CleanActivity.this.percentUpdater, 300L);
                }
            }

        }
    };

    Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_clean);
        // bindViews must come first, because the scan callbacks and updaters write to these views;
        // setupList must follow initJunkScan, as the adapter reads the groups of the manager that
        // initJunkScan creates.
        this.bindViews();
        this.initJunkScan();
        this.setupList();
        PrefsUtil.putLong(MyApp.getAppContext(), "notification_last_use_junk_clean_time", System.currentTimeMillis());
    }

    /**
     * Fills the report's first-clean flag and source, notes the start time, starts the scan for
     * five junk types, then schedules the percent updater at 400 ms and the size updater at 100
     * ms.
     */
    public void initJunkScan() {
        this.report = new CleanReport();
        // IS_FIRST_CLEAN defaults to true and is cleared on the first scan finish, so only the
        // first run records "1".
        if (PrefsUtil.getBoolean(this, "IS_FIRST_CLEAN", true)) {
            this.report.setFirstClean("1");
        } else {
            this.report.setFirstClean("0");
        }

        this.report.setSource("1");
        this.startTime = System.currentTimeMillis();
        this.junkManager = new JunkCleanManager();
        EventReporter.logEvent("CleanJunkLoadingShow",null,null);
        // The listener may be called off the main thread, so each view change is routed through
        // runOnUiThread.
        this.junkManager.start(this.getApplicationContext(), new JunkCleanManager.JunkCleanListener() {
            @Override
            public void onPathScanned(final String e) {
                CleanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CleanActivity.this.statusText.setText(CleanActivity.this.getResources().getString(R.string.e5) + e);
                    }
                });
            }

            @Override
            public void onScanFinished() {
                // The scan is done, so the two counting runnables stop before the final figures
                // are written.
                CleanActivity.this.handler.removeCallbacks(CleanActivity.this.sizeUpdater);
                CleanActivity.this.handler.removeCallbacks(CleanActivity.this.percentUpdater);
                // Queued before the runnable below, so cleanSize is recalculated from the final
                // groups before that runnable displays it.
                CleanActivity.this.refreshTotalSize();
                CleanActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CleanActivity.this.pathText.setVisibility(View.VISIBLE);
                        long totalSize = StorageUtil.getTotalSize(Environment.getExternalStorageDirectory().getAbsolutePath());
                        String sdSize = FileSizeUtil.formatSize(StorageUtil.getUsedSize(Environment.getExternalStorageDirectory().getAbsolutePath())) + "/" + FileSizeUtil.formatSize(totalSize);
                        CleanActivity.this.pathText.setText(sdSize);
                        CleanActivity.this.statusText.setText("");
                        // Animates the bar from its current percent to 100; at 100 it calls
                        // startClean.
                        CleanActivity.this.animateProgressToFull();
                        CleanActivity.this.sizeText.setText("" + FormatUtil.getSizeNumber(CleanActivity.this.cleanSize));
                        CleanActivity.this.sizeUnitText.setText(FormatUtil.getSizeUnit(CleanActivity.this.cleanSize));
                    }
                });
                // costTime is the milliseconds from initJunkScan to the first scan finish.
                if (!CleanActivity.this.reportedFlag) {
                    CleanActivity.this.report.setCleanSize(FormatUtil.getSizeText(CleanActivity.this.cleanSize));
                    CleanActivity.this.report.setCostTime("" + (System.currentTimeMillis() - CleanActivity.this.startTime));
                    PrefsUtil.putBoolean(CleanActivity.this, "IS_FIRST_CLEAN", false);
                    CleanActivity.this.reportedFlag = true;
                }

            }

            @Override
            public void onDataChanged() {
                CleanActivity.this.refreshTotalSize();
            }
        }, new JunkType[]{JunkType.ADCACHE, JunkType.APPCACHE, JunkType.RESIDUALJUNK, JunkType.OBSOLUTEAPK, JunkType.MEMORYJUNK});
        // Resets progress so that a repeated scan counts up from 0.
        this.progress = 0;
        this.handler.postDelayed(this.percentUpdater, 400L);
        this.handler.postDelayed(this.sizeUpdater, 100L);
    }

    /**
     * Runs the bar from the current percent to 100 over 200 ms. Example: from 42 the text steps up
     * to 100%, and only that final value, guarded by animationDone, calls startClean once.
     */
    public void animateProgressToFull() {
        final ValueAnimator progressAnimator = ValueAnimator.ofInt(this.progress, 100);
        progressAnimator.setDuration(200L);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progressValue = (Integer) progressAnimator.getAnimatedValue();
                CleanActivity.this.percentText.setText(progressValue + "%");
                CleanActivity.this.progressBar.setProgress(progressValue);
                if (progressValue == 100 && !CleanActivity.this.animationDone) {
                    CleanActivity.this.animationDone = true;
                    CleanActivity.this.startClean();
                }
            }
        });
        progressAnimator.start();
    }

    /**
     * Called from scan callbacks; it moves onto the main thread because it refreshes the adapter
     * and the size text.
     */
    public void refreshTotalSize() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CleanActivity.this.adapter.notifyDataSetChanged();
                long size = 0L;

                for (JunkGroup group : CleanActivity.this.junkManager.getGroups()) {
                    size += group.getSize();
                }

                // totalSize holds the sum of every group; cleanSize only the selected items, which
                // the clean deletes. Once the clean has started (animationDone), the scan's last
                // updates of the emptied lists leave that figure as it is.
                CleanActivity.this.totalSize = size;
                if (!CleanActivity.this.animationDone) {
                    CleanActivity.this.recalculateCleanSize();
                }
            }
        });
    }

    /**
     * Looks up every view this activity touches; each field stays null until this runs.
     */
    public void bindViews() {
        this.sizeText = (TextView)this.findViewById(R.id.ep);
        this.statusText = (TextView)this.findViewById(R.id.es);
        this.pathText = (TextView)this.findViewById(R.id.er);
        this.sizeUnitText = (TextView)this.findViewById(R.id.eq);
        this.storageText = (TextView)this.findViewById(R.id.ed);
        this.resultSizeText = (TextView)this.findViewById(R.id.eb);
        this.resultUnitText = (TextView)this.findViewById(R.id.ec);
        this.scanLayout = (RelativeLayout)this.findViewById(R.id.e_);
        this.progressLayout = (RelativeLayout)this.findViewById(R.id.en);
        this.headerLayout = (RelativeLayout)this.findViewById(R.id.eo);
        this.resultLayout = (RelativeLayout)this.findViewById(R.id.ea);
        this.junkContainer = (RelativeLayout)this.findViewById(R.id.ej);
        this.mascotView = (ImageView)this.findViewById(R.id.ee);
        this.footerLayout = (RelativeLayout)this.findViewById(R.id.eu);
        this.percentText = (TextView)this.findViewById(R.id.ew);
        this.junkList = (PinnedHeaderExpandableListView)this.findViewById(R.id.et);
        this.toolbar = (Toolbar)this.findViewById(R.id.ek);
        this.junkIconOne = (ImageView)this.findViewById(R.id.ef);
        this.junkIconTwo = (ImageView)this.findViewById(R.id.eg);
        this.junkIconThree = (ImageView)this.findViewById(R.id.eh);
        this.junkIconFour = (ImageView)this.findViewById(R.id.ei);
        this.progressBar = (ProgressBar)this.findViewById(R.id.ev);
        this.bottomLayout = (RelativeLayout)this.findViewById(R.id.e9);
    }

    /**
     * Shows the manager's groups in the pinned-header list, with an inflated header row.
     */
    private void setupList() {
        View listHeader = this.getLayoutInflater().inflate(R.layout.header_junk_list, this.junkList, false);
        this.junkList.setHeaderView(listHeader);
        this.adapter = new JunkGroupAdapter(this.junkManager.getGroups(), this.getApplicationContext(), this.junkList);
        // Each selection change in the adapter recalculates and shows cleanSize.
        this.adapter.setChangeListener(new JunkGroupAdapter.SelectionChangeListener() {
            @Override
            public void onSelectionChanged() {
                CleanActivity.this.recalculateCleanSize();
            }
        });
        this.junkList.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        // Group taps are consumed while the scan runs, so groups expand or collapse only after it
        // ends.
        this.junkList.setOnGroupClickListener(new GroupClickListener());
    }

    /**
     * Sums the sizes of selected items across all groups into cleanSize and shows it as number and
     * unit. Example: selected items of 3 MB and 2 MB with one unselected 4 MB item give 5 MB.
     */
    public void recalculateCleanSize() {
        long size = 0L;

        try {
            for (JunkGroup group : this.junkManager.getGroups()) {
                for (JunkItem item : group.items) {
                    size = item.isSelected() ? size + item.getSize() : size;
                }
            }
        } catch (Exception e) {
        }

        this.cleanSize = size;
        this.sizeText.setText("" + FormatUtil.getSizeNumber(size));
        this.sizeUnitText.setText(FormatUtil.getSizeUnit(size));
    }

    /**
     * Shows the figure about to be cleaned and the storage used over total, then slides the scan
     * layout down from 70% of its own height above while fading it in over 600 ms. When that ends,
     * the progress layout is hidden, the result layout fades in, and the mascot rises from one own
     * height below; the mascot's end starts playIntroAnimations.
     */
    public void playResultAnimation() {
        this.resultSizeText.setText("" + FormatUtil.getSizeNumber(this.cleanSize));
        this.resultUnitText.setText(FormatUtil.getSizeUnit(this.cleanSize));
        long totalSize = StorageUtil.getTotalSize(Environment.getExternalStorageDirectory().getAbsolutePath());
        String sdSize = FileSizeUtil.formatSize(StorageUtil.getUsedSize(Environment.getExternalStorageDirectory().getAbsolutePath())) + "/" + FileSizeUtil.formatSize(totalSize);
        this.storageText.setText(sdSize);
        // Hidden first, so the result layout is not seen before its fade-in below.
        this.resultLayout.setAlpha(0.0F);
        // Type 1 is Animation.RELATIVE_TO_SELF, so the Y values are fractions of the view's own
        // height.
        final TranslateAnimation slideDown = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, -0.7F, 1, 0.0F);
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(600L);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(slideDown);
        final TranslateAnimation mascotAnimation = new TranslateAnimation(1, 0.0F, 1, 0.0F, 1, 1.0F, 1, 0.0F);
        mascotAnimation.setDuration(400L);
        slideDown.setDuration(600L);
        mascotAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                CleanActivity.this.playIntroAnimations();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                CleanActivity.this.progressLayout.setVisibility(View.GONE);
                ObjectAnimator alpha = ObjectAnimator.ofFloat(CleanActivity.this.resultLayout, "alpha", 0.0F, 1.0F);
                alpha.setDuration(400L);
                alpha.start();
                // The next stage waits for this mascot animation's end listener.
                CleanActivity.this.mascotView.startAnimation(mascotAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.scanLayout.setVisibility(View.VISIBLE);
        this.scanLayout.startAnimation(animationSet);
        this.scanLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Over 1500 ms, with a tick every 10 ms, cuts the shown figure by 1/15 of itself on each tick.
     * Example: 150 MB halves in about 10 ticks, since (14/15)^10 is about 0.5.
     */
    public void startCountdown() {
        // cleanSize is consumed by the ticks, so the original is kept for the dialog and the
        // result intent.
        this.cleanedBytes = this.cleanSize;
        (new CountDownTimer(1500L, 10L) {
            @Override
            public void onTick(long millisUntilFinished) {
                CleanActivity.this.cleanSize = CleanActivity.this.cleanSize - CleanActivity.this.cleanSize / 15L;
                // Below 1 MiB the figure is shown as 0.0 KB instead of a small tail.
                if (CleanActivity.this.cleanSize > 1048576L) {
                    CleanActivity.this.resultSizeText.setText("" + FormatUtil.getShortSizeNumber(CleanActivity.this.cleanSize));
                    CleanActivity.this.resultUnitText.setText(FormatUtil.getSizeUnit(CleanActivity.this.cleanSize));
                } else {
                    CleanActivity.this.resultSizeText.setText("0.0");
                    CleanActivity.this.resultUnitText.setText("KB");
                }

            }

            // Forces 0.0 KB even if ticks were dropped before reaching that point.
            @Override
            public void onFinish() {
                CleanActivity.this.resultSizeText.setText("0.0");
                CleanActivity.this.resultUnitText.setText("KB");
            }
        }).start();
    }

    public void playIntroAnimations() {
        // The layout call must come first, because animateJunkViews reads the sixteen views it
        // adds.
        this.layoutJunkViews();
        this.swayMascot();
        this.animateJunkViews();
        this.dropJunkIcons();
        this.startCountdown();
    }

    /**
     * Floats each row of junk views down, bottom row first, with columns in random order. The
     * delay is 250 ms per row plus 100 ms per column slot; for example, the second row in slot 2
     * waits 250 + 200 = 450 ms, and the last waits 1050 ms.
     */
    private void animateJunkViews() {
        for(int rowCount = 0; rowCount < 4; ++rowCount) {
            Integer[] shuffledColumns = this.shuffledIndices(4);
            if (shuffledColumns != null) {
                for(int colCount = 0; colCount < 4; ++colCount) {
                    // Row 3 - rowCount makes the bottom row start first; shuffledColumns permutes
                    // 0 to 3, so all four columns of a row are used once.
                    final JunkView junkView = this.junkViews.get((3 - rowCount) * 4 + shuffledColumns[colCount]);
                    this.animateJunkFloat(junkView, 250 * rowCount + 100 * colCount, 450);
                }
            }
        }

    }

    /**
     * After delay ms, moves the view down by floatRange pixels over 500 ms.
     */
    public void animateJunkFloat(final JunkView view, int delay, final int floatRange) {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator floatAnim = ObjectAnimator.ofFloat(view, "translationY", 0.0F, floatRange);
                floatAnim.setDuration(500L);
                floatAnim.start();
            }
        }, (long)delay);
    }

    /**
     * Adds sixteen JunkViews in a 4 x 4 grid over the container. Each gets a random size from 10
     * dp up to just under 20 dp, and a random spot within its cell. Example: a width of 1080 px at
     * density 3 gives a margin of 30 px and columns of (1080 - 120) / 4 = 240 px, so column 2 sits
     * at 480 + 30 plus 0 to 239 px.
     */
    public void layoutJunkViews() {
        int minIconSize = this.dpToPx(this.getApplicationContext(), 10.0F);
        int junkMargin = this.dpToPx(this.getApplicationContext(), 20.0F);
        int margin = minIconSize;
        // The container's current size is used, so a zero before layout makes this negative; it is
        // clamped to 0 below, and every view then sits at the margin.
        int colSpacing = (this.junkContainer.getWidth() - 2 * junkMargin) / 4;
        int rowSpacing = (this.junkContainer.getHeight() - 2 * junkMargin) / 4;
        if (colSpacing < 0) {
            colSpacing = 0;
        }

        if (rowSpacing < 0) {
            rowSpacing = 0;
        }

        for(int rowCount = 0; rowCount < 4; ++rowCount) {
            for(int colCount = 0; colCount < 4; ++colCount) {
                // The size ranges over [margin, junkMargin), that is, 10 dp inclusive to 20 dp
                // exclusive, in pixels.
                int iconSize = margin + this.random.nextInt(junkMargin - margin);
                JunkView junkView = new JunkView(this.getApplicationContext());
                RelativeLayout.LayoutParams jvParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
                jvParams.topMargin = rowSpacing * rowCount + margin + this.randomOffset(rowSpacing);
                jvParams.leftMargin = colSpacing * colCount + margin + this.randomOffset(colSpacing);
                junkView.setLayoutParams(jvParams);
                this.junkContainer.addView(junkView);
                this.junkViews.put(rowCount * 4 + colCount, junkView);
            }
        }

    }

    /**
     * Adds 0.5 before truncating, to round to the nearest pixel; for example, 10 dp at density
     * 2.625 gives 26.75, so 26 px.
     */
    public int dpToPx(Context c, float dp) {
        float scale = c.getResources().getDisplayMetrics().density;
        return (int)(dp * scale + 0.5F);
    }

    /**
     * Random.nextInt rejects a bound of 0 or less, so empty ranges yield 0.
     */
    private int randomOffset(int max) {
        return max <= 0 ? 0 : this.random.nextInt(max);
    }

    /**
     * Returns 0 to count-1 in random order, drawn without replacement. Example with 4: from
     * [0,1,2,3] pick position 2, giving 2 and leaving [0,1,3]; pick 0, giving 0 and leaving [1,3];
     * pick 1, giving 3 and leaving [1]; the last takes 1, for [2,0,3,1].
     */
    private Integer[] shuffledIndices(int count) {
        if (count > 0) {
            Integer[] indices = new Integer[count];
            List<Integer> indexList = new ArrayList<>();

            for(int index = 0; index < count; ++index) {
                indexList.add(index);
            }

            Random shuffleRandom = new Random();

            for(int i = 0; i < count; ++i) {
                int pick;
                // On the last pass one index remains, so it is taken without a draw.
                if (i == count - 1) {
                    pick = indexList.get(0);
                    indices[i] = pick;
                    break;
                }

                int remaining = count - i;
                pick = shuffleRandom.nextInt(remaining);
                indices[i] = indexList.get(pick);
                indexList.remove(pick);
            }

            return indices;
        } else {
            // A count of 0 or less returns null; callers check for it.
            return null;
        }
    }

    /**
     * Hides the result layout and toolbar, then shows a dialog naming the bytes cleaned, or
     * another string when none were. Dismissing it opens the result activity with the process
     * type, the bytes, the title and any incoming label, then closes this one.
     */
    public void openResultPage() {
        // Skipped once the user has left by back or close, so no dialog follows a closed screen.
        if (!this.reported) {
            this.resultLayout.setVisibility(View.GONE);
            this.toolbar.setVisibility(View.GONE);
            String content;
            if (this.cleanedBytes > 0L) {
                String number = FormatUtil.getSizeText(this.cleanedBytes);
                content = number + " " + this.getString(R.string.ld);
            } else {
                content = this.getResources().getString(R.string.lg);
            }

            this.cleaningDialog = new ScanResultDialog(this,1,content);
            // Showing a dialog on a finishing activity would fail, so it is skipped then.
            if (!this.isFinishing()) {
                this.cleaningDialog.show();
            }

            this.cleaningDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Intent resultIntent = new Intent(CleanActivity.this, FunctionResultJunkCleanActivity.class);
                    resultIntent.putExtra("ProcessType", ResultProcessType.CLEAN);
                    resultIntent.putExtra("CleanSpace", CleanActivity.this.cleanedBytes);
                    resultIntent.putExtra("title", content);
                    if(CleanActivity.this.getIntent() != null){
                        resultIntent.putExtra("label",CleanActivity.this.getIntent().getStringExtra("label"));
                    }

                    CleanActivity.this.startActivity(resultIntent);
                    // No transition, so the result page replaces this one without a visible
                    // switch.
                    CleanActivity.this.overridePendingTransition(0, 0);
                    CleanActivity.this.finish();
                }
            });
        }

    }

    /**
     * Sways the mascot right, then left, rising at each side. Both animators take 1000 ms and
     * repeat without end, so they stay in step.
     */
    public void swayMascot() {
        ObjectAnimator xAnimator = ObjectAnimator.ofFloat(this.mascotView, "translationX", 0.0F, 25.0F, 0.0F, -25.0F, 0.0F);
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(this.mascotView, "translationY", 0.0F, -18.0F, 0.0F, -18.0F, 0.0F);
        xAnimator.setDuration(1000L);
        yAnimator.setDuration(1000L);
        xAnimator.setRepeatCount(ValueAnimator.INFINITE);
        xAnimator.setRepeatMode(ValueAnimator.RESTART);
        yAnimator.setRepeatCount(ValueAnimator.INFINITE);
        yAnimator.setRepeatMode(ValueAnimator.RESTART);
        xAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        yAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // The set plays both axes together and is kept in a field so onDestroy can stop it.
        this.mascotAnimators = new AnimatorSet();
        this.mascotAnimators.play(xAnimator).with(yAnimator);
        this.mascotAnimators.start();
    }

    /**
     * Drops four icons from -200 to 400 px, each over 1500 ms, started at 0, 100, 300 and 400 ms.
     * The second icon starts last, so its end at 1900 ms comes after the others have landed, and
     * only it opens the result page.
     */
    public void dropJunkIcons() {
        final ObjectAnimator oneAnim = ObjectAnimator.ofFloat(this.junkIconOne, "translationY", -200.0F, 400.0F);
        final ObjectAnimator twoAnim = ObjectAnimator.ofFloat(this.junkIconTwo, "translationY", -200.0F, 400.0F);
        final ObjectAnimator threeAnim = ObjectAnimator.ofFloat(this.junkIconThree, "translationY", -200.0F, 400.0F);
        final ObjectAnimator fourAnim = ObjectAnimator.ofFloat(this.junkIconFour, "translationY", -200.0F, 400.0F);
        oneAnim.setDuration(1500L);
        twoAnim.setDuration(1500L);
        threeAnim.setDuration(1500L);
        fourAnim.setDuration(1500L);
        twoAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                CleanActivity.this.openResultPage();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // Each icon is made visible just as its animation starts, so none shows before falling.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CleanActivity.this.junkIconOne.setVisibility(View.VISIBLE);
                oneAnim.start();
            }
        }, 100L);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CleanActivity.this.junkIconTwo.setVisibility(View.VISIBLE);
                twoAnim.start();
            }
        }, 400L);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CleanActivity.this.junkIconThree.setVisibility(View.VISIBLE);
                threeAnim.start();
            }
        }, 0L);
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CleanActivity.this.junkIconFour.setVisibility(View.VISIBLE);
                fourAnim.start();
            }
        }, 300L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, including back.
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Also guards openResultPage, which the falling icons may still trigger after
                // this.
                this.reported = true;
                if (this.junkManager.isRunning()) {
                    this.junkManager.cancelScan();
                }
                finish();
                break;
            default:
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // Leaves the screen the same way back does: marks it as reported, stops a running
            // scan, and finishes.
            case R.id.em:
                this.reported = true;
                if (this.junkManager.isRunning()) {
                    this.junkManager.cancelScan();
                }
                finish();
                break;
            default:
        }

    }

    /**
     * Runs only when no scan is active; it preloads an ad, deletes the selected items, logs the
     * event with any incoming label, stores the clean time, and starts the result animation.
     */
    public void startClean() {
        if (!this.junkManager.isRunning()) {
            AdManager.preloadAd();
            this.junkManager.cleanSelected();
            EventReporter.logEvent("CleanJunkLoadingCleanClick",this.getIntent() != null? this.getIntent().getStringExtra("label"):"",null);
            PrefsUtil.putLong(this, "LAST_TIME", System.currentTimeMillis());
            this.playResultAnimation();
        }

    }

    @Override
    protected void onDestroy() {
        if (this.cleaningDialog != null) {
            this.cleaningDialog.release();
        }
        // The sway repeats without end, so it is cancelled here to stop animating a destroyed
        // view.
        if (this.mascotAnimators != null) {
            this.mascotAnimators.cancel();
        }

        super.onDestroy();
    }

    /**
     * String fields for the clean report: the cost time in ms, the source, the first-clean flag
     * "1" or "0", and the formatted clean size.
     */
    class CleanReport {
        public String costTime;
        public String source;
        public String firstClean;
        public String cleanSize;

        public void setCostTime(String costTime) {
            this.costTime = costTime;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setFirstClean(String firstClean) {
            this.firstClean = firstClean;
        }

        public void setCleanSize(String cleanSize) {
            this.cleanSize = cleanSize;
        }
    }


    class GroupClickListener implements ExpandableListView.OnGroupClickListener {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // True consumes the tap, so groups neither expand nor collapse while scanning;
            // afterwards, false lets the list handle it.
            return CleanActivity.this.junkManager.isRunning();
        }
    }

}
