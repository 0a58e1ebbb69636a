/*
 * Shows BatteryItem entries as icon-and-label rows in a RecyclerView and passes each tap to an
 * OnItemClickListener along with the tapped item. setItems copies the given elements into the
 * adapter's own list. The view type is the ordinal of the item's type, although every type
 * inflates the same row layout.
 */
package mobi.lorbevik.battery.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.data.BatteryItem;

public class MenuListAdapter extends RecyclerView.Adapter {

    private OnItemClickListener listener;
    private List<BatteryItem> items = new ArrayList<>();
    private Context context;

    public MenuListAdapter(Context context, OnItemClickListener listener) {
        this.listener = listener;
        this.context = context;
    }

    public void setItems(List<BatteryItem> items) {
        // A null or empty list is ignored, so the current rows stay and this method cannot clear
        // the adapter.
        if (items == null || items.size() <= 0) return;
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_menu_list, parent, false);
        return new MenuViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MenuViewHolder) holder, position);
    }

    private void bindItem(MenuViewHolder holder, int position) {
        final BatteryItem item = items.get(position);
        // The label is set first, so a missing icon resource skips only the icon.
        holder.labelView.setText(item.label);
        try {
            holder.iconView.setImageResource(item.iconRes);
        } catch (Resources.NotFoundException e) {
            System.out.print("Resources not found exception.");
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Items of different types are kept apart in recycling because their ordinals differ, even
        // though each type uses the same holder and layout.
        return items.get(position).getType().ordinal();
    }

    class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnTouchListener {
        public ImageView iconView;
        public TextView labelView;
        public RelativeLayout containerView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.r0);
            labelView = (TextView) itemView.findViewById(R.id.r1);
            containerView = (RelativeLayout) itemView.findViewById(R.id.df);
            itemView.setOnClickListener(this);
            itemView.setOnTouchListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be -1 while the layout is changing, and the range check also
            // rejects a position past the current list, so a tap at such a moment does nothing.
            int position = getAdapterPosition();
            if (listener != null && position >= 0 && position < items.size()) {
                listener.onItemClick(items.get(position));
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent ev) {
            // Returning false leaves the touch unconsumed, so the click handler above still fires.
            return false;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(BatteryItem item);
    }
}
