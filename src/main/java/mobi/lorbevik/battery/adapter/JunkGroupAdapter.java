/*
 * Drives an expandable list of junk groups, each holding JunkItems, with a pinned header that
 * shows the title, size and check state of the group at the top. Item selection and the group's
 * checked flag are kept in step. Toggling one item marks the group checked when any of its items
 * is selected. Tapping a group's check mark or the pinned header either selects all items or
 * clears them all. Each change redraws through notifyDataSetChanged and then calls the
 * SelectionChangeListener, which is called without a null check and so must be set before the user
 * can tap. The groups list is held by reference, so selection changes land on the caller's
 * objects.
 */
package mobi.lorbevik.battery.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendalia.junkclean.model.JunkItem;

import dotc.function.cpucool.view.PinnedHeaderExpandableListView;

import java.util.List;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.data.JunkGroup;
import mobi.lorbevik.battery.util.FormatUtil;

public class JunkGroupAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpandableListView.PinnedHeaderAdapter {

    private Context context;
    /**
     * Shared with the caller and not copied. Changes the caller makes to it appear after the next
     * notify.
     */
    private List<JunkGroup> groups;
    private LayoutInflater inflater;
    /**
     * Used only to ask whether a group is expanded when working out the header state.
     */
    private PinnedHeaderExpandableListView listView;
    private SelectionChangeListener changeListener;
    /**
     * Stores pinned-header states by group position. The list view writes them through
     * setGroupState and reads them back through getGroupState.
     */
    private SparseIntArray groupStates = new SparseIntArray();

