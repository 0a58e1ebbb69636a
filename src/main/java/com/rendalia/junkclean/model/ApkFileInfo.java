package com.rendalia.junkclean.model;

/**
 * Plain data holder with a title, summary and path, and no behaviour.
 */
public class ApkFileInfo {
	
	public String title;
	
	public String summary;

	public String path;
}
