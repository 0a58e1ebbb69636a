/*
 * A title text view whose setTitle can fade the new text in from fully transparent over 300 ms.
 */
package mobi.lorbevik.battery.fragment.mainhead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The home header's title; a new title can fade in. */
public class BatteryTitle extends TextView {

    public BatteryTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getTitle() {
        // Returns the text as shown, with any styling spans dropped.
        return getText().toString();
    }

    public void setTitle(String title, boolean anim) {
        setText(title);
        if (anim) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(300).start();
        }
    }
}
