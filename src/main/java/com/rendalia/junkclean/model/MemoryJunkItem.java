/*
 * Represents a running app as a memory junk item, always cleanable and so selected on creation.
 * Its size is the public memorySize field, which starts at -1 and is never set here; the inherited
 * size cache and resetSize have no effect on it. clean does nothing, and the key is the label.
 */
package com.rendalia.junkclean.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class MemoryJunkItem extends JunkItem {

	public int memorySize = -1;

	public String label;
	public String packageName;

	public MemoryJunkItem(Context context, String name, String packageName) {
		this.type = JunkType.MEMORYJUNK;
		this.context = context;
		this.label = name;
		this.packageName = packageName;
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
			try {
				PackageManager pm = context.getPackageManager();
				ApplicationInfo pi = pm.getApplicationInfo(packageName, 0);
				drawable = pm.getApplicationIcon(pi);
				iconDrawable = drawable;
			} catch (PackageManager.NameNotFoundException e) {
				// unknown package: no icon
			}
		}
		// Null when the package is not installed; that result is not cached, so the lookup
		// repeats.
		return drawable;
	}

	@Override
	public boolean isCleanable() {
		return true;
	}

	@Override
	public long getSize() {
		return memorySize;
	}

	@Override
	public void clean() {

	}

	@Override
	public String getKey() {
		return getLabel();
	}

}
