/*
 * Draws one anti-aliased, mostly opaque white circle, centred in the view, with a radius of half
 * the shorter side.
 */
package mobi.lorbevik.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/** One floating junk particle of the junk-clean screen: a filled circle the size of the view. */
public class JunkView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public JunkView(Context context) {
        super(context);
        paint.setColor(0xCCFFFFFF);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For a 40×20 view the radius is 10, so the circle fits the height and is centred across
        // the width.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
    }
}
