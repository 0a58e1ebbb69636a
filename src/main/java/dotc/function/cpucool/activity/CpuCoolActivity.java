/*
 * Runs the CPU cooling screen. It reads the CPU temperature and tints the panels from blue to a
 * warning colour. It then slides the cooling panel in, and when that slide ends it plays a timed
 * cooling show before handing over to a result page. One Handler drives the show: a blower
 * runnable that reposts itself every 20 ms, per-flake snow runnables that loop while isCooling is
 * true, staggered temperature-counter updates and a delayed tint back to blue. When the blower
 * stops it posts the result dialog, whose listener callbacks and dismissal lead to openNextPage.
 * onCreate must bind views before initTemperatureUi and startEnterAnimation touch them.
 */
package dotc.function.cpucool.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendalia.junkclean.util.CpuInfo;
import com.facebook.rebound.SpringSystem;

import dotc.function.cpucool.CoolIntents;
import dotc.function.cpucool.R;
import dotc.function.cpucool.model.ScanInfo;
import dotc.function.cpucool.common.ExecutorPool;
import dotc.function.cpucool.common.TemperatureUtils;
import dotc.function.cpucool.dialog.ScanTransferDialog;
import dotc.function.cpucool.util.PrefsUtils;
import dotc.function.cpucool.view.ProgressButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CpuCoolActivity extends AppCompatActivity implements View.OnClickListener {

    private ProgressButton cleanButton;
    private TextView dotsText;
    private View cleanBtnView;
    private View scanResultView;
    private View scanAnimView;
    private View titleLineView;
    private View headerBar;
    private View headView;
    private Toolbar toolbar;
    private float delta = 0f;
    private ImageView blowerImage, ripple1Image, ripple2Image, ripple3Image;
    private View backView = null;

    private TextView temperatureText, coolTemperatureText, resultTipsText;
    private TextView unitText, coolUnitText;

    private RelativeLayout coolView;
    private View resultView;

    private RecyclerView cpuRecyclerView;
    private List<Object> items;

    private int temperature;

    private View recyclerContainerView, dialogView1, dialogView2;

    /**
     * Start and end colours of the panel tint. warnColor is picked once from the reading in
     * initTemperatureUi, and runCooling later animates from it back to blueColor.
     */
    Integer blueColor, warnColor;
    ObjectAnimator activeAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cool);
        // Views are bound first because initTemperatureUi writes to temperatureText and animates
        // panels found by bindViews.
        bindViews();
        initTemperatureUi();
        startEnterAnimation();
    }

    /**
     * Squared snow radius in pixels, read by randomSnowPath. The initial 300 is replaced in
     * initTemperatureUi before any flake moves, since snow only starts after the enter animation
     * ends.
     */
    float maxDistSq = 300;

    private void initTemperatureUi() {
        // Converts radiusDp to pixels. For example, 80 dp at density 2.0 gives 160 px, so
        // maxDistSq becomes 25600.
        float max = dpToPx(this, radiusDp);
        maxDistSq = (float) Math.pow(max, 2);
        temperature = CpuInfo.getCpuTemperature();

        blueColor = getResources().getColor(R.color.blue_main);
        // The raw reading is compared before any local conversion: above 50 picks red, and exactly
        // 50 or below picks yellow.
        if (temperature > 50) {
            warnColor = getResources().getColor(R.color.red_main);
        } else {
            warnColor = getResources().getColor(R.color.yellow_main);
        }

        // Tints from blue to the warning colour over 500 ms; runCooling posts the reverse tint two
        // seconds into the cooling run.
        animateBackground(blueColor, warnColor);
        // Appending an empty string turns the int into text; a bare int passed to setText would be
        // taken as a string resource id.
        temperatureText.setText(TemperatureUtils.toLocalTemperature(temperature) + "");
    }

    private void bindViews() {
        isFinished = false;

        headerBar = findViewById(R.id.bar);

        toolbar = (Toolbar) findViewById(R.id.battery_scan_toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");
        }

        headView = findViewById(R.id.rl_head);
        setSupportActionBar(toolbar);
        dotsText = (TextView) findViewById(R.id.battery_dot);
        resultTipsText = (TextView) findViewById(R.id.tv_scan_result_tips);
        temperatureText = (TextView) findViewById(R.id.tv_temprature);
        unitText = (TextView) findViewById(R.id.tv_unit);
        cpuRecyclerView = (RecyclerView) findViewById(R.id.recycler_scan_cpu);

        recyclerContainerView = findViewById(R.id.view_recycler);

        cleanButton = (ProgressButton) findViewById(R.id.clean_btn);
        cleanButton.setBtnTitle(getResources().getString(R.string.do_cool_down));

        cleanBtnView = findViewById(R.id.clean_btn_view);
        scanResultView = findViewById(R.id.scan_main_result);
        titleLineView = findViewById(R.id.title_line);
        scanAnimView = findViewById(R.id.scan_ani_view);

        coolView = (RelativeLayout) findViewById(R.id.rl_cool_view);
        blowerImage = (ImageView) findViewById(R.id.img_blower);

        cleanButton.setOnClickListener(this);
        cleanBtnView.setVisibility(View.GONE);
        resultView = findViewById(R.id.rl_result);

        coolTemperatureText = (TextView) findViewById(R.id.tv_cool_temprature);
        coolUnitText = (TextView) findViewById(R.id.tv_cool_unit);

        resultTipsText.setVisibility(View.INVISIBLE);

        backView = findViewById(R.id.battery_scan_back);
        scanView = findViewById(R.id.battery_scan);
        dialogView1 = findViewById(R.id.battery_dialog_view_1);
        dialogView2 = findViewById(R.id.battery_dialog_view_2);


        // The back arrow finishes without going through exitCooling. isExiting makes a later
        // showResultDialog skip its dialog, and onDestroy clears the pending handler work.
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isExiting = true;
                onFinishCleanup();
                finish();
            }
        });

    }

    /**
     * Runs when the enter slide ends: reveals the blower, ripples and cooling temperature, then
     * starts the cooling run.
     */
    private void showResult() {
        showCoolViews();
        startCooling();
    }

    private void onFinishCleanup() {
    }


    /**
     * Exit used by the menu. It shuts down the shared "cooler cpu" executor, ends the snow loops
     * and the ripple, then finishes. The blower runnable is not removed here, so it keeps running
     * until onDestroy clears the handler queue.
     */
    void exitCooling() {

        ExecutorPool.getPool("cooler cpu").shutdown();
        this.isFinished = true;
        stopCooling();

        if (activeAnimator != null && activeAnimator.isRunning()) {
            activeAnimator.cancel();
        }

        isExiting = true;
        finish();

    }

    private void animateBackground(Integer from, Integer to) {
        ValueAnimator colorAnim = ValueAnimator.ofObject(new ArgbEvaluator(), from, to);
        // Negating both Integers unboxes them, so this compares colour values, not object
        // identities. Equal colours skip the animation entirely.
        if (-from != -to) {

            colorAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    // ArgbEvaluator blends each channel, so all three panels get the same
                    // interpolated colour on every frame.
                    scanAnimView.setBackgroundColor((Integer) animation.getAnimatedValue());
                    headerBar.setBackgroundColor((Integer) animation.getAnimatedValue());
                    coolView.setBackgroundColor((Integer) animation.getAnimatedValue());
                }

            });
            colorAnim.setDuration(500);
            colorAnim.start();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item selection ends the cooling screen.
        exitCooling();
        return true;
    }

    /**
     * Hides everything inside the cooling panel, including both dialog views. showCoolViews brings
     * back all of it except those two dialog views.
     */
    private void hideCoolViews() {
        dialogView1.setVisibility(View.GONE);
        dialogView2.setVisibility(View.GONE);

        coolTemperatureText.setVisibility(View.GONE);
        coolUnitText.setVisibility(View.GONE);
        findViewById(R.id.rl_cool).setVisibility(View.GONE);
        findViewById(R.id.rl_back).setVisibility(View.GONE);

        blowerImage.setVisibility(View.GONE);
        getRipple1().setVisibility(View.GONE);
        getRipple2().setVisibility(View.GONE);
        getRipple3().setVisibility(View.GONE);
    }

    private void showCoolViews() {
        coolTemperatureText.setVisibility(View.VISIBLE);
        coolUnitText.setVisibility(View.VISIBLE);
        findViewById(R.id.rl_cool).setVisibility(View.VISIBLE);
        findViewById(R.id.rl_back).setVisibility(View.VISIBLE);

        blowerImage.setVisibility(View.VISIBLE);
        getRipple1().setVisibility(View.VISIBLE);
        getRipple2().setVisibility(View.VISIBLE);
        getRipple3().setVisibility(View.VISIBLE);
    }

    private void showResultDialog() {
        hideCoolViews();

        String result = "";
        // levelForTemperature(tempDrop) gives the same value that runCooling used as its step
        // count, so the text reports the drop the counter showed. A level of 0 or less falls back
        // to the plain CPU temperature message.
        int levelDropped = TemperatureUtils.levelForTemperature(tempDrop);
        if (levelDropped > 0) {
            result = getResources().getString(R.string.safe_head_cpu_dropped) + " " + levelDropped + TemperatureUtils.temperatureUnit();
        } else {
            result = getResources().getString(R.string.safe_head_cpu_temp);
        }

        coolDialog = new ScanTransferDialog(this, ScanInfo.ScanType.CPU_COOLER, result);
        coolDialog.setListener(new ScanTransferDialog.ScanTransferListener() {
            @Override
            public void onWindowMissing() {
                openNextPage();
            }

            @Override
            public void onNotShowing() {
                openNextPage();
            }
        });

        // When the user has already left, the dialog is not shown and no dismiss listener is
        // attached.
        if (!isExiting) {
            coolDialog.show();
            coolDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    openNextPage();
                }
            });
        }
    }

    /**
     * Stores the current time under LAST_TIME_CPU_COOL_FUNCTION. It then opens the result activity
     * with the dropped level and unit joined as text, and finishes this screen.
     */
    private void openNextPage() {
        PrefsUtils.saveLongPreference(this, "LAST_TIME_CPU_COOL_FUNCTION", System.currentTimeMillis());
        Intent i = new Intent(this, CoolIntents.resultActivityClass);
        i.putExtra("CPUDropedTempRature", TemperatureUtils.levelForTemperature(tempDrop)
                + TemperatureUtils.temperatureUnit());
        startActivity(i);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
            }
        }, 100);
        // Zero for both animations turns off the transition between the two activities.
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Created on the main thread, so every runnable posted to it runs on the UI thread. It is the
     * one queue for blower frames, snow loops, counter steps and the tint reset, which is why
     * onDestroy can clear them all in one call. Its message cases do nothing.
     */
    final Handler handler = new Handler() {
        double value = 0d;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:

                    break;
                case 1:

                    break;
                case 4659:

                    break;
                case 4660:

                    break;
            }
        }

    };

    /**
     * Kept in a field so onDestroy can call cancelDismiss on it.
     */
    private ScanTransferDialog coolDialog = null;


    /**
     * Slides the cooling panel down from 70% of its own height above while fading it in, both over
     * 600 ms. The end of this set calls showResult. The clean button calls this too, so each click
     * replays the whole sequence.
     */
    public void startEnterAnimation() {
        // Hides the cooling contents so only the sliding panel shows until showResult reveals
        // them.
        hideCoolViews();

        TranslateAnimation animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -0.7f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);

        AlphaAnimation alpha = new AlphaAnimation(0f, 1f);
        alpha.setDuration(600);
        // Passing true makes the alpha and translate children share one interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(alpha);
        animationSet.addAnimation(animation);

        TranslateAnimation animation2 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        animation2.setDuration(400);
        animation.setDuration(600);

        animation2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showResult();

            }
        });

        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showResult();
            }
        });

        coolView.setVisibility(View.VISIBLE);
        coolView.startAnimation(animationSet);


    }

    void startCooling() {
        coolTemperatureText.setText(TemperatureUtils.toLocalTemperature(temperature) + "");
        coolUnitText.setText(TemperatureUtils.temperatureUnit());

        // Must be set before initSnow, because animateSnow does nothing while isCooling is false.
        isCooling = true;

        coolView.setVisibility(View.VISIBLE);
        initSnow();
        startRipple();
        runCooling(4000, 3600);

    }

    /**
     * Posts one counter update to run on the UI thread after delay ms. shownTemperature is final
     * so the runnable can capture it.
     */
    private void showTempStep(int delay, final int shownTemperature) {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                coolTemperatureText.setText(shownTemperature + "");
                coolUnitText.setText(TemperatureUtils.temperatureUnit());
            }
        }, delay);
    }

    void runCooling(int maxDuration, int endValue) {

        // Counter updates begin 600 ms into the run, after the blower has started.
        int startTime = 600;
        handler.post(blowerRunnable);

        // A random drop from 0 to 99. Its level sets how many steps the counter falls and what the
        // dialog and the result page report.
        tempDrop = new Random().nextInt(100);
        int step = TemperatureUtils.levelForTemperature(tempDrop);
        int baseTemp = TemperatureUtils.toLocalTemperature(temperature);
        // Spreads step + 1 updates evenly from 600 ms to maxDuration. For example, step 3 with
        // maxDuration 4000 gives 3400 / 4 = 850, so base, base-1, base-2 and base-3 show at 600,
        // 1450, 2300 and 3150 ms.
        int interval = (maxDuration - startTime) / (step + 1);
        for (int i = 0; i <= step; i++, startTime += interval) {
            showTempStep(startTime, baseTemp - i);
        }

        // Two seconds in, the tint returns from the warning colour to blue.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                animateBackground(warnColor, blueColor);
            }
        }, 2000);

    }

    long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        // Ignores clicks within 2000 ms of the last accepted clean-button click. Only that button
        // updates lastClickTime.
        if (System.currentTimeMillis() - lastClickTime < 2000) {
            return;
        }

        if (v.getId() == R.id.clean_btn) {
            startEnterAnimation();
            lastClickTime = System.currentTimeMillis();
        }

    }

    /**
     * Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example, 81
     * dp at density 2.625 is 212.625, plus 0.5 gives 213.
     */
    public int dpToPx(Context context, float dp) {
        return (int) (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * Flake views are built once and reused on later runs. snowCount sets both how many are built
     * and how many startSnow reads.
     */
    List<ImageView> snowViews = new ArrayList<ImageView>();
    final int snowCount = 8;

    private void initSnow() {
        // Builds flakes only while the list is empty, so repeat runs reuse the views already added
        // to coolView.
        if (snowViews == null || snowViews.size() <= 0) {
            for (int i = 0; i < snowCount; i++) {
                final ImageView snowImageView =new ImageView(this);
                snowImageView.setImageResource(R.drawable.snow);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // Reads the blower's laid-out position, so this depends on layout having run; the
                // flake sits at the blower's centre x and 320 dp down.
                params.setMargins(blowerImage.getLeft() + blowerImage.getWidth() / 2, dpToPx(this, 320), 0, 0);
                // Starts invisible; animateFlake's listener makes it visible when its first move
                // begins.
                snowImageView.setVisibility(View.INVISIBLE);
                coolView.addView(snowImageView, params);
                snowViews.add(snowImageView);
            }
        }

        startSnow();
    }

    SpringSystem springSystem = SpringSystem.create();
    float speed = 1;
    private float rawRadius = 0;
    float radiusDp = 80;

    float[] randomSnowPath() {

        float[] ret = new float[5];
        float x = random.nextInt(dpToPx(this, radiusDp));
        // (x, y) lies on the circle whose squared radius is maxDistSq. For example, radius 160 px
        // and x = 96 give y = sqrt(25600 - 9216) = 128.
        float y = (float) Math.pow(maxDistSq - (float) Math.pow(x, 2), 0.5);
        int time = 800;
        ret[4] = time;

        // Each sign is drawn separately, so the start lands in any quadrant. Doubling both
        // coordinates keeps the end on the same ray, so a flake moves outward from the radius to
        // twice the radius.
        if (random.nextInt(2) >= 1) {
            ret[0] = -1 * x;
            ret[1] = -1 * x * 2;
        } else {
            ret[0] = x;
            ret[1] = x * 2;
        }

        if (random.nextInt(2) >= 1) {
            ret[2] = -1 * y;
            ret[3] = -1 * y * 2;
        } else {
            ret[2] = y;
            ret[3] = y * 2;
        }

        return ret;
    }

    Random random = new Random(System.currentTimeMillis());

    /**
     * Restyles one flake, runs one outward move and reposts itself after the move's duration. Each
     * flake loops until isCooling is false when its next run comes due.
     */
    void animateSnow(final View view) {

        if (isCooling) {
            // Folds nextFloat into [0.2, 0.6): 0.1 becomes 0.3, 0.7 becomes 0.3, and values from
            // 0.2 up to 0.6 stay as drawn.
            float scale = random.nextFloat();
            if (scale < 0.2f) {
                scale += 0.2f;
            }
            if (scale >= 0.6f) {
                scale -= 0.4f;
            }
            view.setScaleX(scale);
            view.setScaleY(scale);

            // Lifts any draw below 0.5 by 0.5, so the alpha set here falls in [0.5, 1); for
            // example, 0.3 becomes 0.8.
            float alpha = random.nextFloat();
            if (alpha >= 0.5f) {
                view.setAlpha(alpha);
            } else {
                alpha += 0.5f;
                view.setAlpha(alpha);
            }

            float[] position = randomSnowPath();
            int time = (int) position[4];
            animateFlake(position[0], position[1], position[2], position[3], time, view);

            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    animateSnow(view);
                }
            }, time);
        }
    }

    /**
     * Starts the flakes 100 ms apart, the last at 700 ms. It reads snowCount entries, which
     * initSnow has created by this point.
     */
    void startSnow() {

        for (int i = 0; i < snowCount; i++) {
            final View view = snowViews.get(i);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    animateSnow(view);
                }
            }, i * 100);
        }

    }

    /**
     * Moves x and y and fades the view from 1 to 0 together over duration ms. Each listener
     * callback sets the view VISIBLE.
     */
    private void animateFlake(float startX, float endX, float startY, float endY, int duration, final View view) {
        AnimatorSet moveAnimatorSet = new AnimatorSet();

        ObjectAnimator moveX = ObjectAnimator.ofFloat(view, "translationX", new float[]{startX, endX});
        ObjectAnimator moveY = ObjectAnimator.ofFloat(view, "translationY", new float[]{startY, endY});
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", new float[]{1f, 0f});
        moveX.setDuration(duration);
        moveY.setDuration(duration);
        alpha.setDuration(duration);
        moveAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                view.setVisibility(View.VISIBLE);
            }
        });
        moveAnimatorSet.play(moveY).with(moveX).with(alpha);
        moveAnimatorSet.start();
    }

    /**
     * Clearing isCooling stops each snow loop at its next run, and cancelling the endless ripple
     * set halts it. The blower runnable is not removed here.
     */
    void stopCooling() {
        isCooling = false;

        if (rippleAnimatorSet != null && rippleAnimatorSet.isRunning()) {
            rippleAnimatorSet.cancel();
        }
    }


    /**
     * Frame counter for blowerRunnable; it starts at 1, goes up once per 20 ms frame and picks the
     * phase.
     */
    int blowerFrame = 1;
    // Spins the blower up, keeps its speed, then slows it down until it stops.
    Runnable blowerRunnable = new Runnable() {
        @Override
        public void run() {
            // With speed 1, frames 1 to 33 set velocity to the frame number and rotation to n²/2,
            // so frame 33 leaves velocity at 33 degrees per frame.
            if (blowerFrame < 34) {
                angularVelocity = speed * blowerFrame;
                blowerRotation = (speed * blowerFrame * blowerFrame) / 2;
            } else if (blowerFrame < 135) {
                // Frames 34 to 134 turn at the constant velocity reached at frame 33.
                blowerRotation = blowerRotation + angularVelocity;
                isBlowing = false;
            } else {
                // From frame 135, velocity falls by speed/2 each frame, so 33 reaches 0 after 66
                // frames. Frame 201 is the first to see 0, about 4 s after the start, which
                // matches runCooling's maxDuration.
                if (angularVelocity <= 0) {
                    stopCooling();

                    // The result dialog follows 500 ms after the stop. Returning without reposting
                    // ends the loop.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showResultDialog();
                        }
                    }, 500);
                    return;
                } else {
                    blowerRotation = blowerRotation + angularVelocity;
                    angularVelocity = angularVelocity - speed / 2;
                }
            }
            blowerFrame++;
            blowerImage.setRotation(blowerRotation);
            // Reposts itself until the stop branch returns or onDestroy clears the handler.
            handler.postDelayed(blowerRunnable, 20);
        }
    };

    private float startValue = 0;

    float thresholdTemp = 50f;

    boolean isFinished = false;

    boolean isBlowing = true;

    float angularVelocity = 0;

    float blowerRotation = 0;

    private float spare = 0;

    /**
     * Only the first ripple animates; the other two are hidden. The set is built on the first call
     * and reused on later calls, and a running set is cancelled before it restarts.
     */
    private void startRipple() {
        getRipple2().setVisibility(View.GONE);
        getRipple3().setVisibility(View.GONE);
        if (rippleAnimatorSet == null) {
            rippleAnimatorSet = createRippleAnimator(600, 1, getRipple1());
        } else {
            if (rippleAnimatorSet != null && rippleAnimatorSet.isRunning()) {
                rippleAnimatorSet.cancel();
            }
        }
        rippleAnimatorSet.start();
    }

    public AnimatorSet rippleAnimatorSet;

    /**
     * Looks the view up on first use and caches it; getRipple2 and getRipple1 follow the same
     * pattern.
     */
    private View getRipple3() {
        if (ripple3Image == null) {
            ripple3Image = (ImageView) findViewById(R.id.img_ripple_3);
        }
        return ripple3Image;
    }

    private View getRipple2() {
        if (ripple2Image == null) {
            ripple2Image = (ImageView) findViewById(R.id.img_ripple_2);
        }
        return ripple2Image;
    }

    private View getRipple1() {
        if (ripple1Image == null) {
            ripple1Image = (ImageView) findViewById(R.id.img_ripple_1);
        }
        return ripple1Image;
    }

    /**
     * Grows the ripple from endScale to 1.8 while fading it from opaque to clear over duration ms.
     * With startRipple's values, that is scale 1 to 1.8 in 600 ms.
     */
    private AnimatorSet createRippleAnimator(int duration, float endScale, final View rippleView) {
        rippleView.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator rippleX = ObjectAnimator.ofFloat(rippleView, "scaleX", new float[]{endScale, 1.8f});
        ObjectAnimator rippleY = ObjectAnimator.ofFloat(rippleView, "scaleY", new float[]{endScale, 1.8f});
        ObjectAnimator rippleAlpha = ObjectAnimator.ofFloat(rippleView, "alpha", new float[]{1f, 0f});
        rippleX.setDuration(duration);
        rippleY.setDuration(duration);
        rippleAlpha.setDuration(duration);
        // Each animator repeats forever, restarting from the start each time. The set therefore
        // never ends by itself and has to be cancelled.
        rippleY.setRepeatCount(ValueAnimator.INFINITE);
        rippleY.setRepeatMode(ValueAnimator.RESTART);
        rippleX.setRepeatCount(ValueAnimator.INFINITE);
        rippleX.setRepeatMode(ValueAnimator.RESTART);

        rippleAlpha.setRepeatCount(ValueAnimator.INFINITE);
        rippleAlpha.setRepeatMode(ValueAnimator.RESTART);
        animatorSet.play(rippleX).with(rippleY).with(rippleAlpha);
        return animatorSet;
    }

    private float offsetY = 0F;
    private int dotStep = 1;

    /**
     * While isDotAnimating is true, cycles through one, two and three dots every 300 ms. dotStep
     * holds the next state and wraps from 3 back to 1.
     */
    Runnable dotsRunnable = new Runnable() {

        @Override
        public void run() {

            if (isDotAnimating) {
                if (dotStep == 1) {
                    dotsText.setText(".");
                    dotStep = 2;
                } else if (dotStep == 2) {
                    dotsText.setText("..");
                    dotStep = 3;
                } else if (dotStep == 3) {
                    dotsText.setText("...");
                    dotStep = 1;
                }
                handler.postDelayed(dotsRunnable, 300);
            }

        }
    };

    private boolean isDotAnimating = false;


    private View scanView;

    private float fadeValue = 0;
    /**
     * Set by the back arrow, the menu exit and the back key. showResultDialog checks it before
     * showing its dialog.
     */
    private boolean isExiting = false;

    @Override
    protected void onDestroy() {

        if (coolDialog != null) {
            coolDialog.cancelDismiss();
        }

        if (items != null) {
            items.clear();
        }
        // Leaving by back skips exitCooling, so the cooling run and the ripple stop here.
        handler.removeCallbacksAndMessages(null);
        stopCooling();

        super.onDestroy();
    }

    /**
     * Gate for the snow loops: startCooling sets it and stopCooling clears it.
     */
    private boolean isCooling = false;
    /**
     * Random drop drawn in runCooling. It is read through levelForTemperature by the counter, the
     * dialog text and the result extra.
     */
    private int tempDrop;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets isExiting, so a result dialog that comes due before teardown is not shown.
        // Unlike exitCooling, this path does not shut down the executor.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                isExiting = true;
                finish();
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        // Back is consumed; other keys go on to the system.
        return true;
    }


}
