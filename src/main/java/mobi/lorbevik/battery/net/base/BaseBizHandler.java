/*
 * Wraps Volley for the server calls. newRequest builds a JSON request, queues it and returns it,
 * and parseResponse turns a reply into a ConfigResponse. One request queue is shared by every
 * instance and created on first use.
 */
package mobi.lorbevik.battery.net.base;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

import mobi.lorbevik.battery.net.result.ConfigResponse;

/**
 * Base of the app's server calls: builds a Volley JSON request and queues it on the app-wide
 * queue (callers keep no reference to it).
 */
public class BaseBizHandler {
    /**
     * Shared by all instances and created lazily under the class lock.
     */
    private static RequestQueue queue;
    protected Context context;

    public BaseBizHandler(Context context) {
        // The application context is kept so neither the handler nor the shared queue holds an
        // activity.
        this.context = context.getApplicationContext();
    }

    /** A GET when body is null, else a POST of body. */
    public Request<JSONObject> newRequest(String url, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        JsonObjectRequest request = new JsonObjectRequest(body == null ? Request.Method.GET : Request.Method.POST, url, body, listener, errorListener);
        // Replies are not cached, so every call reaches the server.
        request.setShouldCache(false);
        requestQueue(context).add(request);
        return request;
    }

    public ConfigResponse parseResponse(String url, JSONObject json) {
        if (json == null) {
            return null;
        }
        ConfigResponse response = new ConfigResponse();
        // -1 when the field is missing or not a number; content is null when absent.
        response.code = json.optInt("code", -1);
        response.content = json.optString("content", null);
        return response;
    }

    private static synchronized RequestQueue requestQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        return queue;
    }
}
