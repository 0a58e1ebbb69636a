/*
 * Presents a four-column grid of quick-setting shortcuts for screen brightness, screen timeout,
 * Bluetooth and ringer mode, each titled from the current system state, and opens a choice dialog
 * per shortcut to change that setting. onCreate builds the adapter and a StateChangeReceiver
 * around it, fills the shared LinkedHashMap through loadShortcuts, and registers the receiver on
 * the application context until onDestroy. onViewCreated configures the RecyclerView and pushes
 * the map's values to the adapter through refreshList. Taps reach handleShortcutClick, which
 * dispatches on the item key. The brightness and auto-lock dialog listeners write the setting,
 * edit the matching map entry's title in place and call refreshList again.
 */
package mobi.lorbevik.battery.fragment.card;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.adapter.MenuListAdapter;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.data.BatteryItem;
import mobi.lorbevik.battery.dialog.OptionDialog;
import mobi.lorbevik.battery.receiver.StateChangeReceiver;
import mobi.lorbevik.battery.util.BrightnessHelper;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.SystemSettings;

/**
 * The receiver lives from onCreate to onDestroy, while the RecyclerView exists only from
 * onCreateView onward. Code that touches the view must therefore run after onCreateView, and code
 * that touches the map may run earlier.
 */
public class CardShortcutsFragment extends CardFragment {
    /**
     * The activity is captured in onCreate. It is used for system services, settings reads and
     * writes, and launching settings screens, including from dialog listeners that run long after
     * onCreate.
     */
    private Context context;
    /**
     * Built around the adapter in onCreate and handed the shortcut map at the end of each
     * loadShortcuts call.
     */
    private StateChangeReceiver receiver;
    /**
     * Shortcut items keyed by ItemType name. LinkedHashMap keeps insertion order, so the grid
     * shows brightness, screen timeout, Bluetooth and sound in the order loadShortcuts puts them.
     * The brightness and auto-lock dialog listeners look entries up by these keys and change their
     * titles in place.
     */
    private LinkedHashMap<String, BatteryItem> shortcuts;
    private MenuListAdapter adapter;
    /**
     * One list instance, cleared and refilled by refreshList from the map values each time, then
     * passed to the adapter.
     */
    private List<BatteryItem> shortcutList;
    /**
     * Assigned by initViews during onCreateView, so it stays null until the view is inflated;
     * onViewCreated is the first method that may use it.
     */
    private RecyclerView recyclerView;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is paired with registerStateReceiver in onCreate, so the receiver is registered once
        // for the fragment's lifetime.
        unregisterStateReceiver();
    }

    /**
     * The two-argument hook inherited from CardFragment supplies no view here. The three-argument
     * framework onCreateView below inflates the layout instead.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    /**
     * Inflates the card layout and caches the RecyclerView so that onViewCreated can give it a
     * layout manager and adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bn, container, false);
        initViews(view);
        return view;
    }

    /**
     * Runs before onCreateView, so the map, the list and the adapter already exist when
     * onViewCreated binds them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        shortcutList = new ArrayList<>();
        shortcuts = new LinkedHashMap<>();

        // Every grid tap is routed to handleShortcutClick with the tapped item.
        adapter = new MenuListAdapter(getContext(), new MenuListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BatteryItem item) {
                handleShortcutClick(item);
            }
        });

        // The receiver must exist before loadShortcuts runs, because loadShortcuts ends by calling
        // receiver.setStates. Swapping these two lines would throw a NullPointerException.
        receiver = new StateChangeReceiver(adapter);
        loadShortcuts();
        registerStateReceiver();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Four columns, so the four entries from loadShortcuts fill one row. Horizontal scrolling
        // is turned off, so the grid lays out only vertically.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        });

        // The adapter is filled before it is attached, so the first layout pass already has the
        // items.
        refreshList(shortcuts);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Called only from onDestroy, matching the single registration made in onCreate.
     */
    private void unregisterStateReceiver () {
        MyApp.getAppContext().unregisterReceiver(receiver);
    }

    private void registerStateReceiver () {
        // The actions cover Wi-Fi, Bluetooth, location providers, airplane mode and ringer mode
        // changes, plus the app's own battery.MODE_STATE_CHANGED action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.location.PROVIDERS_CHANGED");
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction("battery.MODE_STATE_CHANGED");
        // This registers on the application context, not the activity. It must be paired with
        // unregisterStateReceiver in onDestroy, since unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        MyApp.getAppContext().registerReceiver(receiver, filter);
    }

    /**
     * Must run before onViewCreated, which dereferences recyclerView without a null check.
     */
    private void initViews(View view){
        recyclerView = (RecyclerView) view.findViewById(R.id.mt);
    }

    /**
     * Rebuilds the four shortcut entries from the current system state, then hands the map to the
     * receiver. Clearing first drops any key that is not rebuilt here, and it restarts insertion
     * order, so the grid order stays brightness, lock, Bluetooth, sound. Each entry gets its icon,
     * the SHORTCUT type and its ItemType name as key.
     */
    public void loadShortcuts () {
        shortcuts.clear();
        BatteryItem mScreenBrightness = new BatteryItem();

        // A mode value of 0 picks a title from the current level. Any other mode value uses the
        // same title that showBrightnessDialog lists as option 0.
        if(BrightnessHelper.getBrightnessMode(context)==0) {

            // Scales the raw level into a fraction by dividing by 255. For example, a level of 76
            // gives about 0.298, which falls in the (0.2, 0.3] band and selects the same title
            // that the dialog's 30% option sets.
            double brightnessPercent = (double) BrightnessHelper.getBrightness(getContext()) / (double) 0xFF;
            // Each band excludes its lower bound and includes its upper bound, so a value exactly
            // on a boundary such as 0.1 belongs to the lower band.
            if (brightnessPercent <= 0.05) {
                mScreenBrightness.setTitle(R.string.oj);
            } else if (brightnessPercent > 0.05 && brightnessPercent <= 0.1) {
                mScreenBrightness.setTitle(R.string.of);
            } else if (brightnessPercent > 0.1 && brightnessPercent <= 0.2) {
                mScreenBrightness.setTitle(R.string.oh);
            } else if (brightnessPercent > 0.2 && brightnessPercent <= 0.3) {
                mScreenBrightness.setTitle(R.string.oi);
            } else if (brightnessPercent > 0.3 && brightnessPercent <= 0.5) {
                mScreenBrightness.setTitle(R.string.ok);
            } else if (brightnessPercent > 0.5 && brightnessPercent <= 0.8) {
                mScreenBrightness.setTitle(R.string.ol);
            } else if (brightnessPercent > 0.8 && brightnessPercent <= 1) {
                mScreenBrightness.setTitle(R.string.og);
            }
        }else {
            mScreenBrightness.setTitle(R.string.cm);
        }
        // The icon, type and key are set whichever title branch ran.
        mScreenBrightness.setIcon(R.mipmap.bv);
        mScreenBrightness.setType(BatteryItem.ShortcutType.SHORTCUT);
        mScreenBrightness.setKey(BatteryItem.ItemType.BRIGHTNESS.name());

        shortcuts.put(BatteryItem.ItemType.BRIGHTNESS.name(), mScreenBrightness);

        BatteryItem mAutoLockItem = new BatteryItem();
        // Timeout values are milliseconds matching the seven durations offered by
        // showAutoLockDialog: 15000 is 15 seconds and 1800000 is 30 minutes. Each case chooses
        // between two title resources depending on isArabicLanguage. Any other value goes to
        // default and leaves the title unset.
        switch(SystemSettings.getScreenTimeout(context)) {
            case 15000:
                if (isArabicLanguage()) {
                    mAutoLockItem.setTitle(R.string.pw);
                } else {
                    mAutoLockItem.setTitle(R.string.pv);
                }
                break;
            case 30000:
                if (isArabicLanguage()) {
                    mAutoLockItem.setTitle(R.string.q0);
                } else {
                    mAutoLockItem.setTitle(R.string.pz);
                }
                break;
            case 60000:
                if (isArabicLanguage()) {
                    mAutoLockItem.setTitle(R.string.q2);
                } else {
                    mAutoLockItem.setTitle(R.string.q1);
                }
                break;
            case 120000:
                if (isArabicLanguage()) {
                    mAutoLockItem.setTitle(R.string.q6);
                } else {
                    mAutoLockItem.setTitle(R.string.q5);
                }
                break;
            case 300000:
                if (isArabicLanguage()) {
                    mAutoLockItem.setTitle(R.string.py);
                } else {
                    mAutoLockItem.setTitle(R.string.px);
                }
                break;
            case 600000:
                if (isArabicLanguage()) {
                    mAutoLockItem.setTitle(R.string.q4);
                } else {
                    mAutoLockItem.setTitle(R.string.q3);
                }
                break;
            case 1800000:
                if (isArabicLanguage()) {
                    mAutoLockItem.setTitle(R.string.pu);
                } else {
                    mAutoLockItem.setTitle(R.string.pt);
                }
                break;
            default:
                break;
       }
        mAutoLockItem.setIcon(R.mipmap.bw);
        mAutoLockItem.setKey(BatteryItem.ItemType.LOCKSCREEN.name());
        mAutoLockItem.setType(BatteryItem.ShortcutType.SHORTCUT);
        shortcuts.put(BatteryItem.ItemType.LOCKSCREEN.name(), mAutoLockItem);

        BatteryItem mBTItem = new BatteryItem();
        // getDefaultAdapter returns null on a device without Bluetooth. That case is treated as
        // STATE_TURNING_OFF, so the item shows the same title as when Bluetooth is off.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        int state = btAdapter != null ? btAdapter.getState() : BluetoothAdapter.STATE_TURNING_OFF;
        // The two on-side states share one title and the two off-side states share the other. The
        // icon is the same in all four cases, and any other state leaves both icon and title
        // unset.
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                mBTItem.setIcon(R.mipmap.bf);
                mBTItem.setTitle(R.string.m8);
                break;
            case BluetoothAdapter.STATE_ON:
                mBTItem.setIcon(R.mipmap.bf);
                mBTItem.setTitle(R.string.m9);
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                mBTItem.setIcon(R.mipmap.bf);
                mBTItem.setTitle(R.string.m9);
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                mBTItem.setIcon(R.mipmap.bf);
                mBTItem.setTitle(R.string.m8);
                break;
            default:
                break;
        }
        mBTItem.setType(BatteryItem.ShortcutType.SHORTCUT);
        mBTItem.setKey(BatteryItem.ItemType.BLUETOOTH.name());
        shortcuts.put(BatteryItem.ItemType.BLUETOOTH.name(), mBTItem);

        BatteryItem mSoundItem = new BatteryItem();
        // Each of the three known ringer values picks its own icon and title, and an unknown value
        // leaves both unset. The same three titles label showSoundDialog's options, listed there
        // in the order of values 0, 2 and 1.
        switch (SystemSettings.getRingerMode(context)) {
            case 0:
                mSoundItem.setIcon(R.mipmap.cv);
                mSoundItem.setTitle(R.string.m3);
                break;
            case 1:
                mSoundItem.setIcon(R.mipmap.d6);
                mSoundItem.setTitle(R.string.m4);
                break;
            case 2:
                mSoundItem.setIcon(R.mipmap.d5);
                mSoundItem.setTitle(R.string.m2);
                break;
            default:
                break;
        }
        mSoundItem.setType(BatteryItem.ShortcutType.SHORTCUT);
        mSoundItem.setKey(BatteryItem.ItemType.SOUND.name());
        shortcuts.put(BatteryItem.ItemType.SOUND.name(), mSoundItem);

        // Runs after all four puts, so the receiver is given the complete map; onCreate builds the
        // receiver before calling here.
        receiver.setStates(shortcuts);
    }

    /**
     * Dispatches on the item's key, which must be non-null because equals is called on it. The
     * Wi-Fi branch flips the current enabled state, the roaming-settings and system-settings
     * branches start activities, and the four map keys open their dialogs. A key matching no
     * branch only triggers the refresh at the end.
     */
    public void handleShortcutClick(BatteryItem item) {
        if (item.key.equals(BatteryItem.ItemType.WIFI.name())) {
            // getSystemService returns Object, hence the cast. If the Wi-Fi radio is off it is
            // switched on, otherwise it is switched off.
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            } else {
                wifiManager.setWifiEnabled(false);
            }
        } else if (item.key.equals(BatteryItem.ItemType.FLOW.name())) {
            Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            context.startActivity(intent);
        } else if (item.key.equals(BatteryItem.ItemType.BRIGHTNESS.name())) {
            showBrightnessDialog();
        } else if (item.key.equals(BatteryItem.ItemType.LOCKSCREEN.name())) {
            showAutoLockDialog();
        } else if (item.key.equals(BatteryItem.ItemType.BLUETOOTH.name())) {
            showBluetoothDialog();
        } else if (item.key.equals(BatteryItem.ItemType.SOUND.name())) {
            showSoundDialog();
        } else if (item.key.equals(BatteryItem.ItemType.SETUP.name())) {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            context.startActivity(intent);
        }
        // This refresh runs right after a dialog is shown and before any option is picked, so it
        // reflects the map as it stood at the tap. The brightness and auto-lock listeners refresh
        // again once a choice is made.
        refreshList(shortcuts);
    }

    /**
     * Copies the map's values in key order into shortcutList and passes that list to the adapter.
     * A null or empty map returns without touching the adapter, so the grid keeps whatever it
     * showed before. The parameter shadows the field, and every call in this class passes the
     * field itself.
     */
    public void refreshList(LinkedHashMap<String, BatteryItem> shortcuts){
        if (shortcuts != null && shortcuts.size() > 0) {
            shortcutList.clear();
            for (String name : shortcuts.keySet()) {
                BatteryItem item =  shortcuts.get(name);
                shortcutList.add(item);
            }
            adapter.setItems(shortcutList);
        }
    }

    /**
     * Offers two options: index 0 carries the title loadShortcuts uses for the on states, and
     * index 1 carries the off title. The preselected index comes from the same adapter-state
     * grouping as in loadShortcuts.
     */
    private void showBluetoothDialog() {
        List<String> expand = new ArrayList<>();
        expand.add(getString(R.string.m9));
        expand.add(getString(R.string.m8));

        OptionDialog.DialogData data = new OptionDialog.DialogData(getString(R.string.mx), expand);
        int currentIndex = 0;
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter counts as turning off, so the dialog preselects index 1.
        int state = btAdapter != null ? btAdapter.getState()
                : BluetoothAdapter.STATE_TURNING_OFF;
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                currentIndex = 1;
                break;
            case BluetoothAdapter.STATE_ON:
                currentIndex = 0;
                break;
            case BluetoothAdapter.STATE_TURNING_ON:
                currentIndex = 0;
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                currentIndex = 1;
                break;
            default:
                break;
        }

        OptionDialog dialog = new OptionDialog(getActivity(), currentIndex, data,
                new OptionDialog.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(View parent, int position) {
                        // The adapter is fetched again when an option is chosen; with no adapter
                        // the choice is dropped without logging. Position 0 enables and position 1
                        // disables. This listener neither edits the map nor calls refreshList.
                        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                        if (btAdapter == null) {
                            return;
                        }
                        switch (position) {
                            case 0:
                                btAdapter.enable();
                                EventReporter.logEvent("MainShortcutBlueTooth", "on", null);
                                break;
                            case 1:
                                btAdapter.disable();
                                EventReporter.logEvent("MainShortcutBlueTooth", "off", null);
                                break;
                            default:
                                break;
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Seven options: index 0 uses the automatic title that loadShortcuts shows for a non-zero
     * mode, and indexes 1 to 6 are fixed percentages.
     */
    private void showBrightnessDialog() {
        List<String> expand = new ArrayList<>();
        expand.add(getString(R.string.cm));
        expand.add("10%");
        expand.add("20%");
        expand.add("30%");
        expand.add("50%");
        expand.add("80%");
        expand.add("100%");

        int brightnessValue = BrightnessHelper.getBrightness(getContext());
        int currentIndex = 0;
        int brightnessMode = BrightnessHelper.getBrightnessMode(context);
        // Only mode value 0 derives the index from the level; any other mode keeps index 0. The
        // bands match loadShortcuts, so a level of 25 gives about 0.098 and preselects index 1,
        // the 10% option.
        if (brightnessMode == 0) {
            double brightnessPercent = (double) brightnessValue / (double) 0xFF;
            if (brightnessPercent <= 0.05) {
                currentIndex = 0;
            } else if (brightnessPercent > 0.05 && brightnessPercent <= 0.1) {
                currentIndex = 1;
            } else if (brightnessPercent > 0.1 && brightnessPercent <= 0.2) {
                currentIndex = 2;
            } else if (brightnessPercent > 0.2 && brightnessPercent <= 0.3) {
                currentIndex = 3;
            } else if (brightnessPercent > 0.3 && brightnessPercent <= 0.5) {
                currentIndex = 4;
            } else if (brightnessPercent > 0.5 && brightnessPercent <= 0.8) {
                currentIndex = 5;
            } else if (brightnessPercent > 0.8 && brightnessPercent <= 1) {
                currentIndex = 6;
            }

        }

        OptionDialog.DialogData data = new OptionDialog.DialogData(getString(R.string.my), expand);
        OptionDialog dialog = new OptionDialog(getActivity(), currentIndex, data,
                new OptionDialog.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(View parent, int position) {
                        // Each fixed option writes 255 × percent / 100 with integer division, then
                        // sets the map entry's title directly without rereading the setting. For
                        // example, 30% gives 7650 / 100 = 76 and 50% gives 127. Reading 76 back
                        // yields about 0.298, which lands in the 30% band. The lookup expects
                        // loadShortcuts to have put the BRIGHTNESS key.
                        switch (position) {
                            case 0:
                                BrightnessHelper.setAutoBrightness(context);
                                shortcuts.get(BatteryItem.ItemType.BRIGHTNESS.name()).setTitle(R.string.cm);
                                EventReporter.logEvent("MainShortcutBrightness", "auto", null);
                                break;
                            case 1:
                                BrightnessHelper.setBrightness(context, 0xFF * 10 / 100);
                                shortcuts.get(BatteryItem.ItemType.BRIGHTNESS.name()).setTitle(R.string.of);
                                EventReporter.logEvent("MainShortcutBrightness", "10%", null);
                                break;
                            case 2:
                                BrightnessHelper.setBrightness(context, 0xFF * 20 / 100);
                                shortcuts.get(BatteryItem.ItemType.BRIGHTNESS.name()).setTitle(R.string.oh);
                                EventReporter.logEvent("MainShortcutBrightness", "20%", null);
                                break;
                            case 3:
                                BrightnessHelper.setBrightness(context, 0xFF * 30 / 100);
                                shortcuts.get(BatteryItem.ItemType.BRIGHTNESS.name()).setTitle(R.string.oi);
                                EventReporter.logEvent("MainShortcutBrightness", "30%", null);
                                break;
                            case 4:
                                BrightnessHelper.setBrightness(context, 0xFF * 50 / 100);
                                shortcuts.get(BatteryItem.ItemType.BRIGHTNESS.name()).setTitle(R.string.ok);
                                EventReporter.logEvent("MainShortcutBrightness", "50%", null);

                                break;
                            case 5:
                                BrightnessHelper.setBrightness(context, 0xFF * 80 / 100);
                                shortcuts.get(BatteryItem.ItemType.BRIGHTNESS.name()).setTitle(R.string.ol);
                                EventReporter.logEvent("MainShortcutBrightness", "80%", null);
                                break;
                            case 6:
                                BrightnessHelper.setBrightness(context, 0xFF * 100 / 100);
                                shortcuts.get(BatteryItem.ItemType.BRIGHTNESS.name()).setTitle(R.string.og);
                                EventReporter.logEvent("MainShortcutBrightness", "100%", null);
                                break;
                            default:
                                break;
                        }
                        // setTitle only changed the item held in the map, so this refresh is what
                        // pushes the new title to the grid.
                        refreshList(shortcuts);
                    }
                });
        dialog.show();
    }

    /**
     * isArabicLanguage chooses between two seven-entry label lists. Both lists must keep the same
     * order as the timeout cases below, because one position indexes either list.
     */
    private void showAutoLockDialog() {
        List<String> expand = new ArrayList<>();
        if (isArabicLanguage()) {
            expand.add("15ثانية");
            expand.add("30ثانية");
            expand.add("1د");
            expand.add("2د");
            expand.add("5د");
            expand.add("10د");
            expand.add("30د");

        } else {
            expand.add("15 seconds");
            expand.add("30 seconds");
            expand.add("1 minute");
            expand.add("2 minutes");
            expand.add("5 minutes");
            expand.add("10 minutes");
            expand.add("30 minutes");
        }
        int currentIndex = 0;

        // The timeout is matched to a dialog position. An unlisted timeout preselects index 0, the
        // 15-second entry, whereas loadShortcuts leaves the title unset for such a value.
        switch(SystemSettings.getScreenTimeout(context)) {
            case 15000:
                currentIndex = 0;
                break;
            case 30000:
                currentIndex = 1;
                break;
            case 60000:
                currentIndex = 2;
                break;
            case 120000:
                currentIndex = 3;
                break;
            case 300000:
                currentIndex = 4;
                break;
            case 600000:
                currentIndex = 5;
                break;
            case 1800000:
                currentIndex = 6;
                break;
            default:
                currentIndex = 0;
                break;
        }

        OptionDialog.DialogData data = new OptionDialog.DialogData(getString(R.string.mz), expand);
        OptionDialog dialog = new OptionDialog(getActivity(), currentIndex, data,
                new OptionDialog.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(View parent, int position) {
                        // Each position writes the matching millisecond timeout, picks the same
                        // title resource pair that loadShortcuts uses for that value, and logs a
                        // short duration label. For example, position 3 writes 120000 (two
                        // minutes) and logs "2min".
                        switch (position) {
                            case 0:
                                SystemSettings.setScreenTimeout(context, 15000);
                                if (isArabicLanguage()) {
                                    shortcuts.get(BatteryItem.ItemType.LOCKSCREEN.name()).setTitle(R.string.pw);
                                } else {
                                    shortcuts.get(BatteryItem.ItemType.LOCKSCREEN.name()).setTitle(R.string.pv);
                                }

                                EventReporter.logEvent("MainShortcutAutoLock", "15s", null);
                                break;
                            case 1:
                                SystemSettings.setScreenTimeout(context, 30000);
                                if (isArabicLanguage()) {
                                    shortcuts.get(BatteryItem.ItemType.LOCKSCREEN.name()).setTitle(R.string.q0);
                                } else {
                                    shortcuts.get(BatteryItem.ItemType.LOCKSCREEN.name()).setTitle(R.string.pz);
                                }

                                EventReporter.logEvent("MainShortcutAutoLock", "30s", null);
                                break;
                            case 2:
                                SystemSettings.setScreenTimeout(context, 60000);
                                if (isArabicLanguage()) {
                                    shortcuts.get(BatteryItem.ItemType.LOCKSCREEN.name()).setTitle(R.string.q2);
                                } else {
                                    shortcuts.get(BatteryItem.ItemType.LOCKSCREEN.name()).setTitle(R.string.q1);
                                }

                                EventReporter.logEvent("MainShortcutAutoLock", "1min", null);
                                break;
                            case 3:
                                SystemSettings.setScreenTimeout(context, 120000);
                                if (isArabicLanguage()) {
                                    shortcuts.get(BatteryItem.ItemType.LOCKSCREEN.name()).setTitle(R.string.q6);
                                } else {
                                    shortcuts.get(BatteryItem.ItemType.LOCKSCREEN.name()).setTitle(R.string.q5);
                                }

                                EventReporter.logEvent("MainShortcutAutoLock", "2min", null);
                                break;
                            case 4:
                                SystemSettings.setScreenTimeout(context, 300000);
                                if (isArabicLanguage()) {
                                    shortcuts.get(BatteryItem.ItemType.LOCKSCREEN.name()).setTitle(R.string.py);
                                } else {
                                    shortcuts.get(BatteryItem.ItemType.LOCKSCREEN.name()).setTitle(R.string.px);
                                }
                                EventReporter.logEvent("MainShortcutAutoLock", "5min", null);

                                break;
                            case 5:
                                SystemSettings.setScreenTimeout(context, 600000);
                                if (isArabicLanguage()) {
                                    shortcuts.get(BatteryItem.ItemType.LOCKSCREEN.name()).setTitle(R.string.q4);
                                } else {
                                    shortcuts.get(BatteryItem.ItemType.LOCKSCREEN.name()).setTitle(R.string.q3);
                                }

                                EventReporter.logEvent("MainShortcutAutoLock", "10min", null);
                                break;
                            case 6:
                                SystemSettings.setScreenTimeout(context, 1800000);
                                if (isArabicLanguage()) {
                                    shortcuts.get(BatteryItem.ItemType.LOCKSCREEN.name()).setTitle(R.string.pu);
                                } else {
                                    shortcuts.get(BatteryItem.ItemType.LOCKSCREEN.name()).setTitle(R.string.pt);
                                }

                                EventReporter.logEvent("MainShortcutAutoLock", "30min", null);
                                break;
                            default:
                                break;
                        }
                        // Refreshes after the title edit so that the grid shows the new timeout.
                        refreshList(shortcuts);
                    }
                });
        dialog.show();
    }

    /**
     * Three options in the order silent, normal, vibrate, using the titles that loadShortcuts
     * gives to ringer values 0, 2 and 1.
     */
    private void showSoundDialog() {
        List<String> expand = new ArrayList<>();
        expand.add(getString(R.string.m3));
        expand.add(getString(R.string.m2));
        expand.add(getString(R.string.m4));

        // Starts at 0, so ringer value 0 and any unknown value preselect the first option.
        int currentIndex = 0;

        // Ringer mode -> dialog index: 0 silent, 1 vibrate -> 2, 2 normal -> 1
        switch (SystemSettings.getRingerMode(context)) {
            case 0:
                DebugLog.logInfo("CardShortcutsFragment","");
                break;
            case 1:
                currentIndex = 2;
                break;
            case 2:
                currentIndex = 1;
                break;
            default:
                break;
        }

        OptionDialog.DialogData data = new OptionDialog.DialogData(getString(R.string.m2), expand);
        OptionDialog dialog = new OptionDialog(getActivity(), currentIndex, data,
                new OptionDialog.OnOptionSelectedListener() {
                    @Override
                    public void onOptionSelected(View parent, int position) {
                        AudioManager audioManager = (AudioManager) context.getSystemService
                                (Context.AUDIO_SERVICE);
                        // This listener neither updates the map nor calls refreshList, unlike the
                        // brightness and auto-lock listeners. RINGER_MODE_CHANGED_ACTION is among
                        // the actions registered in registerStateReceiver.
                        switch (position) {
                            // Dialog positions do not equal the AudioManager constants (silent 0,
                            // vibrate 1, normal 2), so the switch translates each position instead
                            // of passing it through. For example, position 1 sets
                            // RINGER_MODE_NORMAL.
                            case 0:
                                audioManager
                                        .setRingerMode(AudioManager.RINGER_MODE_SILENT);
                                EventReporter.logEvent("MainShortcutSound", "sound", null);
                                break;
                            case 1:
                                audioManager
                                        .setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                                EventReporter.logEvent("MainShortcutSound", "normal", null);
                                break;
                            case 2:
                                audioManager
                                        .setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                                EventReporter.logEvent("MainShortcutSound", "vibrate", null);
                                break;
                            default:
                                break;
                        }
                    }
                });
        dialog.show();
    }
}
