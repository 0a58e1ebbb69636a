package mobi.lorbevik.battery.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import mobi.lorbevik.battery.config.AppConfig;

public class FormatUtil {

    /** Opens the community page, under the web pages' address of the config. */
    public static void openJoinUsPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(AppConfig.getConfig(context).getDomain().getMisc() + "/joinus"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
