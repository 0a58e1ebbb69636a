/*
 * Builds a looping horizontal shake animation for any target that has a translationX property.
 */
package dotc.suposecurity.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;

public class AnimatorUtils {

    /**
     * The values are translationX keyframes, for example 0, 10, -10, 0 over 300 ms. The animator
     * restarts forever, so the caller must start it and later cancel or end it.
     */
    public static ObjectAnimator createShakeAnimator(Object target, int duration, float... values){
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(target, "translationX", values);
        objectAnimator.setDuration(duration);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        return objectAnimator;
    }
}
