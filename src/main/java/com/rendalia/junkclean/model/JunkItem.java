/*
 * Base for every junk item: holds the context, a cached icon, a selection flag and a size cache in
 * which -1 means not yet measured. Subclasses fill size inside getSize, and resetSize makes the
 * next getSize measure again.
 */
package com.rendalia.junkclean.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public abstract class JunkItem implements JunkInfo {

	protected Context context;

	protected Bitmap iconBitmap = null;
	protected Drawable iconDrawable = null;
	protected long size = -1;

	private boolean selected = false;

	protected JunkType type = JunkType.APPCACHE;

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void resetSize() {
		this.size = -1;
	}

	public boolean isSelected() {
		return selected;
	}

	public JunkType getType() {
		return type;
	}

	public abstract void clean();

	public boolean isSizeUnknown() {
		return getSize() == -1;
	}

	public abstract String getKey();
}
