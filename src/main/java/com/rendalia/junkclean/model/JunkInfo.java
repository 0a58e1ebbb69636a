package com.rendalia.junkclean.model;

import android.graphics.drawable.Drawable;

public interface JunkInfo {

	public String getLabel();

	public Drawable getIcon();

	// not all items in a junk group are cleanable
	public boolean isCleanable();

	/**
	 * Implementations use -1 to mean the size is not yet known.
	 */
	public long getSize();

}
