/*
 * Wraps a single APK file on storage as an OBSOLUTEAPK junk item whose cleanable state, and so its
 * initial selection, comes from the selectable flag passed in. The icon is read from the archive
 * itself and cached, the size is measured once per resetSize, and clean deletes the file at
 * apkPath, which also serves as the key.
 */
package com.rendalia.junkclean.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.rendalia.junkclean.util.FileDeleter;
import com.rendalia.junkclean.util.FileSizeUtil;

public class ApkJunkItem extends JunkItem {

	public String apkPath;

	boolean selectable = true;

	public String label;

	public static final String externalRoot = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	public ApkJunkItem(Context context, String label, String path,
			boolean selectable) {
		this.type = JunkType.OBSOLUTEAPK;
		this.context = context;
		this.label = label;
		this.apkPath = path;
		this.selectable = selectable;
		setSelected(isCleanable());
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public Drawable getIcon() {
		Drawable drawable = iconDrawable;
		if (drawable == null) {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(apkPath,
					PackageManager.GET_ACTIVITIES);
			if (info != null) {
				final ApplicationInfo appInfo = info.applicationInfo;
				// getApplicationIcon loads the icon through these directories, so both are pointed
				// at the archive, which is not installed.
				appInfo.sourceDir = apkPath;
				appInfo.publicSourceDir = apkPath;
				drawable = pm.getApplicationIcon(appInfo);
				iconDrawable = drawable;
			}
		}
		// Null when the archive cannot be parsed; that result is not cached, so the next call
		// tries again.
		return drawable;
	}

	@Override
	public boolean isCleanable() {
		return selectable;
	}

	@Override
	public long getSize() {
		if (size < 0) {
			if (!TextUtils.isEmpty(apkPath)) {
				size = FileSizeUtil.getSize(apkPath);
			}
		}
		return size;
	}

	@Override
	public void clean() {
		FileDeleter.deletePath(apkPath);
	}

	@Override
	public String getKey() {
		return apkPath;
	}

}
