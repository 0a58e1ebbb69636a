package ui.recycler.anim.item;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The item animator of the security lists: the support library's default add/remove/move fades.
 */
public class ListItemAnimator extends DefaultItemAnimator {
}
