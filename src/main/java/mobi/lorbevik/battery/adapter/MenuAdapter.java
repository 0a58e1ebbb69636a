/*
 * Builds a fixed side menu from string and icon resources and handles each row's tap by matching
 * the row's label against stored label strings. initMenuItems runs once, from the constructor, and
 * fills both the label fields and the item list. The notification-clean entry is added only when
 * SystemGuardUtil allows it. getView binds the icon, label and badge and attaches a listener that
 * launches a feature, opens settings, starts an email chooser, opens the update link or shows
 * rating, depending on the label.
 */
package mobi.lorbevik.battery.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.SettingActivity;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.config.AppConfig;
import mobi.lorbevik.battery.dialog.RateAppDialog;
import mobi.lorbevik.battery.receiver.NotiAggregateReceiver;
import mobi.lorbevik.battery.util.ActivityLauncher;
import mobi.lorbevik.battery.util.FormatUtil;
import mobi.lorbevik.battery.util.PrefsUtil;
import mobi.lorbevik.battery.util.SystemGuardUtil;

/**
 * 1、菜单项静态数据
 * 2、菜单项点击事件监听器
 */
public class MenuAdapter extends BaseAdapter {

    Activity activity;
    private LayoutInflater inflater;
    /**
     * Entries appear in the order they are added, and the list is rebuilt only by initMenuItems.
     */
    List<MenuItem> menuItems = new ArrayList<>();

    /**
     * Each label is read once from resources and also serves as the key for dispatching clicks, so
     * two entries with the same text would both run the first branch that matches.
     */
    String cleanLabel;
    String boostLabel;
    String coolLabel;
    String notiCleanLabel;
    String sideBarToggleLabel;
    String settingsLabel;
    String feedbackLabel;
    String updateLabel;
    String rateLabel;

    public MenuAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        initMenuItems();
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, since the menu is fixed after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder itemHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_menu, null);
            itemHolder = new ItemHolder(convertView);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }
        // Final so that the click listener below can capture it.
        final MenuItem item = (MenuItem) getItem(position);

        if (item.badgeVisible) {
            itemHolder.badgeView.setVisibility(View.VISIBLE);
        } else {
            itemHolder.badgeView.setVisibility(View.GONE);
        }
        itemHolder.iconView.setImageResource(item.iconRes);
        itemHolder.labelView.setText(item.label);

        // The whole row takes the tap, and a new listener replaces the old one on every bind.
        itemHolder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The first label that matches wins, so the branch order matters. Each feature
                // launcher receives the argument 4.
                if (cleanLabel.equals(item.label)) {
                    ActivityLauncher.startJunkClean(activity, 4);
                } else if (boostLabel.equals(item.label)) {
                    ActivityLauncher.showSecurityLoading(4);

                } else if (coolLabel.equals(item.label)) {
                    ActivityLauncher.startCpuCoolFunction(activity, 4);
                } else if (notiCleanLabel.equals(item.label)) {
                    EventReporter.logEvent("SliderBarNotiCleanClick", null, null);
                    ActivityLauncher.startNotiAggregate(activity, 4);
                    // The static source field is set only after the launch call returns.
                    NotiAggregateReceiver.source = "MENU";
                } else if (sideBarToggleLabel.equals(item.label)) {
                    ActivityLauncher.showPhoneBoostLoading(4);
                } else if (settingsLabel.equals(item.label)) {
                    EventReporter.logEvent("SideBarSettingClick", null, null);
                    activity.startActivity(new Intent(activity, SettingActivity.class));
                } else if (feedbackLabel.equals(item.label)) {
                    EventReporter.logEvent("SideBarFeedbackClick", null, null);
                    // ACTION_SEND with the rfc822 type offers mail-capable apps in a chooser, with
                    // the subject taken from a string resource. If no app can handle it, the
                    // ActivityNotFoundException is caught and a toast is shown instead.
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{
                            "feedback@mail.example"
                    });
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.m_));
                    try {
                        activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                    }
                } else if (updateLabel.equals(item.label)) {
                    // With no network, only a toast is shown. Otherwise the
                    // show_point_without_click preference is cleared before the configured update
                    // link opens, and any failure to start the viewer is swallowed.
                    if (FormatUtil.isNetworkAvailable(activity)) {
                        PrefsUtil.putBoolean(activity, "show_point_without_click", false);
                        String url = AppConfig.getConfig(activity).getUpdate().getUpdateUrl();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        try {
                            activity.startActivity(intent);
                        } catch (Exception e) {
                        }
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.na), Toast.LENGTH_SHORT).show();
                    }

                } else if (rateLabel.equals(item.label)) {
                    EventReporter.logEvent("SideBarLikeUSClick", null, null);
                    // The rating dialog is shown only until it has been shown once; after that,
                    // tapping goes straight to FormatUtil.rateApp.
                    if (RateAppDialog.isShownBefore(activity)) {
                        FormatUtil.rateApp(activity);
                    } else {
                        new RateAppDialog(activity).show();
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * The labels must be loaded before the list is built and before any tap, because getView's
     * listener compares against these fields.
     */
    private void initMenuItems() {
        cleanLabel = activity.getString(R.string.qg);
        boostLabel = activity.getString(R.string.hz);
        rateLabel = activity.getString(R.string.hx);
        coolLabel = activity.getString(R.string.qe);
        notiCleanLabel = activity.getString(R.string.qh);
        sideBarToggleLabel = activity.getString(R.string.hy);
        settingsLabel = activity.getString(R.string.qi);
        feedbackLabel = activity.getString(R.string.qf);
        updateLabel = activity.getString(R.string.qj);

        menuItems.clear();
        menuItems.add(new MenuItem(R.mipmap.e6, cleanLabel, false));
        menuItems.add(new MenuItem(R.mipmap.e_, boostLabel, false));
        menuItems.add(new MenuItem(R.mipmap.e4, coolLabel, false));

        // Without this entry the menu has 8 rows; with it, 9.
        if (SystemGuardUtil.shouldOpenNotiAggregateCardAfterDelay()) {
            menuItems.add(new MenuItem(R.mipmap.e8, notiCleanLabel, false));
        }

        // This is the only entry created with a visible badge.
        menuItems.add(new MenuItem(R.mipmap.e9, sideBarToggleLabel, true));
        menuItems.add(new MenuItem(R.mipmap.ea, settingsLabel, false));

        menuItems.add(new MenuItem(R.mipmap.e7, rateLabel, false));

        menuItems.add(new MenuItem(R.mipmap.e5, feedbackLabel, false));
        menuItems.add(new MenuItem(R.mipmap.eb, updateLabel, false));


    }

    /**
     * Holds the views looked up once per inflated row. rowView is the whole row and receives the
     * tap.
     */
    class ItemHolder {
        View badgeView;
        ImageView iconView;
        TextView labelView;
        View rowView;

        public ItemHolder(View convertView) {
            rowView = convertView;
            badgeView = convertView.findViewById(R.id.zx);
            iconView = (ImageView) convertView.findViewById(R.id.zv);
            labelView = (TextView) convertView.findViewById(R.id.zw);
        }
    }

    /**
     * An immutable-in-practice record of icon resource, label text and badge flag, read by
     * getView.
     */
    class MenuItem {
        int iconRes;
        String label;
        boolean badgeVisible = false;

        public MenuItem(int iconRes, String label, boolean badgeVisible) {
            this.badgeVisible = badgeVisible;
            this.iconRes = iconRes;
            this.label = label;
        }
    }
}
