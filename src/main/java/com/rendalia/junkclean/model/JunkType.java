package com.rendalia.junkclean.model;

/**
 * One value for each report callback in AbstractCleanTask, five in all.
 */
public enum JunkType {
	// groups
	APPCACHE, OBSOLUTEAPK, ADCACHE, RESIDUALJUNK, MEMORYJUNK

}
