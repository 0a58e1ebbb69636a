/*
 * Plays a staggered slide-up entry animation for a set of card fragments and reports when the last
 * one ends. startAnim claims each card whose status is 0 by setting it to 4, then posts one
 * animation per claimed card on the main looper, 100 ms apart. Each animation moves the card
 * view's top margin from the screen height to 0 over 500 ms and sets the status back to 0 as it
 * starts. The end of the last card's animation calls onAllAnimEnd.
 */
package mobi.lorbevik.battery.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.fragment.card.CardFragment;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.DisplayUtil;

public class CardAnimManager {

    public static String TAG = "CardFragmentAnimManager";
    private Handler handler = new Handler(Looper.getMainLooper());
    private List<CardFragment> cards = new ArrayList<>();
    private final int initialDelay = 0;
    private ValueAnimator animator;
    private AnimEndListener listener;

    public void startAnim(List<CardFragment> list, AnimEndListener listener) {
        this.listener = listener;
        cards.clear();
        for (CardFragment cardFragment : list) {
            // Null cards and cards with any status other than 0 are skipped, so a card that is
            // still queued (status 4) is not claimed twice.
            if (cardFragment != null && cardFragment.getStatus() == 0) {
                cardFragment.setStatus(4);
                cards.add(cardFragment);
            }
        }
        for (int i = 0; i < cards.size(); i++) {
            final boolean end = (i == cards.size() - 1);
            final int pos = i;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // For example, three claimed cards start at 0, 100 and 200 ms, and at 500 ms
                    // each the last one ends near 700 ms.
                    playOne(cards.get(pos), 500, end);
                }
            }, i * 100);
        }
    }

    public void cancelAnim() {
        // animator holds only the animation started most recently, so this stops that one card.
        if (animator != null) {
            animator.cancel();
        }
    }


    private void playOne(final CardFragment cardFragment, int duration, final boolean end) {
        // A card whose activity is gone or finishing, or that has no card view, is skipped. If
        // that card is the last one, onAllAnimEnd is not called.
        if (cardFragment.getActivity() != null && !cardFragment.getActivity().isFinishing() && cardFragment.getCardView() != null) {
            DebugLog.logInfo(TAG, "playOneFragmentAnimBottomToTop 1 ");
            animator = ValueAnimator.ofInt(DisplayUtil.getScreenHeight(cardFragment.getActivity()), 0);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardFragment.getCardView().getLayoutParams();
                    params.setMargins(0, value, 0, 0);
                    cardFragment.getCardView().setLayoutParams(params);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    DebugLog.logInfo(TAG, "playOneFragmentAnimBottomToTop 2 ");
                    cardFragment.setStatus(0);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    DebugLog.logInfo(TAG, "playOneFragmentAnimBottomToTop 3 ");
                    if (end && listener != null) {
                        listener.onAllAnimEnd();
                    }
                    handler.sendEmptyMessage(0);
                }
            });
            animator.setDuration(duration);
            animator.start();
        }
    }


    public interface AnimEndListener {
        void onAllAnimEnd();
    }
}
