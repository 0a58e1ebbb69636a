/*
 * Draws a circular progress indicator in three layers and reports each clamped progress value to
 * an optional listener. setProgress stores the value, notifies the listener and requests a redraw;
 * setStatus recolours the disc by risk level; onDraw paints every layer from the same bounds.
 */
package dotc.suposecurity.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.yellow.security.data.model.RiskReport;
import com.yellow.security.listener.ProgressListener;

import mobi.lorbevik.battery.R;

/**
 * The scan's progress ring: a disc in the colour of the current risk level, a faint full circle
 * and a white arc of progress (0..100).
 */
public class ScanProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ProgressListener listener;
    private float progress;

    public ScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both rings use a 6 dp stroke converted to pixels, e.g. 12 px at density 2.
        float stroke = 6 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x44FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(0xFFFFFFFF);
    }

    public void setProgressListener(ProgressListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        // Clamping to 0..100 keeps the sweep within one full turn: 150 becomes 100 and -5 becomes
        // 0, and the listener gets the clamped value.
        this.progress = Math.max(0, Math.min(100, progress));
        if (listener != null) {
            listener.onProgressChanged(this.progress);
        }
        invalidate();
    }

    public void setStatus(RiskReport.Level level) {
        int color = level == RiskReport.Level.DANGER ? R.color.security_red_main
                : level == RiskReport.Level.RISK ? R.color.security_yellow_main : R.color.security_blue_main;
        // DANGER maps to red, RISK to yellow, and every other level, null included, to blue.
        setProgressColor(getResources().getColor(color));
        invalidate();
    }

    /**
     * Only changes the paint; unlike setStatus it does not call invalidate, so the new colour
     * shows at the next redraw.
     */
    public void setProgressColor(int color) {
        fillPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke keeps the stroked rings inside the view, since a stroke is
        // centred on the oval's edge.
        float inset = arcPaint.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // Order matters: the disc first, then the faint track, then the arc on top.
        canvas.drawOval(bounds, fillPaint);
        canvas.drawOval(bounds, trackPaint);
        // Starts at -90 degrees, the top, and sweeps clockwise 360*progress/100 degrees; progress
        // 25 gives a 90 degree quarter ring.
        canvas.drawArc(bounds, -90, 360 * progress / 100, false, arcPaint);
    }
}
