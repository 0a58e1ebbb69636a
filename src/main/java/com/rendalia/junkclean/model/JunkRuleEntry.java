package com.rendalia.junkclean.model;

/**
 * An APK file found on storage: its path, the label read from it and the package it installs.
 */
public class JunkRuleEntry {
	
	public String apkPath;
	
	public String label;

	public String packageName;
}
