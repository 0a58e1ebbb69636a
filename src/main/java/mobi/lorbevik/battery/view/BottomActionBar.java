/*
 * Attaches a click listener to every child present after inflation. Tapping the child at index i
 * marks only that child selected, then reports i to the registered listener. The first tab starts
 * out selected.
 */
package mobi.lorbevik.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** The main screen's tab bar: each child is a tab; a tap selects it and tells the listener its index. */
public class BottomActionBar extends LinearLayout {

    private OnBottomActionBarItemClickListener listener;

    public BottomActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children inflated from the layout get a listener; children added later are not
        // clickable tabs.
        for (int i = 0; i < getChildCount(); i++) {
            // Copies the loop index into a final local, so each anonymous listener keeps its own
            // value.
            final int index = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedItem(index);
                    if (listener != null) {
                        listener.onItemClick(index);
                    }
                }
            });
        }
        // Selected without calling the listener, so the listener hears only user taps.
        setSelectedItem(0);
    }

    public void setSelectedItem(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            // An index outside the children's range leaves every tab unselected.
            getChildAt(i).setSelected(i == index);
        }
    }

    public void setOnBottomActionBarItemClickListener(OnBottomActionBarItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnBottomActionBarItemClickListener {
        void onItemClick(int index);
    }
}
