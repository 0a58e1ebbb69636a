/*
 * Feeds a RecyclerView of scan findings, one row per ScanItem, choosing among three row layouts by
 * each item's type string. getItemViewType maps the type to an ItemType ordinal,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder stores the holder in one
 * of three shared fields. The bind helpers then write to those fields, so each helper acts on the
 * holder bound most recently. Row taps reach the OnItemClickListener with the row's type tag, and
 * open or ignore taps reach the OnItemActionListener. Privacy rows show up to four app icons
 * through a nested grid adapter and a spacing decoration, both reading the shared shownApps list.
 */
package dotc.suposecurity.other;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.lorbevik.battery.R;
import com.yellow.security.data.model.AppInfo;
import com.yellow.security.data.model.ScanItem;
import dotc.suposecurity.model.ScanEnums;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter is the click listener for every row root. Set both listeners before the list can
 * receive taps: they start null and the handlers call them directly.
 */
public class ScanResultAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private final LayoutInflater inflater;
    private Context context;
    /**
     * Picks the wording for the VIRUS, PERMISSION and PRIVACY rows. VIRUS and PERMISSION handle
     * only SECURITY_SCAN and DEEP_SCAN, while PRIVACY treats any value other than SECURITY_SCAN as
     * the deep wording.
     */
    private ScanEnums.ScanType scanType;
    private List<ScanItem> results = null;

    /**
     * Each holds the view inflated most recently for its layout kind and is overwritten on every
     * new inflation.
     */
    private View dangerView;
    private View resultView;
    private View privacyView;

    private OnItemClickListener clickListener = null;
    private OnItemActionListener actionListener = null;

    /**
     * Assigned in onBindViewHolder before any bind helper runs. The helpers read these fields
     * instead of taking the holder as a parameter.
     */
    private TrojanViewHolder trojanHolder;
    private ScanItemViewHolder scanHolder;
    private PrivacyViewHolder privacyHolder;

    /**
     * Holds at most four apps from the privacy row bound most recently. PrivacyIconAdapter and
     * SpacingDecoration read this list live.
     */
    private List<AppInfo> shownApps = new ArrayList<>();

    /**
     * The ordinals serve as the RecyclerView view-type ints. Both getItemViewType and
     * onCreateViewHolder compare by ordinal(), so the two stay in step.
     */
    public enum ItemType {
        DANGER, PRIVACY, OTHER
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String tag);
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setActionListener(OnItemActionListener actionListener) {
        this.actionListener = actionListener;

    }

    /**
     * onItemAction receives -1 for the PROTECTION row and the holder's current adapter position
     * for trojan rows.
     */
    public interface OnItemActionListener {
        void onItemAction(String tag, int pos);

        void onItemIgnore(String tag, int pos);
    }

    // data is passed into the constructor
    public ScanResultAdapter(Context context, List<ScanItem> results, ScanEnums.ScanType scanType) {
        // The results list is kept by reference. getItemCount reads its size on each call, so
        // changes to the list need the matching notify calls.
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.results = results;
        this.scanType = scanType;
    }

    // inflates the cell layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any viewType other than DANGER or PRIVACY falls through to the generic result layout.
        if (viewType == ItemType.DANGER.ordinal()) {
            dangerView = inflater.inflate(R.layout.item_scan_protection, parent, false);
            dangerView.setOnClickListener(this);
            viewHolder = new TrojanViewHolder(dangerView);
        } else if (viewType == ItemType.PRIVACY.ordinal()) {
            privacyView = inflater.inflate(R.layout.item_scan_privacy, parent, false);
            privacyView.setOnClickListener(this);
            viewHolder = new PrivacyViewHolder(privacyView);
        } else {
            resultView = inflater.inflate(R.layout.item_scan_result, parent, false);
            resultView.setOnClickListener(this);
            viewHolder = new ScanItemViewHolder(resultView);
        }

        return viewHolder;
    }

    // binds the data to the textview in each cell
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Rows are recycled, so the margin is set again on every bind. The last row gets a bottom
        // margin, and every other row gets a zero bottom margin.
        if (position == results.size() - 1) {
            applyLastItemMargin(holder.itemView);
        } else {
            applyItemMargin(holder.itemView);
        }

        // The type is stored as the row's tag. onClick reads it back and passes it to the click
        // listener.
        final String type = results.get(position).getType();
        holder.itemView.setTag(type);
        // The "VIRUS" row uses the scanned count in its description.
        final long scannedCount = ScanManager.getInstance(context).getScannedCount();

        // Anything that is neither a ScanItemViewHolder nor a PrivacyViewHolder is cast to
        // TrojanViewHolder.
        if (holder instanceof ScanItemViewHolder) {
            scanHolder = (ScanItemViewHolder) holder;
        } else if (holder instanceof PrivacyViewHolder) {
            privacyHolder = (PrivacyViewHolder) holder;
        } else {
            trojanHolder = (TrojanViewHolder) holder;
        }

        // Calls equals on the type, so the type must be non-null. Each branch expects the holder
        // kind that getItemViewType chose for the same type: PROTECTION and TROJAN rows use the
        // danger layout, PRIVACY uses the privacy layout, and the rest use the generic layout.
        if (type.equals("PROTECTION")) {
            Log.d("scanResult", "PROTECTION");
            showProtection();

            // The listener is replaced on each bind, so a recycled button never keeps an earlier
            // row's callback. The protection row reports -1 as its position.
            trojanHolder.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemAction(type, -1);
                }
            });
        } else if (type.equals("TROJAN") || type.equals("TROJAN_FILE")) {
            bindTrojan(type, position);

            trojanHolder.openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at tap time, not taken from the bind-time
                    // position. The callback therefore reports where the row sits now, even if
                    // items were inserted or removed since binding.
                    actionListener.onItemAction(type, holder.getAdapterPosition());
                }
            });

            trojanHolder.ignoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemIgnore(type, holder.getAdapterPosition());
                }
            });

        } else if (type.equals("PRIVACY")) {
            // The data is expected to be a map of AppInfo values. The number shown is the map's
            // size.
            Map<String, AppInfo> privacyList = (HashMap<String, AppInfo>) results.get(position).getData();
            bindPrivacy(privacyList, position);

        } else if (type.equals("BROWSING")) {
            // String concatenation turns the size into the number text, so a list of 3 entries
            // shows "3".
            List browsingList = (List) results.get(position).getData();
            bindScanResult(R.drawable.result_icon_browsing,
                    browsingList.size() + "",
                    getString(R.string.result_browsing_num),
                    getString(R.string.result_browsing_desc),
                    R.color.result_icon_browsing_color);

        } else if (type.equals("SEARCH")) {
            // Reuses result_browsing_desc as its description text.
            List searchList = (List) results.get(position).getData();
            bindScanResult(R.drawable.result_icon_search,
                    searchList.size() + "",
                    getString(R.string.result_search_num),
                    getString(R.string.result_browsing_desc),
                    R.color.result_icon_search_color);

        } else if (type.equals("CLIPBOARD")) {
            // Shows a fixed count of "1" and does not read the item's data.
            bindScanResult(R.drawable.result_icon_clipboard,
                    "1",
                    getString(R.string.result_clipboard_num),
                    getString(R.string.result_browsing_desc),
                    R.color.result_icon_clipboard_color);

        } else if (type.equals("VIRUS")) {
            // With SECURITY_SCAN and scannedCount 120, the description becomes "120", then the
            // apps word padded by spaces, then the scanned suffix. The number text is fixed at
            // "0". For any other scan type, numDesc and description remain null.
            String numDesc = null;
            String description = null;
            if (scanType.equals(ScanEnums.ScanType.SECURITY_SCAN)) {
                numDesc = getString(R.string.result_virus_num);
                description = " " + getString(R.string.result_apps) + " ";
            } else if (scanType.equals(ScanEnums.ScanType.DEEP_SCAN)) {
                numDesc = getString(R.string.result_files_num);
                description = " " + getString(R.string.result_files) + " ";
            }
            bindScanResult(R.drawable.result_icon_trojan, "0", numDesc,
                    scannedCount + description + getString(R.string.result_scanned_num),
                    R.color.result_icon_virus_color);
            // The progress bar is hidden only for the "VIRUS" and "PERMISSION" rows; bindScanResult
            // shows it for the others.
            scanHolder.progress.setVisibility(View.GONE);

        } else if (type.equals("PERMISSION")) {
            String numDesc = null;
            String description = null;
            if (scanType.equals(ScanEnums.ScanType.SECURITY_SCAN)) {
                numDesc = getString(R.string.result_perimission_num);
                description = getString(R.string.result_perimission_desc);
            } else if (scanType.equals(ScanEnums.ScanType.DEEP_SCAN)) {
                numDesc = getString(R.string.result_perimission_file_num);
                description = getString(R.string.result_perimission_file_desc);
            }
            // Shows a fixed "0" with wording chosen by scanType, like the VIRUS row.
            bindScanResult(R.drawable.card_lock_icon, "0", numDesc,
                    description,
                    R.color.result_icon_permission_color);
            scanHolder.progress.setVisibility(View.GONE);

        }
    }

    /**
     * The protection and trojan sub-layouts share one item view, so both visibilities are set on
     * each bind. A recycled holder may have been showing the trojan layout before.
     */
    private void showProtection() {
        trojanHolder.protectionLayout.setVisibility(View.VISIBLE);
        trojanHolder.trojanLayout.setVisibility(View.GONE);
        trojanHolder.openButton.setText(context.getResources().getString(R.string.result_prtection_open));
    }

    /**
     * The data is cast to AppInfo. TROJAN shows the install date and the ignore option.
     * TROJAN_FILE shows the version and hides the ignore option with INVISIBLE, so that option
     * keeps its space in the layout.
     */
    private void bindTrojan(String type, int position) {
        trojanHolder.trojanLayout.setVisibility(View.VISIBLE);
        trojanHolder.protectionLayout.setVisibility(View.GONE);

        final AppInfo info = (AppInfo) results.get(position).getData();
        trojanHolder.nameText.setText(info.getName());
        if (type.equals("TROJAN")) {
            trojanHolder.ignoreLayout.setVisibility(View.VISIBLE);
            trojanHolder.openButton.setText(context.getResources().getString(R.string.result_trojan_unistall));
            trojanHolder.descText.setText(getString(R.string.result_trojan_time));
            trojanHolder.installTimeText.setText(formatDate(info.getInstallTime()));
        } else {
            trojanHolder.ignoreLayout.setVisibility(View.INVISIBLE);
            trojanHolder.openButton.setText(context.getResources().getString(R.string.result_trojan_delete));
            trojanHolder.descText.setText(getString(R.string.result_trojan_version));
            trojanHolder.installTimeText.setText(info.getVersion());
        }
        // A null icon leaves the ImageView as it was.
        if (info.getIcon() != null) {
            trojanHolder.dangerIcon.setImageDrawable(info.getIcon());
        }
    }

    /**
     * time is milliseconds since the epoch and is formatted in the default time zone. For example,
     * 86400000 gives "1970-01-02" when that zone is UTC.
     */
    private String formatDate(long time) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(time);
        return fmt.format(date);
    }

    /**
     * Turns the progress bar back on, because the VIRUS and PERMISSION rows hide it on holders
     * that may be reused. The number color comes from a color resource, and an iconID of 0 leaves
     * the icon unchanged.
     */
    private void bindScanResult(int iconID, String numText, String numDescText, String descText, int numColorID) {
        scanHolder.progress.setVisibility(View.VISIBLE);
        scanHolder.numText.setText(numText);
        scanHolder.numText.setTextColor(context.getResources().getColor(numColorID));
        scanHolder.numDescText.setText(numDescText);
        scanHolder.descText.setText(descText);
        if (iconID != 0) {
            scanHolder.icon.setImageResource(iconID);
        }
    }

    /**
     * Refills shownApps from the map on every call, then picks one of two displays. Exactly one
     * app shows a single image, falling back to the system default app icon. Zero apps or two to
     * four apps show the nested grid.
     */
    public void bindPrivacy(final Map<String, AppInfo> privacyList, int position) {
        if (shownApps.size() > 0) {
            shownApps.clear();
        }

        privacyHolder.numText.setText(privacyList.size() + "");

        String numDescText = "";
        String descText = "";
        if (scanType.equals(ScanEnums.ScanType.SECURITY_SCAN)) {
            numDescText = getString(R.string.result_privacy_num);
            descText = getString(R.string.result_privacy_desc);
        } else {
            numDescText = getString(R.string.result_privacy_file_num);
            descText = getString(R.string.result_privacy_file_desc);
        }

        privacyHolder.numDescText.setText(numDescText);
        privacyHolder.descText.setText(descText);

        // Takes the first four entries in the map's iteration order. For a HashMap that order is
        // unspecified, so which apps appear can vary. The loop keeps iterating after four entries
        // but adds nothing more.
        for (String key : privacyList.keySet()) {
            if (shownApps.size() < 4) {
                shownApps.add(privacyList.get(key));
            }
        }

        if (shownApps.size() == 1) {
            privacyHolder.privacyIcon.setVisibility(View.VISIBLE);
            privacyHolder.iconList.setVisibility(View.GONE);

            if (shownApps.get(0).getIcon() != null) {
                privacyHolder.privacyIcon.setImageDrawable(shownApps.get(0).getIcon());
            } else {
                privacyHolder.privacyIcon.setImageResource(android.R.mipmap.sym_def_app_icon);
            }
        } else {
            privacyHolder.privacyIcon.setVisibility(View.GONE);
            privacyHolder.iconList.setVisibility(View.VISIBLE);

            // Each call installs a new two-column grid and a new PrivacyIconAdapter over the
            // current shownApps. The gap dimension becomes edgeGap and the top-gap dimension
            // becomes innerGap.
            final GridLayoutManager grid = new GridLayoutManager(context, 2);
            privacyHolder.iconList.setAdapter(new PrivacyIconAdapter());
            privacyHolder.iconList.setLayoutManager(grid);
            privacyHolder.iconList.addItemDecoration(new SpacingDecoration(
                    (int) context.getResources().getDimension(R.dimen.gridview_item_gap),
                    (int) context.getResources().getDimension(R.dimen.gridview_item_gap_top)));
        }
    }

    /**
     * Sets only the left and top offsets for a two-column grid. Position 0 uses edge/edge,
     * position 1 uses inner left and edge top, position 2 uses edge left and inner top, and later
     * positions use inner/inner. For three apps that gives (edge, edge), (inner, edge) and (edge,
     * inner).
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        private int edgeGap;
        private int innerGap;
        private int drawnCount = 0;

        public SpacingDecoration(int edgeGap, int innerGap) {
            this.edgeGap = edgeGap;
            this.innerGap = innerGap;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // drawnCount counts the calls that applied offsets. Once it reaches the shownApps
            // size, later calls leave outRect untouched.
            if (drawnCount < shownApps.size()) {

                if (parent.getChildLayoutPosition(view) == 0) {
                    outRect.left = edgeGap;
                    outRect.top = edgeGap;
                } else if (parent.getChildLayoutPosition(view) == 1) {
                    outRect.left = innerGap;
                    outRect.top = edgeGap;
                } else if (parent.getChildLayoutPosition(view) == 2) {
                    outRect.left = edgeGap;
                    outRect.top = innerGap;
                } else {
                    outRect.left = innerGap;
                    outRect.top = innerGap;
                }
                drawnCount++;
            }

        }
    }

    // total number of cells
    @Override
    public int getItemCount() {
        // The count comes straight from the shared results list.
        return results.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class PrivacyViewHolder extends RecyclerView.ViewHolder {
        public final RecyclerView iconList;
        public final TextView numText;
        private final TextView descText;
        private final TextView numDescText;
        private final ImageView privacyIcon;

        public PrivacyViewHolder(View itemView) {
            super(itemView);
            privacyIcon = (ImageView) itemView.findViewById(R.id.iv_privacy_icon);
            iconList = (RecyclerView) itemView.findViewById(R.id.result_icon);
            numText = (TextView) itemView.findViewById(R.id.result_num);
            descText = (TextView) itemView.findViewById(R.id.result_desc);
            numDescText = (TextView) itemView.findViewById(R.id.result_num_desc);
        }
    }

    /**
     * Used for every type that is neither danger nor privacy. result_icon is an ImageView here but
     * a RecyclerView in the privacy layout, because each layout resolves the id separately.
     */
    public class ScanItemViewHolder extends RecyclerView.ViewHolder {
        private final ImageView icon;
        public final TextView numText;
        private final TextView descText;
        public final ProgressBar progress;
        private final TextView numDescText;

        public ScanItemViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.result_icon);
            numText = (TextView) itemView.findViewById(R.id.result_num);
            descText = (TextView) itemView.findViewById(R.id.result_desc);
            progress = (ProgressBar) itemView.findViewById(R.id.progress);
            numDescText = (TextView) itemView.findViewById(R.id.result_num_desc);
        }
    }

    /**
     * Serves both the protection and trojan rows, whose sub-layouts live in the same inflated
     * view.
     */
    public class TrojanViewHolder extends RecyclerView.ViewHolder {
        private final Button openButton;
        private final LinearLayout protectionLayout;
        private final LinearLayout trojanLayout;
        private final ImageView dangerIcon;
        private final TextView nameText;
        private final TextView descText;
        private final TextView installTimeText;
        private final RelativeLayout ignoreLayout;
        private final TextView ignoreText;

        public TrojanViewHolder(View itemView) {
            super(itemView);
            openButton = (Button) itemView.findViewById(R.id.open_protection);
            protectionLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_prtection);
            trojanLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_trojan);
            dangerIcon = (ImageView) itemView.findViewById(R.id.danger_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_trojan_name);
            descText = (TextView) itemView.findViewById(R.id.tv_desc_name);
            installTimeText = (TextView) itemView.findViewById(R.id.tv_install_time);
            ignoreLayout = (RelativeLayout) itemView.findViewById(R.id.rl_ignore);
            ignoreText = (TextView) itemView.findViewById(R.id.tv_ignore);
        }
    }

    /**
     * Reads the outer shownApps on each call, so its count and icons follow whatever bindPrivacy
     * stored most recently. An app with no icon falls back to the system default app icon.
     */
    private class PrivacyIconAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View iconView = inflater.inflate(R.layout.item_gridview, parent, false);
            return new IconViewHolder(iconView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof IconViewHolder) {
                if (shownApps.get(position).getIcon() != null) {
                    ((IconViewHolder) holder).icon.setImageDrawable(shownApps.get(position).getIcon());
                } else {
                    ((IconViewHolder) holder).icon.setImageResource(android.R.mipmap.sym_def_app_icon);
                }
            }
        }

        @Override
        public int getItemCount() {
            return shownApps.size();
        }

        private class IconViewHolder extends RecyclerView.ViewHolder {
            private final ImageView icon;

            public IconViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.iv_image);
            }
        }
    }

    /**
     * USEAGE is mapped to the danger layout, along with PROTECTION, TROJAN and TROJAN_FILE.
     * PRIVACY gets its own layout, and every other type gets the generic one.
     */
    @Override
    public int getItemViewType(final int position) {
        final String type = results.get(position).getType();
        if (type.equals("PROTECTION") || type.equals("TROJAN")
                || type.equals("TROJAN_FILE") || type.equals("USEAGE")) {
            return ItemType.DANGER.ordinal();
        } else if (type.equals("PRIVACY")) {
            return ItemType.PRIVACY.ordinal();
        }
        return ItemType.OTHER.ordinal();
    }

    @Override
    public void onClick(final View view) {
        // The tag is the type string set in onBindViewHolder, so the cast to String matches.
        clickListener.onItemClick(view, (String) view.getTag());
    }

    /**
     * Resolves a string resource through the adapter's context.
     */
    private String getString(int id) {
        return context.getResources().getString(id);
    }

    /**
     * Applies edgeSpace on all four sides. When Build.MODEL matches one specific device model, the
     * bottom margin uses the recyclerview_height dimension instead.
     */
    private void applyLastItemMargin(View itemView) {
        final RecyclerView.LayoutParams itemViewLayoutParam = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        int edgeSpace = (int) context.getResources().getDimension(R.dimen.result_last_item_margin_top);

        if (Build.MODEL.equals("Nexus 5X")) {
            int bottomMargin = (int) context.getResources().getDimension(R.dimen.recyclerview_height);
            itemViewLayoutParam.setMargins(edgeSpace, edgeSpace, edgeSpace, bottomMargin);
        } else {
            itemViewLayoutParam.setMargins(edgeSpace, edgeSpace, edgeSpace, edgeSpace);
        }

        itemView.setLayoutParams(itemViewLayoutParam);
    }

    /**
     * With a zero bottom margin, the space between rows comes only from the next row's top margin.
     */
    private void applyItemMargin(View itemView) {
        final RecyclerView.LayoutParams itemViewLayoutParam = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        int edgeSpace = (int) context.getResources().getDimension(R.dimen.result_last_item_margin_top);

        itemViewLayoutParam.setMargins(edgeSpace, edgeSpace, edgeSpace, 0);

        itemView.setLayoutParams(itemViewLayoutParam);
    }

}
