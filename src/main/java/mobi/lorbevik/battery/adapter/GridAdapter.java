/*
 * Shows ChargeRecord entries as icon cells in a RecyclerView, and each cell grows in from its
 * center whenever it is bound. The adapter owns its record list. setItems swaps that list's
 * contents and notifies the view. getItems returns that same live list, or null when it is empty.
 */
package mobi.lorbevik.battery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.data.ChargeRecord;

public class GridAdapter extends RecyclerView.Adapter {


    /**
     * Owned by the adapter and never replaced. setItems copies the caller's elements into it, so
     * later changes to the caller's list do not appear here.
     */
    private List<ChargeRecord> items;
    private Context context;

    int columnCount = 4;
    ItemListener itemListener;

    public GridAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
    }

    public List<ChargeRecord> getItems() {
        // Callers get null rather than an empty list, so they must check for null. A non-empty
        // result is the internal list itself, not a copy.
        return items == null || items.size() <= 0 ? null : this.items;
    }

    public void setItems(List<ChargeRecord> items) {
        // A null argument leaves the current records in place, while an empty list clears them.
        if (items == null) return;
        // The old size is read before clearing so that the removal notice covers the whole old
        // range, for example notifyItemRangeRemoved(0, 5) when five records were shown.
        int size = this.items.size();
        this.items.clear();
        notifyItemRangeRemoved(0, size);
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_charge_record, parent, false);
        return new GridViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GridViewHolder vh = (GridViewHolder) holder;
        final ChargeRecord item = items.get(position);
        vh.iconView.setImageDrawable(item.getIcon());

        // Scales from 0 to full size on both axes around the point at half the view's own width
        // and height, so the cell grows from its center. The overshoot interpolator makes it pass
        // full size briefly before it settles.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1f, 0, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(400);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        // setAnimation runs the animation on the cell's next draw, so every bind replays it,
        // including recycled cells that scroll back into view.
        vh.containerView.setAnimation(scaleAnimation);
        vh.containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface ItemListener {
    }

    /**
     * Looks up the icon and container once per inflated cell, so binding a recycled cell needs no
     * further lookups.
     */
    private class GridViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private RelativeLayout containerView;


        public GridViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.d6);
            containerView = (RelativeLayout) view.findViewById(R.id.a08);
        }
    }
}
