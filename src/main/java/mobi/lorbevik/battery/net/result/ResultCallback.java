/*
 * Callback for an asynchronous call: one result on success, or an error code and message.
 */
package mobi.lorbevik.battery.net.result;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String msg);
}
