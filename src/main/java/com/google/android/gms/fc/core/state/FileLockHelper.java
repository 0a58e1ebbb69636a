package com.google.android.gms.fc.core.state;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.google.android.gms.fc.core.FastChargeManager;
import com.google.android.gms.fc.core.common.FcLog;
import com.google.android.gms.fc.core.log.EventKeys;
import com.google.android.gms.fc.core.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

public class FileLockHelper {
	public static  void tryLock(final Context context) {
		FcLog.debug("%s tryFileLock", context.getPackageName());
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File file = new File(Environment.getExternalStorageDirectory(), ".fastlockfile1.txt");
					lockFile = new RandomAccessFile(file.getAbsolutePath(), "rw");
					FileChannel fileChannel = lockFile.getChannel();
					FileLock fileLock = fileChannel.tryLock();
					boolean locked = fileLock != null;
					Logger.logUi(EventKeys.showFileLockNotLimit, locked ? "true" : "false");
					
					if (locked) {
						Handler handler = new Handler(context.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									FcLog.info("获取文件锁，尝试展示快充");
									FastChargeManager.startFastChargeActivity(context);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.logUi(EventKeys.showFileLockNotLimit, "exception");
				}
			}
		});
		
		thread.start();
	}
	
	private static  RandomAccessFile lockFile = null;
	public static  void unlock(Context context) {
		
		FcLog.debug("%s unlock", context.getPackageName());
		if (lockFile != null) {
			try {
				lockFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
