/*
 * Shows whitelist entries, including group headers, from a list it shares with its caller and
 * edits in place. Binding hides the icon and checkbox on header rows; taps go through
 * onAppClicked, which either toggles an app in the whitelist in add mode or removes it from both
 * the whitelist and the list, drops a group header left with no apps and tells the
 * EmptyStateListener when nothing is left.
 */
package mobi.lorbevik.battery.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.data.ChargeRecord;
import mobi.lorbevik.battery.manager.WhitelistManager;

/**
 * Rows of the whitelist screens. Records of item type 1 and 2 are the headers of the recommended
 * and the other group. In add mode a tap ticks an app and adds it to the whitelist (or unticks and
 * removes it); otherwise a tap removes the app from the whitelist and from the list.
 */
public class WhiteListAdapter extends RecyclerView.Adapter<WhiteListAdapter.Holder> {

    public interface EmptyStateListener {
        void onEmpty();
    }

    /**
     * Not copied: removals in onAppClicked change the caller's list as well.
     */
    private final List<ChargeRecord> items;
    private final boolean addMode;
    private final EmptyStateListener emptyStateListener;

    public WhiteListAdapter(List<ChargeRecord> items, boolean addMode, EmptyStateListener emptyStateListener) {
        this.items = items;
        this.addMode = addMode;
        this.emptyStateListener = emptyStateListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.white_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ChargeRecord item = items.get(position);
        boolean header = isHeader(item);
        // Visibility is set on every bind because holders are recycled between header and app
        // rows.
        holder.icon.setVisibility(header ? View.GONE : View.VISIBLE);
        holder.check.setVisibility(header ? View.GONE : View.VISIBLE);
        if (header) {
            holder.name.setText(item.getItemType() == 1 ? R.string.white_list_recommended : R.string.white_list_others);
            // Clearing the listener stops a recycled app row's click handler from firing on a
            // header.
            holder.itemView.setOnClickListener(null);
            return;
        }
        holder.icon.setImageDrawable(item.getIcon());
        holder.name.setText(item.getLabel());
        // Outside add mode every listed app is on the whitelist, so the box is always ticked.
        holder.check.setChecked(!addMode || item.isChecked());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // NO_POSITION means the row is being removed or not yet laid out, so the tap is
                // ignored.
                if (pos != RecyclerView.NO_POSITION) {
                    onAppClicked(pos);
                }
            }
        });
    }

    private void onAppClicked(int pos) {
        ChargeRecord item = items.get(pos);
        Context context = MyApp.getAppContext();
        if (addMode) {
            item.setChecked(!item.isChecked());
            if (item.isChecked()) {
                WhitelistManager.addToWhitelist(item.getPackageName(), context);
            } else {
                WhitelistManager.removeFromWhitelist(item.getPackageName(), context);
            }
            // Only this row's tick changes, so only it is redrawn.
            notifyItemChanged(pos);
            return;
        }
        WhitelistManager.removeFromWhitelist(item.getPackageName(), context);
        items.remove(pos);
        // a group header goes with the last app of its group
        if (pos > 0 && isHeader(items.get(pos - 1)) && (pos == items.size() || isHeader(items.get(pos)))) {
            items.remove(pos - 1);
        }
        // A full refresh, since one or two rows may have gone.
        notifyDataSetChanged();
        // With the header rule above, removing the last app also removes its header, so the list
        // can end empty and trigger this.
        if (items.isEmpty() && emptyStateListener != null) {
            emptyStateListener.onEmpty();
        }
    }

    private static boolean isHeader(ChargeRecord item) {
        return item.getItemType() == 1 || item.getItemType() == 2;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final CheckBox check;

        Holder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.white_list_icon);
            name = (TextView) itemView.findViewById(R.id.white_list_name);
            check = (CheckBox) itemView.findViewById(R.id.white_list_check);
        }
    }
}
