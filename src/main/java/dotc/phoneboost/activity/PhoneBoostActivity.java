/*
 * Runs a timed boost sequence: a spinning radar, a memory reading, a reveal of app icons, a
 * percentage count-up, a card flip, a rocket launch and then a hand-off to the result activity.
 * onCreate binds views and state, then, unless a boost was stored in the last five minutes, reads
 * used memory and a second later starts one background task that collects icons of running
 * non-whitelisted packages and another that ends those packages and reads memory again. The icon
 * task sends message 0 to the handler, which picks a duration from the icon count and drives
 * startPercentCountdown, flipCardAnimation, startRocketAnimation and animateTailGas, which opens
 * the result page. exitRequested keeps that last step from running after the user leaves.
 */
package dotc.phoneboost.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ArgbEvaluator;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rendalia.junkclean.process.ProcessKiller;
import com.rendalia.junkclean.process.RunningAppScanner;

import dotc.phoneboost.PhoneBoostLauncher;
import dotc.phoneboost.util.BackgroundExecutor;
import dotc.phoneboost.util.MemoryInfoUtil;
import dotc.phoneboost.util.ProcessWhitelist;
import dotc.phoneboost.view.PhoneBoostBgView;
import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.BaseActivity;
import mobi.lorbevik.battery.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class PhoneBoostActivity extends BaseActivity  {

    private RelativeLayout scanLayout;  // 扫描后的背景东东
    private RelativeLayout rocketLayout; //火箭光东西
    private RelativeLayout cleanLayout; // 建筑和肝阿凡达
    private RelativeLayout mainLayout;
    private RelativeLayout mainTwoLayout;
    private ImageView scanImage;  // 初始就开始转的雷达
    private ImageView tailGasImage;  // 火箭尾气动
    private ImageView star1Image;    // 星大动
    private ImageView star2Image;
    private ImageView star3Image;
    private ImageView smokeImage;

    private ImageView iconImage1;
    private ImageView iconImage2;
    private ImageView iconImage3;
    private ImageView iconImage4;
    private ImageView iconImage5;
    private ImageView iconImage6;

    private PhoneBoostBgView bgView;

    private ObjectAnimator rotateAnimator;
     /**
      * Set once the count-up has started the fade to yellow, so the fade is not restarted on every
      * tick inside the trigger window.
      */
     private boolean colorChanged = false;
    /**
     * Created with no looper argument, so it is bound to the thread that builds the activity;
     * message 0 from the background icon task therefore runs prepareBoostDuration on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    prepareBoostDuration();
                    break;
            }
        }
    };
    private TextView memorySizeText;
    
    /**
     * Set by the back button and the back key; the tail gas timer keeps running after finish, and
     * this flag stops it from recording a boost or opening the result page.
     */
    private boolean exitRequested = false;
    // 内存使用百分比
    private int lastMemoryPercent = 0;
    // 清理后使用的内存大小
    private long usedBytesAfter;
    // 清理前使用的内存大小
    private long usedBytesBefore;

    /**
     * Filled by the background icon task and read on the main thread only after message 0, which
     * is sent once the loop ends; its size sets animDuration and how many icon slots appear.
     */
    private ArrayList<Drawable>  iconDrawables = new ArrayList<Drawable>();
    /**
     * Truncated used-memory percentage read before any process is ended.
     */
    private int beforePercent = 0;
    // 动画的持续时间  毫秒 单位
    private int animDuration = 0;
    /**
     * Only randomInt draws from it, for the extra amount in clean_space.
     */
    Random random = new Random();
    /**
     * One-shot guard for the fade from yellow back to the status bar color during the count-down.
     */
    private boolean yellowShown = false;
    /**
     * The two values BoostState.firstClean can take.
     */
    private final String yesValue = "value_yes";
    private final String noValue = "value_no";

    private BoostState state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_boost);
        adjustLayout(findViewById(R.id.rl_main));

        // Above API 19 the status bar is made translucent and tinted with the boost color.
        if (Build.VERSION.SDK_INT > 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            final SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.pb_status_bar_color);
        }

        // bindViews also creates state, which computeMemoryUsage writes to, so it has to run
        // before the scan below.
        bindViews();

        setupPlaceholder();

        // When a boost is recent, isRecentlyBoosted has already opened the result page and
        // finished, so the radar and scan are skipped.
        if(!isRecentlyBoosted()){
            startRotation();
            computeMemoryUsage();
        }
    }

    /**
     * 如果最近刚好刚车 什么也不做  直接去下个结果界面
     */
    private boolean isRecentlyBoosted() {
        long lastBoostTime = PrefsUtil.getLong(MyApp.getAppContext(), "last_boost_time", 0L);
        // The window is 5 * 60 * 1000 = 300000 ms; the default of 0 for a device that has never
        // boosted is far outside it, so a first run always scans.
        boolean checkRecently = (System.currentTimeMillis() - lastBoostTime) <= 5 * 60 * 1000;
        if(checkRecently){
            // true makes the result page receive 0 for both clean_space and use_memory.
            openResultPage(true);
        }
        return checkRecently;
    }

    private void setupPlaceholder() {

    }

    /**  百分比倒计时
     *
     */

    public void startPercentCountdown(){
        // Percentage points per 100 ms tick; animDuration / 100 is integer division, so 3400 gives
        // 34 ticks and a beforePercent of 68 gives a speed of 2.0.
        double speed = (double) beforePercent/(animDuration / 100);
       new CountDownTimer(animDuration,100){
           @Override
           public void onTick(long millisUntilFinished) {
              // Elapsed milliseconds divided by 100 is long division and yields whole ticks, which
              // are multiplied by speed and truncated; the trailing * 100 / 100 leaves the value
              // unchanged. At 1700 ms elapsed with speed 2.0 this shows 17 * 2.0 = 34.
              memorySizeText.setText("" + ((int) ((animDuration - millisUntilFinished) / 100 * speed) * 100 / 100));
               // 防止频繁触发bug
              if(beforePercent >= 75 && ((int) ((animDuration - millisUntilFinished) / 100 * speed) * 100 / 100 >= 73) && ((int) ((animDuration - millisUntilFinished) / 100 * speed) * 100 / 100 < 77)){
                   if(beforePercent >= 75 && !colorChanged){
                       animateBackgroundColor(getResources().getColor(R.color.pb_status_bar_color), getResources().getColor(R.color.pb_yellow_main));
                   }
                  colorChanged=true;
              }
           }

           @Override
           public void onFinish() {
               // The truncated ticks may stop short of beforePercent, so the exact value is
               // written here before the flip. If the count-up jumped over 73 to 76, e.g. 90
               // percent over 10 ticks at 9.0 per tick shows 63, 72, 81, the yellow fade starts
               // here instead.
               memorySizeText.setText(""+beforePercent);
               flipCardAnimation();
               if(beforePercent >= 75 && !colorChanged){
                   animateBackgroundColor(getResources().getColor(R.color.pb_status_bar_color), getResources().getColor(R.color.pb_yellow_main));
               }
           }
       }.start();
    }

    public void startMemoryCountdown(){
        // 降低了多少个内存
    final double speed = (beforePercent - lastMemoryPercent)/10.0;

        CountDownTimer countDownTimer = new CountDownTimer(1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                memorySizeText.setText(""+ (beforePercent-(((int) ((1000 - millisUntilFinished) / 100 * speed)) * 100 / 100)));

                // When the final reading is under 75 and the shown value passes 74 to 78, the
                // background fades from yellow back, but only if the count-up had turned it yellow
                // (beforePercent 75 or more); yellowShown limits this to once.
                if(lastMemoryPercent < 75 && (beforePercent-(((int) ((1000 - millisUntilFinished) / 100 * speed)) * 100 / 100) <= 78) && (beforePercent-(((int) ((1000 - millisUntilFinished) / 100 * speed)) * 100 / 100) > 73)){
                    if (beforePercent >= 75 && lastMemoryPercent < 75 && !yellowShown) {
                        System.out.println("lastMemoryUseProportion " + lastMemoryPercent + "  " + (beforePercent-((int) ((1000 - millisUntilFinished) / 100 * speed)) * 100 / 100));
                        animateBackgroundColor(getResources().getColor(R.color.pb_yellow_main), getResources().getColor(R.color.pb_status_bar_color));
                    }
                    yellowShown = true;
                }
            }

            @Override
            public void onFinish() {
                // Writes the exact final percentage, which the truncated ticks may not reach.
                memorySizeText.setText(""+ lastMemoryPercent);
            }
        };
        countDownTimer.start();
    }

    /**
     * Three to six icons give 2200 ms plus 400 ms for each icon above three (3 gives 2200, 6 gives
     * 3400); more than six is held at 3400 ms and six slots; fewer than three show no icons and
     * count up over 1000 ms. Every branch leaves animDuration at 1000 or more, which
     * startPercentCountdown divides by.
     */
    public void prepareBoostDuration(){
        if(iconDrawables.size() >= 6){
              animDuration = 3400;
              showIcons(6);
        }else if(iconDrawables.size() == 5){
            animDuration = 3000;
            showIcons(5);
        }else if(iconDrawables.size() == 4){
            animDuration = 2600;
            showIcons(4);
        }else if(iconDrawables.size() == 3){
            animDuration = 2200;
            showIcons(3);
        }else{
            animDuration = 1000;
        }
       // Starts right after the icons are scheduled, so the reveal and the count-up run side by
       // side.
       startPercentCountdown();
    }

    /**
     * Shows the icon at index after index * 600 ms, so the sixth appears at 3000 ms; slots are
     * filled in the order 2, 3, 6, 4, 5, 1, and showIcons passes only indices 0 to 5.
     */
    public void showIconDelayed(final int index){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (index){
                    case 0:
                        showIcon(iconImage2, iconDrawables.get(index));
                        break;
                    case 1:
                        showIcon(iconImage3, iconDrawables.get(index));
                        break;
                    case 2:
                        showIcon(iconImage6, iconDrawables.get(index));
                        break;
                    case 3:
                        showIcon(iconImage4, iconDrawables.get(index));
                        break;
                    case 4:
                        showIcon(iconImage5, iconDrawables.get(index));
                        break;
                    case 5:
                        showIcon(iconImage1, iconDrawables.get(index));
                        break;
                }
            }
        }, index*600);
    }
    public void showIcons(int amount){
        for(int i= 0; i < amount; i++){
              showIconDelayed(i);
        }
    }

    /**
     * Makes the slot visible and scales it from nothing to full size around its center over 300
     * ms.
     */
    public void showIcon(ImageView imageView , Drawable icon){
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageDrawable(icon);
        // 动画 定出位置定出相对位置 更好的方法
        ScaleAnimation scaleAnimation  = new ScaleAnimation(0f,1f,0f,1f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setDuration(300);
        imageView.startAnimation(scaleAnimation);
    }

    public void flipCardAnimation() {
        // Runs toward 180 degrees over 1000 ms. Up to 90 the scan layout turns until edge-on; past
        // 90 it is hidden and the clean layout is shown and turned for the rest, so two views act
        // as one card. The GONE check makes the swap happen once.
        com.nineoldandroids.animation.ValueAnimator flipAnimator = com.nineoldandroids.animation.ValueAnimator.ofFloat(new float[]{180});
        flipAnimator.setDuration(1000L);
        flipAnimator.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
                // 一个做隐藏 一个做显示  都是3D 视图啦
                if ((Float) animation.getAnimatedValue() <= 90) {
                    scanLayout.setRotationY((Float) animation.getAnimatedValue());
                } else {
                    if (cleanLayout.getVisibility() == View.GONE) {
                        scanLayout.setVisibility(View.GONE);
                        cleanLayout.setVisibility(View.VISIBLE);

                    }
                    cleanLayout.setRotationY((Float) animation.getAnimatedValue());
                }
            }
        });
        // Camera distance is set before start so that the first frames already use it.
        applyCameraDistance();
        flipAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The rocket launch begins only when the flip ends.
                startRocketAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

        });
        flipAnimator.start();
    }

    /**
     * 6000 is scaled by screen density so the perspective is the same on any density; a larger
     * camera distance makes the Y rotation look flatter.
     */
    private void applyCameraDistance() {
        int sceneDepth = 6000;
        float distance = sceneDepth * getResources().getDisplayMetrics().density;
        scanLayout.setCameraDistance(distance);
        cleanLayout.setCameraDistance(distance);
    }
    // 清理前的内存使用
    public void computeMemoryUsage () {
        // Used bytes are total minus available, and the percentage is truncated, e.g. 4 GiB total
        // with 1 GiB available gives 75.
        long totalMem = MemoryInfoUtil.getTotalMemory();
        long availableMem = MemoryInfoUtil.getAvailableMemory(this);
        usedBytesBefore = totalMem -  availableMem;
        int percent = (int) (usedBytesBefore * 100 / totalMem);
        beforePercent = percent;
        state.setBeforePercent("" + percent);
        // The before reading above is taken ahead of killProcessesInBackground, which loadJunkIcons
        // starts, so it reflects memory before any process is ended.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadJunkIcons();
            }
        }, 1000);
    }

    /**
     * 加载需要清理的程序图标
     */

    public void loadJunkIcons() {
        // Taken on the main thread and then used inside the background task.
        final PackageManager manager = getPackageManager();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Whitelisted packages get no icon, the same rule the kill task uses.
                List<String> junkPackages = RunningAppScanner.getRunningPackages(PhoneBoostActivity.this, true);
                Set<String> whiteList = ProcessWhitelist.getWhitelist();
                for (String pkg : junkPackages) {
                    if (!whiteList.contains(pkg)) {
                        try {
                            Drawable icon = manager.getApplicationInfo(pkg, 0).loadIcon(manager);
                            iconDrawables.add(icon);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Sent only after the loop, so the handler sees the finished list.
                handler.sendEmptyMessage(0);
            }
        });
        // Queued right after the icon task; it scans the running packages again by itself.
        killProcessesInBackground();
    }
    /**
     * //  背景前后慢慢变化的情形
     */
    public void animateBackgroundColor(Integer from, Integer end) {
        // Fades between the two colors over 600 ms with ArgbEvaluator, painting the main layout
        // and the background view on each frame; invalidate makes bgView redraw with its new paint
        // color.
        com.nineoldandroids.animation.ValueAnimator rgbAnimation = com.nineoldandroids.animation.ValueAnimator.ofObject(new ArgbEvaluator(), new Object[]{from, end});
        rgbAnimation.addUpdateListener(new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
                mainLayout.setBackgroundColor((Integer) (animation.getAnimatedValue()));
                bgView.setPaintColor((Integer) (animation.getAnimatedValue()));
                bgView.invalidate();
            }
        });
        rgbAnimation.setDuration(600L);
        rgbAnimation.start();
    }

    /**
     * 绑定控件
     */
    public void bindViews() {
        scanLayout = (RelativeLayout)findViewById(R.id.rl_scan);
        rocketLayout = (RelativeLayout)findViewById(R.id.rl_rocket);
        cleanLayout = (RelativeLayout)findViewById(R.id.rl_clean);
        mainLayout = (RelativeLayout)findViewById(R.id.rl_main);
        mainTwoLayout = (RelativeLayout)findViewById(R.id.rl_main_two);
        bgView = (PhoneBoostBgView)findViewById(R.id.phone_view);
        scanImage = (ImageView)findViewById(R.id.img_scan);
        iconImage1 = (ImageView)findViewById(R.id.img_icon1);
        iconImage2 = (ImageView)findViewById(R.id.img_icon2);
        iconImage3 = (ImageView)findViewById(R.id.img_icon3);
        iconImage4 = (ImageView)findViewById(R.id.img_icon4);
        iconImage5 = (ImageView)findViewById(R.id.img_icon5);
        iconImage6 = (ImageView)findViewById(R.id.img_icon6);
        tailGasImage = (ImageView)findViewById(R.id.img_tailgas);
        star1Image = (ImageView)findViewById(R.id.img_star1);
        star2Image = (ImageView)findViewById(R.id.img_star2);
        star3Image = (ImageView)findViewById(R.id.img_star3);
        smokeImage = (ImageView)findViewById(R.id.img_smoke);
        memorySizeText = (TextView)findViewById(R.id.tv_memory_size);

        // 返回按钮
        RelativeLayout backButton = (RelativeLayout)findViewById(R.id.rl_back);
        // The layout may lack a back button, hence the null check.
        if(backButton != null){
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // exitRequested is set before finish so the running timers do not open the
                    // result page.
                    exitRequested = true;
                    finish();
                }
            });
        }

        state  = new BoostState();

        // The default of true means only the first run reads yes; the flag is cleared right after,
        // so every later run reads no.
        if (PrefsUtil.getBoolean(MyApp.getAppContext(), "is_first_clean", true)) {
            state.setFirstClean(yesValue);
        } else {
            state.setFirstClean(noValue);
        }
        PrefsUtil.putBoolean(MyApp.getAppContext(), "is_first_clean", false);
    }

    /**
     * String copies of the first-clean flag and of the before and after percentages; afterPercent
     * is set from the background kill task.
     */
    class BoostState{
        public String firstClean;
        public String afterPercent;
        public String beforePercent;
        public void setFirstClean(String v ){
            firstClean = v;
        }
        public void setAfterPercent(String v){ afterPercent = v; }
        public void setBeforePercent(String v){ beforePercent = v; }
    }

    /**
     * 启动火箭动画
     */
    public void startRocketAnimation() {
        // Dimension values are read in pixels and truncated to int.
        int smokeDisY = (int) getResources().getDimension(R.dimen.pb_phone_boost_smoke_animation);
        int rocketDisY = (int) getResources().getDimension(R.dimen.pb_phone_boost_rocket_animation);
        int rocketDisY2 = (int) getResources().getDimension(R.dimen.pb_phone_boost_rocket_animation_height);
        // The percentage counts down while the rocket flies.
        startMemoryCountdown();
        // Five keyframes spread over 2000 ms with deceleration: through the height offset, the
        // rocket offset and the height offset again, then to -1900 px.
        ObjectAnimator rocketAnimator = ObjectAnimator.ofFloat(rocketLayout, "translationY", 0, -rocketDisY2, -rocketDisY, -rocketDisY2, -1900);
        // Smoke rises by its offset, holds there, and drops back to 0 within 1000 ms.
        ObjectAnimator smokeAnimator = ObjectAnimator.ofFloat(smokeImage, "translationY", 0, -smokeDisY, -smokeDisY, -smokeDisY, -smokeDisY, -smokeDisY, 0);
        rocketAnimator.setInterpolator(new DecelerateInterpolator());
        rocketAnimator.setDuration(2000);
        smokeAnimator.setDuration(1000);
        rocketAnimator.start();
        smokeAnimator.start();
        animateTailGas();
        // The stars start 100 ms after the rocket.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateStars();
            }
        }, 100);
    }

    /**
     * 去显示页面
     */
    public void openResultPage(boolean alreadyBoost) {
       // The 200 ms fade starts, but finish comes right after, and overridePendingTransition(0, 0)
       // turns off the window transition.
       ObjectAnimator disAppearAnimator = ObjectAnimator.ofFloat(mainTwoLayout, "alpha", 1, 0);
        disAppearAnimator.setDuration(200);
        disAppearAnimator.start();

        // activityClass has to have been set by PhoneBoostLauncher.init before this point.
        Intent intent  = new Intent(PhoneBoostActivity.this, PhoneBoostLauncher.activityClass);
        if(alreadyBoost){
            intent.putExtra("TYPE", "phone_boost");
            intent.putExtra("clean_space", 0);
            intent.putExtra("use_memory", 0);
        }else{
            intent.putExtra("TYPE", "phone_boost");
            // Bytes freed plus a random 200 to 299 MiB; the int product is at most 299 * 1048576 =
            // 313524224, which fits in an int before it is added to the long difference.
            intent.putExtra("clean_space", usedBytesBefore - usedBytesAfter + (200 + randomInt(100)) * 1024 * 1024);
            intent.putExtra("use_memory", lastMemoryPercent);
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * 后台逐个结束不在白名单中的进程
     */
    public void killProcessesInBackground() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Scans again on its own, apart from the icon task.
                final List<String> junkPackages = RunningAppScanner.getRunningPackages(MyApp.getAppContext(), true);

                Set<String> whiteList = ProcessWhitelist.getWhitelist();

                for (String pkg : junkPackages) {
                    if (!whiteList.contains(pkg)) {
                        // Each non-whitelisted package is handed to ProcessKiller one after
                        // another.
                        ProcessKiller.killProcess(pkg);
                    }
                }

                 try{
                    // Waits one second after the kills before reading memory. usedBytesAfter receives
                    // the used bytes afterwards, total minus available.
                    Thread.sleep(1000L);
                    long totalMem = MemoryInfoUtil.getTotalMemory();
                    long availableMem = MemoryInfoUtil.getAvailableMemory(PhoneBoostActivity.this);
                    long delta = totalMem - availableMem;
                    usedBytesAfter = delta;
                    // Truncated like the earlier reading, e.g. 4 GiB total with 1.5 GiB available
                    // gives 62.
                    int percent = (int) (delta * 100 / totalMem);
                    lastMemoryPercent = percent;
                    // These fields are written on the background thread and read on the main
                    // thread by startMemoryCountdown and openResultPage.
                    state.setAfterPercent(""+lastMemoryPercent);


                 }catch(InterruptedException ex){
                    // After an interrupt the after values keep what they held before, which is 0
                    // for a fresh activity.
                    ex.printStackTrace();
                 }

            }
        });
    }
    public void animateStars() {
        // Star 1 moves down by its own height over 1000 ms and is then hidden, star 2 moves down
        // by two heights over 2000 ms and is then hidden, and star 3 moves from one height above
        // to one height below over 1800 ms and stays at its end point through setFillAfter.
        TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
        TranslateAnimation translateAnimation2 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 2);
        TranslateAnimation translateAnimation3 = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
        
        translateAnimation3.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                star1Image.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                star2Image.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        translateAnimation.setDuration(1000);
        translateAnimation2.setDuration(2000);
        translateAnimation3.setDuration(1800);
        star1Image.startAnimation(translateAnimation);
        star2Image.startAnimation(translateAnimation2);
        star3Image.startAnimation(translateAnimation3);
    }

    /**
     * 尾气哟
     */
    public void animateTailGas() {
        // Ten 200 ms ticks switch between two tail gas drawables; the 2000 ms span matches the
        // rocket animation.
        CountDownTimer countDownTimer = new CountDownTimer(2000, 200) {
            int i = 0;
            @Override
            public void onTick(long millisUntilFinished) {
                if (i == 0) {
                    tailGasImage.setBackgroundResource(R.drawable.tail_gas1);
                    i = 1;
                } else {
                    tailGasImage.setBackgroundResource(R.drawable.tail_gas2);
                    i = 0;
                }
            }
            @Override
            public void onFinish() {
                // Recording the time makes a visit within the next five minutes skip straight to
                // the result page.
                if (!exitRequested){
                    PrefsUtil.putLong(MyApp.getAppContext(), "last_boost_time", System.currentTimeMillis());
                    openResultPage(false);
                }
            }
        };
        countDownTimer.start();
    }
    private int randomInt(int max) {
        // Returns 0 to max - 1, or 0 when max is zero or negative.
        return max <= 0 ? 0 : random.nextInt(max);
    }

    /**
     * Rotation.
     */
    public void startRotation(){
        // One turn every 1600 ms at constant speed, repeated until onDestroy cancels it.
        rotateAnimator  = ObjectAnimator.ofFloat(scanImage, "rotation", 0f, 360f);
        rotateAnimator.setDuration(1600);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();
    }

    @Override
    protected void onDestroy() {
        // The radar repeats forever, so it is stopped with the activity.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitRequested = true;
                finish();
                break;
        }
        // Back is consumed here and sets exitRequested before finishing; other keys go on to the
        // system.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
