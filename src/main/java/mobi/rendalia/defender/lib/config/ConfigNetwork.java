/*
 * Fetches a remote config with a plain HTTP GET and parses the body as JSON into GetDefenderConfig
 * using Gson. doGetByte reads the whole response into a byte array and returns null for a status
 * of 400 or more, or on any URL or I/O error. fetchConfig decodes the bytes as UTF-8 and returns
 * null when they are null or empty, or when parsing fails.
 */
package mobi.rendalia.defender.lib.config;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import mobi.rendalia.defender.lib.utils.DefenderLog;

public class ConfigNetwork {

    public static GetDefenderConfig fetchConfig(String url) {
        String retString = null;
        DefenderLog.i("url = "+url);
        GetDefenderConfig ad = null;
        byte[] retData = doGetByte(url);

        // An empty body counts as no config, so Gson is never handed an empty string.
        if (retData != null && retData.length >= 1) {
            try {
                retString = new String(retData, "UTF-8");
                DefenderLog.i("retString = "+retString);
                ad = new Gson().fromJson(retString, GetDefenderConfig.class);
            } catch (Exception e) {
                DefenderLog.i("fetchConfig Error = "+e);
            }
        }
        return ad;
    }

    private static byte[] doGetByte(String urlString) {
        byte[] bContent = null;
        URL url = null;
        ByteArrayOutputStream baos = null;
        try {
            url = new URL(urlString);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(READ_TIME_OUT);
            conn.setConnectTimeout(CONNECT_TIME_OUT);
            conn.setDoInput(true);
            // getResponseCode sends the request; error statuses give null instead of reading the
            // error stream, so callers see them the same as a network failure.
            if (conn.getResponseCode() >= 400) {
                return null;
            }
            final int BUFFER_SIZE = 8192;
            byte[] buffer = new byte[BUFFER_SIZE];
            BufferedInputStream bis = null;

            try {
                bis = new BufferedInputStream(conn.getInputStream());
                baos = new ByteArrayOutputStream();

                int len;
                // Loops until read returns -1 at end of stream; the 8192-byte buffer only bounds
                // each chunk, not the total size held in memory.
                while ((len = bis.read(buffer)) > 0) {
                    baos.write(buffer, 0, len);
                }
                baos.flush();
                bContent = baos.toByteArray();

            } finally {
                if (bis != null) {
                    bis.close();
                }

                if (baos != null) {
                    baos.close();
                }
            }

        } catch (MalformedURLException e1) {
        } catch (IOException e) {
        }
        return bContent;
    }
    private static final int READ_TIME_OUT = 30 * 1000;
    private static final int CONNECT_TIME_OUT = 30 * 1000;
}
