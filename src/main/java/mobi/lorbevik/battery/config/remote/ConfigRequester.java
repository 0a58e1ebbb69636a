/*
 * Fetches a config over Volley and turns the JSON reply into a callback: onSuccess with the config
 * text, or onFailure with a code. A per-instance flag refuses a second fetch while one is in
 * flight, and the request is built by the inherited newRequest only when the network is up.
 */
package mobi.lorbevik.battery.config.remote;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.atomic.AtomicBoolean;

import mobi.lorbevik.battery.net.base.BaseBizHandler;
import mobi.lorbevik.battery.net.result.ConfigResponse;
import mobi.lorbevik.battery.net.result.ResultCallback;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.NetworkUtil;

import org.json.JSONObject;

public class ConfigRequester extends BaseBizHandler {
    /**
     * Set just before a request is built and cleared in either listener once the reply or error
     * has been handled.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);

    public ConfigRequester(Context context) {
        super(context);
    }

    /**
     * Returns null, after calling onFailure with -1, when a fetch is already in flight or no
     * network is available.
     */
    public Request<JSONObject> fetchConfig(String url, ResultCallback<String> cb) {
        Request<JSONObject> request = null;

        if (requesting.get()) {
            cb.onFailure(-1, "waitting");
        } else {

            Response.Listener<JSONObject> ackResp = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    deliverConfig(response, url, cb);
                    requesting.set(false);
                }
            };

            Response.ErrorListener errorResp = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    DebugLog.logError("ConfigBizHandler", "getConfig fail:" + error.getMessage());
                    cb.onFailure(-1, error.getMessage());
                    requesting.set(false);
                }
            };

            if (NetworkUtil.isNetworkAvailable(context)) {
                requesting.set(true);
                request = newRequest(url, null, ackResp, errorResp);
            }else {
                cb.onFailure(-1, " erro ");
            }
        }
        return request;
    }

    private void deliverConfig(JSONObject response, final String url, ResultCallback<String> cb) {

        ConfigResponse configResponse = parseResponse(url, response);

        // Only code 0 with non-empty content counts as success; code 102 maps to failure 1 and
        // every other outcome, including a null parsed response, to failure 2.
        if (configResponse == null || configResponse.code != 0 || TextUtils.isEmpty(configResponse.content)) {
            // 102: no newer config on the server
            if (configResponse != null && configResponse.code == 102)
                cb.onFailure(1, "getConfig fail: 没有新配置");
            else
                cb.onFailure(2, "getConfig fail: content error");

            return;
        }
        cb.onSuccess(configResponse.content);
    }
}
