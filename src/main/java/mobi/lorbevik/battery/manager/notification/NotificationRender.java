/*
 * Turns a NotificationParent into a system Notification whose body is a custom RemoteViews. render
 * reads the parent's id, which must be 1 to 13, and passes it to one renderPushN method. That
 * method picks a layout and icon from getUIStyle, and texts from getTitleStyle and getContentStyle
 * where it reads them. It then attaches a tap PendingIntent from setButtonClick and a dismissal
 * broadcast from getDeleteIntent. The class keeps no instance state, and every method relies on
 * MyApp.getAppContext() returning a usable Context.
 */
package mobi.lorbevik.battery.manager.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.AppConsListActivity;
import mobi.lorbevik.battery.activity.MainActivity;
import mobi.lorbevik.battery.activity.PowerOptimizationActivity;
import mobi.lorbevik.battery.manager.notification.notificationbean.FindPowerIssuesNotification;
import mobi.lorbevik.battery.manager.notification.notificationbean.LowPower20Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.LowPower35Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.NotificationParent;
import mobi.lorbevik.battery.manager.notification.notificationbean.PowerDrainedTooFastNotification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push10Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push11Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push12Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push13Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push7Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push8Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push9Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.SuggestCleanNotification;
import mobi.lorbevik.battery.manager.notification.notificationbean.SuggestStopNotification;
import mobi.lorbevik.battery.util.ActivityLauncher;
import mobi.lorbevik.battery.util.DebugLog;

public class NotificationRender {

    /**
     * Action string of the broadcast built by getDeleteIntent, which fires when the user dismisses
     * a rendered notification. A receiver must register for this exact string. Being static and
     * not final, its value at the moment getDeleteIntent runs is the one used.
     */
    public static String DELETE_INTENT_ACTION = "DELETE_INTENT_ACTION";
    /**
     * Action of the tap broadcast that setButtonClick builds for ids 11, 12 and 13. Taps on the
     * other ids launch an activity directly and never use this action.
     */
    public static String GOTO_INTENT_ACTION = "GOTO_INTENT_ACTION";

    /**
     * Dispatches on notiParent.getId() and returns the built Notification, or null for any id
     * outside 1 to 13. Each case casts to a concrete subclass, so the id must agree with the
     * object's type. For example, id 4 goes to renderPush4 and needs a LowPower20Notification; a
     * parent of another type reporting id 4 throws ClassCastException. obj is passed on unchanged.
     */
    public Notification render(NotificationParent notiParent, Object obj) {
        Notification returnValue = null;
        // A null notiParent fails here with NullPointerException before any rendering starts.
        switch (notiParent.getId()) {
            case 1 :
                returnValue = renderPush1((SuggestCleanNotification) notiParent, obj);
                break;
            case 2 :
                returnValue = renderPush2((SuggestStopNotification) notiParent, obj);
                break;
            case 3 :
                returnValue = renderPush3((LowPower35Notification) notiParent, obj);
                break;
            case 4 :
                returnValue = renderPush4((LowPower20Notification) notiParent, obj);
                break;
            case 5 :
                returnValue = renderPush5((FindPowerIssuesNotification) notiParent, obj);
                break;
            case 6 :
                returnValue = renderPush6((PowerDrainedTooFastNotification) notiParent, obj);
                break;
            case 7 :
                returnValue = renderPush7((Push7Notification) notiParent, obj);
                break;
            case 8 :
                returnValue = renderPush8((Push8Notification) notiParent, obj);
                break;
            case 9 :
                returnValue = renderPush9((Push9Notification) notiParent, obj);
                break;
            case 10 :
                returnValue = renderPush10((Push10Notification) notiParent, obj);
                break;
            case 11 :
                returnValue = renderPush11((Push11Notification) notiParent, obj);
                break;
            case 12 :
                returnValue = renderPush12((Push12Notification) notiParent, obj);
                break;
            case 13 :
                returnValue = renderPush13((Push13Notification) notiParent, obj);
                break;
            // Unknown ids fall through with returnValue still null, so callers must handle a null
            // Notification.
            default :
        }
        return returnValue;
    }

