/*
 * Lists the language names from a string array resource, ticks the one stored in ConfigPrefs, and
 * saves the user's pick. Tapping a row stores that row's text, or "AUTO" for the first row, then
 * updates the layout direction and posts a LocaleChangedEvent on the default EventBus. The adapter
 * holds the selected value and redraws its rows when that value changes. It treats the first row
 * as selected whenever the stored value is "AUTO".
 */
package mobi.lorbevik.battery.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.config.ConfigPrefs;
import mobi.lorbevik.battery.data.event.BatteryEvents;
import mobi.lorbevik.battery.util.LayoutDirectionUtil;

import org.greenrobot.eventbus.EventBus;

public class LanguageSettingActivity extends ToolbarActivity {

    private ListView languageList;
    private LanguageAdapter languageAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews must run before setupAdapter and bindItemClickListener, because both use
        // languageList.
        setupBackButton();
        findViews();
        setupAdapter();
        bindItemClickListener();
    }

    @Override
    protected int getTitleRes() {
        return R.string.lz;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_language_setting;
    }


    private void bindItemClickListener() {
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The name comes from the ViewHolder that getView puts on every row, so it
                    // matches getLanguage(position). The adapter is updated before saving so the
                    // tick moves at once.
                    String item = ((LanguageAdapter.ViewHolder) (view.getTag())).nameText.getText().toString();
                    languageAdapter.setSelectedLanguage(item);
                    // The first row is saved as "AUTO" and not as its shown text; bindRow maps
                    // "AUTO" back to position 0, so choosing row 0 and coming back later ticks row
                    // 0 again.
                    if (position == 0) {
                        ConfigPrefs.setLanguage(LanguageSettingActivity.this, "AUTO");
                    } else {
                        ConfigPrefs.setLanguage(LanguageSettingActivity.this, item);
                    }
                    // These run only after the new value has been saved.
                    LayoutDirectionUtil.updateDirection(LanguageSettingActivity.this);
                    LayoutDirectionUtil.refreshDirection(LanguageSettingActivity.this);
                    EventBus.getDefault().post(new BatteryEvents.LocaleChangedEvent());
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void setupAdapter() {
        // The stored value becomes the first selection; if it is neither "AUTO" nor one of the
        // listed names, no row is ticked.
        String currentLanguage = ConfigPrefs.getLanguage(this);
        languageAdapter = new LanguageAdapter(this, getLanguageNames(), currentLanguage);
        languageList.setAdapter(languageAdapter);
        languageList.setDivider(null);
    }

    private void findViews() {
        languageList = (ListView) findViewById(R.id.hc);
    }

    private void setupBackButton() {
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private String[] getLanguageNames() {
        return getResources().getStringArray(R.array.a);
    }

    class LanguageAdapter extends BaseAdapter {

        /**
         * Kept in the order of the resource array, so a list position indexes this list directly.
         */
        private List<String> items = new ArrayList<>();

        /**
         * Holds either a name from items or "AUTO".
         */
        private String selectedLanguage;
        private Context context;
        private LayoutInflater inflater;

        public LanguageAdapter(Context context, String[] languageNames, String selectedLanguage) {
            this.selectedLanguage = selectedLanguage;
            this.context = context;
            inflater = LayoutInflater.from(context);
            addItems(languageNames);
        }

        private void addItems(String[] languageNames) {
            Collections.addAll(items, languageNames);
        }

        /**
         * notifyDataSetChanged redraws the visible rows so that the tick moves to the new
         * selection.
         */
        public void setSelectedLanguage(String selectedLanguage) {
            this.selectedLanguage = selectedLanguage;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getLanguage(position);
        }

        public String getLanguage(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row reuses the holder in its tag. bindRow sets the checkbox on every
            // path, so a recycled row never keeps the tick from its earlier position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_language, parent, false);
                ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            bindRow(position, getLanguage(position), (ViewHolder) convertView.getTag());
            return convertView;
        }

        private void bindRow(int position, String item, ViewHolder holder) {

            holder.nameText.setText(item);

            // For example, with "AUTO" stored, row 0 is ticked. With a name stored, the row whose
            // text equals it is ticked and all other rows are cleared.
            if ("AUTO".equals(selectedLanguage) && position == 0) {
                holder.checkBox.setChecked(true);
            } else if (item.equals(selectedLanguage)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }

        protected class ViewHolder {

            private TextView nameText;
            private CheckBox checkBox;

            public ViewHolder(View convertView) {
                nameText = (TextView) convertView.findViewById(R.id.xa);
                checkBox = (CheckBox) convertView.findViewById(R.id.cg);
                // Because the box is neither focusable nor clickable, a tap reaches the ListView's
                // item click listener instead of toggling the box; only bindRow sets the tick.
                checkBox.setFocusable(false);
                checkBox.setClickable(false);
            }
        }
    }
}
