/*
 * An ExpandableListView that paints a header view over its top edge for the group at the first
 * visible row. On each scroll and layout it asks the adapter for a header state, then places,
 * fades and shows or hides that header; dispatchDraw paints it above the rows and onTouchEvent
 * claims taps on it. The adapter must implement PinnedHeaderAdapter, since setAdapter casts it,
 * and it holds the per-group expanded flag that group clicks and header taps keep in step with the
 * list. Until a header view is set, updateHeader returns early and nothing is pinned.
 */
package dotc.function.cpucool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import dotc.function.cpucool.R;

/**
 * If we need to show the header on top, just pin the header to the top of the expandable list.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener {

    // 顶部的分组控件
    private View headerView;
    /**
     * True while the header is drawn; it also decides whether touches in the header's box are
     * intercepted.
     */
    private boolean headerVisible;

    /**
     * Width of the strip at the right end of the header that sends taps to onHeaderClick instead
     * of toggling the group.
     */
    private int headerMargin = 0;
    /**
     * Cached from the header's measured size in onMeasure and used as its hit box, anchored at the
     * list's top-left corner.
     */
    private int headerWidth;
    private int headerHeight;

    // 是否启用顶部分组功能
    private boolean pinnedEnabled = true;

    private PinnedHeaderAdapter pinnedAdapter;

    /**
     * Starts at -1 so the first layout that sees a real adapter state re-lays out the header;
     * afterwards only a change of state does.
     */
    private int lastHeaderState = -1;

    /**
     * Where the last ACTION_DOWN landed, kept so ACTION_UP can check the finger moved no more than
     * the header's size.
     */
    private float downX;
    private float downY;

    public interface PinnedHeaderAdapter {
        int getHeaderState(int groupPosition, int childPosition);

        void setHeaderAlpha(View header, int groupPosition, int childPosition, int alpha);

        int getGroupState(int groupPosition);

        void setGroupState(int groupPosition, int state);

        void onHeaderClick(int groupPosition);

    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        registerListeners();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        registerListeners();
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // The vertical margin dimension sets the width of the right-hand tap strip.
        headerMargin = (int) getResources().getDimension(R.dimen.activity_vertical_margin);
        headerView.setLayoutParams(
                new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                )
        );

        if (this.headerView != null) {
            setFadingEdgeLength(0);
        }

        requestLayout();
    }

    private void registerListeners() {
        setOnScrollListener(this);
        setOnGroupClickListener(this);
    }

    /**
     * 叠加的顶部组件点击的时候, 切换列表展开/合拢
     */
    public void toggleGroupAtHeader() {
        long flPos = getExpandableListPosition(getFirstVisiblePosition());
        int itemGroupPos = ExpandableListView.getPackedPositionGroup(flPos);
        // group state: 1 = expanded, 0 = collapsed
        if (isGroupExpanded(itemGroupPos)) {
            pinnedAdapter.setGroupState(itemGroupPos, 1);
        } else {
            pinnedAdapter.setGroupState(itemGroupPos, 0);
        }

        // The adapter flag was just copied from the real expansion, so this always inverts it: an
        // expanded group collapses and is marked 0, a collapsed one expands and is marked 1.
        if (pinnedAdapter.getGroupState(itemGroupPos) == 1) {
            collapseGroup(itemGroupPos);
            pinnedAdapter.setGroupState(itemGroupPos, 0);
        } else {
            expandGroup(itemGroupPos);
            pinnedAdapter.setGroupState(itemGroupPos, 1);
        }

        setSelectedGroup(itemGroupPos);
    }

    /**
     * Header被点击, 进行事件回调
     */
    private void onHeaderClicked() {
        long flPos = getExpandableListPosition(getFirstVisiblePosition());
        int itemGroupPos = ExpandableListView.getPackedPositionGroup(flPos);
        pinnedAdapter.onHeaderClick(itemGroupPos);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerVisible) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = ev.getX();
                    downY = ev.getY();

                    // A press inside the header's box is consumed so the rows underneath never see
                    // it.
                    if (downX <= headerWidth && downY <= headerHeight) {
                        return true;
                    }

                    break;
                }

                case MotionEvent.ACTION_UP: {
                    float curX = ev.getX();
                    float curY = ev.getY();
                    float offsetX = Math.abs(curX - downX);
                    float offsetY = Math.abs(curY - downY);

                    // A tap counts only if it is released inside the header and moved no more than
                    // the header's width and height.
                    if (curX <= headerWidth && curY <= headerHeight
                            && offsetX <= headerWidth && offsetY <= headerHeight) {
                        // Press and release must both fall in the right strip; for example with
                        // headerWidth 1080 and headerMargin 48, an x of 1032 or more at both ends
                        // calls onHeaderClick, and anything else in the header toggles the group.
                        if (downX >= headerWidth - headerMargin && curX >= headerWidth - headerMargin) {
                            if (headerView != null) {
                                onHeaderClicked();
                            }
                        } else if (headerView != null) {
                            toggleGroupAtHeader();
                        }
                        return true;
                    }

                    break;
                }
            }
        }

        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);

        // The cast throws ClassCastException for an adapter that is not a PinnedHeaderAdapter;
        // onLayout and updateHeader check for a null one.
        this.pinnedAdapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning true marks the click handled, so expansion happens only through these calls; a
        // state other than 0 or 1 leaves the group as it is.
        if (pinnedAdapter.getGroupState(groupPosition) == 0) {
            pinnedAdapter.setGroupState(groupPosition, 1);
            parent.expandGroup(groupPosition);
        } else if (pinnedAdapter.getGroupState(groupPosition) == 1) {
            pinnedAdapter.setGroupState(groupPosition, 0);
            parent.collapseGroup(groupPosition);
        }

        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (headerView != null) {
            // Measured with the list's own specs, so the MATCH_PARENT header takes the list's
            // width.
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        long flatPos = getExpandableListPosition(getFirstVisiblePosition());
        int groupPos = ExpandableListView.getPackedPositionGroup(flatPos);
        int childPos = ExpandableListView.getPackedPositionChild(flatPos);

        int state = pinnedAdapter == null ? -1 : pinnedAdapter.getHeaderState(groupPos, childPos);
        if (headerView != null
                && pinnedAdapter != null
                && state != lastHeaderState) {
            lastHeaderState = state;
            headerView.layout(0, 0, headerWidth, headerHeight);
        }

        updateHeader(groupPos, childPos);
    }

    public void updateHeader(int groupPos, int childPos) {
        if (headerView == null || pinnedAdapter == null || ((ExpandableListAdapter) pinnedAdapter).getGroupCount() == 0) {
            return;
        }

        int state = pinnedAdapter.getHeaderState(groupPos, childPos);

        // header state: 0 = gone, 1 = visible, 2 = pushed up by the next group
        switch (state) {
            case 0:
                headerVisible = false;
                break;

            case 1:
                pinnedAdapter.setHeaderAlpha(headerView, groupPos, childPos, 255);
                // Moved back to the top only if an earlier push-up left it offset.
                if (headerView.getTop() != 0) {
                    headerView.layout(0, 0, headerWidth, headerHeight);
                }
                headerVisible = true;
                break;

            case 2:
                final View firstView = getChildAt(0);
                final int bottom = firstView.getBottom();
                int alpha = 0;
                // The header's laid-out height, shadowing the measured headerHeight field that
                // still sets the bottom edge below.
                int headerHeight = headerView.getHeight();
                int y;
                // While the top row's bottom is above the header's height, the header slides up by
                // the overlap and fades in proportion: with a 100 px header and a bottom at 40, y
                // is -60 and alpha is 40 * 255 / 100 = 102.
                if (bottom < headerHeight) {
                    y = (bottom - headerHeight);
                    alpha = ((headerHeight + y) * 255 / headerHeight);
                } else {
                    alpha = 255;
                    y = 0;
                }

                pinnedAdapter.setHeaderAlpha(headerView, groupPos, childPos, alpha);
                if (headerView.getTop() != y) {
                    headerView.layout(0, y, headerWidth, this.headerHeight + y);
                }

                // With pinnedEnabled left true, the header is hidden from drawing and touch in
                // this state while its position and alpha still update.
                headerVisible = !pinnedEnabled;
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows so the header sits on top of them.
        super.dispatchDraw(canvas);

        if (headerVisible) {
            drawChild(canvas, headerView, getDrawingTime());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Converts the flat first visible index to group and child so the header follows the
        // scroll without waiting for a layout pass.
        long flatPos = getExpandableListPosition(firstVisibleItem);
        updateHeader(
                ExpandableListView.getPackedPositionGroup(flatPos),
                ExpandableListView.getPackedPositionChild(flatPos)
        );
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
