/*
 * Stand-in for the outside ad service (mobi.android.adlibrary): only the members the app calls.
 * It loads no ad from any network.
 */
package mobi.android.adlibrary.internal.ad;

import android.content.Context;
import android.view.ViewGroup;

/** An ad request: the slot and how the ad view should look. */
public class Ad {
    private final String slotId;

    private Ad(String slotId) {
        this.slotId = slotId;
    }

    public String getSlotId() {
        return slotId;
    }

    public static class Builder {
        private final String slotId;

        public Builder(Context context, String slotId) {
            this.slotId = slotId;
        }

        public Builder setWidth(int width) {
            return this;
        }

        public Builder setHight(int height) {
            return this;
        }

        public Builder setTitleColor(int color) {
            return this;
        }

        public Builder setSubTitleColor(int color) {
            return this;
        }

        public Builder setTransparent(boolean transparent) {
            return this;
        }

        public Builder setCtaBackground(int res) {
            return this;
        }

        public Builder setCtaTextColor(int color) {
            return this;
        }

        public Builder setParentViewGroup(ViewGroup parent) {
            return this;
        }

        public Builder isPreLoad(boolean preload) {
            return this;
        }

        public Ad build() {
            return new Ad(slotId);
        }
    }
}
