/*
 * Holds one mode row's title, description, icon and action views, looked up once when the row is
 * inflated.
 */
package mobi.lorbevik.battery.mode.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.mode.bean.PowerSaveModel;

class ModeViewHolder extends RecyclerView.ViewHolder {
    TextView titleView;
    TextView descView;

    ImageView iconView;

    LinearLayout actionLayout;

    /**
     * Set by the adapter on every bind, so click listeners send the model for the row's current
     * position.
     */
    PowerSaveModel mode;

    public ModeViewHolder(View itemView) {
        super(itemView);

        titleView = (TextView) itemView.findViewById(R.id.a1b);
        descView = (TextView) itemView.findViewById(R.id.a1c);

        iconView = (ImageView) itemView.findViewById(R.id.a1a);

        actionLayout = (LinearLayout) itemView.findViewById(R.id.a1_);
    }

}
