/*
 * Runs on a background thread through execute. doInBackground returns true only when the body was
 * fully copied and the temporary file renamed over GIFT_FILE. It returns false on a non-200 reply
 * or on any exception, which is logged.
 */
package com.google.android.gms.fc.sdk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.fc.core.common.FcLog;
import com.google.android.gms.fc.core.util.io.IoUtils;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the charging screen's GIF to files/GIFT_FILE (through a temporary file, so a broken
 * download leaves the last good one). PbChargingActivity shows it.
 */
public class GiftResDownloadTask extends AsyncTask<Void, Void, Boolean> {
    public static final String GIFT_FILE = "fc_gift.gif";
    private final Context context;
    private final String url;

    public GiftResDownloadTask(Context context, String url) {
        // Kept as the application context, so the task never holds an activity while it runs.
        this.context = context.getApplicationContext();
        this.url = url;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File target = new File(context.getFilesDir(), GIFT_FILE);
        File temp = new File(context.getFilesDir(), GIFT_FILE + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200 ends the task before a file is touched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                FcLog.error("gift download %s: %d", url, connection.getResponseCode());
                return false;
            }
            in = connection.getInputStream();
            out = new FileOutputStream(temp);
            IOUtils.copy(in, out);
            // Closed before the rename so every byte is on disk; the second close in finally then
            // finds it already closed.
            out.close();
            return temp.renameTo(target);
        } catch (Exception e) {
            FcLog.error("gift download %s: %s", url, e);
            return false;
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            // After a successful rename the temporary file no longer exists; after a failure this
            // removes the partial download.
            temp.delete();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
