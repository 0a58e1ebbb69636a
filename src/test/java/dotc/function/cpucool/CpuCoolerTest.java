/*
 * Checks the CPU cooler under a fixed locale. The launcher's intent opens CpuCoolActivity, which
 * shows the temperature in the locale's unit, later shows a drop dialog and then opens the
 * configured result screen; TemperatureUtils converts temperatures, names units and rates levels
 * per locale. The default locale is saved when the test object is created and restored after each
 * test, because Locale.setDefault applies to the whole JVM.
 */
package dotc.function.cpucool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.rendalia.junkclean.util.CpuInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

import dotc.function.cpucool.activity.CpuCoolActivity;
import dotc.function.cpucool.common.TemperatureUtils;
import mobi.lorbevik.battery.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class CpuCoolerTest {
    private final Locale saved = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(saved);
    }

    @Test
    public void coolingShowsFahrenheitThenTheDropDialogThenOpensTheResultWithTheDrop() {
        Locale.setDefault(Locale.US);
        Application app = RuntimeEnvironment.getApplication();
        // A plain Activity serves as the result target so the started intent can be matched by
        // class.
        CoolIntents.resultActivityClass = Activity.class;
        CpuCoolLauncher.launch(app);
        Intent launch = shadowOf(app).getNextStartedActivity();
        CpuCoolActivity activity = org.robolectric.Robolectric.buildActivity(CpuCoolActivity.class, launch).setup().get();

        int celsius = CpuInfo.getCpuTemperature();
        TextView shown = (TextView) activity.findViewById(R.id.tv_temprature);
        // Fahrenheit is truncated to an int: 40 °C gives 40 × 1.8 + 32 = 104.
        assertEquals(String.valueOf((int) (celsius * 1.8f + 32)), shown.getText().toString());

        // After 5.8 s of looper time the drop dialog must be up, reporting a drop of 7, 8 or 9 °F.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5800));
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.transfer_type);
        assertTrue(message.getText().toString(), message.getText().toString().matches("CPU temperature dropped by [789]°F"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), result.getComponent().getClassName());
        // The drop passed in CPUDropedTempRature must be the number that ends the dialog text; the
        // activity also records the cool time and finishes.
        assertTrue(message.getText().toString().endsWith(result.getStringExtra("CPUDropedTempRature")));
        assertTrue(PrefsUtil.getLong(app, "LAST_TIME_CPU_COOL_FUNCTION", 0L) > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void temperatureRulesFollowTheLocale() {
        Locale.setDefault(Locale.US);
        assertEquals(104, TemperatureUtils.toLocalTemperature(40));
        assertEquals("°F", TemperatureUtils.temperatureUnit());
        assertEquals(8, TemperatureUtils.levelForTemperature(44));
        // Under ROOT the values stay in Celsius.
        Locale.setDefault(Locale.ROOT);
        assertEquals(40, TemperatureUtils.toLocalTemperature(40));
        assertEquals("°C", TemperatureUtils.temperatureUnit());
        assertEquals(3, TemperatureUtils.levelForTemperature(34));
        assertEquals(5, TemperatureUtils.levelForTemperature(45));
    }
}
