/*
 * Fills the weather card from the report kept in prefs: onCreateView finds the text views and
 * calls loadWeather(), which callers may run again after a new report is saved.
 */
package mobi.lorbevik.battery.fragment.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.fragment.weather.util.WeatherUtils;

/** The weather at the user's place, from the last report WeatherService kept; hidden without one. */
public class CardWeatherFragment extends CardFragment {

    private TextView cityText;
    private TextView temperatureText;
    private TextView conditionText;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.card_weather, container, false);
        cityText = (TextView) contentView.findViewById(R.id.weather_city);
        temperatureText = (TextView) contentView.findViewById(R.id.weather_temperature);
        conditionText = (TextView) contentView.findViewById(R.id.weather_condition);
        loadWeather();
        return contentView;
    }

    public void loadWeather() {
        Context context = getContext();
        // Returns early when the fragment is detached or the views don't exist yet, since the
        // lookups below need both.
        if (context == null || cityText == null) return;
        String city = WeatherUtils.getCity(context);
        // An empty city is how the prefs read when no report has been saved, so the card hides;
        // the three values are saved together.
        if (TextUtils.isEmpty(city)) {
            setCardVisibility(View.GONE);
            return;
        }
        cityText.setText(city);
        temperatureText.setText(getString(R.string.weather_temperature, WeatherUtils.getTemperature(context)));
        conditionText.setText(WeatherUtils.getCondition(context));
        // Set visible again in case an earlier call hid the card.
        setCardVisibility(View.VISIBLE);
    }
}
