package com.google.android.gms.cleaner.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The glow behind the wheels; its animator makes it pulse until cancelled. */
public class NebulaAnimationLayout extends FrameLayout {
    public NebulaAnimationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValueAnimator createAnimator(long durationMs) {
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.3f).setDuration(durationMs);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setAlpha((Float) animation.getAnimatedValue());
            }
        });
        return animator;
    }
}
