/*
 * Keeps one config bean of type T in memory, loaded at construction by default from the app's
 * private file, then from a bundled asset of the same name, then from the given default.
 * requestUpdate downloads a newer copy; a download that parses and passes isValid replaces the
 * bean, is reported through onConfigUpdated and is written to the private file, where the next
 * construction will find it. Subclasses supply the two callbacks; fileLock keeps reads and writes
 * of the private file apart.
 */
package mobi.lorbevik.battery.config.loader;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.concurrent.atomic.AtomicBoolean;

import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.config.jsonbean.BaseConfigBean;
import mobi.lorbevik.battery.config.remote.ConfigRequester;
import mobi.lorbevik.battery.net.result.ResultCallback;
import mobi.lorbevik.battery.util.AppConstants;
import mobi.lorbevik.battery.util.DebugLog;

public abstract class ConfigLoader<T extends BaseConfigBean> {
    private final Context appContext;
    private final T defaultConfig;
    private final String fileName;
    private final AtomicBoolean externalFirst = new AtomicBoolean(false);
    private final Object fileLock = new Object();
    /**
     * volatile so a value written by one thread is seen by others calling getConfig.
     */
    private volatile T config;

    /**
     * onConfigReady runs inside this constructor, so fields declared in a subclass are not yet
     * initialised when it is called.
     */
    public ConfigLoader(Context context, T defaultConfig, String fileName) {
        this.appContext = context.getApplicationContext();
        this.defaultConfig = defaultConfig;
        this.fileName = fileName;
        loadConfig();
    }

    public T getConfig() {
        return config;
    }


    private void loadConfig() {


        DebugLog.logInfo("ConfigLoader", "loadConfig");

        Context context = appContext;
        String fileName = this.fileName;

        // Each source is tried only if the one before it fails; the default is the last resort.
        if (externalFirst.get()) {
            DebugLog.logInfo("ConfigLoader", "loadConfig 1");

            if (!loadFromExternal(context, fileName)) {
                if (!loadFromAssets(context, fileName)) {
                    config = defaultConfig;
                }
            }
        } else {
            DebugLog.logInfo("ConfigLoader", "loadConfig 2");
            if (!loadFromFile(context, fileName)) {

                DebugLog.logInfo("ConfigLoader", "loadConfig 3");

                if (!loadFromAssets(context, fileName)) {

                    DebugLog.logInfo("ConfigLoader", "loadConfig 4");

                    config = defaultConfig;
                }
            }
        }

        onConfigReady(config);
    }


    private boolean loadFromAssets(Context context, String fileName) {
        boolean loaded = false;
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(context.getAssets().open(fileName), "UTF-8");
            loaded = parseConfig(reader, defaultConfig);
        } catch (Exception e) {
            DebugLog.logError("ConfigLoader", e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return loaded;
    }

    /**
     * Returns false when no saved file exists; a file that exists but fails to parse is deleted so
     * later loads fall through to the asset.
     */
    private boolean loadFromFile(Context context, String fileName) {
        boolean loaded = false;
        synchronized (fileLock) {
            InputStreamReader reader = null;
            try {
                reader = new InputStreamReader(context.openFileInput(fileName), "UTF-8");
            } catch (Exception e) {
                DebugLog.logDebug("ConfigLoader", e.getMessage());
            }

            if (reader != null) {
                loaded = parseConfig(reader, defaultConfig);
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!loaded) {
                    new File(context.getFilesDir(), fileName).delete();
                }
            }
        }

        return loaded;
    }


    private boolean loadFromExternal(Context context, String fileName) {
        boolean loaded = false;
        InputStreamReader reader = null;
        try {
            File file = new File(Environment.getExternalStorageDirectory(), fileName);
            DebugLog.logDebug("ConfigLoader", "file = " + file.getAbsolutePath());
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        } catch (Exception e) {
            DebugLog.logDebug("ConfigLoader", e.getMessage());
        }

        if (reader != null) {
            loaded = parseConfig(reader, defaultConfig);
        }

        return loaded;
    }