    /**
     * Builds the notification for id 1 with no content line: a1s is hidden in every UI style,
     * leaving icon a1p, title a1r and the label a1q. UI style 2 selects layout g2 with icon eu.
     * Style 1 and any other value, for example 0 or 3, fall back to layout g1 with icon et. Title
     * style 2 shows string ig and every other value shows i2.
     */
    private Notification renderPush1(SuggestCleanNotification notiParent, Object obj) {
        Context mContext = MyApp.getAppContext();
        Notification notification = null;
        RemoteViews views = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        // getUIStyle chooses both the layout and the icon together; only value 2 selects g2, and
        // every other value produces the g1 layout.
        switch (notiParent.getUIStyle()) {
            case 1 :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g1);
                // View.GONE removes a1s from the layout entirely rather than leaving an empty
                // line, so the title and button take the space.
                views.setViewVisibility(R.id.a1s, View.GONE);
                views.setImageViewResource(R.id.a1p, R.mipmap.et);
                break;
            case 2 :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g2);
                views.setViewVisibility(R.id.a1s, View.GONE);
                views.setImageViewResource(R.id.a1p, R.mipmap.eu);
                break;
            default :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g1);
                views.setViewVisibility(R.id.a1s, View.GONE);
                views.setImageViewResource(R.id.a1p, R.mipmap.et);
                break;
        }
        if (views == null) {
            notification = null;
        } else {
            // Title text goes into a1r; as in the UI switch, only style 2 departs from the default
            // string.
            switch (notiParent.getTitleStyle()) {
                case 1 :
                    views.setTextViewText(R.id.a1r,
                            MyApp.getAppContext().getString(R.string.i2));
                    break;
                case 2 :
                    views.setTextViewText(R.id.a1r,
                            MyApp.getAppContext().getString(R.string.ig));
                    break;
                default :
                    views.setTextViewText(R.id.a1r,
                            MyApp.getAppContext().getString(R.string.i2));
                    break;
            }
            // The a1q label is the fixed string ij whatever the styles; ids 2, 3, 4, 6, 12 and 13
            // use the same label.
            views.setTextViewText(R.id.a1q,
                    MyApp.getAppContext().getString(R.string.ij));
            // The same PendingIntent is bound to the a1q view and set as the notification's
            // content intent, so tapping either leads to the same destination. setButtonClick has
            // a case for every id from 1 to 13, so for ids routed here from render it is not null.
            PendingIntent contentIntent = setButtonClick(notiParent, obj);
            views.setOnClickPendingIntent(R.id.a1q, contentIntent);
            // setOngoing(false) lets the user swipe the notification away, which fires the delete
            // intent. setPriority(0) is the default priority level, and setWhen stamps the render
            // moment as the notification time.
            builder.setContent(views)
                    .setContentIntent(contentIntent).setWhen(System.currentTimeMillis())
                    .setPriority(0).setSmallIcon(notiParent.getSmallIconId())
                    .setOngoing(false)
                    .setDeleteIntent(getDeleteIntent(notiParent, obj));
            notification = builder.build();
        }
        return notification;
    }

    /**
     * Builds the notification for id 2 in the same shape as renderPush1: a hidden a1s, a title and
     * the ij button label. The icons differ: ev on layout g1 and ew on layout g2. Title style 1 or
     * any unrecognised value shows string ia, and style 2 loads a different string.
     */
    private Notification renderPush2(SuggestStopNotification notiParent, Object obj) {
        Context mContext = MyApp.getAppContext();
        Notification notification = null;
        RemoteViews views = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        switch (notiParent.getUIStyle()) {
            case 1 :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g1);
                views.setViewVisibility(R.id.a1s, View.GONE);
                views.setImageViewResource(R.id.a1p, R.mipmap.ev);
                break;
            case 2 :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g2);
                views.setViewVisibility(R.id.a1s, View.GONE);
                views.setImageViewResource(R.id.a1p, R.mipmap.ew);
                break;
            default :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g1);
                views.setViewVisibility(R.id.a1s, View.GONE);
                views.setImageViewResource(R.id.a1p, R.mipmap.ev);
                break;
        }
        if (views == null) {
            notification = null;
        } else {
            switch (notiParent.getTitleStyle()) {
                case 1 :
                    views.setTextViewText(R.id.a1r,
                            MyApp.getAppContext().getString(R.string.ia));
                    break;
                case 2 :
                    views.setTextViewText(R.id.a1r,
                            MyApp.getAppContext().getString(2131165652));
                    break;
                default :
                    views.setTextViewText(R.id.a1r,
                            MyApp.getAppContext().getString(R.string.ia));
                    break;
            }
            views.setTextViewText(R.id.a1q,
                    MyApp.getAppContext().getString(R.string.ij));
            PendingIntent contentIntent = setButtonClick(notiParent, obj);
            views.setOnClickPendingIntent(R.id.a1q, contentIntent);
            // The delete intent is set before setOngoing here and after it in renderPush1. Builder
            // setters are independent of each other, so the order in this chain does not change
            // the result.
            builder.setContent(views)
                    .setContentIntent(contentIntent).setWhen(System.currentTimeMillis())
                    .setPriority(0).setSmallIcon(notiParent.getSmallIconId())
                    .setDeleteIntent(getDeleteIntent(notiParent, obj))
                    .setOngoing(false);
            if (Build.VERSION.SDK_INT > 21) {
            }
            notification = builder.build();
        }
        return notification;
    }

    /**
     * Builds the notification for id 3, the first variant that shows a content line: a1s stays
     * visible and is filled from getContentStyle. UI style 2 gives layout g2 with icon ef,
     * otherwise g1 with ee. Title style 2 gives ip, otherwise i1. Content style 2 gives i7,
     * otherwise i8. For example, styles (UI 2, title 1, content 5) yield layout g2, title i1 and
     * content i8, because 5 falls to the default.
     */
    private Notification renderPush3(LowPower35Notification notiParent, Object obj) {
        Context mContext = MyApp.getAppContext();
        Notification notification = null;
        RemoteViews views = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        switch (notiParent.getUIStyle()) {
            case 1 :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g1);
                views.setImageViewResource(R.id.a1p, R.mipmap.ee);
                break;
            case 2 :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g2);
                views.setImageViewResource(R.id.a1p, R.mipmap.ef);
                break;
            default :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g1);
                views.setImageViewResource(R.id.a1p, R.mipmap.ee);
                break;
        }
        if (views == null) {
            notification = null;
        } else {
            switch (notiParent.getTitleStyle()) {
                case 1 :
                    views.setTextViewText(R.id.a1r, MyApp
                            .getAppContext()
                            .getString(R.string.i1));
                    break;
                case 2 :
                    views.setTextViewText(R.id.a1r, MyApp
                            .getAppContext()
                            .getString(R.string.ip));
                    break;
                default :
                    views.setTextViewText(R.id.a1r, MyApp
                            .getAppContext()
                            .getString(R.string.i1));
                    break;
            }
            // The three style switches read their values independently, so any combination of
            // layout, title and content can appear.
            switch (notiParent.getContentStyle()) {
                case 1 :
                    views
                            .setTextViewText(
                                    R.id.a1s,
                                    MyApp
                                            .getAppContext()
                                            .getString(
                                                    R.string.i8));
                    break;
                case 2 :
                    views
                            .setTextViewText(
                                    R.id.a1s,
                                    MyApp
                                            .getAppContext()
                                            .getString(
                                                    R.string.i7));
                    break;
                default :
                    views
                            .setTextViewText(
                                    R.id.a1s,
                                    MyApp
                                            .getAppContext()
                                            .getString(
                                                    R.string.i8));
                    break;
            }
            views.setTextViewText(R.id.a1q,
                    MyApp.getAppContext().getString(R.string.ij));
            PendingIntent contentIntent = setButtonClick(notiParent, obj);
            views.setOnClickPendingIntent(R.id.a1q, contentIntent);
            builder.setContent(views)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(getDeleteIntent(notiParent, obj))
                    .setWhen(System.currentTimeMillis()).setPriority(0)
                    .setSmallIcon(notiParent.getSmallIconId())
                    .setOngoing(false);
            if (Build.VERSION.SDK_INT > 21) {
            }
            notification = builder.build();
        }
        return notification;
    }

    /**
     * Builds id 4 with the same three-switch pattern as renderPush3, using different resources.
     * The icons are ec on g1 and ed on g2, the title is i0 or io, and the content is ii or ih.
     * Each default matches style 1, and the a1q label is ij.
     */
    private Notification renderPush4(LowPower20Notification notiParent, Object obj) {
        Context mContext = MyApp.getAppContext();
        Notification notification = null;
        RemoteViews views = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        switch (notiParent.getUIStyle()) {
            case 1 :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g1);
                views.setImageViewResource(R.id.a1p, R.mipmap.ec);
                break;
            case 2 :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g2);
                views.setImageViewResource(R.id.a1p, R.mipmap.ed);
                break;
            default :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g1);
                views.setImageViewResource(R.id.a1p, R.mipmap.ec);
                break;
        }
        if (views == null) {
            notification = null;
        } else {
            switch (notiParent.getTitleStyle()) {
                case 1 :
                    views.setTextViewText(R.id.a1r, MyApp
                            .getAppContext()
                            .getString(R.string.i0));
                    break;
                case 2 :
                    views.setTextViewText(R.id.a1r, MyApp
                            .getAppContext()
                            .getString(R.string.io));
                    break;
                default :
                    views.setTextViewText(R.id.a1r, MyApp
                            .getAppContext()
                            .getString(R.string.i0));
                    break;
            }
            // Content style 2 shows ih; style 1 and any other value show ii.
            switch (notiParent.getContentStyle()) {
                case 1 :
                    views
                            .setTextViewText(
                                    R.id.a1s,
                                    MyApp
                                            .getAppContext()
                                            .getString(
                                                    R.string.ii));
                    break;
                case 2 :
                    views
                            .setTextViewText(
                                    R.id.a1s,
                                    MyApp
                                            .getAppContext()
                                            .getString(
                                                    R.string.ih));
                    break;
                default :
                    views
                            .setTextViewText(
                                    R.id.a1s,
                                    MyApp
                                            .getAppContext()
                                            .getString(
                                                    R.string.ii));
                    break;
            }
            views.setTextViewText(R.id.a1q,
                    MyApp.getAppContext().getString(R.string.ij));
            PendingIntent contentIntent = setButtonClick(notiParent, obj);
            views.setOnClickPendingIntent(R.id.a1q, contentIntent);
            builder.setContent(views)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(getDeleteIntent(notiParent, obj))
                    .setWhen(System.currentTimeMillis()).setPriority(0)
                    .setSmallIcon(notiParent.getSmallIconId())
                    .setOngoing(false);
            if (Build.VERSION.SDK_INT > 21) {
            }
            notification = builder.build();
        }
        return notification;
    }

    /**
     * Builds id 5 with the content line hidden. Unlike the other styled renderers, the a1q label
     * depends on UI style instead of being fixed. Style 2 shows i_ on layout g2 with icon eh, and
     * style 1 or anything else shows iq on g1 with icon eg. Title style 2 shows il, otherwise in.
     */
    private Notification renderPush5(FindPowerIssuesNotification notiParent, Object obj) {
        Context mContext = MyApp.getAppContext();
        Notification notification = null;
        RemoteViews views = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        switch (notiParent.getUIStyle()) {
            case 1 :
                views = new RemoteViews(mContext.getPackageName(), R.layout.g1);
                views.setViewVisibility(R.id.a1s, View.GONE);
                views.setImageViewResource(R.id.a1p, R.mipmap.eg);
                views.setTextViewText(R.id.a1q, MyApp.getAppContext()
                        .getString(R.string.iq));
                break;
            case 2 :
                views = new RemoteViews(mContext.getPackageName(), R.layout.g2);
                views.setViewVisibility(R.id.a1s, View.GONE);
                views.setImageViewResource(R.id.a1p, R.mipmap.eh);
                views.setTextViewText(R.id.a1q, MyApp.getAppContext()
                        .getString(R.string.i_));
                break;
            default :
                views = new RemoteViews(mContext.getPackageName(), R.layout.g1);
                views.setViewVisibility(R.id.a1s, View.GONE);
                views.setImageViewResource(R.id.a1p, R.mipmap.eg);
                views.setTextViewText(R.id.a1q, MyApp.getAppContext()
                        .getString(R.string.iq));
                break;
        }
        if (views == null) {
            notification = null;
        } else {
            switch (notiParent.getTitleStyle()) {
                case 1 :
                    views.setTextViewText(R.id.a1r, MyApp.getAppContext()
                            .getString(R.string.in));
                    break;
                case 2 :
                    views.setTextViewText(R.id.a1r, MyApp.getAppContext()
                            .getString(R.string.il));
                    break;
                default :
                    views.setTextViewText(R.id.a1r, MyApp.getAppContext()
                            .getString(R.string.in));
                    break;
            }
            // No a1q label is written after the title switch, because each UI-style branch above
            // already set it. Setting one here would override the per-style label.
            PendingIntent contentIntent = setButtonClick(notiParent, obj);
            views.setOnClickPendingIntent(R.id.a1q, contentIntent);
            builder.setContent(views)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(getDeleteIntent(notiParent, obj))
                    .setWhen(System.currentTimeMillis()).setPriority(0)
                    .setSmallIcon(notiParent.getSmallIconId())
                    .setOngoing(false);
            if (Build.VERSION.SDK_INT > 21) {
            }
            notification = builder.build();
        }
        return notification;
    }

    /**
     * Builds id 6 with the same three-switch pattern as renderPush3. The icons are ei on g1 or ej
     * on g2, the title is ik or ic, and the content is ib or i9. Defaults match style 1, and the
     * label on a1q is ij.
     */
    private Notification renderPush6(PowerDrainedTooFastNotification notiParent, Object obj) {
        Context mContext = MyApp.getAppContext();
        Notification notification = null;
        RemoteViews views = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        switch (notiParent.getUIStyle()) {
            case 1 :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g1);
                views.setImageViewResource(R.id.a1p, R.mipmap.ei);
                break;
            case 2 :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g2);
                views.setImageViewResource(R.id.a1p, R.mipmap.ej);
                break;
            default :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g1);
                views.setImageViewResource(R.id.a1p, R.mipmap.ei);
                break;
        }
        if (views == null) {
            notification = null;
        } else {
            switch (notiParent.getTitleStyle()) {
                case 1 :
                    views.setTextViewText(R.id.a1r, MyApp
                            .getAppContext()
                            .getString(R.string.ik));
                    break;
                case 2 :
                    views.setTextViewText(R.id.a1r, MyApp
                            .getAppContext()
                            .getString(R.string.ic));
                    break;
                default :
                    views.setTextViewText(R.id.a1r, MyApp
                            .getAppContext()
                            .getString(R.string.ik));
                    break;
            }
            // Content style 2 gives i9; style 1 and every other value give ib.
            switch (notiParent.getContentStyle()) {
                case 1 :
                    views
                            .setTextViewText(
                                    R.id.a1s,
                                    MyApp
                                            .getAppContext()
                                            .getString(
                                                    R.string.ib));
                    break;
                case 2 :
                    views
                            .setTextViewText(
                                    R.id.a1s,
                                    MyApp
                                            .getAppContext()
                                            .getString(
                                                    R.string.i9));
                    break;
                default :
                    views
                            .setTextViewText(
                                    R.id.a1s,
                                    MyApp
                                            .getAppContext()
                                            .getString(
                                                    R.string.ib));
                    break;
            }
            views.setTextViewText(R.id.a1q,
                    MyApp.getAppContext().getString(R.string.ij));
            PendingIntent contentIntent = setButtonClick(notiParent, obj);
            views.setOnClickPendingIntent(R.id.a1q, contentIntent);
            builder.setContent(views)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(getDeleteIntent(notiParent, obj))
                    .setWhen(System.currentTimeMillis()).setPriority(0)
                    .setSmallIcon(notiParent.getSmallIconId())
                    .setOngoing(false);
            if (Build.VERSION.SDK_INT > 21) {
            }
            notification = builder.build();
        }
        return notification;
    }

    /**
     * Builds id 7. All three title-style branches set ie, so the title text is the same whatever
     * getTitleStyle returns. Content style 2 gives i4 and anything else gives id. The icon is eo
     * on g1 and ep on g2. The button label is i_ rather than ij.
     */
    private Notification renderPush7(Push7Notification notiParent, Object obj) {
        Context mContext = MyApp.getAppContext();
        Notification notification = null;
        RemoteViews views = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        switch (notiParent.getUIStyle()) {
            case 1 :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g1);
                views.setImageViewResource(R.id.a1p, R.mipmap.eo);
                break;
            case 2 :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g2);
                views.setImageViewResource(R.id.a1p, R.mipmap.ep);
                break;
            default :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g1);
                views.setImageViewResource(R.id.a1p, R.mipmap.eo);
                break;
        }
        if (views == null) {
            notification = null;
        } else {
            switch (notiParent.getTitleStyle()) {
                case 1 :
                    views.setTextViewText(R.id.a1r, MyApp
                            .getAppContext()
                            .getString(R.string.ie));
                    break;
                case 2 :
                    views.setTextViewText(R.id.a1r, MyApp
                            .getAppContext()
                            .getString(R.string.ie));
                    break;
                default :
                    views.setTextViewText(R.id.a1r, MyApp
                            .getAppContext()
                            .getString(R.string.ie));
                    break;
            }
            switch (notiParent.getContentStyle()) {
                case 1 :
                    views
                            .setTextViewText(
                                    R.id.a1s,
                                    MyApp
                                            .getAppContext()
                                            .getString(
                                                    R.string.id));
                    break;
                case 2 :
                    views
                            .setTextViewText(
                                    R.id.a1s,
                                    MyApp
                                            .getAppContext()
                                            .getString(
                                                    R.string.i4));
                    break;
                default :
                    views
                            .setTextViewText(
                                    R.id.a1s,
                                    MyApp
                                            .getAppContext()
                                            .getString(
                                                    R.string.id));
                    break;
            }
            // The label i_ matches the one renderPush5 shows for UI style 2 and the one
            // renderPush8 and renderPush9 use.
            views
                    .setTextViewText(
                            R.id.a1q,
                            MyApp.getAppContext().getString(
                                    R.string.i_));
            PendingIntent contentIntent = setButtonClick(notiParent, obj);
            views.setOnClickPendingIntent(R.id.a1q, contentIntent);
            builder.setContent(views)
                    .setContentIntent(contentIntent)
                    .setDeleteIntent(getDeleteIntent(notiParent, obj))
                    .setWhen(System.currentTimeMillis()).setPriority(0)
                    .setSmallIcon(notiParent.getSmallIconId())
                    .setOngoing(false);
            if (Build.VERSION.SDK_INT > 21) {
            }
            notification = builder.build();
        }
        return notification;
    }

    /**
     * Builds id 8. The icon is eq on g1 or er on g2, the title is im or i3, and the content is i6
     * or i5, with defaults matching style 1. The button label is i_, as in renderPush7. Its tap
     * intent opens AppConsListActivity, the same destination as id 9.
     */
    private Notification renderPush8(Push8Notification notiParent, Object obj) {
        Context mContext = MyApp.getAppContext();
        Notification notification = null;
        RemoteViews views = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        switch (notiParent.getUIStyle()) {
            case 1 :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g1);
                views.setImageViewResource(R.id.a1p, R.mipmap.eq);
                break;
            case 2 :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g2);
                views.setImageViewResource(R.id.a1p, R.mipmap.er);
                break;
            default :
                views = new RemoteViews(mContext.getPackageName(),
                        R.layout.g1);
                views.setImageViewResource(R.id.a1p, R.mipmap.eq);
                break;
        }
        if (views == null) {
            notification = null;
        } else {
            switch (notiParent.getTitleStyle()) {
                case 1 :
                    views.setTextViewText(R.id.a1r, MyApp
                            .getAppContext()
                            .getString(R.string.im));
                    break;
                case 2 :
                    views.setTextViewText(R.id.a1r, MyApp
                            .getAppContext()
                            .getString(R.string.i3));
                    break;
                default :
                    views.setTextViewText(R.id.a1r, MyApp
                            .getAppContext()
                            .getString(R.string.im));
                    break;
            }
            switch (notiParent.getContentStyle()) {
                case 1 :
                    views
                            .setTextViewText(
                                    R.id.a1s,
                                    MyApp
                                            .getAppContext()
                                            .getString(
                                                    R.string.i6));
                    break;
                case 2 :
                    views
                            .setTextViewText(
                                    R.id.a1s,
                                    MyApp
                                            .getAppContext()
                                            .getString(
                                                    R.string.i5));
                    break;
                default :
                    views
                            .setTextViewText(
                                    R.id.a1s,
                                    MyApp
                                            .getAppContext()
                                            .getString(
                                                    R.string.i6));
                    break;
            }
            views
                    .setTextViewText(
                            R.id.a1q,
                            MyApp.getAppContext().getString(
                                    R.string.i_));
            PendingIntent contentIntent = setButtonClick(notiParent, obj);
            views.setOnClickPendingIntent(R.id.a1q, contentIntent);
            builder.setContent(views)
                    .setContentIntent(contentIntent).setWhen(System.currentTimeMillis())
                    .setPriority(0).setSmallIcon(notiParent.getSmallIconId())
                    .setOngoing(false)
                    .setDeleteIntent(getDeleteIntent(notiParent, obj));
            if (Build.VERSION.SDK_INT > 21) {
            }
            notification = builder.build();
        }
        return notification;
    }

    /**
     * Builds id 9 without any style switch. The layout is g1 with icon es, the content line a1s is
     * hidden, and only title jk and label i_ are shown. The parent's getUIStyle, getTitleStyle and
     * getContentStyle are not read here, so those values have no effect for this id.
     */
    private Notification renderPush9(Push9Notification notiParent, Object obj) {
        Context mContext = MyApp.getAppContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        RemoteViews views = new RemoteViews(mContext.getPackageName(),
                R.layout.g1);
        views.setImageViewResource(R.id.a1p, R.mipmap.es);
        views.setViewVisibility(R.id.a1s, View.GONE);
        views
                .setTextViewText(R.id.a1r, mContext
                        .getString(R.string.jk));
        views
                .setTextViewText(R.id.a1q,
                        MyApp.getAppContext().getString(R.string.i_));
        PendingIntent contentIntent = setButtonClick(notiParent, obj);
        views.setOnClickPendingIntent(R.id.a1q, contentIntent);
        builder.setContent(views)
                .setContentIntent(contentIntent).setWhen(System.currentTimeMillis())
                .setPriority(0).setSmallIcon(notiParent.getSmallIconId())
                .setOngoing(false)
                .setDeleteIntent(getDeleteIntent(notiParent, obj));
        if (Build.VERSION.SDK_INT > 21) {
        }
        return builder.build();
    }

    /**
     * Builds id 10 on a fixed g1 layout with icon ek, and fills all three text views: title jj,
     * label jh and content jl. It is the only renderer that wraps build() in a try block.
     */
    private Notification renderPush10(Push10Notification notiParent, Object obj) {
        Context mContext = MyApp.getAppContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.g1);
        views.setImageViewResource(R.id.a1p, R.mipmap.ek);
        views.setTextViewText(R.id.a1r, mContext.getString(R.string.jj));
        views.setTextViewText(R.id.a1q, MyApp.getAppContext().getString(R.string.jh));
        // a1s stays visible and receives content jl, unlike renderPush9, which hides it on the
        // same layout.
        views.setTextViewText(R.id.a1s, MyApp.getAppContext().getString(R.string.jl));
        PendingIntent contentIntent = setButtonClick(notiParent, obj);
        views.setOnClickPendingIntent(R.id.a1q, contentIntent);
        builder.setContent(views)
                .setContentIntent(contentIntent).setWhen(System.currentTimeMillis())
                .setPriority(0).setSmallIcon(notiParent.getSmallIconId())
                .setOngoing(false)
                .setDeleteIntent(getDeleteIntent(notiParent, obj));
        if (Build.VERSION.SDK_INT > 21) {
        }
        Notification notification = null;
        // Any exception thrown by build() is discarded and notification stays null. render can
        // therefore return null for id 10 even though the id is recognised.
        try {
            notification = builder.build();
        } catch (Exception e) {
        }
        return notification;
    }

    /**
     * Builds id 11 on a fixed g1 layout with icon el, title qn, label qm and content is. Its tap
     * intent is a GOTO_INTENT_ACTION broadcast rather than an activity launch, as set up in
     * setButtonClick.
     */
    private Notification renderPush11(Push11Notification notiParent, Object obj) {
        Context mContext = MyApp.getAppContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.g1);
        views.setImageViewResource(R.id.a1p, R.mipmap.el);
        views.setTextViewText(R.id.a1r, mContext.getString(R.string.qn));
        views.setTextViewText(R.id.a1q, MyApp.getAppContext().getString(R.string.qm));
        views.setTextViewText(R.id.a1s, MyApp.getAppContext().getString(R.string.is));
        PendingIntent contentIntent = setButtonClick(notiParent, obj);
        views.setOnClickPendingIntent(R.id.a1q, contentIntent);
        builder.setContent(views)
                .setContentIntent(contentIntent).setWhen(System.currentTimeMillis())
                .setPriority(0).setSmallIcon(notiParent.getSmallIconId())
                .setOngoing(false)
                .setDeleteIntent(getDeleteIntent(notiParent, obj));
        if (Build.VERSION.SDK_INT > 21) {
        }
        Notification notification = builder.build();
        return notification;
    }

    /**
     * Builds id 12 on a fixed g1 layout with icon em, title iu, content iv and the shared label
     * ij. Its tap is broadcast as for ids 11 and 13.
     */
    private Notification renderPush12(Push12Notification notiParent, Object obj) {
        Context mContext = MyApp.getAppContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.g1);
        views.setImageViewResource(R.id.a1p, R.mipmap.em);
        views.setTextViewText(R.id.a1r, mContext.getString(R.string.iu));
        views.setTextViewText(R.id.a1q, MyApp.getAppContext().getString(R.string.ij));
        views.setTextViewText(R.id.a1s, MyApp.getAppContext().getString(R.string.iv));
        PendingIntent contentIntent = setButtonClick(notiParent, obj);
        views.setOnClickPendingIntent(R.id.a1q, contentIntent);
        builder.setContent(views)
                .setContentIntent(contentIntent).setWhen(System.currentTimeMillis())
                .setPriority(0).setSmallIcon(notiParent.getSmallIconId())
                .setOngoing(false)
                .setDeleteIntent(getDeleteIntent(notiParent, obj));
        if (Build.VERSION.SDK_INT > 21) {
        }
        Notification notification = builder.build();
        return notification;
    }

    /**
     * Builds id 13. It reuses icon em from renderPush12 and differs only in title ir and content
     * it. Ids 12 and 13 get separate request codes in setButtonClick and getDeleteIntent, so both
     * can be shown at once without their PendingIntents replacing each other.
     */
    private Notification renderPush13(Push13Notification notiParent, Object obj) {
        Context mContext = MyApp.getAppContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.g1);
        views.setImageViewResource(R.id.a1p, R.mipmap.em);
        views.setTextViewText(R.id.a1r, mContext.getString(R.string.ir));
        views.setTextViewText(R.id.a1q, MyApp.getAppContext().getString(R.string.ij));
        views.setTextViewText(R.id.a1s, MyApp.getAppContext().getString(R.string.it));
        PendingIntent contentIntent = setButtonClick(notiParent, obj);
        views.setOnClickPendingIntent(R.id.a1q, contentIntent);
        builder.setContent(views)
                .setContentIntent(contentIntent).setWhen(System.currentTimeMillis())
                .setPriority(0).setSmallIcon(notiParent.getSmallIconId())
                .setOngoing(false)
                .setDeleteIntent(getDeleteIntent(notiParent, obj));
        if (Build.VERSION.SDK_INT > 21) {
        }
        Notification notification = builder.build();
        return notification;
    }

    /**
     * Returns the PendingIntent fired when the notification body or its a1q view is tapped, chosen
     * by getId(). Ids 1, 2, 3, 4 and 6 open PowerOptimizationActivity; 5, 7 and 10 open
     * MainActivity; 8 and 9 open AppConsListActivity. Each of these carries the extras
     * isfromnoti=true and noti_id. Ids 11, 12 and 13 send a GOTO_INTENT_ACTION broadcast instead.
     * The request code is the id itself, so id 7 uses request code 7.
     */
    private PendingIntent setButtonClick(NotificationParent notiParent, Object obj) {
        Intent intent;
        Context mContext = MyApp.getAppContext();
        PendingIntent contentIntent = null;
        // Runs on every render. If MyApp.getBatteryInfo() returns null, the toString call throws
        // NullPointerException here before any intent is built.
        log ("当前的电量信息:" + MyApp.getBatteryInfo().toString());
        switch (notiParent.getId()) {
            case 1 :
            case 2 :
            case 3 :
            case 4 :
            case 6 :
                intent = new Intent(mContext,
                        PowerOptimizationActivity.class);
                intent.putExtra("isfromnoti", true);
                intent.putExtra("noti_id", notiParent.getId());
                // Only this branch adds the ActivityLauncher label extra, with value 5. The
                // MainActivity and AppConsListActivity launches go without it.
                ActivityLauncher.putLabelExtra(intent, 5);
                // Ids 3 and 4 build intents for the same activity that differ only in extras, and
                // PendingIntent matching ignores extras. Using the id as request code keeps them
                // as separate PendingIntents. FLAG_UPDATE_CURRENT reuses an existing match for the
                // same id and replaces its extras with these.
                contentIntent = PendingIntent.getActivity(mContext,
                        notiParent.getId(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 5 :
            case 7 :
            case 10 :
                intent = new Intent(mContext,
                        MainActivity.class);
                intent.putExtra("isfromnoti", true);
                intent.putExtra("noti_id", notiParent.getId());
                contentIntent = PendingIntent.getActivity(mContext,
                        notiParent.getId(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 8 :
            case 9 :
                intent = new Intent(mContext,
                        AppConsListActivity.class);
                intent.putExtra("isfromnoti", true);
                intent.putExtra("noti_id", notiParent.getId());
                contentIntent = PendingIntent.getActivity(mContext,
                        notiParent.getId(), intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 11 :
            case 12 :
            case 13 :
                // This intent names no component, only the action, so it reaches whatever receiver
                // is registered for GOTO_INTENT_ACTION.
                intent = new Intent();
                intent.setAction(GOTO_INTENT_ACTION);
                // id and tag use the same extra keys as getDeleteIntent, so a receiver reads both
                // broadcasts the same way and tells them apart by action.
                intent.putExtra("id", notiParent.getId());
                intent.putExtra("tag", notiParent.getTag());
                // FLAG_CANCEL_CURRENT cancels any earlier broadcast PendingIntent with this
                // request code and intent before creating a new one. A copy held from an earlier
                // render of the same id therefore stops working.
                contentIntent = PendingIntent.getBroadcast(
                        MyApp.getAppContext(), notiParent.getId(),
                        intent, PendingIntent.FLAG_CANCEL_CURRENT);
                break;
            // Every id from 1 to 13 has a case above, so null comes back only when a caller passes
            // some other id.
            default :
                break;
        }
        return contentIntent;
    }

    /**
     * Builds the broadcast fired when the user dismisses the notification, carrying the extras id,
     * tag and start_time. The request code is getId() + 1000, so ids 1 to 13 map to 1001 to 1013.
     * For example, id 11 uses 11 for its tap broadcast and 1011 for its delete broadcast, which
     * keeps the two request-code ranges disjoint.
     */
    private PendingIntent getDeleteIntent(NotificationParent notiParent, Object obj) {
        Intent deleteIntent = new Intent();
        deleteIntent.setAction(DELETE_INTENT_ACTION);
        deleteIntent.putExtra("id", notiParent.getId());
        deleteIntent.putExtra("tag", notiParent.getTag());
        // start_time records the render moment in milliseconds since the epoch, not the moment of
        // dismissal, because the value is fixed when the intent is built.
        deleteIntent.putExtra("start_time", System.currentTimeMillis());
        // FLAG_CANCEL_CURRENT replaces any earlier delete PendingIntent for this id, so the
        // start_time a receiver sees comes from the latest render.
        return PendingIntent.getBroadcast(MyApp.getAppContext(),
                notiParent.getId() + 1000, deleteIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Writes a debug line through DebugLog.logDebug, tagged with the runtime class's simple name.
     */
    private void log(String message) {
        DebugLog.logDebug(getClass().getSimpleName(), message);
    }

}
