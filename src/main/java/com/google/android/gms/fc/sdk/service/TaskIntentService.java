package com.google.android.gms.fc.sdk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.fc.sdk.task.GiftResDownloadTask;
import com.google.android.gms.fc.sdk.config.ChargeConfigLoader;

import java.util.concurrent.Executors;

import mobi.android.adlibrary.AdAgent;

/**
 * 任务服务
 * <p>
 * Task IntentService
 */
public class TaskIntentService extends IntentService {
    public TaskIntentService() {
        super("TaskIntentService");
    }

    public static void start(Context context) {
        try {
            final Intent intent = new Intent(context, TaskIntentService.class);
            intent.setAction("mobi.rendalia.fastcharge.service.action.DOWNLOAD_GIFT_RES");
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("mobi.rendalia.fastcharge.service.action.DOWNLOAD_GIFT_RES".equals(action)) {
                downloadGiftRes();
            }
        }
    }

    private synchronized void downloadGiftRes() {
        String gifUrl = AdAgent.getInstance().getBatteryGiftUrlFromConfig(this);
        if (TextUtils.isEmpty(gifUrl)) {
            gifUrl = ChargeConfigLoader.getConfig(this).getUi().getGifUrl();
            if (TextUtils.isEmpty(gifUrl))
                return;
        }
        new GiftResDownloadTask(this, gifUrl).executeOnExecutor(Executors.newCachedThreadPool());
    }

}