    /**
     * Uses defaultConfig's runtime class as the Gson target and writes the field directly; empty
     * input makes Gson return null, so this reports false and the caller moves to the next source.
     */
    private boolean parseConfig(Reader reader, T defaultConfig) {
        try {
            config = (T) new Gson().fromJson(reader, defaultConfig.getClass());
            if (config != null) {
                return true;
            }
        } catch (Exception e) {
            DebugLog.logError("ConfigLoader", e.getMessage());
        }
        return false;
    }

    /**
     * Sends the version in use as file_ver, so the config must already be loaded. A new requester
     * is made per call, so its in-flight flag covers only this request.
     */
    public void requestUpdate() {
        ConfigRequester requester = new ConfigRequester(appContext);
        int configFileVer = config.getVersion();
        final String url = buildUrl(fileName, configFileVer);
        DebugLog.logDebug("ConfigLoader", "请求url:" + url);
        DebugLog.logDebug("ConfigLoader", "下载配置:" + fileName);

        requester.fetchConfig(url, new ResultCallback<String>() {
            @Override
            public void onSuccess(String content) {
                DebugLog.logDebug("ConfigLoader", "下载配置成功:" + fileName + " : " + content);
                handleDownloaded(content);
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                DebugLog.logDebug("ConfigLoader", "下载配置失败:" + fileName + "errorCode" + msg);
            }
        });
    }

    /**
     * Example: for "app_config.json" at version 3 this appends
     * ?pubid=2000&moduleid=96&bid=<session count>&file_ver=3; names match case-insensitively and
     * unknown names get moduleid 0.
     */
    public String buildUrl(String file, int configFileVer) {
        String url = AppConstants.CONFIG_URL;
        int pubid, moduleId;
        pubid = 2000;
        if (file.equalsIgnoreCase("app_config.json")) {
            moduleId = 96;
        } else if (file.equalsIgnoreCase("app_promote_ad.json")) {
            moduleId = 104;
        } else {
            moduleId = 0;
        }

        url += "?pubid=" + pubid + "&moduleid=" + moduleId + "&bid=" + EventReporter.getSessionCount() + "&file_ver=" + configFileVer;
        return url;
    }

    /**
     * Called after a downloaded config replaces the current one, before it is saved to the file.
     */
    public abstract void onConfigUpdated(T config);

    /**
     * Called once, at the end of loading in the constructor, with whichever config was chosen.
     */
    public abstract void onConfigReady(T config);


    /**
     * A download that fails to parse or to pass isValid is dropped, leaving the current config and
     * the saved file as they were. The file is written last, so it only ever holds content that
     * passed the check.
     */
    private void handleDownloaded(String s) {
        T t = parseJson(s, defaultConfig);
        if (t == null || !t.isValid()) {

            return;
        }
        config = t;
        onConfigUpdated(config);
        saveToFile(appContext, fileName, s);
    }


    /**
     * Parses into a local variable and returns null on failure, so the loader's config field is
     * untouched until handleDownloaded assigns it.
     */
    private T parseJson(String configJson, T defaultConfig) {
        DebugLog.logDebug("ConfigLoader", "parse");
        T config = null;
        try {
            config = (T) new Gson().fromJson(configJson, defaultConfig.getClass());
            DebugLog.logDebug("ConfigLoader", config);
        } catch (Exception e) {
            Log.e("ConfigLoader", e.getMessage());
        }
        return config;
    }


    /**
     * MODE_PRIVATE overwrites any earlier file; holding fileLock keeps loadFromFile from reading
     * it mid-write.
     */
    private boolean saveToFile(Context context, String fileName, String content) {
        boolean saved = false;
        if (content != null) {
            synchronized (fileLock) {
                try {

                    FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                    OutputStreamWriter writer = new OutputStreamWriter(fos, "UTF-8");
                    writer.write(content);
                    writer.close();
                    saved = true;

                } catch (Exception e) {
                    Log.e("ConfigLoader", e.getMessage());
                }
            }
        }
        return saved;
    }
}
