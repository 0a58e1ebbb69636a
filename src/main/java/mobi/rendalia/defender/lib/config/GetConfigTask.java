/*
 * Fetches the config from the given URL through ConfigNetwork on a background thread, then sorts
 * the result on the main thread into one of three listener calls. A null result is a failure, a
 * missing config part means no update, and anything else is a success.
 */
package mobi.rendalia.defender.lib.config;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import mobi.rendalia.defender.lib.listener.GetConfigListener;
import mobi.rendalia.defender.lib.utils.PrefUtils;

/**
 * Downloads the module's config off the main thread and reports the outcome on it. A reply with
 * no "defender" data (nothing newer on the server) is no update, and changes no rule.
 */
public class GetConfigTask extends AsyncTask<Void, Void, GetDefenderConfig> {
    private final Context mContext;
    private final String mUrl;
    private final GetConfigListener mListener;

    public GetConfigTask(Context context, String url, GetConfigListener listener) {
        // Keeps the application context, so a running task does not hold an activity alive.
        mContext = context.getApplicationContext();
        mUrl = url;
        mListener = listener;
    }

    @Override
    protected GetDefenderConfig doInBackground(Void... params) {
        return ConfigNetwork.fetchConfig(mUrl);
    }

    @Override
    protected void onPostExecute(GetDefenderConfig result) {
        if (result == null) {
            mListener.getConfigFailed();
        } else if (result.data == null || result.data.defenderConfig == null) {
            mListener.getConfigNoUpdate();
        } else {
            GetDefenderConfig.DefenderConfig config = result.data.defenderConfig;
            // A success with an empty segment id keeps the previously stored id.
            if (!TextUtils.isEmpty(config.segment_id)) {
                PrefUtils.putString(mContext, "Defender_Segment_ID", config.segment_id);
            }
            mListener.getConfigSuccess(config);
        }
    }
}
