/*
 * Backs the mode list with the models BatteryTimeManager returns, fetched once in the constructor.
 * Each row shows the mode's name and description, but the row whose type equals the manager's
 * current mode type is highlighted and shows the remaining time instead. Tapping the icon opens a
 * detail screen and logs an event; tapping the action area applies the mode through the manager,
 * rebinds every row and stores the mode's name in preferences.
 */
package mobi.lorbevik.battery.mode.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.manager.BatteryTimeManager;
import mobi.lorbevik.battery.mode.activity.PowerSaveModeDescActivity;
import mobi.lorbevik.battery.mode.activity.PowerSaveModeUpdateActivity;
import mobi.lorbevik.battery.mode.bean.PowerSaveModel;
import mobi.lorbevik.battery.util.PrefsUtil;

public class PowerSaveModeAdapter extends RecyclerView.Adapter<ModeViewHolder> {
    /**
     * Colors are ARGB; the normal description's 0x66 alpha draws the same gray the active
     * description uses fully opaque at about 40% opacity.
     */
    int normalTitleColor = 0xffececec;
    int activeTitleColor = 0xff64a0d7;

    int normalDescColor = 0x66ececec;
    int activeDescColor = 0xffececec;

    Context context;

    List<PowerSaveModel> modes = new ArrayList<>();

    public PowerSaveModeAdapter(Context context) {
        this.context = context;

        // Replaces the empty list the field started with; getItemCount reads whatever this list
        // holds.
        modes = loadModes();
    }

    @Override
    public ModeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_power_save_mode, parent, false);
        return new ModeViewHolder(view);
    }

    /**
     * Types 0, 1 and 2 each report their own event name; any other type logs nothing.
     */
    private void trackModeClick(int type) {
        switch (type) {
            case 0:
                EventReporter.logEvent("SSSmartSaveModelDetails", null, null);
                break;
            case 1:
                EventReporter.logEvent("SSLongestLifeModelDetails", null, null);
                break;
            case 2:
                EventReporter.logEvent("SSSleepModelDetails", null, null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBindViewHolder(final ModeViewHolder holder, int position) {
        final PowerSaveModel mode = modes.get(position);

        holder.mode = mode;
        // Listeners are recreated on every bind and capture this position's model, so a recycled
        // row never acts on the mode it showed before.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Modes with a description page open PowerSaveModeDescActivity, the rest open
                // PowerSaveModeUpdateActivity; both receive the model under "bean".
                if (mode.hasDescPage()) {
                    Intent intent = new Intent(context, PowerSaveModeDescActivity.class);
                    intent.putExtra("bean", holder.mode);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, PowerSaveModeUpdateActivity.class);
                    intent.putExtra("bean", holder.mode);
                    context.startActivity(intent);
                }

                trackModeClick(mode.getType());
            }
        });

        holder.actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebinding all rows after applyMode lets the highlight follow whatever current
                // mode type the manager now reports.
                BatteryTimeManager.getInstance().applyMode(mode);
                notifyDataSetChanged();
                PrefsUtil.putString(MyApp.getAppContext(), "save_mode_name", mode.getName());
            }
        });

        // Title, description, color and icon are set in both branches because a recycled holder
        // keeps the previous row's values.
        if (BatteryTimeManager.getInstance().getCurrentModeType() == mode.getType()) {
            holder.titleView.setText(mode.getName());
            holder.titleView.setTextColor((activeTitleColor));

            holder.descView.setText(formatRemainingTime());
            holder.descView.setTextColor((activeDescColor));

            holder.iconView.setImageResource(R.mipmap.f5);
        } else {
            holder.titleView.setText(mode.getName());
            holder.titleView.setTextColor((normalTitleColor));

            holder.descView.setText(mode.getDescription());
            holder.descView.setTextColor((normalDescColor));

            holder.iconView.setImageResource(R.mipmap.f6);
        }
    }

    private CharSequence formatRemainingTime() {
        int ts = BatteryTimeManager.getInstance().getRemainingMinutes();
        // Splits the count into hours and minutes, e.g. 135 gives 2 and 15 for the bt template,
        // while 45 gives hour 0 and only 45 is passed to bu.
        int hour = ts / 60;
        int minu = ts % 60;

        String text;
        if (hour == 0) {
            text = String.format(context.getString(R.string.bu), String.valueOf(minu));
        } else {
            text = String.format(context.getString(R.string.bt), String.valueOf(hour), String.valueOf(minu));
        }
        return text;
    }

    @Override
    public int getItemCount() {
        return modes.size();
    }

    public List<PowerSaveModel> loadModes() {
        List<PowerSaveModel> modes = BatteryTimeManager.getInstance().getModes();

        return modes;
    }
}
