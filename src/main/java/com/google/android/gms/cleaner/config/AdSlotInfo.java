package com.google.android.gms.cleaner.config;

/** The ad slot that the cleaner view loads its ad into. */
public class AdSlotInfo {
    private final String slotId;

    public AdSlotInfo(String slotId) {
        this.slotId = slotId;
    }

    public String getSlotId() {
        return slotId;
    }
}
