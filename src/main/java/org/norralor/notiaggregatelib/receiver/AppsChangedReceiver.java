/*
 * Reacts to package install and full-removal broadcasts by taking the package name from the
 * intent's data string. Installs go straight to AppManager. Full removals are passed on as an
 * in-app local broadcast with action package_removed and the name in the packagename extra.
 */
package org.norralor.notiaggregatelib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import org.norralor.notiaggregatelib.mgr.AppManager;
import org.norralor.notiaggregatelib.util.LogUtil;

/**
 * @description: 监听App安装与卸载
 */
public class AppsChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //添加
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            String packagename = intent.getDataString();
            String prefix = "package:";
            // The data string has the form package:<name>, so anything without that prefix is
            // ignored.
            if (!packagename.startsWith(prefix)) return;
            packagename = packagename.substring(prefix.length());
            if (packagename == null) return;

            LogUtil.d("AppsChangedReceiver","添加了应用=="+packagename);
            AppManager.getInstance().onPackageAdded(context, packagename);

        }
        //删除
        if(intent.getAction().equals(Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
            String packagename = intent.getDataString();
            String prefix = "package:";
            // The same prefix rule as for installs applies here, with null used as the skip
            // signal.
            if (packagename.startsWith(prefix)) {
                packagename = packagename.substring(prefix.length());
            }else {
                packagename = null;
            }
            if (packagename == null) return;

            LogUtil.d("AppsChangedReceiver","删除了应用=="+packagename);
            //向广播接收器发出通知，App卸载
            Intent actionIntent = new Intent()
                    .setAction("package_removed")
                    .putExtra("packagename",packagename);
            // Only receivers registered through LocalBroadcastManager in this process get this
            // broadcast.
            LocalBroadcastManager.getInstance(context).sendBroadcast(actionIntent);

        }
    }

}
