/*
 * Serves module configs from a temporary folder through a ConfigServer on the local host and
 * points the app's static config host and URL at it. Requests made during a test then read the
 * files the test writes with put, and waitFor drains the main looper until the expected answer has
 * arrived.
 */
package mobi.lorbevik.battery;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import configserver.ConfigServer;
import mobi.lorbevik.battery.util.AppConstants;

/** Test help: the config server stand-in on 127.0.0.1, and waiting for Volley's answers. */
public class ConfigServerSupport {
    public final File folder;
    public final ConfigServer server;

    public ConfigServerSupport() throws IOException {
        folder = Files.createTempDirectory("configs").toFile();
        server = new ConfigServer(folder);
        server.start(0);
        // These are static fields, so they keep pointing at this server for later code in the same
        // process until changed again.
        AppConstants.CONFIG_HOST = server.getHost();
        AppConstants.CONFIG_URL = server.getHost() + "/p/config";
    }

    public void put(String moduleId, String json) throws IOException {
        // Each module is read from a file named after its id; writing again replaces the earlier
        // content.
        Files.write(new File(folder, moduleId + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds (Volley answers on it), for 10 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10000 ms from now; each pass idles the looper, checks, then sleeps 20
        // ms.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Clears a singleton left by an earlier test's application. */
    public static void resetStatic(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
