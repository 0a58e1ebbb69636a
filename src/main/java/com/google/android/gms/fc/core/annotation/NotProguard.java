package com.google.android.gms.fc.core.annotation;

/**
 * Marks a class whose members are read by name (Gson beans) and must keep their names.
 */
public interface NotProguard {
}
