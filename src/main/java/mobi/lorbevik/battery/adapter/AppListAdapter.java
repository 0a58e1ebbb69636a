/*
 * Binds a list of AppConsumeInfo to RecyclerView rows and passes taps and long taps to optional
 * listeners. setData replaces the adapter's own copy of the list, toggles the empty view if asked
 * and redraws; onBindViewHolder fills one row from that copy. Subclasses reuse setData to feed
 * rows from other sources.
 */
package mobi.lorbevik.battery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.data.AppConsumeInfo;
import mobi.lorbevik.battery.data.AppListParams;
import mobi.lorbevik.battery.data.ChargeRecord;

/**
 * Rows of the power-use ranking: icon, name, share of use and a bar of it (out of maxProgress).
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    private final Context context;
    /**
     * The bar's maximum; each row's bar is set to its percent scaled to this.
     */
    private final int maxProgress;
    private final AppListParams params;
    /**
     * The adapter's own list: setData copies into it, so later changes to the caller's list are
     * not seen.
     */
    private final List<AppConsumeInfo> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public AppListAdapter(Context context, int maxProgress, AppListParams params) {
        this.context = context;
        this.maxProgress = maxProgress;
        this.params = params;
    }

    /**
     * Returns the live list with a raw type, so callers must cast its items.
     */
    public List getData() {
        return data;
    }

    public void setData(List<AppConsumeInfo> apps) {
        data.clear();
        data.addAll(apps);
        // The empty view is touched only when params ask for it, since it may be null otherwise.
        if (params.showEmptyView) {
            params.emptyView.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        }
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(context).inflate(R.layout.app_cons_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, int position) {
        AppConsumeInfo app = data.get(position);
        holder.icon.setImageDrawable(new ChargeRecord(context, app.getPackageName()).getIcon());
        holder.name.setText(app.getAppName());
        holder.percent.setText(context.getString(R.string.app_cons_percent, app.getPercent()));
        holder.bar.setMax(maxProgress);
        // With maxProgress 100 the bar equals the percent; with 1000, 37 percent gives 370.
        holder.bar.setProgress(app.getPercent() * maxProgress / 100);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at tap time, so it stays right after rows above have
                    // moved; the listener is also read then, so it may be set after binding.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false when no listener is set leaves the long press unconsumed.
                if (onItemLongClickListener == null) return false;
                onItemLongClickListener.onItemLongClick(v, holder.getAdapterPosition());
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView percent;
        final ProgressBar bar;

        AppViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.app_cons_icon);
            name = (TextView) view.findViewById(R.id.app_cons_name);
            percent = (TextView) view.findViewById(R.id.app_cons_percent);
            bar = (ProgressBar) view.findViewById(R.id.app_cons_bar);
        }
    }
}
