/*
 * Every setter changes a field and then invalidates, so onDraw repaints with the new values.
 * Nothing is drawn until setShowWave(true) and the view has a non-zero size. onDraw clips to the
 * circle inscribed in the view and fills two closed paths, the back one drawn first and shifted by
 * a quarter width. Each path runs from the bottom edge up to a sine curve around the water line.
 */
package mobi.lorbevik.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The charge tab's water ball: two sine waves, one behind the other, fill a circle up to the water
 * level. WaveAnimationController moves them through setWaveShiftRatio and setAmplitudeRatio.
 */
public class WaveView extends View {
    private final Paint frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint behindPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final Path clip = new Path();
    private boolean showWave;
    private float waterLevelRatio = 0.5f;
    private float waveShiftRatio;
    /**
     * The wave amplitude as a fraction of the view height: 0.05 on a 200 px view gives crests 10
     * px above and troughs 10 px below the water line.
     */
    private float amplitudeRatio = 0.05f;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWaveShape(0xff55b32c, 0xcc67d138);
    }

    public void setShowWave(boolean showWave) {
        this.showWave = showWave;
        invalidate();
    }

    /** 0 empty, 1 full; values above 1 show the ball full. */
    public void setWaterLevelRatio(float ratio) {
        waterLevelRatio = ratio;
        invalidate();
    }

    public void setWaveShiftRatio(float ratio) {
        waveShiftRatio = ratio;
        invalidate();
    }

    public void setAmplitudeRatio(float ratio) {
        amplitudeRatio = ratio;
        invalidate();
    }

    /** The two ARGB colours: the front wave and the wave behind it. */
    public void setWaveShape(int frontColor, int behindColor) {
        frontPaint.setColor(frontColor);
        behindPaint.setColor(behindColor);
        invalidate();
    }

    /**
     * Does nothing until the view has layout params, that is, before it is inflated into or added
     * to a parent.
     */
    public void setWaveSize(int width, int height) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = width;
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (!showWave || w == 0 || h == 0) {
            return;
        }
        clip.reset();
        // The clip is rebuilt on every frame from the current size, so the ball follows layout
        // changes.
        clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        // Drawn first so the front wave paints over it; the 0.25 shift moves its crests a quarter
        // of the width sideways.
        drawWave(canvas, behindPaint, w, h, waveShiftRatio + 0.25f);
        drawWave(canvas, frontPaint, w, h, waveShiftRatio);
        canvas.restore();
    }

    private void drawWave(Canvas canvas, Paint paint, int w, int h, float shift) {
        // waterY is the water line in pixels from the top: level 0.3 on a 200 px view gives 140,
        // and level 1.5 is capped to 1, giving 0 (full). Negative levels are not capped and place
        // the line below the view.
        float waterY = h * (1f - Math.min(waterLevelRatio, 1f));
        float amplitude = h * amplitudeRatio;
        path.reset();
        path.moveTo(0, h);
        // Samples every 4 px. When w is not a multiple of 4 the last sample falls short of w, and
        // lineTo(w, h) closes the gap.
        for (int x = 0; x <= w; x += 4) {
            // One full sine period spans the view width, so a shift of 0.5 moves the wave by half
            // the width.
            double angle = 2 * Math.PI * ((float) x / w + shift);
            path.lineTo(x, waterY + (float) (amplitude * Math.sin(angle)));
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
