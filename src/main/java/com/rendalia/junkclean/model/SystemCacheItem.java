/*
 * Collects per-app system cache sizes into one item with a fixed label and icon, with names and
 * sizes added in parallel lists. getSize sums the sizes, while clean asks the system to free
 * storage instead of deleting any path, so the entries affect only getSize here.
 */
package com.rendalia.junkclean.model;

import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.rendalia.junkclean.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SystemCacheItem extends AppCacheItem {

	// app name
	public List<String> names = new ArrayList<String>();
	// sizes
	public List<Long> sizes = new ArrayList<Long>();

	public SystemCacheItem(Context context) {
		super(context, null, null, null, null, 0, 0);
	}

	public synchronized void addEntry(String appName, long size) {
		names.add(appName);
		sizes.add(size);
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
	public synchronized long getSize() {
		// Unlike the other items, a cached 0 is recomputed too, so an item with no entries sums
		// its empty list on every call.
		if (size <= 0) {
			size = 0;
			for (Long val : sizes) {
				size += val;
			}
		}
		return size;
	}

	@Override
	public boolean isCleanable() {
		return true;
	}

	@Override
	public void clean() {
		PackageManager pm = context.getPackageManager();
		try {
			// hidden API: asks the system to free as much cache as possible
			Method method = pm.getClass().getMethod("freeStorageAndNotify",
					long.class, IPackageDataObserver.class);
			// Long.MAX_VALUE requests the largest possible amount; the observer ignores the
			// outcome, and any failure, including a missing method, is only printed.
			method.invoke(pm, Long.MAX_VALUE, new IPackageDataObserver.Stub() {
				@Override
				public void onRemoveCompleted(String packageName, boolean succeeded) {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
