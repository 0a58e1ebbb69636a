/*
 * Passes both constructors straight through to LinearLayoutManager and adds no behaviour, so items
 * are laid out exactly as by its parent.
 */
package mobi.lorbevik.battery.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The lists' layout manager (vertical by default).
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
