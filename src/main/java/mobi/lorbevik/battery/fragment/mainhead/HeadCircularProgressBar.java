/*
 * Draws a 12-pixel stroked ring whose arc length follows the progress value, and redraws whenever
 * the progress or the color changes.
 */
package mobi.lorbevik.battery.fragment.mainhead;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** The home header's battery ring: an arc of progress out of 100, drawn from the top. */
public class HeadCircularProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public HeadCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12f);
        paint.setColor(0xFF43A047);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressWithAnimation(float progress, int durationMs) {
        // Animates the "progress" property by name, so getProgress and setProgress must keep those
        // names and stay public; with only one value given, the animation starts from the current
        // progress.
        ObjectAnimator.ofFloat(this, "progress", progress).setDuration(durationMs).start();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = paint.getStrokeWidth() / 2;
        // Inset by half the stroke width so that the stroke isn't clipped at the view's edges.
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        // Starts at -90 degrees, the top, and sweeps clockwise; progress 75 gives 360 * 75 / 100 =
        // 270 degrees.
        canvas.drawArc(bounds, -90, 360 * progress / 100, false, paint);
    }
}
