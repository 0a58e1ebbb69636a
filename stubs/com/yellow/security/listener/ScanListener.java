package com.yellow.security.listener;

import com.yellow.security.data.model.AppInfo;
import com.yellow.security.data.model.RiskReport;

import java.util.Map;

/** Stand-in for the security-scan SDK's scan callbacks; they arrive on the main thread. */
public interface ScanListener {

    enum ScanEvent {
        START_VIRUSES
    }

    void onScanFinished(long size);

    void onMessage(String message);

    void onProgress(float percent);

    void onVirusStatusChanged();

    void onScanEvent(ScanEvent scanEvent);

    void onPrivacyScanFinished(int count);

    void onVirusScanFinished(Map<String, AppInfo> infectedApps, Map<String, AppInfo> privacyApps, long takeTime);

    void onStatusChanged(RiskReport.Level oldLevel, RiskReport.Level newLevel);
}
