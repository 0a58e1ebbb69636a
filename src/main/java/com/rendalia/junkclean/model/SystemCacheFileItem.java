/*
 * Gathers system cache files into one cleanable item with a fixed label and icon. Paths are added
 * directly through addResolvedPath rather than coming from rules, so getSize and clean read
 * resolvedPaths as given and never call getResolvedPaths.
 */
package com.rendalia.junkclean.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.rendalia.junkclean.R;
import com.rendalia.junkclean.util.FileDeleter;
import com.rendalia.junkclean.util.FileSizeUtil;

import java.util.List;

public class SystemCacheFileItem extends AppCacheItem {

	public SystemCacheFileItem(Context context) {
		// Package, label, category and path are all null, which is why the label and icon are
		// overridden below.
		super(context, null, null, null, null, 0, 0);
	}

	public synchronized void addResolvedPath(String value) {
		resolvedPaths.add(value);
	}

	@Override
	public boolean isCleanable() {
		return true;
	}

	@Override
	public synchronized long getSize() {
		if (size < 0) {
			long total = 0;
			List<String> paths = resolvedPaths;
			for (String path : paths) {
				total += FileSizeUtil.getSize(path);
			}
			// A sum of 0 leaves size at -1, so it is measured again on the next call.
			if (total > 0) {
				size = total;
			}
		}
		return size;
	}

	@Override
	public String getLabel() {
		return context.getString(R.string.system_cache_name);
	}

	@Override
	public Drawable getIcon() {
		if (iconDrawable == null) {
			iconDrawable = context.getResources().getDrawable(R.drawable.sys);
		}
		return iconDrawable;
	}

	@Override
	public synchronized void clean() {
		List<String> paths = resolvedPaths;
		for (String path : paths) {
			FileDeleter.deletePath(path);
		}
	}

}
