/*
 * Prepares state for tests of per-app power use. It clears the static references of the cache and
 * the store so each test starts them with its own context. It registers fake installed packages
 * with Robolectric's package manager, writes use rows into a day's table, and polls until
 * background loads have landed. Call resetSingletons before any other step in a test, then install
 * and record, then start the screen and await its result.
 */
package mobi.lorbevik.battery;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import mobi.lorbevik.battery.appcons.db.AppConsInfo;
import mobi.lorbevik.battery.appcons.db.AppConsProxy;
import mobi.lorbevik.battery.manager.CacheManager;

/** Shared steps of the power-use tests: fresh singletons, installed apps, recorded use. */
public class AppConsTestSupport {

    /** The cache and the store keep the first context they see; each test starts them again. */
    public static void resetSingletons() throws Exception {
        // Every static field holding a reference is set to null, whatever its name; primitive
        // statics keep their values.
        for (Class<?> c : new Class<?>[]{CacheManager.class, AppConsProxy.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    public static void install(String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        // Only the system bit is ever set, so a non-system app carries no flags at all.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(MyApp.getAppContext().getPackageManager()).installPackage(info);
    }

    public static void record(String table, String pkg, int runTime, int cpuTime) {
        AppConsProxy proxy = new AppConsProxy(MyApp.getAppContext());
        proxy.queryAppConsInfo(table, pkg); // creates the day's table
        proxy.insertAppConsInfo(table, new AppConsInfo(pkg, runTime, cpuTime));
    }

    /** Runs the main looper until the condition holds (the loads run on worker threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        // At most 500 checks with a 10 ms pause each, about five seconds plus the looper work,
        // before failing with an AssertionError.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
