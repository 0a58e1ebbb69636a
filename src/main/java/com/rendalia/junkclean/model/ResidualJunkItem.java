/*
 * Represents a folder left behind by apps as a residual junk item, always cleanable and selected
 * on creation, shown with a fixed icon.
 */
package com.rendalia.junkclean.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.rendalia.junkclean.R;
import com.rendalia.junkclean.util.FileDeleter;
import com.rendalia.junkclean.util.FileSizeUtil;

import java.util.ArrayList;
import java.util.List;

public class ResidualJunkItem extends JunkItem {

	public List<String> ownerPackages = new ArrayList<String>();
	public String label;
	public String path;

	/**
	 * ownerPackages starts with the given package; the rule reports the folder only when none of
	 * them is installed. Size, clean and key all use path only.
	 */
	public ResidualJunkItem(Context context, String ownerPackage, String label,
			String path) {
		this.type = JunkType.RESIDUALJUNK;
		this.context = context;
		this.ownerPackages.add(ownerPackage);
		this.label = label;
		this.path = path;
		setSelected(isCleanable());
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public Drawable getIcon() {
		// The icon is loaded on every call and not kept in iconDrawable.
		return context.getResources().getDrawable(R.drawable.cl_junkfindericon);
	}

	@Override
	public boolean isCleanable() {
		return true;
	}

	@Override
	public long getSize() {
		// Measured once and cached until resetSize; an empty or null path leaves size at -1, which
		// isSizeUnknown reports as unknown.
		if (size < 0) {
			if (!TextUtils.isEmpty(path)) {
				size = FileSizeUtil.getSize(path);
			}
		}

		return size;
	}

	@Override
	public void clean() {
		FileDeleter.deletePath(path);
	}

	@Override
	public String getKey() {
		return path;
	}

}
