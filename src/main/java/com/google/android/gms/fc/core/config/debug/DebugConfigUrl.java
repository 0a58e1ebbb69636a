package com.google.android.gms.fc.core.config.debug;

import android.content.Context;

import com.google.android.gms.fc.core.util.io.FileTextUtils;
import com.google.android.gms.fc.core.common.FcLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;

public class DebugConfigUrl {

    public static String getOfflineTestUrl(Context context){
        try {
            String url = null;
            File fc = new File(context.getFilesDir(), "Change_Address_OffLine_For_APP_Test");
            if (fc.exists()) {
                url = FileTextUtils.readText(fc);
                if (!isValidUrl(url)) {
                    FcLog.debug("测试配置的Url无效：" + url);
                } else {
                    return url;
                }
            }
        }catch (FileNotFoundException e){
            FcLog.error("测试地址文件读取失败");
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    public static boolean isValidUrl(String url) {
        try {
            (new URL(url)).toURI();
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
