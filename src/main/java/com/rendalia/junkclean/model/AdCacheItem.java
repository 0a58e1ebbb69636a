/*
 * Represents one ad-cache entry as a junk item that can cover several paths, always cleanable and
 * so selected from creation. Paths accumulate through addPath, getSize sums FileSizeUtil.getSize
 * over them once and keeps the total until resetSize sets it back to -1, and clean hands each path
 * to FileDeleter. The key is the first path added.
 */
package com.rendalia.junkclean.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.rendalia.junkclean.R;
import com.rendalia.junkclean.util.FileDeleter;
import com.rendalia.junkclean.util.FileSizeUtil;

import java.util.ArrayList;
import java.util.List;

public class AdCacheItem extends JunkItem {

	protected List<String> paths = new ArrayList<String>();
	public String label;

	public AdCacheItem(Context context, String label, String path) {
		this.type = JunkType.ADCACHE;
		this.context = context;
		this.label = label;
		if (path != null) {
			paths.add(path);
		}
		setSelected(isCleanable());
	}

	public synchronized void addPath(String path) {
		paths.add(path);
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public Drawable getIcon() {
		return context.getResources().getDrawable(R.drawable.cl_junkfileicon);
	}

	@Override
	public boolean isCleanable() {
		return true;
	}

	@Override
	public synchronized long getSize() {
		// With no paths the size stays -1, so isSizeUnknown reports true; a path added after the
		// sum is not counted until resetSize.
		if (size < 0 && paths.size() > 0) {
			size = 0;
			for (String path : paths) {
				size += FileSizeUtil.getSize(path);
			}
		}
		return size;
	}

	@Override
	public synchronized void clean() {
		for (String path : paths) {
			FileDeleter.deletePath(path);
		}
	}

	@Override
	public synchronized String getKey() {
		return paths.size() > 0 ? paths.get(0) : "";
	}

}
