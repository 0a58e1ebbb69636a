package com.yellow.security.listener;

/** Stand-in for the security-scan SDK's progress callback. */
public interface ProgressListener {
    void onProgressChanged(float percent);
}
