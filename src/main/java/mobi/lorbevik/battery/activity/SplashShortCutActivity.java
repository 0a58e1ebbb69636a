/*
 * Reuses SplashActivity's startup and navigation unchanged under another activity class.
 */
package mobi.lorbevik.battery.activity;

import mobi.lorbevik.battery.manager.CacheManager;

public class SplashShortCutActivity extends SplashActivity implements CacheManager.UpdateListener {
}
