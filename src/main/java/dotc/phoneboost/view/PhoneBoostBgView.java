/*
 * Draws a stroked ring or oval in one paint color that fills the view's measured box. Each
 * constructor creates the paint. onMeasure stores the width and height that onDraw uses as the
 * arc's bounds, and setPaintColor changes the stroke color used by later draws.
 */
package dotc.phoneboost.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import mobi.lorbevik.battery.R;

/**
 * Phone boost background
 */
public class PhoneBoostBgView extends View {

    private Paint paint;

    private int width;
    private int height;

    public PhoneBoostBgView(Context context) {
        super(context);
        initPaint();
    }

    public PhoneBoostBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public PhoneBoostBgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        // The stroke width comes from a dimension resource, so it scales with screen density and
        // does not depend on the view's size.
        paint.setStrokeWidth(getResources().getDimension(R.dimen.pb_phone_boost_bg_width));
        paint.setStyle(Paint.Style.STROKE);
        paint.setARGB(0xff, 0x3b, 0x3b, 0xaa);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The arc's box is the whole view, so half of the stroke falls outside the bounds and is
        // clipped. A 360-degree sweep without the center draws a closed outline.
        RectF re = new RectF(0, 0, width, height);
        canvas.drawArc(re, 0, 360, false, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // An UNSPECIFIED width gives 0, so nothing shows unless the parent sets or bounds the
        // width.
        if (widthSpecMode == MeasureSpec.EXACTLY
                || widthSpecMode == MeasureSpec.AT_MOST) {
            width = widthSpecSize;
        }
        else {
            width = 0;
        }

        // Only an EXACTLY height is used as given. AT_MOST, which wrap_content produces, falls
        // back to 15dp, which is 45 px at density 3.0.
        if (heightSpecMode == MeasureSpec.AT_MOST
                || heightSpecMode == MeasureSpec.UNSPECIFIED) {
            // Default height
            height = dpToPx(15);
        }
        else {
            height = heightSpecSize;
        }
        setMeasuredDimension(width, height);
    }

    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. At density 1.5, 15dp is 22.5,
        // plus 0.5 is 23 px.
        return (int) ((dp >= 0 ? 0.5f : -0.5f) + dp * density);
    }

}
