/*
 * Drives a WaveView with one AnimatorSet built in the constructor: an endless 2000 ms linear shift
 * of waveShiftRatio from 1 to 0, and an endless 4000 ms amplitudeRatio swing between 0.005 and
 * 0.05. startWave turns the wave on and plays both animators together, and stopWave ends the set.
 * The remaining methods forward water level, colors and size to the view.
 */
package mobi.lorbevik.battery.manager;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.view.WaveView;

/**
 * Wave animation controller
 */
public class WaveAnimationController {

    private WaveView waveView;
    private AnimatorSet animatorSet;

    public WaveAnimationController(WaveView waveView) {
        this.waveView = waveView;

        initAnimators();
    }

    public void startWave() {
        waveView.setShowWave(true);
        if (animatorSet != null) {
            animatorSet.start();
        }
    }

    public void stopWave() {
        if (animatorSet != null) {
            animatorSet.end();
        }
    }

    public void setWaterLevel(float ratio) {
        if (waveView != null) {
            waveView.setWaterLevelRatio(ratio);
        }
    }

    public void setWaveShape(int frontColor, int behindColor) {
        if (waveView != null) {
            waveView.setWaveShape(frontColor, behindColor);
        }
    }

    private void initAnimators() {
        List<Animator> animators = new ArrayList<>();

        // ObjectAnimator finds setWaveShiftRatio on the view by reflection, so the view must
        // provide that setter.
        ObjectAnimator waveShiftAnim = ObjectAnimator.ofFloat(
                waveView, "waveShiftRatio", 1f, 0f);
        waveShiftAnim.setRepeatCount(ValueAnimator.INFINITE);
        waveShiftAnim.setDuration(2000);
        waveShiftAnim.setInterpolator(new LinearInterpolator());
        animators.add(waveShiftAnim);

        ObjectAnimator amplitudeAnim = ObjectAnimator.ofFloat(
                waveView, "amplitudeRatio", 0.005f, 0.05f);
        amplitudeAnim.setRepeatCount(ValueAnimator.INFINITE);
        // REVERSE plays 0.005 to 0.05 and then back, so one full swing takes 8000 ms.
        amplitudeAnim.setRepeatMode(ValueAnimator.REVERSE);
        amplitudeAnim.setDuration(4000);
        amplitudeAnim.setInterpolator(new LinearInterpolator());
        animators.add(amplitudeAnim);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
    }

    public void adjustWaveSize(int width, int height) {
        waveView.setWaveSize(width, height);
    }
}
