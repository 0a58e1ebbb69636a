/*
 * Checks under Robolectric that WaveAnimationController shows the wave, passes the water level
 * through unchanged, and drives the shift and amplitude ratios over their full ranges. A WaveView
 * subclass records every value the controller sets while still forwarding it to the real view. The
 * assertions therefore read the whole history of values, not only the final state.
 */
package mobi.lorbevik.battery.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.lorbevik.battery.view.WaveView;

@RunWith(RobolectricTestRunner.class)
public class WaveAnimationControllerTest {

    /** The real view, remembering what the controller sets on it. */
    public static class SeenWaveView extends WaveView {
        /**
         * Each shift and amplitude is added in call order, so min and max over these lists give
         * the range the animators covered.
         */
        final List<Float> shifts = new ArrayList<>();
        final List<Float> amplitudes = new ArrayList<>();
        /**
         * -1 lies outside every ratio checked, so if setWaterLevelRatio is never called the level
         * assertion fails.
         */
        float level = -1;
        boolean shown;

        public SeenWaveView(Context context) {
            super(context, null);
        }

        @Override
        public void setWaveShiftRatio(float ratio) {
            // The super call comes first so the view still behaves normally, and the recorded
            // value is exactly the one the view received.
            super.setWaveShiftRatio(ratio);
            shifts.add(ratio);
        }

        @Override
        public void setAmplitudeRatio(float ratio) {
            super.setAmplitudeRatio(ratio);
            amplitudes.add(ratio);
        }

        @Override
        public void setWaterLevelRatio(float ratio) {
            super.setWaterLevelRatio(ratio);
            level = ratio;
        }

        @Override
        public void setShowWave(boolean show) {
            super.setShowWave(show);
            shown = show;
        }
    }

    // Robolectric plays an endless animator once; idling runs it frame by frame to its end.
    @Test
    public void waveIsShownAndDrivenAtTheWaterLevel() {
        SeenWaveView view = new SeenWaveView(RuntimeEnvironment.getApplication());
        WaveAnimationController controller = new WaveAnimationController(view);
        controller.setWaterLevel(0.6f);
        controller.startWave();
        // idle drains the main looper and plays the started animators through. Without it the
        // lists stay empty and Collections.max throws NoSuchElementException.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(view.shown);
        assertEquals(0.6f, view.level, 0f);
        assertEquals(1f, Collections.max(view.shifts), 0f);
        assertEquals(0f, Collections.min(view.shifts), 0f);
        assertEquals(0.005f, Collections.min(view.amplitudes), 0f);
        // Only amplitude has a 0.001 tolerance, so a peak that lands a rounding step away from
        // 0.05 still passes; the other values must match exactly.
        assertEquals(0.05f, Collections.max(view.amplitudes), 0.001f);
    }
}
