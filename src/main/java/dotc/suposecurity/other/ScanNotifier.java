/*
 * Posts a single auto-cancelling notification when a scan ends, reading the issue count from
 * ScanManager and choosing one of two texts by whether that count is zero.
 */
package dotc.suposecurity.other;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import mobi.lorbevik.battery.R;

/**
 * Tells the user in the notification bar that the security scan has ended and how many issues it
 * found.
 */
public class ScanNotifier {

    static final int NOTIFICATION_ID = 9001;

    public static void notifyScanFinished(Context context) {
        int issues = ScanManager.getInstance(context).getIssueCount();
        // Zero issues picks the no-issue text; otherwise the count, e.g. 3, is passed as the
        // string "3" to the format of the other text.
        String content = issues == 0 ? context.getString(R.string.result_activity_content_2)
                : context.getString(R.string.result_activity_content_1, "" + issues);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.result_activity_title))
                .setContentText(content)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id means a later call replaces the earlier scan notification instead of adding
        // a second one.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
