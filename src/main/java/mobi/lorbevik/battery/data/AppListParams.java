/*
 * Immutable pair handed to an app list: a flag, and the RelativeLayout to use as its empty-state
 * view, both fixed at construction.
 */
package mobi.lorbevik.battery.data;

import android.widget.RelativeLayout;

/**
 * How an app list shows its state: whether the given view is shown while the list is empty.
 */
public class AppListParams {
    public final boolean showEmptyView;
    public final RelativeLayout emptyView;

    public AppListParams(boolean showEmptyView, RelativeLayout emptyView) {
        this.showEmptyView = showEmptyView;
        this.emptyView = emptyView;
    }
}
