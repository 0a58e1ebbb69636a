/*
 * Listens for Bluetooth state and ringer mode broadcasts, rewrites the matching tile in the states
 * map, and then gives the adapter a fresh list of all tiles. setStates must be called before any
 * broadcast has an effect, because onReceive does nothing while the map is null. The map is held
 * by reference, so the tiles changed here are the same objects the caller holds. The adapter's
 * list follows the LinkedHashMap's insertion order.
 */
package mobi.lorbevik.battery.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.adapter.MenuListAdapter;
import mobi.lorbevik.battery.data.BatteryItem;

/**
 * Keeps the quick-settings tiles in step with the system: a Bluetooth or ringer change updates
 * the matching tile and hands the tiles to the adapter again.
 */
public class StateChangeReceiver extends BroadcastReceiver {

    private final MenuListAdapter adapter;
    /**
     * Keyed by BatteryItem.ItemType names, and null until setStates is called.
     */
    private LinkedHashMap<String, BatteryItem> states;

    public StateChangeReceiver(MenuListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setStates(LinkedHashMap<String, BatteryItem> states) {
        this.states = states;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (states == null) return;
        String action = intent.getAction();
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            BatteryItem item = states.get(BatteryItem.ItemType.BLUETOOTH.name());
            if (item == null) return;
            // A broadcast without the extra counts as STATE_OFF.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
            // Turning on already shows the "on" title, while turning off already shows the "off"
            // title.
            boolean on = state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON;
            item.setTitle(on ? R.string.m9 : R.string.m8);
        } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
            BatteryItem item = states.get(BatteryItem.ItemType.SOUND.name());
            if (item == null) return;
            // -1, or any mode not listed here, leaves the tile as it is and skips the adapter
            // refresh.
            switch (intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, -1)) {
                case AudioManager.RINGER_MODE_SILENT:
                    item.setIcon(R.mipmap.cv);
                    item.setTitle(R.string.m3);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    item.setIcon(R.mipmap.d6);
                    item.setTitle(R.string.m4);
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    item.setIcon(R.mipmap.d5);
                    item.setTitle(R.string.m2);
                    break;
                default:
                    return;
            }
        } else {
            return;
        }
        // Reached only after a tile changed. Each time, the adapter gets a new ArrayList in the
        // map's order.
        adapter.setItems(new ArrayList<>(states.values()));
    }
}
