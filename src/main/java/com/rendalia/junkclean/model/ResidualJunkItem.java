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

	public List<String> paths = new ArrayList<String>();
	public String label;
	public String path;

	/**
	 * The second argument goes into paths, the third into label and the fourth into path. Size,
	 * clean and key all use path only.
	 */
	public ResidualJunkItem(Context context, String path, String label,
			String rule) {
		this.type = JunkType.RESIDUALJUNK;
		this.context = context;
		this.paths.add(path);
		this.label = label;
		this.path = rule;
		setSelected(isCleanable());
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public Drawable getIcon() {
		return context.getResources().getDrawable(R.drawable.cl_junkfindericon);
	}

	@Override
	public boolean isCleanable() {
		return true;
	}

	@Override
	public long getSize() {
		// An empty path keeps the size at -1.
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