    public void setChangeListener(SelectionChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public JunkGroupAdapter(List<JunkGroup> groups, Context context, PinnedHeaderExpandableListView listView) {
        this.groups = groups;
        this.context = context;
        this.listView = listView;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final ChildViewHolder childViewHolder;
        // A reused row already carries its holder in its tag, which is set just below when the row
        // is first inflated.
        if (convertView != null) {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        } else {
            convertView = inflateChildView();
            childViewHolder = new ChildViewHolder();
            childViewHolder.titleView = (TextView) convertView.findViewById(R.id.kf);
            childViewHolder.iconView = (ImageView) convertView.findViewById(R.id.n_);
            childViewHolder.checkView = (ImageView) convertView.findViewById(R.id.nb);
            childViewHolder.sizeView = (TextView) convertView.findViewById(R.id.er);
            childViewHolder.statusView = (TextView) convertView.findViewById(R.id.na);
            convertView.setTag(childViewHolder);
        }
        // Binds only when both positions fall inside the current lists. For example, with 3
        // groups, groupPosition 3 fails because 3 >= 4 is false. An out-of-range row is returned
        // still showing whatever it was last bound to.
        if (groups.size() >= groupPosition + 1
                && groups.get(groupPosition).items.size() >= childPosition + 1) {
            childViewHolder.titleView.setText(groups.get(groupPosition).items.get(childPosition).getLabel());
            childViewHolder.sizeView.setText(FormatUtil.formatSize(groups
                    .get(groupPosition).items.get(childPosition).getSize()));
            // The status line shows one of two strings, chosen by whether the item is cleanable.
            if (groups.get(groupPosition).items.get(childPosition).isCleanable()) {
                childViewHolder.statusView.setText(context.getResources()
                        .getString(R.string.dz));
            } else {
                childViewHolder.statusView.setText(context.getResources()
                        .getString(R.string.e0));
            }
            // The check mark uses the same two drawables as the group's check mark, picked by the
            // item's selected flag.
            if (groups.get(groupPosition).items.get(childPosition).isSelected()) {
                childViewHolder.checkView
                        .setBackgroundResource(R.drawable.is);
            } else {
                childViewHolder.checkView
                        .setBackgroundResource(R.drawable.ir);
            }
            childViewHolder.iconView.setImageDrawable(groups.get(groupPosition).items
                    .get(childPosition).getIcon());
            // The listener is replaced on every bind, so it always acts on the positions this row
            // now shows rather than those of an earlier bind.
            childViewHolder.checkView
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Flips the item's selection.
                            groups.get(groupPosition).items.get(
                                    childPosition)
                                    .setSelected(groups.get(groupPosition).items
                                            .get(childPosition).isSelected() ? false : true);
                            // The group counts as checked while at least one child is selected.
                            // For example, clearing the only selected child of three leaves the
                            // group unchecked.
                            boolean anySelected = false;
                            for (JunkItem junkItem: groups
                                    .get(groupPosition).items) {
                                if (junkItem.isSelected()) {
                                    anySelected = true;
                                    break;
                                }
                            }
                            groups.get(groupPosition).setChecked(anySelected);

                            // Redraws first so that the group row and pinned header show the new
                            // state, and only then tells the listener.
                            notifyDataSetChanged();
                            changeListener.onSelectionChanged();
                        }
                    });
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).items.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView != null) {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        } else {
            convertView = inflateGroupView();
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.titleView = (TextView) convertView.findViewById(R.id.kf);
            groupViewHolder.arrowView = (ImageView) convertView.findViewById(R.id.nc);
            groupViewHolder.checkView = (ImageView) convertView.findViewById(R.id.nb);
            groupViewHolder.sizeView = (TextView) convertView.findViewById(R.id.er);
            groupViewHolder.progressView = (ProgressBar) convertView
                    .findViewById(R.id.k2);
            convertView.setTag(groupViewHolder);
        }

        if (isExpanded) {
            groupViewHolder.arrowView.setImageResource(R.drawable.i5);
        } else {
            groupViewHolder.arrowView.setImageResource(R.drawable.i4);
        }

        groupViewHolder.sizeView.setText(FormatUtil.formatSize(groups
                .get(groupPosition).getSize()));
        groupViewHolder.titleView.setText(groups.get(groupPosition).getTitle());
        // Until the group's scan finishes, the check mark is hidden and a progress bar is shown in
        // its place. The click listener below is still attached but cannot be reached while the
        // check mark is hidden.
        if (groups.get(groupPosition).isScanFinished()) {
            groupViewHolder.checkView.setVisibility(View.VISIBLE);
            groupViewHolder.progressView.setVisibility(View.GONE);
            if (groups.get(groupPosition).isChecked()) {
                groupViewHolder.checkView.setBackgroundResource(R.drawable.is);
            } else {
                groupViewHolder.checkView.setBackgroundResource(R.drawable.ir);
            }
        } else {
            groupViewHolder.checkView.setVisibility(View.GONE);
            groupViewHolder.progressView.setVisibility(View.VISIBLE);
        }
        groupViewHolder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // allSelected ends true only if every child is checked. An empty group also yields
                // true.
                boolean allSelected = true;
                for (JunkItem junkItem : groups.get(groupPosition).items) {
                    if (junkItem.isSelected() == false) {
                        allSelected = false;
                        break;
                    } else {
                        allSelected = true;
                    }
                }

                // A checked group with some child unselected becomes fully selected and stays
                // checked. A checked group whose children are all selected is cleared and
                // unchecked. An unchecked group is fully selected and checked. For example, a
                // checked group with 1 of 3 children selected ends with all 3 selected.
                if (groups.get(groupPosition).isChecked()) {
                    if (!allSelected) {
                        for (JunkItem junkItem : groups.get(groupPosition).items) {
                            junkItem.setSelected(true);
                        }
                        groups.get(groupPosition).setChecked(true);
                    } else {
                        for (JunkItem junkItem : groups.get(groupPosition).items) {
                            junkItem.setSelected(false);

                        }
                        groups.get(groupPosition).setChecked(false);
                    }
                } else {
                    for (JunkItem junkItem : groups.get(groupPosition).items) {
                        junkItem.setSelected(true);
                    }
                    groups.get(groupPosition).setChecked(true);
                }
                notifyDataSetChanged();
                changeListener.onSelectionChanged();
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class GroupViewHolder {
        TextView titleView;
        ImageView arrowView;
        ImageView checkView;
        TextView sizeView;
        ProgressBar progressView;
    }

    static class ChildViewHolder {
        TextView titleView;
        ImageView iconView;
        ImageView checkView;
        TextView sizeView;
        TextView statusView;
    }

    /**
     * Inflated without a parent; the list attaches the row itself once getChildView returns it.
     */
    private View inflateChildView() {
        View view = inflater.inflate(R.layout.item_junk_child, null);
        return view;
    }

    private View inflateGroupView() {
        View view = inflater.inflate(R.layout.item_junk_group, null);
        return view;
    }

    /**
     * Returns 2 when childPosition is the group's last child, 0 for a collapsed group's own row
     * (childPosition -1), and 1 otherwise. Example: a group with 3 children gives 2 at
     * childPosition 2. An empty group has a count of 0, so childPosition -1 matches the first test
     * and gives 2 even when collapsed.
     */
    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        int childrenCount = getChildrenCount(groupPosition);
        if (childPosition == childrenCount - 1) {
            return 2;
        } else if (childPosition == -1 && !listView.isGroupExpanded(groupPosition)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Fills the pinned header with the group's title, formatted size and check drawable, using the
     * same group fields as getGroupView.
     */
    @Override
    public void setHeaderAlpha(View header, int groupPosition, int childPosition, int alpha) {
        final String title = groups.get(groupPosition).getTitle();
        ((TextView) header.findViewById(R.id.nd)).setText(title);
        ((TextView) header.findViewById(R.id.er)).setText(FormatUtil.formatSize(groups.get(groupPosition).getSize()));
        if (groups.get(groupPosition).isChecked()) {
            header.findViewById(R.id.nb).setBackgroundResource(R.drawable.is);
        } else {
            header.findViewById(R.id.nb).setBackgroundResource(R.drawable.ir);
        }
    }

    @Override
    public void setGroupState(int groupPosition, int state) {
        groupStates.put(groupPosition, state);
    }

    @Override
    public int getGroupState(int groupPosition) {
        // A group the list view has not stored a state for reads as 0.
        int state = 0;
        if (groupStates.indexOfKey(groupPosition) >= 0) {
            state = groupStates.get(groupPosition);
        }
        return state;
    }


    /**
     * Applies the same select-all or clear-all rule as the group row's check mark, so tapping the
     * pinned header acts like tapping that check mark.
     */
    @Override
    public void onHeaderClick(final int groupPosition) {
        // As in the group view, an empty group leaves this true, so a checked empty group becomes
        // unchecked.
        boolean allSelected = true;
        for (JunkItem junkItem : groups.get(groupPosition).items) {
            if (junkItem.isSelected() == false) {
                allSelected = false;
                break;
            } else {
                allSelected = true;
            }
        }

        if (groups.get(groupPosition).isChecked()) {
            if (!allSelected) {
                for (JunkItem junkItem : groups.get(groupPosition).items) {
                    junkItem.setSelected(true);
                }
                groups.get(groupPosition).setChecked(true);
            } else {
                for (JunkItem junkItem : groups.get(groupPosition).items) {
                    junkItem.setSelected(false);

                }
                groups.get(groupPosition).setChecked(false);
            }
        } else {
            for (JunkItem junkItem : groups.get(groupPosition).items) {
                junkItem.setSelected(true);
            }
            groups.get(groupPosition).setChecked(true);
        }
        notifyDataSetChanged();
        changeListener.onSelectionChanged();
    }

    /**
     * Called after every selection change, once the adapter has already requested a redraw.
     */
    public interface SelectionChangeListener {
        void onSelectionChanged();
    }
}
