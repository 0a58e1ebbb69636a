/*
 * Shows a duration as "Nh Mmin" text, always built from a total in minutes; the setters change one
 * part and redraw, and animateTime counts between two totals.
 */
package mobi.lorbevik.battery.fragment.mainhead;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** Shows a time as hours and minutes, and can count it up from one value to another. */
public class TimeIncreaseView extends TextView {

    private int hours;
    private int minutes;

    public TimeIncreaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHours(int hours) {
        this.hours = hours;
        // Built from the total, so minutes over 59 carry over: hours 0 and minutes 75 show "1h
        // 15min".
        show(hours * 60 + minutes);
    }

    public void setMin(int minutes) {
        this.minutes = minutes;
        show(hours * 60 + minutes);
    }

    /** Counts up from 0 to h:m over durationMs. */
    public void setTime(int h, int m, int durationMs) {
        animateTime(0, 0, h, m, durationMs, 0);
    }

    /** Counts from fromH:fromM to toH:toM; minutes over 59 carry into the hours. */
    public void animateTime(int fromH, int fromM, int toH, int toM, int durationMs, int delayMs) {
        final int to = toH * 60 + toM;
        // Stored at the target at once, so later setHours or setMin calls build on the target
        // rather than on the frame on screen; 1 h 90 min is kept as 2 and 30.
        hours = to / 60;
        minutes = to % 60;
        ValueAnimator animator = ValueAnimator.ofInt(fromH * 60 + fromM, to);
        animator.setDuration(durationMs);
        animator.setStartDelay(delayMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                show((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void show(int totalMinutes) {
        setText(totalMinutes / 60 + "h " + totalMinutes % 60 + "min");
    }
}
